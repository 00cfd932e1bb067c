/*
 * Base ListView adapter that keeps its own item list and leaves layout choice and binding to
 * subclasses. getView inflates a row only when no recycled view is passed in, tags it with its
 * view type, and hands it to onBindView. It then tags the row with the position of that bind
 * through ViewTagIds. Only setData(List, true) notifies; the other data methods change the list
 * alone.
 */
package org.altavo.android.ui.agile;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AgileAdapter<T> extends BaseAdapter
{

	private final float density;

	private final List<T> dataList;
	private final SparseArray<AgileViewType> viewTypeArray;
	private final int viewTypeCount;
	private final LayoutInflater inflater;

	public AgileAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		density = dm.density;

		dataList = new ArrayList<T>();
		// getViewTypeArray runs inside this constructor, before any subclass fields are assigned,
		// so it must not depend on them. Passing true makes the conversion throw unless the types
		// are exactly 0 to n-1, which is the range ListView expects from getItemViewType.
		viewTypeArray = AgileViewType.convertAgileViewTypeArray(
				getViewTypeArray(), true);
		viewTypeCount = viewTypeArray.size();
	}

	@Override
	public final int getCount()
	{
		return dataList.size();
	}

	@Override
	public final T getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent)
	{
		if (convertView == null)
		{
			// A recycled convertView already carries the type it was built for, so the lookup is
			// needed only when inflating a new row.
			int currentViewType = getViewType(position);
			final AgileViewType vt = viewTypeArray.get(currentViewType);
			if (vt == null && currentViewType != -1)
			{
				throw new RuntimeException(
						"View type not found in view type array : "
								+ currentViewType);
			} else
			{
				convertView = inflater.inflate(vt.layoutResId, parent, false);
				// The tag ids are 0 until loaded, so loading must happen before the first keyed
				// setTag.
				ViewTagIds.ensureIdsLoaded(convertView.getContext());
				convertView.setTag(ViewTagIds.viewTypeTagId, currentViewType);
				// Checked only when a row is created, so rows built before setOnItemClickListener
				// keep no click handler.
				if (onItemClickListener != null)
				{
					convertView.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Reads the position stored at the last bind, which is refreshed each
							// time the reused view is bound to another row.
							onItemClickListener.onItemClick(v,
									ViewTagIds.getPosition(v));
						}
					});
				}
				onViewCreated(convertView, currentViewType);
			}
		}
		int viewType = (Integer) convertView.getTag(ViewTagIds.viewTypeTagId);
		T data = getItem(position);

		onBindView(position, convertView, viewType, data);
		// Set after every bind, so a reused view always carries its current row's position.
		ViewTagIds.setPosition(convertView, position);
		return convertView;
	}

	@Override
	public boolean isEmpty()
	{
		return super.isEmpty();
	}

	@Override
	public final int getItemViewType(int position)
	{
		return getViewType(position);
	}

	@Override
	public final int getViewTypeCount()
	{
		return viewTypeCount;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return super.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return super.areAllItemsEnabled();
	}

	@Override
	public boolean hasStableIds()
	{
		return super.hasStableIds();
	}

	OnItemClickLitener onItemClickListener;

	public void setOnItemClickListener(OnItemClickLitener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to cells are not seen.
	 */
	public void setData(List<T> cells, boolean notifyDataSetChanged)
	{
		dataList.clear();
		dataList.addAll(cells);
		if (notifyDataSetChanged)
		{
			notifyDataSetChanged();
		}
	}

	/**
	 * Never notifies; call notifyDataSetChanged afterwards.
	 */
	public void setData(T[] cells)
	{
		dataList.clear();
		Collections.addAll(dataList, cells);
	}

	public void addData(List<T> cells)
	{
		dataList.addAll(cells);
	}

	public void addData(T[] cells)
	{
		Collections.addAll(dataList, cells);
	}

	public void addData(T cell)
	{
		dataList.add(cell);
	}

	public void clearData()
	{
		dataList.clear();
	}

	public boolean containsData(T t)
	{
		return dataList.contains(t);
	}

	public void replaceData(T oldData, T newData)
	{
		// An absent oldData gives index -1, and set then throws IndexOutOfBoundsException.
		replaceDataByIndex(dataList.indexOf(oldData), newData);
	}

	public void replaceDataByIndex(int index, T t)
	{
		dataList.set(index, t);
	}

	public void removeData(T t)
	{
		dataList.remove(t);
	}

	public void removeDataByIndex(int index)
	{
		dataList.remove(index);
	}

	/**
	 * @return view type
	 */
	public abstract int getViewType(int position);

	public abstract void onBindView(int position, View convertView,
			int viewType, T data);

	public abstract void onViewCreated(View convertView, int viewType);

	public abstract AgileViewType[] getViewTypeArray();

	/**
	 * Returns the live list, so edits through it also need a manual notifyDataSetChanged.
	 */
	public List<T> getDataList()
	{
		return dataList;
	}

	public int dp2px(float num)
	{
		// Rounds to nearest: at density 1.5, 7 dp gives 10.5 + 0.5 = 11 px.
		return (int) (density * num + 0.5F);
	}

	public int px2dp(float num)
	{
		// At density 1.5, 25 px gives 16.67 + 0.5, truncated to 17 dp.
		return (int) (num / density + 0.5F);
	}

}
