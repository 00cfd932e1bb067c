package org.altavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Animates its own scroll offset with a Scroller. Each smoothScroll call only starts the
 * animation. Frames are then advanced in computeScroll until the scroller reports it has finished.
 */
public class SmoothScrollViewGroup extends ViewGroup {

    private Scroller scroller;

    public SmoothScrollViewGroup(Context context) {
        super(context);
        initScroller(context);
    }

    public SmoothScrollViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public SmoothScrollViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    /**
     * Positions no children; placing them is left to subclasses.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    public Scroller getScroller() {
        return scroller;
    }

    /**
     * Starts a scroll from the given (startX, startY) position by the given (dx, dy), in pixels,
     * with the scroller's default duration.
     * <p>
     * Calling this method causes the view not to be scrolled immediately, but simply triggers the
     * scroller to start up; {@link #computeScroll()} then moves the view on each frame through
     * {@link #onSmoothScrolling(int, int)}.
     * </p>
     *
     * @param startX starting horizontal scroll offset in pixels
     * @param startY starting vertical scroll offset in pixels
     * @param dx     horizontal distance to travel in pixels
     * @param dy     vertical distance to travel in pixels
     */
    public void smoothScrollBy(int startX, int startY, int dx, int dy) {
        scroller.startScroll(startX, startY, dx, dy);
        // startScroll only records the animation. This redraw request is what makes computeScroll
        // run for the first frame.
        invalidate();
    }

    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(getScrollX(), getScrollY(), dx, dy);
    }

    public void smoothScrollTo(int endX, int endY) {
        // Converts an absolute target into a distance from the current offset. At scrollX 100,
        // endX 250 gives dx 150.
        smoothScrollBy(getScrollX(), getScrollY(), endX - getScrollX(), endY - getScrollY());
    }

    /**
     * Starts a scroll from the given (startX, startY) position by the given (dx, dy), in pixels,
     * lasting duration milliseconds.
     * <p>
     * Calling this method causes the view not to be scrolled immediately, but simply triggers the
     * scroller to start up; {@link #computeScroll()} then moves the view on each frame through
     * {@link #onSmoothScrolling(int, int)}.
     * </p>
     *
     * @param startX   starting horizontal scroll offset in pixels
     * @param startY   starting vertical scroll offset in pixels
     * @param dx       horizontal distance to travel in pixels
     * @param dy       vertical distance to travel in pixels
     * @param duration duration of the scroll in milliseconds
     */
    public void smoothScrollBy(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        smoothScrollBy(getScrollX(), getScrollY(), dx, dy, duration);
    }

    public void smoothScrollTo(int endX, int endY, int duration) {
        // Same conversion as the default-duration overload, with an explicit duration in
        // milliseconds.
        smoothScrollBy(getScrollX(), getScrollY(), endX - getScrollX(), endY - getScrollY(), duration);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while the animation runs and advances getCurrX/getCurrY. Once it returns
        // false, no further invalidate is posted, so the frame loop stops.
        if (scroller.computeScrollOffset()) {
            onSmoothScrolling(scroller.getCurrX(), scroller.getCurrY());
            // Requests the next frame so computeScroll runs again.
            postInvalidate();
        }
    }

    /**
     * Called on each frame of a running scroll from {@link #computeScroll()}, which invalidates
     * the view afterwards. The default implementation scrolls the view to the scroller's current
     * position; override it if you have further scrolling requirements.
     *
     * @param x Horizontal view scrolling value in pixels to scroll to
     * @param y Vertical view scrolling value in pixels to scroll to
     */
    protected void onSmoothScrolling(int x, int y) {
        // Reads the scroller directly. When called from computeScroll this is the same as x and y.
        scrollTo(scroller.getCurrX(), scroller.getCurrY());
    }
}
