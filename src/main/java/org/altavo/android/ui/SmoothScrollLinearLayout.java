/*
 * Adds Scroller-driven smooth scrolling to a LinearLayout. Each smoothScroll call starts the
 * scroller and invalidates. Each computeScroll during drawing then advances the scroller, hands
 * the position to onSmoothScrolling, and requests another frame until the animation ends.
 */
package org.altavo.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SmoothScrollLinearLayout extends LinearLayout {
	private Scroller scroller;

	public SmoothScrollLinearLayout(final Context context) {
		super(context);
		initScroller(context);
	}

	public SmoothScrollLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	@SuppressLint("NewApi")
	public SmoothScrollLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(final Context context) {
		scroller = new Scroller(context);
	}

	public Scroller getScroller() {
		return scroller;
	}

	public void smoothScrollBy(final int startX, final int startY, final int dx, final int dy) {
		scroller.startScroll(startX, startY, dx, dy);
		invalidate();
	}

	public void smoothScrollBy(final int dx, final int dy) {
		smoothScrollBy(getScrollX(), getScrollY(), dx, dy);
	}

	/**
	 * Converts a target into a delta from the current scroll: going from scrollX 100 to 300 gives
	 * dx 200. Overloads without a duration use the Scroller's default duration.
	 */
	public void smoothScrollTo(final int fx, final int fy) {
		smoothScrollBy(getScrollX(), getScrollY(), fx - getScrollX(), fy - getScrollY());
	}

	public void smoothScrollBy(final int startX, final int startY, final int dx, final int dy, final int duration) {
		scroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}

	public void smoothScrollBy(final int dx, final int dy, final int duration) {
		smoothScrollBy(getScrollX(), getScrollY(), dx, dy, duration);
	}

	public void smoothScrollTo(final int fx, final int fy, final int duration) {
		smoothScrollBy(getScrollX(), getScrollY(), fx - getScrollX(), fy - getScrollY(), duration);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			onSmoothScrolling(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Moves the view to the scroller's current position. An override that skips scrollTo leaves
	 * the view still while frames keep being requested.
	 */
	protected void onSmoothScrolling(final int x, final int y) {
		scrollTo(scroller.getCurrX(), scroller.getCurrY());
	}
}
