/*
 * Static ScrollView helpers. Both scroll methods post fullScroll to the view's queue, so it runs
 * after pending layout and sees the final content height.
 */
package org.altavo.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ScrollViewHelper {

	private ScrollViewHelper() {
	}

	public static void scrollToTop(final ScrollView view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.fullScroll(View.FOCUS_UP);
			}
		});
	}

	public static void scrollToBottom(final ScrollView view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Letting the ScrollView take focus before its children keeps a child from grabbing focus and
	 * being scrolled into view. The enable method reverses all three settings.
	 */
	public static void disableAutoScrollToBottom(final ScrollView sv) {
		sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		sv.setFocusable(true);
		sv.setFocusableInTouchMode(true);
	}

	public static void enableAutoScrollToBottom(final ScrollView sv) {
		sv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		sv.setFocusable(false);
		sv.setFocusableInTouchMode(false);
	}
}
