/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * No ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad loads or closes, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /** Nothing is fetched, so the listener never hears of a loaded ad and the view stays as laid out. */
    public void loadAd(AdRequest request) {
    }
}
