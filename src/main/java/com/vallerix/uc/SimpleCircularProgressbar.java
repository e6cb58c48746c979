/*
 * Draws a thin background circle and, over it, an arc whose sweep follows the progress value;
 * setProgress and setCircleColor store their state and call invalidate so that onDraw repaints.
 */
package com.vallerix.uc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring that fills clockwise with a download's progress, 0 to 100
public class SimpleCircularProgressbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Held within 0 to 100 by setProgress.
     */
    private float progress;

    public SimpleCircularProgressbar(Context context) {
        this(context, null);
    }

    public SimpleCircularProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF2F80ED);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(4);
        backgroundPaint.setColor(0x33FFFFFF);
    }

    // the ring's color, and the color of its unfilled part
    public void setCircleColor(int progressColor, int backgroundColor) {
        paint.setColor(progressColor);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 4 px on every side, so the 4 px stroke, which is centered on the oval's edge,
        // stays inside the view.
        oval.set(4, 4, getWidth() - 4, getHeight() - 4);
        canvas.drawOval(oval, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per point; progress 25
        // gives a 90 degree quarter ring.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
