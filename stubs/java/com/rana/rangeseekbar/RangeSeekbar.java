/*
 * Stand-in for the range seek bar library, which no registry here serves: a two-thumb bar on a
 * scale of 0..max. A touch drags the nearer thumb; the listener hears both positions as it moves.
 */
package com.rana.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int maxValue = 100;
    private double minPosition = 0;
    private double maxPosition = 100;
    private boolean draggingMin;
    private OnRangeChangeListener listener;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        minPosition = 0;
        maxPosition = maxValue;
        invalidate();
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    private float toX(double position) {
        return (float) (thumbRadius + position * (getWidth() - 2 * thumbRadius) / maxValue);
    }

    private double toPosition(float x) {
        double position = (x - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius);
        return Math.max(0, Math.min(maxValue, position));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(33, 118, 210));
        canvas.drawLine(toX(minPosition), y, toX(maxPosition), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(minPosition), y, thumbRadius, paint);
        canvas.drawCircle(toX(maxPosition), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float toMin = Math.abs(x - toX(minPosition));
            float toMax = Math.abs(x - toX(maxPosition));
            // When the thumbs meet, the side of the touch decides which one moves.
            draggingMin = toMin < toMax || (toMin == toMax && x < toX(minPosition));
        } else if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        double position = toPosition(x);
        if (draggingMin) minPosition = Math.min(position, maxPosition);
        else maxPosition = Math.max(position, minPosition);
        invalidate();
        if (listener != null) listener.setRangeChangeListener(this, minPosition, maxPosition);
        return true;
    }
}
