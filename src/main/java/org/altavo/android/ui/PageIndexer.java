package org.altavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots: one per page, the current page's dot drawn with the selected image.
 */
public class PageIndexer extends LinearLayout {
	private int selectedRes;
	private int unselectedRes;
	private int selectedIndex = -1;

	public PageIndexer(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public PageIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Replaces the dots with count new ones, all unselected.
	 *
	 * @param spacing the gap between two dots, in dp
	 */
	public void generateViews(int count, int selectedRes, int unselectedRes, int spacing) {
		this.selectedRes = selectedRes;
		this.unselectedRes = unselectedRes;
		selectedIndex = -1;
		removeAllViews();
		int gap = Math.round(spacing * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(unselectedRes);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = i == 0 ? 0 : gap;
			addView(dot, lp);
		}
	}

	/**
	 * Draws the dot at index as selected and the one selected before as unselected.
	 */
	public void updateSelected(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
			((ImageView) getChildAt(selectedIndex)).setImageResource(unselectedRes);
		}
		((ImageView) getChildAt(index)).setImageResource(selectedRes);
		selectedIndex = index;
	}
}
