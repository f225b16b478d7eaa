/*
 * Scrolls one oversized child by drag and fling, and its scrollTo keeps the offsets within the
 * child's size. Each touch goes to the gesture detector first, then to normal dispatch.
 * Interception starts a drag only past the touch slop, so short taps still reach the child. Smooth
 * moves from scrollByDelta and flings share the OverScroller and are stepped in computeScroll.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its single child (a ReadPageView) both ways. The child is measured at the viewport size
 * without limits, so a zoomed page can be wider and taller than the view. While selectionActive
 * the touches stay with the child; horizontalScrollLocked keeps the x position. Taps, long presses
 * and double taps go to ReaderGestureListener kind 0.
 */
public class TwoDScrollView extends FrameLayout {
    public boolean selectionActive = false;
    public boolean horizontalScrollLocked = false;
    public final OverScroller scroller;
    public final GestureDetector gestureDetector;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;

    public TwoDScrollView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        gestureDetector = new GestureDetector(context, new ReaderGestureListener(this, 0));
        setWillNotDraw(false);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // Both specs are UNSPECIFIED with the viewport size as a hint, so the child picks its own
        // size and may exceed the viewport. Margins and padding are not applied.
        child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED));
    }

    private static int clamp(int n, int viewport, int content) {
        // Offsets stay in 0..content-viewport: a 1000 px viewport over a 1500 px child turns 700
        // into 500 and -20 into 0. An axis where the child fits stays at 0.
        if (viewport >= content || n < 0)
            return 0;
        if (viewport + n > content)
            return content - viewport;
        return n;
    }

    @Override
    public void scrollTo(int x, int y) {
        View child = getChildAt(0);
        if (child != null) {
            x = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), child.getWidth());
            y = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), child.getHeight());
        }
        if (x != getScrollX() || y != getScrollY())
            super.scrollTo(x, y);
    }

    /** Scrolls smoothly by dx, dy from the current position. */
    public final void scrollByDelta(int dx, int dy) {
        if (getChildCount() == 0)
            return;
        if (horizontalScrollLocked)
            dx = 0;
        // Any running fling or animation is cut off first, so the new delta starts from where the
        // view is now.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame passes the scroller's position through the clamping scrollTo and asks for
        // another frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fed before dispatch, so the detector sees every event, including ones the child or
        // interception consume later.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (selectionActive || event.getPointerCount() > 1)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A press while a fling is still running is taken as a drag at once, catching the
                // content, and the fling is stopped.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = horizontalScrollLocked ? 0 : Math.abs(event.getX() - lastX);
                if (dx > touchSlop || Math.abs(event.getY() - lastY) > touchSlop)
                    dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectionActive || event.getPointerCount() > 1)
            return false;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Deltas are last minus current, so the content follows the finger; scrollTo
                // clamps the result.
                int dx = horizontalScrollLocked ? 0 : (int) (lastX - event.getX());
                int dy = (int) (lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                scrollTo(getScrollX() + dx, getScrollY() + dy);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Velocity is in pixels per second, capped at the system maximum. A fling starts
                // only if either axis exceeds the minimum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vx = horizontalScrollLocked ? 0 : (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                View child = getChildAt(0);
                if (child != null && (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)) {
                    // The fling range on each axis is child size minus view size, or zero when the
                    // child fits. scrollTo clamps each step again.
                    scroller.fling(getScrollX(), getScrollY(), -vx, -vy,
                            0, Math.max(0, child.getWidth() - getWidth()),
                            0, Math.max(0, child.getHeight() - getHeight()));
                    postInvalidateOnAnimation();
                }
            }
            // fall through
            case MotionEvent.ACTION_CANCEL:
                // The velocity tracker goes back to its pool and is obtained again on the next
                // touch.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return true;
    }
}
