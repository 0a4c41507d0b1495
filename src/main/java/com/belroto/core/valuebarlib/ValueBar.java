package com.belroto.core.valuebarlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar showing a value between min and max: the part up to the value in the bar
 * colour, over a faded track in the overlay colour. The value moves in steps of the interval.
 */
public class ValueBar extends View {

    /** Alpha of the overlay track, so a track in the bar's own colour still shows the value. */
    private static final int OVERLAY_ALPHA = 80;
    private static final long FRAME_MS = 16;

    private float min = 0f;
    private float max = 100f;
    private float value = 0f;
    private float interval = 1f;

    private boolean drawMinMaxText = true;
    private boolean drawValueText = true;
    private boolean drawBorder = true;
    private boolean touchEnabled = true;

    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Handler handler = new Handler(Looper.getMainLooper());
    private float animationFrom;
    private float animationTo;
    private int animationDuration;
    private long animationStart;
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            float share = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) animationDuration);
            setValue(animationFrom + (animationTo - animationFrom) * share);
            if (share < 1f) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(Color.rgb(39, 140, 230));
        setOverlayColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMinMax(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(value);
    }

    /**
     * Sets the value, moved to the nearest step of the interval and kept between min and max.
     */
    public void setValue(float value) {
        if (interval > 0) {
            value = min + Math.round((value - min) / interval) * interval;
        }
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        overlayPaint.setAlpha(OVERLAY_ALPHA);
        invalidate();
    }

    public void setDrawMinMaxText(boolean drawMinMaxText) {
        this.drawMinMaxText = drawMinMaxText;
    }

    public void setDrawValueText(boolean drawValueText) {
        this.drawValueText = drawValueText;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Moves the value from one figure to another, evenly over durationMs milliseconds. It follows
     * the clock (not the system's animation settings), so a countdown keeps its pace.
     */
    public void animate(float from, float to, int durationMs) {
        cancelAnimation();
        animationFrom = from;
        animationTo = to;
        animationDuration = Math.max(1, durationMs);
        animationStart = SystemClock.uptimeMillis();
        animationStep.run();
    }

    /**
     * Stops a running animation where it is.
     */
    public void cancelAnimation() {
        handler.removeCallbacks(animationStep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float share = max > min ? (value - min) / (max - min) : 0f;

        canvas.drawRect(0, 0, width, height, overlayPaint);
        canvas.drawRect(0, 0, width * share, height, barPaint);
        if (drawBorder) {
            canvas.drawRect(0, 0, width - 1, height - 1, borderPaint);
        }

        float textY = (height - textPaint.ascent() - textPaint.descent()) / 2;
        if (drawMinMaxText) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(min), 4, textY, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(max), width - 4, textY, textPaint);
        }
        if (drawValueText) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(format(value), width / 2, textY, textPaint);
        }
    }

    /**
     * With touch on, a touch sets the value at its place along the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        setValue(min + event.getX() / getWidth() * (max - min));
        return true;
    }

    private String format(float figure) {
        return figure == (int) figure ? String.valueOf((int) figure) : String.valueOf(figure);
    }
}
