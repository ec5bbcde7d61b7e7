/*
 * Stand-in for the range seek bar library, which no registry here serves: the listener its
 * callers implement.
 */
package com.rana.rangeseekbar;

import android.view.View;

public interface OnRangeChangeListener {
    void setRangeChangeListener(View view, double minPosition, double maxPosition);
}
