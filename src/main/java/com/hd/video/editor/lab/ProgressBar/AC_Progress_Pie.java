/*
 * A dialog whose only content is a square PieView, sized when the dialog is created. The Builder
 * holds the ring and pie colours. The view reads these colours in its constructor during onCreate,
 * so they must be set before build.
 */
package com.hd.video.editor.lab.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

/**
 * Progress dialog that draws a ring with a pie slice for the share done so far.
 */
public class AC_Progress_Pie extends ACProgressBaseDialog {

    /**
     * The builder is kept so PieView, created later in onCreate, can read its colours.
     */
    private Builder mBuilder;
    private PieView mPieView;

    private AC_Progress_Pie(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pie takes a third of the screen's shorter side.
        int nSize = getMinimumSideOfScreen(getContext()) / 3;
        mPieView = new PieView(getContext(), nSize);
        setContentView(mPieView);
    }

    /**
     * Redraws the pie with the given share, from 0 to 1.
     */
    public void setPiePercentage(float fPercentage) {
        // Before onCreate runs, mPieView is still null, so the share is dropped rather than kept
        // for later.
        if (mPieView != null) mPieView.setPercentage(fPercentage);
    }

    public static class Builder {
        private Context mContext;
        /**
         * A colour that is never set stays 0, which as an ARGB value is fully transparent.
         */
        private int mRingColor;
        private int mPieColor;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder ringColor(int ringColor) {
            mRingColor = ringColor;
            return this;
        }

        public Builder pieColor(int pieColor) {
            mPieColor = pieColor;
            return this;
        }

        /**
         * Only manual updates (ACProgressConstant.PIE_MANUAL_UPDATE) are drawn: the pie moves when
         * setPiePercentage is called.
         */
        public Builder updateType(int updateType) {
            return this;
        }

        public AC_Progress_Pie build() {
            return new AC_Progress_Pie(this);
        }
    }

    private class PieView extends View {
        private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mSize;
        private float mPercentage;

        PieView(Context context, int nSize) {
            super(context);
            mSize = nSize;
            mRingPaint.setColor(mBuilder.mRingColor);
            mRingPaint.setStyle(Paint.Style.STROKE);
            // The ring is a twentieth of the side, so a 360-pixel view gets an 18-pixel stroke.
            mRingPaint.setStrokeWidth(nSize / 20f);
            mPiePaint.setColor(mBuilder.mPieColor);
        }

        void setPercentage(float fPercentage) {
            mPercentage = fPercentage;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view ignores the parent's measure specs and always asks for mSize by mSize.
            setMeasuredDimension(mSize, mSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float fRing = mRingPaint.getStrokeWidth();
            // A stroke is centred on its path, so the oval is inset by half the stroke to keep the
            // ring inside the view: with an 18-pixel stroke the oval spans 9 to 351.
            canvas.drawOval(new RectF(fRing / 2, fRing / 2, mSize - fRing / 2, mSize - fRing / 2), mRingPaint);
            // The pie sits twice the stroke width in from the edge, at 36, which leaves an
            // 18-pixel gap inside the ring's inner edge at 18.
            float fGap = fRing * 2;
            // A start angle of -90 is twelve o'clock, and the sweep runs clockwise; a share of
            // 0.25 sweeps 90 degrees to three o'clock, and useCenter true draws a wedge.
            canvas.drawArc(new RectF(fGap, fGap, mSize - fGap, mSize - fGap), -90, 360 * mPercentage, true, mPiePaint);
        }
    }
}
