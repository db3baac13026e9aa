/*
 * Draws a 40 dp ring with a 3 dp stroke in the primary colour. While progress is negative it draws
 * a 270° arc and asks for a new frame from every onDraw, turning the arc by the elapsed time. A
 * stored progress stops that loop and draws a still arc clockwise from the top. Hiding the view
 * sets progress back to -1.
 */
package pellavan.in.mybulletin.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import pellavan.in.mybulletin.R;

/**
 * A ring that spins until a progress is set, then shows that progress as an arc.
 */
public class ProgressWheel extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float density;
    /**
     * -1 marks the spinning state; onDraw treats any value below zero that way.
     */
    private float progress = -1;
    private float startAngle;
    /**
     * Stays zero until the first spinning frame, so that frame does not turn the arc by the whole
     * uptime.
     */
    private long lastDrawTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Shows the given part (0 to 1) of the ring and stops spinning.
     */
    public void setProgress(float progress) {
        // Values are clamped: 1.5 draws a full circle and -0.2 becomes 0, a zero sweep.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 40 dp unless the parent's spec is exact or caps it lower.
        int size = (int) (40 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public void setVisibility(int visibility) {
        // a hidden wheel spins again the next time it is shown
        if (visibility != VISIBLE) {
            progress = -1;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Taking the stroke width off keeps the half of the stroke that lies outside the oval
        // inside the padded area.
        float diameter = Math.min(width, height) - paint.getStrokeWidth();
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        oval.set(left, top, left + diameter, top + diameter);

        if (progress >= 0) {
            // -90 starts the arc at twelve o'clock, so 0.25 sweeps from the top to three o'clock.
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        } else {
            long now = SystemClock.uptimeMillis();
            if (lastDrawTime > 0) {
                // one turn a second
                startAngle = (startAngle + (now - lastDrawTime) * 0.36f) % 360;
            }
            lastDrawTime = now;
            canvas.drawArc(oval, startAngle, 270, false, paint);
            // Asks for the next frame, which keeps the spin going for as long as progress stays
            // negative.
            invalidate();
        }
    }
}
