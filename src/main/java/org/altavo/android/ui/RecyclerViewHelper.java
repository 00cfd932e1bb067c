/*
 * Gives a RecyclerView a new LinearLayoutManager, vertical or horizontal per the flag, and sets
 * whether the view's size is treated as fixed when adapter contents change.
 */
package org.altavo.android.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewHelper {

	private RecyclerViewHelper() {
	}

	public static void setLayoutManager(final RecyclerView recyclerView, final boolean vertical, final boolean fixed) {
		final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
		layoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(fixed);
	}
}
