package com.belroto.core.draggablepanellib;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belroto.core.R;

/**
 * A panel of two children: the first is the top view (the player), the second the bottom view
 * under it. Dragging the top view down, or tapping it, shrinks it to a small view in the bottom
 * right corner while the bottom view follows it down and fades out; dragging or tapping the small
 * view brings both back. The small view can be thrown off to the left or right, which closes the
 * panel. While the panel is not at full size, touches outside the small view go to the screen
 * under it.
 */
public class DraggableView extends RelativeLayout {

    /** A throw whose end, 200 ms on at the release speed, passes a quarter of the width closes. */
    private static final float THROW_SECONDS = 0.2f;
    private static final float CLOSE_FRACTION = 0.25f;

    private ViewDragHelper dragHelper;
    private DraggableListener listener;

    private float minimizedScale;
    private int marginRight;
    private int marginBottom;

    /** Where the top view is; kept over layout passes. */
    private int dragLeft;
    private int dragTop;
    /** The last resting state told to the listener. */
    private boolean maximized;
    private boolean minimized;

    private boolean clickedMaximize;
    private boolean clickedMinimize;
    private boolean disabled;
    private boolean seekBarShown;
    private boolean clickToMaximizeEnabled;

    /** The touch: whether it began on the top view, where, and whether it moved sideways. */
    private boolean touchOnTop;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean sideways;
    private boolean capturedAtBottom;
    /** Tap timing (initializeTimers): a press that outlasts the long-press timeout is no tap. */
    private Handler clickTimer;
    private boolean pressHeld;
    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            pressHeld = true;
        }
    };

    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(DraggableView.this, this);
            }
        }
    };

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableView);
        minimizedScale = a.getFloat(R.styleable.DraggableView_draggable_minimized_scale, 0.5f);
        marginRight = a.getDimensionPixelSize(R.styleable.DraggableView_draggable_margin_right, (int) (8 * density));
        marginBottom = a.getDimensionPixelSize(R.styleable.DraggableView_draggable_margin_bottom, (int) (8 * density));
        a.recycle();
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void maximize() {
        slideTo(0);
    }

    public void minimize() {
        slideTo(verticalRange());
    }

    /**
     * Alpha of the bottom view: 1 with the top view at full size, 0 with it small or closed.
     */
    public float getSecondViewAlpha() {
        int range = verticalRange();
        return range > 0 ? 1f - Math.min(dragTop, range) / (float) range : 1f;
    }

    /**
     * Gives the top view this height (with the rest of its layout params).
     */
    public void setTopViewHeight(int height) {
        View top = getChildAt(0);
        ViewGroup.LayoutParams params = top.getLayoutParams();
        params.height = height;
        top.setLayoutParams(params);
    }

    public void setDisableDraggableView(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * While the player's seek bar shows, drags that start on the lower half of the full-size top
     * view are left to the seek bar.
     */
    public void setSeekBarStatus(boolean seekBarShown) {
        this.seekBarShown = seekBarShown;
    }

    public void setClickToMaximizeEnabled(boolean clickToMaximizeEnabled) {
        this.clickToMaximizeEnabled = clickToMaximizeEnabled;
    }

    /**
     * A tap on the small view marks "clicked to maximize", then its release reports onMinimized
     * (the view is still small) before the panel slides up. The listener skips that report and
     * ends the mark with this call.
     */
    public void setClickedtoMaximize() {
        clickedMaximize = false;
    }

    /**
     * As setClickedtoMaximize, for a tap that minimizes: ends the mark after the skipped
     * onMaximized report.
     */
    public void setClickedtoMinimize() {
        clickedMinimize = false;
    }

    public boolean isClickedMaximize() {
        return clickedMaximize;
    }

    public boolean isClickedMinimize() {
        return clickedMinimize;
    }

    /**
     * Starts timing presses, so that a tap on the top view maximizes or minimizes the panel.
     */
    public void initializeTimers() {
        clickTimer = new Handler();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOnTop = isOnTopView(ev.getX(), ev.getY());
            if (dragTop > 0 && !touchOnTop) {
                return false;
            }
            downX = ev.getX();
            downY = ev.getY();
            moved = sideways = pressHeld = false;
            if (clickTimer != null) {
                clickTimer.removeCallbacks(holdRunnable);
                clickTimer.postDelayed(holdRunnable, ViewConfiguration.getLongPressTimeout());
            }
        } else if (action == MotionEvent.ACTION_MOVE && !moved) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.hypot(dx, dy) > dragHelper.getTouchSlop()) {
                moved = true;
                sideways = Math.abs(dx) > Math.abs(dy);
            }
        }
        if (touchOnTop && listener != null) {
            listener.onTouchListener();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disabled || !touchOnTop) {
            return false;
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        // the small view is one piece: the panel takes every touch on it
        return intercept || dragTop > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disabled || !touchOnTop) {
            return false;
        }
        boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP && clickTimer != null && !moved && !pressHeld
                && dragHelper.getCapturedView() != null;
        if (tap && dragTop > 0 && clickToMaximizeEnabled) {
            clickedMaximize = true;
            if (listener != null) {
                listener.clickedToMaximize();
            }
            dragHelper.processTouchEvent(ev);
            maximize();
        } else if (tap && dragTop == 0) {
            clickedMinimize = true;
            if (listener != null) {
                listener.clickedToMinimize();
            }
            dragHelper.processTouchEvent(ev);
            minimize();
        } else {
            dragHelper.processTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() < 2) {
            return;
        }
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            // at rest the top view is full size, small, or thrown off: keep it there
            if (dragTop > 0) {
                dragTop = verticalRange();
            }
            if (dragLeft != 0) {
                dragLeft = dragLeft < 0 ? -getWidth() : getWidth();
            }
        }
        View top = getChildAt(0);
        top.offsetLeftAndRight(dragLeft - top.getLeft());
        top.offsetTopAndBottom(dragTop - top.getTop());
        placeBottomView();
    }

    /**
     * Number of pixels the top view moves down from full size to small.
     */
    private int verticalRange() {
        View top = getChildAt(0);
        return top == null ? 0 : Math.max(0, getHeight() - marginBottom - top.getHeight());
    }

    private void slideTo(int targetTop) {
        View top = getChildAt(0);
        if (dragLeft != 0) {
            // back from a throw: the small view comes in at its corner first
            top.offsetLeftAndRight(-dragLeft);
            dragLeft = 0;
            placeBottomView();
        }
        if (getHeight() == 0 || !dragHelper.smoothSlideViewTo(top, 0, targetTop)) {
            dragTop = targetTop;
            requestLayout();
            reportState();
            return;
        }
        if (listener != null) {
            listener.smoothSlide();
        }
        ViewCompat.postOnAnimation(this, settleStep);
    }

    /**
     * The bottom view lies under the top view's full-size place, moved down as far as the top view
     * is; it fades as the top view shrinks, which scales toward the bottom right corner.
     */
    private void placeBottomView() {
        View top = getChildAt(0);
        View bottom = getChildAt(1);
        bottom.offsetTopAndBottom(dragTop + top.getHeight() - bottom.getTop());
        bottom.setAlpha(getSecondViewAlpha());

        float scale = 1f - (1f - getSecondViewAlpha()) * (1f - minimizedScale);
        top.setPivotX(top.getWidth() - marginRight / (1f - minimizedScale));
        top.setPivotY(top.getHeight());
        top.setScaleX(scale);
        top.setScaleY(scale);
        top.setAlpha(getWidth() > 0 ? 1f - Math.min(1f, Math.abs(dragLeft) / (float) getWidth()) : 1f);
    }

    /**
     * Whether the point lies on the top view as it shows, scaled.
     */
    private boolean isOnTopView(float x, float y) {
        View top = getChildAt(0);
        float scale = top.getScaleX();
        float left = top.getLeft() + top.getPivotX() * (1f - scale);
        float upper = top.getTop() + top.getPivotY() * (1f - scale);
        return x >= left && x < left + top.getWidth() * scale && y >= upper && y < upper + top.getHeight() * scale;
    }

    /**
     * Tells the listener where the top view came to rest, then takes that as the state.
     */
    private void reportState() {
        if (dragLeft != 0) {
            maximized = minimized = false;
            if (listener != null) {
                if (dragLeft < 0) {
                    listener.onClosedToLeft();
                } else {
                    listener.onClosedToRight();
                }
            }
        } else if (dragTop == 0) {
            if (listener != null) {
                listener.onMaximized();
            }
            maximized = true;
            minimized = false;
        } else if (dragTop >= verticalRange()) {
            if (listener != null) {
                listener.onMinimized();
            }
            maximized = false;
            minimized = true;
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean onSeekBar = seekBarShown && dragTop == 0 && downY > child.getHeight() / 2f;
            return child == getChildAt(0) && !disabled && !onSeekBar;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            capturedAtBottom = dragTop > 0 && dragTop >= verticalRange();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return verticalRange();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragTop > 0 ? getWidth() : 0;
        }

        /** Nothing moves within the touch slop (a tap leaves the view where it is); only the small
         * view moves sideways, on a sideways drag. */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (!moved) {
                return child.getLeft();
            }
            return capturedAtBottom && sideways ? left : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (!moved || sideways && capturedAtBottom) {
                return child.getTop();
            }
            return Math.max(0, Math.min(top, verticalRange()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dragLeft = left;
            dragTop = top;
            placeBottomView();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            if (dragLeft != 0) {
                float end = dragLeft + xvel * THROW_SECONDS;
                int target = end < -width * CLOSE_FRACTION ? -width : end > width * CLOSE_FRACTION ? width : 0;
                dragHelper.settleCapturedViewAt(target, dragTop);
            } else {
                float end = dragTop + yvel * THROW_SECONDS;
                dragHelper.settleCapturedViewAt(0, end > verticalRange() / 2f ? verticalRange() : 0);
            }
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
                if (listener != null) {
                    listener.smoothSlide();
                }
                ViewCompat.postOnAnimation(DraggableView.this, settleStep);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                reportState();
            }
        }
    }
}
