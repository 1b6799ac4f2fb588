/*
 * Renders a brush cursor from four public fields that a caller writes directly: a ring sits offset
 * pixels above (centerX, centerY) and a filled dot marks the finger point. Changing the fields
 * does not redraw anything, so the caller has to invalidate the view itself.
 */
package com.app.create.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the eraser brush over the picture: a circle of the brush's radius where the stroke lands,
 * offset pixels above the finger, and a small mark at the finger itself.
 */
public class BrushImageView extends View {
    private static final float FINGER_MARK_RADIUS = 6f;

    public float offset;
    public float centerX;
    public float centerY;
    public float radius;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3f);
        circlePaint.setColor(Color.RED);
        markPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting offset moves the ring up on screen; with centerY 500 and offset 100, its
        // centre is drawn at y 400.
        canvas.drawCircle(centerX, centerY - offset, radius, circlePaint);
        canvas.drawCircle(centerX, centerY, FINGER_MARK_RADIUS, markPaint);
    }
}
