/*
 * Pairs a view type number with the layout to inflate for it, and checks a set of these into a
 * lookup keyed by type.
 */
package org.altavo.android.ui.agile;

import android.util.SparseArray;

public final class AgileViewType
{
	public final int viewType;
	public final int layoutResId;

	public AgileViewType(int viewType, int layoutResId)
	{
		this.viewType = viewType;
		this.layoutResId = layoutResId;
	}

	public static SparseArray<AgileViewType> convertAgileViewTypeArray(
			AgileViewType[] viewTypeArray, boolean isViewTypeFromZero)
	{
		int length = viewTypeArray.length;
		if (length == 0)
		{
			throw new RuntimeException("View types array length can not be 0.");
		} else
		{
			SparseArray<AgileViewType> sparseArray = new SparseArray<AgileViewType>(
					length);
			for (int i = 0; i < length; i++)
			{
				AgileViewType vt = viewTypeArray[i];
				// With isViewTypeFromZero set, each entry's type must equal its index: {0, 1, 2}
				// passes, while {0, 2} fails at the second entry.
				if (isViewTypeFromZero && vt.viewType != i)
				{
					throw new RuntimeException(
							"View types starts from 0 and need to be contiguous : "
									+ vt.viewType);
				}
				// Repeated types can only reach this check when the index rule is off.
				if (sparseArray.get(vt.viewType) != null)
				{
					throw new RuntimeException("View types can not be the same : "
							+ vt.viewType);
				}
				sparseArray.put(vt.viewType, vt);
			}
			return sparseArray;
		}
	}

}
