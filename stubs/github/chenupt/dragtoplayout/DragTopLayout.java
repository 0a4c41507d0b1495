// Stands in for github.chenupt.dragtoplayout.DragTopLayout (the DragTopLayout library, not served by
// any registry): a small replacement with the members the app calls.
package github.chenupt.dragtoplayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Two children: a top view and the content below it. While touch mode is on (the content is at its
 * top, see AttachUtil), a vertical drag moves the top view: up collapses it, down opens it again.
 * With touch mode off the drag goes to the content, which scrolls. On release the top view settles
 * open or collapsed, whichever is nearer.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    private static final int SETTLE_MILLIS = 200;

    private final int touchSlop;
    private PanelState state = PanelState.EXPANDED;
    private boolean touchMode = true;
    private int topHeight;
    // How many pixels of the top view are hidden: 0 when open, topHeight when collapsed.
    private int hidden;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator animator;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public PanelState getState() {
        return state;
    }

    public void openTopView(boolean anim) {
        if (anim) {
            settle(0);
        } else {
            stopAnimation();
            setHidden(0);
            state = PanelState.EXPANDED;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View top = getChildAt(0);
        View content = getChildAt(1);
        measureChild(top, widthMeasureSpec, heightMeasureSpec);
        topHeight = top.getMeasuredHeight();
        // The content fills the whole height, so it fills the screen once the top view is collapsed.
        content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
        if (state == PanelState.COLLAPSED || hidden > topHeight) {
            hidden = topHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View top = getChildAt(0);
        View content = getChildAt(1);
        int left = getPaddingLeft();
        int y = getPaddingTop() - hidden;
        top.layout(left, y, left + top.getMeasuredWidth(), y + topHeight);
        y += topHeight;
        content.layout(left, y, left + content.getMeasuredWidth(), y + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startsDrag(ev);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    setHidden(hidden - (int) (ev.getY() - lastY));
                    lastY = ev.getY();
                    state = PanelState.SLIDING;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(hidden > topHeight / 2 ? topHeight : 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        dragging = false;
    }

    // A drag starts on a mainly vertical move past the touch slop that can still move the top view.
    private boolean startsDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (!touchMode || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if ((dy < 0 && hidden < topHeight) || (dy > 0 && hidden > 0)) {
            stopAnimation();
            dragging = true;
            lastY = ev.getY();
        }
        return dragging;
    }

    private void setHidden(int value) {
        int clamped = Math.max(0, Math.min(topHeight, value));
        if (clamped != hidden) {
            hidden = clamped;
            requestLayout();
        }
    }

    private void settle(final int target) {
        stopAnimation();
        final PanelState end = target == 0 ? PanelState.EXPANDED : PanelState.COLLAPSED;
        if (hidden == target) {
            state = end;
            return;
        }
        state = PanelState.SLIDING;
        animator = ValueAnimator.ofInt(hidden, target);
        animator.setDuration(SETTLE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHidden((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = end;
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }
}
