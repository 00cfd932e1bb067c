package obbetix.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list: a subclass names its row layout and fills a row through a ViewHolder
 * that caches the row's views.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;

	public SimpleBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 行布局
	 */
	public abstract int getItemResource();

	/**
	 * Fills the row (convertView, never null) and returns it.
	 */
	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	/**
	 * Shows elem from now on. Callers often pass the very list they already gave the adapter, so it
	 * is taken as it is, never cleared and refilled.
	 */
	public void replaceAll(List<T> elem) {
		data = elem;
		notifyDataSetChanged();
	}

	/**
	 * The generic getView lives in this non-generic class so that raw subclasses
	 * (SimpleBaseAdapter.ViewHolder) still get a generic method and can assign without a cast.
	 */
	public static class HolderBase {
		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;

		HolderBase(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View v = views.get(id);
			if (v == null) {
				v = convertView.findViewById(id);
				views.put(id, v);
			}
			return (V) v;
		}
	}

	public class ViewHolder extends HolderBase {
		public ViewHolder(View convertView) {
			super(convertView);
		}
	}
}
