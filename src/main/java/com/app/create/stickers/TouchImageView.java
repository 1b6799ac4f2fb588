/*
 * Turns touch events into a zoom and a translation and renders them through the ImageView matrix.
 * getCurrentZoom and getTransForm expose the values a caller needs to invert that mapping.
 */
package com.app.create.stickers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its bitmap from the top-left corner, scaled by the current zoom and moved by the current
 * translation: a bitmap pixel (x, y) is drawn at (x * zoom + trans.x, y * zoom + trans.y).
 * Two fingers pinch to zoom and move; one finger moves the picture only when pan is on.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 8f;

    private float zoom = 1f;
    private final PointF trans = new PointF();
    private boolean pan;

    private boolean pinching;
    private float startDistance;
    private float startZoom;
    private final PointF startMid = new PointF();
    private final PointF startTrans = new PointF();
    private final PointF last = new PointF();

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public PointF getTransForm() {
        // Returns a copy, so callers cannot move the picture through it.
        return new PointF(trans.x, trans.y);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Remembered as the start point of a one-finger pan.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger does not reset the
                // baseline.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startDistance = distance(event);
                    startZoom = zoom;
                    startMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startTrans.set(trans);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    // Zoom scales with the finger spread relative to the pinch start: from zoom 1,
                    // doubling the distance gives 2, clamped to 0.5 through 8.
                    zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, startZoom * distance(event) / startDistance));
                    // the bitmap point under the first midpoint follows the fingers' midpoint
                    float factor = zoom / startZoom;
                    // Example: from zoom 1, trans (0, 0) and midpoint (100, 100), zooming to 2 at
                    // the same midpoint gives trans (-100, -100), so bitmap pixel 100 is still
                    // drawn at 100.
                    trans.set((event.getX(0) + event.getX(1)) / 2 - (startMid.x - startTrans.x) * factor,
                            (event.getY(0) + event.getY(1)) / 2 - (startMid.y - startTrans.y) * factor);
                    applyTransform();
                } else if (pan && !pinching) {
                    // A one-finger pan moves by the change since the last event, so the picture
                    // tracks the finger without jumping.
                    trans.offset(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                    applyTransform();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        // Consumes every event so that the rest of the gesture keeps being delivered to this view.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void applyTransform() {
        Matrix matrix = new Matrix();
        // Scaling comes before translation, so trans stays in screen pixels and is not itself
        // scaled.
        matrix.postScale(zoom, zoom);
        matrix.postTranslate(trans.x, trans.y);
        setImageMatrix(matrix);
    }
}
