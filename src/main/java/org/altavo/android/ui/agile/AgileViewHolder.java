/*
 * Finds a row's child views by id and caches them in a SparseArray kept as the row's plain tag, so
 * repeat lookups on a reused row skip findViewById.
 */
package org.altavo.android.ui.agile;

import android.util.SparseArray;
import android.view.View;

/**
 * viewHoder工具类
 * 
 */
public final class AgileViewHolder
{
	private AgileViewHolder()
	{

	}

	public static <T extends View> T get(View convertView, int resId)
	{
		// Needs the plain tag free for this cache; the adapters use keyed tags, which do not clash
		// with it.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null)
		{
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(resId);
		// Misses are not cached, so an absent id is searched again on every call.
		if (childView == null)
		{
			childView = convertView.findViewById(resId);
			if (childView != null){
				viewHolder.put(resId, childView);
			}
		}
		return (T) childView;
	}

	public static <T extends View> T get(View convertView, int resId, Class<T> t) throws ClassCastException
	{
		View childView = get(convertView, resId);
		return childView == null ? null : (T) childView;
	}

}
