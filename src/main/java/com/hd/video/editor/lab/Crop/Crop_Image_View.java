package com.hd.video.editor.lab.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture scaled to fit and a crop rectangle over it. Dragging inside the rectangle moves
 * it, dragging a corner resizes it; it always stays inside the picture.
 */
public class Crop_Image_View extends View {

    /**
     * Options for initialize; the crop window needs none beyond the picture.
     */
    public static class CropParam {
    }

    // Edges a drag moves: a corner moves two of them, a drag inside the rectangle all four.
    static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8, MOVE = LEFT | RIGHT | TOP | BOTTOM;
    /**
     * Smallest width and height a corner drag leaves, in picture pixels; dragging the corner at
     * (0,0) to (230,175) stops at 16x16.
     */
    static final float MIN_SIZE = 16;

    Bitmap m_bitmap;
    // The crop rectangle in the picture's pixels.
    RectF m_rect = new RectF();
    /**
     * The edges the current gesture moves, as a set of the bits above; 0 when the touch went down
     * outside the rectangle and its corners.
     */
    int m_nDrag;
    /**
     * The last touch in picture pixels; a move shifts the rectangle by the change since then.
     */
    float m_fLastX, m_fLastY;
    Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Crop_Image_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture with the rectangle over its middle half.
     */
    public void initialize(Bitmap bitmap, CropParam param) {
        m_bitmap = bitmap;
        float fW = bitmap.getWidth(), fH = bitmap.getHeight();
        // For a 320x240 picture this gives (80,60)-(240,180).
        m_rect.set(fW / 4, fH / 4, fW * 3 / 4, fH * 3 / 4);
        invalidate();
    }

    public Rect getCropRect() {
        Rect rect = new Rect();
        // Each edge is rounded to the nearest whole pixel.
        m_rect.round(rect);
        return rect;
    }

    /**
     * Fits the whole picture. For a 640x400 view and a 320x240 picture, min(2, 1.667) = 1.667.
     * Needs m_bitmap to be set, so callers check it first.
     */
    float getScale() {
        return Math.min(getWidth() / (float) m_bitmap.getWidth(), getHeight() / (float) m_bitmap.getHeight());
    }

    // Where the scaled picture starts in the view, along x and along y.
    float getOffsetX() {
        // With the numbers above, (640 - 320 * 1.667) / 2 = 53.3 along x; along y it is 0.
        return (getWidth() - m_bitmap.getWidth() * getScale()) / 2;
    }

    float getOffsetY() {
        return (getHeight() - m_bitmap.getHeight() * getScale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bitmap == null) return;
        float fScale = getScale();
        canvas.save();
        canvas.translate(getOffsetX(), getOffsetY());
        canvas.scale(fScale, fScale);
        canvas.drawBitmap(m_bitmap, 0, 0, null);
        canvas.restore();

        // The crop rectangle in view coordinates: scaled, then shifted by the same offsets as the
        // picture.
        RectF view = new RectF(getOffsetX() + m_rect.left * fScale, getOffsetY() + m_rect.top * fScale,
                getOffsetX() + m_rect.right * fScale, getOffsetY() + m_rect.bottom * fScale);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(3);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(view, m_paint);
        m_paint.setStyle(Paint.Style.FILL);
        float fHandle = 8 * getResources().getDisplayMetrics().density;
        for (float x : new float[]{view.left, view.right})
            for (float y : new float[]{view.top, view.bottom})
                canvas.drawCircle(x, y, fHandle, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_bitmap == null) return false;
        float fScale = getScale();
        // The touch in the picture's pixels.
        float x = (event.getX() - getOffsetX()) / fScale;
        float y = (event.getY() - getOffsetY()) / fScale;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The 24 dp reach is turned into picture pixels, so the grab area is the same size on
            // screen at any scale.
            float fReach = 24 * getResources().getDisplayMetrics().density / fScale;
            m_nDrag = 0;
            // Only one side is taken. When the rectangle is narrower than twice the reach, left
            // wins over right.
            if (Math.abs(x - m_rect.left) < fReach) m_nDrag |= LEFT;
            else if (Math.abs(x - m_rect.right) < fReach) m_nDrag |= RIGHT;
            if (Math.abs(y - m_rect.top) < fReach) m_nDrag |= TOP;
            else if (Math.abs(y - m_rect.bottom) < fReach) m_nDrag |= BOTTOM;
            // Only a corner resizes; elsewhere inside the rectangle the whole rectangle moves.
            boolean bCorner = (m_nDrag & (LEFT | RIGHT)) != 0 && (m_nDrag & (TOP | BOTTOM)) != 0;
            // A touch near only one edge counts as a move if it is inside the rectangle, and as
            // nothing otherwise.
            if (!bCorner) m_nDrag = m_rect.contains(x, y) ? MOVE : 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && m_nDrag == MOVE) {
            // The shift is clamped so the rectangle keeps its size and stays inside the picture:
            // with left at 10, a drag of -30 moves it by only -10.
            float dx = Math.max(-m_rect.left, Math.min(x - m_fLastX, m_bitmap.getWidth() - m_rect.right));
            float dy = Math.max(-m_rect.top, Math.min(y - m_fLastY, m_bitmap.getHeight() - m_rect.bottom));
            m_rect.offset(dx, dy);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each moved edge stays within the picture and at least MIN_SIZE from the opposite
            // edge.
            if ((m_nDrag & LEFT) != 0) m_rect.left = clamp(x, 0, m_rect.right - MIN_SIZE);
            if ((m_nDrag & RIGHT) != 0) m_rect.right = clamp(x, m_rect.left + MIN_SIZE, m_bitmap.getWidth());
            if ((m_nDrag & TOP) != 0) m_rect.top = clamp(y, 0, m_rect.bottom - MIN_SIZE);
            if ((m_nDrag & BOTTOM) != 0) m_rect.bottom = clamp(y, m_rect.top + MIN_SIZE, m_bitmap.getHeight());
        }
        // Also stored on ACTION_DOWN, so the first move is measured from where the finger went
        // down.
        m_fLastX = x;
        m_fLastY = y;
        invalidate();
        // Returning false on a down outside the rectangle gives up the gesture, and none of its
        // later events arrive here.
        return m_nDrag != 0;
    }

    static float clamp(float fValue, float fMin, float fMax) {
        return Math.max(fMin, Math.min(fValue, fMax));
    }
}
