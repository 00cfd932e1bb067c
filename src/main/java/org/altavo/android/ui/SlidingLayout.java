/*
 * Holds two panes side by side and slides horizontally between a menu and a content page. On the
 * first measure the wider child, or child 0 on a tie, becomes targetPage, the content page, and
 * the view scrolls to show it. currentPage tracks the page now shown, so the menu is showing
 * whenever the two differ. Flings seen by the gesture detector snap between pages. While the menu
 * shows, a release over the visible strip of content snaps back to it. At least two children are
 * required.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class SlidingLayout extends SmoothScrollViewGroup {
	private static final String TAG = SlidingLayout.class.getSimpleName();

	private int currentPage, targetPage;
	private GestureDetector gestureDetector;

	private boolean flingDisabled, menuFlingEnabled;
	/**
	 * Stays null until setInterceptTouchEventEnabled is called, and null counts as interception
	 * enabled.
	 */
	private Boolean interceptDisabled;
	private boolean needsInitialScroll = true;

	public SlidingLayout(final Context context) {
		super(context);
		initView();
	}

	public SlidingLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlidingLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setHapticFeedbackEnabled(false);

		final Context context = getContext();
		gestureDetector = new GestureDetector(context, new SlideGestureListener(context));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Both dimensions must be EXACTLY, otherwise IllegalStateException is thrown.
		if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(TAG + " can only be used in EXACTLY mode.");
		}
		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(TAG + " can only be used in EXACTLY mode.");
		}

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			// Every child gets the parent's height spec. MATCH_PARENT children get the parent
			// width, WRAP_CONTENT ones get at most that width, and a fixed width is measured
			// exactly.
			if (child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
				child.measure(widthMeasureSpec, heightMeasureSpec);
			} else if (child.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
				child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), heightMeasureSpec);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		if (needsInitialScroll) {
			setClickable(true);
			setHorizontalScrollBarEnabled(false);

			View child = getChildAt(0);
			child.setClickable(true);
			final int width0 = getViewWidth(child);
			child = getChildAt(1);
			child.setClickable(true);
			final int width1 = getViewWidth(child);

			Log.d(TAG, "onMeasure() child 0 width " + width0 + ", child 1 width " + width1);
			// Example: child 0 at 200 px and child 1 at 480 px make page 1 the content, so the
			// view starts scrolled by 200 with child 0 hidden. Equal widths keep page 0 at scroll
			// 0.
			if (width0 >= width1) {
				currentPage = 0;
				targetPage = 0;
				scrollTo(0, 0);
			} else {
				currentPage = 1;
				targetPage = 1;
				scrollTo(width0, 0);
			}

			setHorizontalScrollBarEnabled(true);
			needsInitialScroll = false;
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		int width = 0;
		View child;

		// Only the first two children are placed, left to right with no gap, and a GONE child is
		// skipped so the next one moves left. Widths 200 and 480 span 0 to 200 and 200 to 680.
		for (int i = 0; i < 2; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = getViewWidth(child);
				child.layout(width, 0, width + childWidth, child.getMeasuredHeight());
				width += childWidth;
			}
		}

		if (width == 0) {
			Log.e(TAG, "0 width layout? You should set valid width for left and right layout.");
		}
	}

	/**
	 * A fixed layout width is used as is; MATCH_PARENT and WRAP_CONTENT fall back to the measured
	 * width.
	 */
	private static int getViewWidth(final View view) {
		final int width = view.getLayoutParams().width;
		if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			return view.getMeasuredWidth();
		}

		return view.getLayoutParams().width;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		boolean handled;

		// An UP while the menu shows and the touch is over the content strip is consumed and snaps
		// back to the content page.
		if (ev.getAction() == MotionEvent.ACTION_UP && shouldHandleSlide(ev)) {
			handled = true;
			snapToPage(targetPage);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && gestureDetector.onTouchEvent(ev)) {
			handled = true;
			// Children that saw the DOWN never get this UP, so the framework's private
			// touch-target reset is called through reflection. On failure a cancel is dispatched.
			if (Build.VERSION.SDK_INT >= 14) {
				try {
					Method method = ViewGroup.class.getDeclaredMethod("cancelAndClearTouchTargets", MotionEvent.class);
					if (!method.isAccessible()) {
						method.setAccessible(true);
					}
					method.invoke(this, ev);
					method = ViewGroup.class.getDeclaredMethod("resetTouchState");
					if (!method.isAccessible()) {
						method.setAccessible(true);
					}
					method.invoke(this);
				} catch (final Exception e) {
					e.printStackTrace();
					final MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
		} else {
			handled = super.dispatchTouchEvent(ev);
		}

		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		boolean intercepted;

		// With interception off, children keep every event while content shows. Otherwise the view
		// takes the stream from them for an UP the detector handled, or for a touch on the content
		// strip while the menu shows.
		if (interceptDisabled != null && interceptDisabled && isContentShowing()) {
			intercepted = false;
		} else if (gestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP) {
			intercepted = true;
		} else if (shouldHandleSlide(ev)) {
			intercepted = true;
		} else {
			intercepted = super.onInterceptTouchEvent(ev);
		}

		return intercepted;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean handled;

		if (gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			handled = true;
		} else {
			handled = super.onTouchEvent(event);
		}

		return handled;
	}

	private boolean shouldHandleSlide(final MotionEvent ev) {
		return currentPage != targetPage && isInSlideArea(ev);
	}

	/**
	 * Tells whether x lies on the part of the content page still visible. Example with content on
	 * page 1 and a 200 px menu: on the menu page only x > 200 counts, while on the content page
	 * child 1 starts at 200, so any x > 0 counts.
	 */
	private boolean isInSlideArea(final MotionEvent e) {
		boolean isInSlideArea;

		if (targetPage == 0) {
			if (currentPage == 1) {
				isInSlideArea = e.getX() + getChildAt(1).getWidth() < getWidth();
			} else {
				isInSlideArea = e.getX() < getChildAt(0).getWidth();
			}
		} else {
			if (currentPage == 0) {
				isInSlideArea = e.getX() > getChildAt(0).getWidth();
			} else {
				isInSlideArea = e.getX() + getChildAt(0).getWidth() > getChildAt(1).getLeft();
			}
		}

		return isInSlideArea;
	}

	private void snapToPage(final int whichPage) {
		if (currentPage == whichPage) {
			return;
		}

		final View child0 = getChildAt(0);
		final int width0 = child0.getWidth();
		final int width1 = getChildAt(1).getWidth();

		Log.d(TAG, "snapToScreen " + whichPage + " : " + width0 + ", " + width1);
		// Stops a running animation so the new one starts from the current scroll position.
		if (!getScroller().isFinished()) {
			getScroller().abortAnimation();
		}

		if (whichPage == 1) {
			final View focused = getFocusedChild();
			if (focused != null && focused == getChildAt(1)) {
				focused.clearFocus();
			}

			currentPage = 1;

			// Page 1 is reached by scrolling the width of child 1 when it is the menu beside
			// content page 0, or the width of child 0 when page 1 is the content. Every snap
			// animates over 250 ms.
			if (targetPage == 0) {
				smoothScrollTo(width1, 0, 250);
			} else {
				smoothScrollTo(width0, 0, 250);
			}
		} else if (whichPage == 0) {
			final View focused = getFocusedChild();
			if (focused != null && focused == getChildAt(0)) {
				focused.clearFocus();
			}

			currentPage = 0;

			smoothScrollTo(0, 0, 250);
		}

		invalidate();
	}

	public void setFlingEnabled(final boolean enabled) {
		flingDisabled = !enabled;
	}

	public boolean isFlingEnabled() {
		return !flingDisabled;
	}

	/**
	 * When on, flings count wherever they start, not only in the slide area.
	 */
	public void setMenuFlingEnabled(final boolean enabled) {
		menuFlingEnabled = enabled;
	}

	public boolean isMenuFlingEnabled() {
		return menuFlingEnabled;
	}

	/**
	 * Also passes the disallow flag to the framework's requestDisallowInterceptTouchEvent, which
	 * forwards it to ancestors.
	 */
	public void setInterceptTouchEventEnabled(final boolean enabled) {
		interceptDisabled = !enabled;
		super.requestDisallowInterceptTouchEvent(interceptDisabled);
	}

	public boolean isMenuShowing() {
		return currentPage != targetPage;
	}

	public boolean isContentShowing() {
		return currentPage == targetPage;
	}

	/**
	 * Snaps to the other page; showMenu and showContent call it only when their page is not
	 * already shown.
	 */
	public void toggle() {
		if (currentPage == 0) {
			snapToPage(1);
		} else {
			snapToPage(0);
		}
	}

	public void showMenu() {
		if (isContentShowing()) {
			toggle();
		}
	}

	public void showContent() {
		if (isMenuShowing()) {
			toggle();
		}
	}

	private final class SlideGestureListener extends OnGestureListenerEx {

		public SlideGestureListener(final Context context) {
			super(context);
			setFlingOrientationEnabled(true);
		}

		@Override
		public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY, final int orientation) {
			boolean handled = false;

			// A fling is ignored when flinging is disabled, or when it starts outside the slide
			// area while menuFlingEnabled is off. Code 1 only moves from page 0 to 1, and code 2
			// only from 1 to 0, so other cases stay unhandled.
			if (!flingDisabled && (menuFlingEnabled || isInSlideArea(e1))) {
				// orientation codes as reported by OnGestureListenerEx
				switch (orientation) {
					case 1:
						if (currentPage == 0) {
							snapToPage(1);
							handled = true;
						}
						break;
					case 2:
						if (currentPage == 1) {
							snapToPage(0);
							handled = true;
						}
						break;
					default:
						break;
				}
			}

			return handled;
		}
	}
}
