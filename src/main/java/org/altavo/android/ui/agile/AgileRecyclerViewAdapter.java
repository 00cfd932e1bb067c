/*
 * RecyclerView adapter that holds its own item list, builds each holder from the layout registered
 * for the requested view type, and leaves binding to onBindView. onCreateViewHolder applies the
 * click listener and onViewCreated once per view. onBindViewHolder then binds each item and tags
 * the view with its position through ViewTagIds. Each method that changes the list takes a flag
 * that, when true, sends the matching notification, using the size or index at the time of the
 * change.
 */
package org.altavo.android.ui.agile;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AgileRecyclerViewAdapter<T> extends
		RecyclerView.Adapter<AgileRecyclerViewAdapter.ViewHolder>
{

	private final float density;

	private final List<T> dataList;

	private final SparseArray<AgileViewType> viewTypeSparseArray;

	private final LayoutInflater inflater;

	public AgileRecyclerViewAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		density = dm.density;

		dataList = new ArrayList<T>();
		// getViewTypeArray runs during construction, before subclass fields are assigned; passing
		// true requires view types numbered 0 to n-1 with no gaps or repeats.
		viewTypeSparseArray = AgileViewType.convertAgileViewTypeArray(
				getViewTypeArray(), true);
	}

	@Override
	public final int getItemCount()
	{
		return dataList.size();
	}

	@Override
	public final AgileRecyclerViewAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType)
	{
		// viewType comes from getItemViewType, so getViewType must return only types listed in
		// getViewTypeArray for a layout to be found here.
		AgileViewType vt = viewTypeSparseArray.get(viewType);
		View convertView = inflater.inflate(vt.layoutResId, parent, false);
		// Checked only when a holder is built, so the listener must be set before the first
		// layout; holders created earlier keep no handler.
		if (onItemClickListener != null)
		{
			convertView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The position now, not the one stored at the last bind: inserts and removals
					// move items without rebinding them.
					onItemClickListener.onItemClick(v,
							((RecyclerView) v.getParent()).getChildAdapterPosition(v));
				}
			});
		}
		// Called once per created view, before any bind, so per-view setup belongs here and
		// per-item values belong in onBindView.
		onViewCreated(convertView, viewType);
		return new ViewHolder(convertView, viewType);
	}

	@Override
	public final void onBindViewHolder(ViewHolder holder, int position)
	{
		// holder.viewType is the type captured at creation; RecyclerView reuses a holder only for
		// items of that same type.
		onBindView(position, holder.convertView, holder.viewType,
				dataList.get(position));
		// Kept for code that reads ViewTagIds.getPosition; it reflects the last bind, so it can
		// lag after moves that do not rebind.
		ViewTagIds.setPosition(holder.convertView, position);
	}

	@Override
	public final int getItemViewType(int position)
	{
		return getViewType(position);
	}

	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	@Override
	public void onViewAttachedToWindow(
			AgileRecyclerViewAdapter.ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(
			AgileRecyclerViewAdapter.ViewHolder holder)
	{
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewRecycled(AgileRecyclerViewAdapter.ViewHolder holder)
	{
		super.onViewRecycled(holder);
	}

	/**
	 * Keeps the inflated view and its type so binding needs no further lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public View convertView;
		public int viewType;

		public ViewHolder(View v, int viewType)
		{
			super(v);
			convertView = v;
			this.viewType = viewType;
		}
	}

	AgileRecyclerViewAdapter.OnItemClickLitener onItemClickListener;

	public void setOnItemClickListener(
			AgileRecyclerViewAdapter.OnItemClickLitener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

	public boolean isEmpty()
	{
		return getItemCount() == 0;
	}

	/**
	 * Replaces the contents with a copy of cells and signals only a full data-set change, since
	 * old and new rows are not compared.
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

	public void setData(T[] cells, boolean notifyDataSetChanged)
	{
		dataList.clear();
		Collections.addAll(dataList, cells);
		if (notifyDataSetChanged)
		{
			notifyDataSetChanged();
		}
	}

	public void addData(List<T> cells, boolean notifyItemRangeInserted)
	{
		// The size before adding is the index of the first new item: with 4 items and 3 added,
		// positions 4 to 6 are reported as inserted.
		int size = dataList.size();
		dataList.addAll(cells);
		if (notifyItemRangeInserted)
		{
			notifyItemRangeInserted(size, cells.size());
		}
	}

	public void addData(T[] cells, boolean notifyItemRangeInserted)
	{
		int size = dataList.size();
		Collections.addAll(dataList, cells);
		if (notifyItemRangeInserted)
		{
			notifyItemRangeInserted(size, cells.length);
		}
	}

	public void addData(T cell, boolean notifyItemRangeInserted)
	{
		// The old size is the new item's index: with 3 items, the new one sits at position 3.
		int size = dataList.size();
		dataList.add(cell);
		if (notifyItemRangeInserted)
		{
			notifyItemInserted(size);
		}
	}

	public void addData(int position, T cell, boolean notifyItemRangeInserted)
	{
		// position may run from 0 to size inclusive, and later items shift up by one; any other
		// value throws IndexOutOfBoundsException.
		dataList.add(position, cell);
		if (notifyItemRangeInserted)
		{
			notifyItemInserted(position);
		}
	}

	public void clearData(boolean notifyDataSetChanged)
	{
		dataList.clear();
		if (notifyDataSetChanged)
		{
			notifyDataSetChanged();
		}
	}

	public void replaceData(T oldData, T newData, boolean notifyItemChanged)
	{
		// An absent oldData gives index -1, and set then throws IndexOutOfBoundsException before
		// any notification.
		replaceDataByIndex(dataList.indexOf(oldData), newData, notifyItemChanged);
	}

	public void replaceDataByIndex(int index, T t, boolean notifyItemChanged)
	{
		dataList.set(index, t);
		if (notifyItemChanged)
		{
			notifyItemChanged(index);
		}
	}

	public void removeData(T t, boolean notifyItemRemoved)
	{
		// indexOf finds the first equal element; if there is none, index is -1 and
		// removeDataByIndex throws.
		int index = dataList.indexOf(t);
		removeDataByIndex(index, notifyItemRemoved);
	}

	public void removeDataByIndex(int index, boolean notifyItemRemoved)
	{
		// Because index is an int, this resolves to remove(int), not remove(Object); the same
		// index is then reported as removed.
		dataList.remove(index);
		if (notifyItemRemoved)
		{
			notifyItemRemoved(index);
		}
	}

	/**
	 * @return view type
	 */
	public abstract int getViewType(int position);

	public abstract void onBindView(int position, View convertView,
			int viewType, T data);

	public abstract void onViewCreated(View convertView, int viewType);

	public abstract AgileViewType[] getViewTypeArray();

	public List<T> getDataList()
	{
		// Returns the live list, so edits through it show only after the caller sends a
		// notification.
		return dataList;
	}

	public int dp2px(float num)
	{
		// At density 1.5, 7 dp gives 10.5 + 0.5 = 11 px after truncation.
		return (int) (density * num + 0.5F);
	}

	public int px2dp(float num)
	{
		// At density 1.5, 25 px gives 16.67 + 0.5, truncated to 17 dp.
		return (int) (num / density + 0.5F);
	}

	public boolean containsData(T t)
	{
		return dataList.contains(t);
	}

}
