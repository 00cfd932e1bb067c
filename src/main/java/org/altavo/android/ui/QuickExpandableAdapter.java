/*
 * Adapts keyed sections, each a group object plus a list of children, to an ExpandableListView.
 * Group positions follow the order in which keys were first added. Every mutator keeps the key map
 * and the section list in step, so lookups by key and by position see the same Section objects.
 * Subclasses build rows through the abstract view methods, which receive the group or child object
 * already fetched. None of the mutators call notifyDataSetChanged, so callers must do so after
 * changing data.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuickExpandableAdapter<K, G, C> extends BaseExpandableListAdapter {
	private static final class Section<K, G, C> {
		K key;
		G group;
		List<C> children;
	}

	private final LayoutInflater inflater;
	private final float density;

	private final Map<K, Section<K, G, C>> sectionMap;
	private final List<Section<K, G, C>> sectionList;

	/**
	 * When true, groups expand as they are drawn and getCombinedChildId takes its own branch; set
	 * through setDefaultExpanded.
	 */
	private boolean defaultExpanded;

	public QuickExpandableAdapter(final Context context) {
		super();
		inflater = LayoutInflater.from(context);
		density = context.getResources().getDisplayMetrics().density;
		sectionMap = new HashMap<K, Section<K, G, C>>();
		sectionList = new ArrayList<Section<K, G, C>>();
	}

	@Override
	public final int getGroupCount() {
		return sectionList.size();
	}

	@Override
	public final int getChildrenCount(final int groupPosition) {
		final List<C> children = sectionList.get(groupPosition).children;
		return children == null ? 0 : children.size();
	}

	@Override
	public final G getGroup(final int groupPosition) {
		return sectionList.get(groupPosition).group;
	}

	@Override
	public final C getChild(final int groupPosition, final int childPosition) {
		return sectionList.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
		// A group that is not yet expanded is expanded the first time it is drawn. This requires
		// parent to be an ExpandableListView, otherwise the cast throws ClassCastException.
		if (defaultExpanded && !isExpanded) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}

		return getGroupView(groupPosition, isExpanded, convertView, parent, getGroup(groupPosition));
	}

	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, G data);

	@Override
	public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView,
		final ViewGroup parent) {
		return getChildView(groupPosition, childPosition, isLastChild, convertView, parent, getChild(groupPosition, childPosition));
	}

	public abstract View getChildView(int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent, C data);

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public int getGroupType(final int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return super.getChildTypeCount();
	}

	@Override
	public int getChildType(final int groupPosition, final int childPosition) {
		return super.getChildType(groupPosition, childPosition);
	}

	@Override
	public void onGroupCollapsed(final int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(final int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getCombinedGroupId(final long groupId) {
		return super.getCombinedGroupId(groupId);
	}

	@Override
	public long getCombinedChildId(final long groupPosition, final long childPosition) {
		return defaultExpanded ? (0x7000000000000000L | (0x7FFFFFFFL & groupPosition) << 32 | ~0L & childPosition)
			: super.getCombinedChildId(groupPosition, childPosition);
	}

	/**
	 * Takes three parallel lists indexed alike, with the count taken from keys, so a shorter group
	 * or children list throws IndexOutOfBoundsException. Old data is dropped first. A repeated key
	 * appends its children to the earlier section and keeps the first group object.
	 */
	public void setData(final List<K> keys, final List<G> group, final List<List<C>> children) {
		clearData();
		for (int i = 0, end = keys.size(); i < end; i++) {
			addData(keys.get(i), group.get(i), children.get(i));
		}
	}

	/**
	 * Creates and registers a section only for an unseen key, appending it as the last group.
	 * Returns true when the key already existed, in which case its group is left untouched.
	 */
	private boolean ensureSection(final K key, final G group) {
		boolean hasKey = false;
		Section<K, G, C> section = sectionMap.get(key);
		if (section == null) {
			section = new Section<K, G, C>();
			section.key = key;
			section.group = group;
			section.children = new ArrayList<C>();

			sectionMap.put(key, section);
			sectionList.add(section);
		} else {
			hasKey = true;
		}

		return hasKey;
	}

	public void addData(final K key, final G group, final List<C> children) {
		ensureSection(key, group);
		sectionMap.get(key).children.addAll(children);
	}

	public void addData(final K key, final G group, final C[] children) {
		ensureSection(key, group);
		Collections.addAll(sectionMap.get(key).children, children);
	}

	public void addData(final K key, final G group, final C child) {
		ensureSection(key, group);
		sectionMap.get(key).children.add(child);
	}

	/**
	 * Unlike addData, this replaces the group object of an existing key, using ensureSection's
	 * return value. A new key gets a section with no children.
	 */
	public void addGroup(final K key, final G group) {
		if (ensureSection(key, group)) {
			sectionMap.get(key).group = group;
		}
	}

	/**
	 * A key first created here has a null group, which getGroup returns until addGroup sets one.
	 */
	public void addChild(final K key, final C child) {
		ensureSection(key, null);
		sectionMap.get(key).children.add(child);
	}

	public void clearData() {
		sectionMap.clear();
		sectionList.clear();
	}

	public boolean containsGroup(final K key) {
		return sectionMap.containsKey(key);
	}

	public void replaceChild(final K key, final C oldChild, final C newChild) {
		// indexOf matches with equals and finds the first match. An absent oldChild gives -1, and
		// set then throws IndexOutOfBoundsException. A key never added makes the map lookup return
		// null, so these per-key methods throw NullPointerException.
		final List<C> children = sectionMap.get(key).children;
		children.set(children.indexOf(oldChild), newChild);
	}

	public void replaceChildByIndex(final K key, final int index, final C newChild) {
		sectionMap.get(key).children.set(index, newChild);
	}

	public void removeGroup(final K key) {
		// An unknown key removes nothing from either structure. Groups after the removed one shift
		// down one position.
		final Section<K, G, C> section = sectionMap.remove(key);
		sectionList.remove(section);
	}

	public void removeChild(final K key, final C child) {
		sectionMap.get(key).children.remove(child);
	}

	public void removeChildByIndex(final K key, final int index) {
		sectionMap.get(key).children.remove(index);
	}

	/**
	 * Returns the live list, so edits through it change the adapter directly.
	 */
	public List<C> getChildList(final int groupPosition) {
		return sectionList.get(groupPosition).children;
	}

	public List<C> getChildList(final K key) {
		return sectionMap.get(key).children;
	}

	public List<K> getKeyList() {
		final List<K> list = new ArrayList<K>();
		for (final Section<K, G, C> section : sectionList) {
			list.add(section.key);
		}

		return list;
	}

	public List<G> getGroupList() {
		final List<G> list = new ArrayList<G>();
		for (final Section<K, G, C> section : sectionList) {
			list.add(section.group);
		}

		return list;
	}

	public List<List<C>> getAllChildrenList() {
		final List<List<C>> list = new ArrayList<List<C>>();
		for (final Section<K, G, C> section : sectionList) {
			list.add(section.children);
		}

		return list;
	}

	/**
	 * Counts groups and children together: two groups with three and one children give 2 + 4 = 6.
	 */
	public int getCount() {
		return sectionList.size() + getAllChildrenCount();
	}

	public int getAllChildrenCount() {
		int count = 0;
		for (final Section<K, G, C> section : sectionList) {
			count += section.children.size();
		}

		return count;
	}

	public View inflate(final int resource, final ViewGroup root) {
		return inflater.inflate(resource, root, false);
	}

	public View inflate(final int resource, final ViewGroup root, final boolean attachToRoot) {
		return inflater.inflate(resource, root, attachToRoot);
	}

	public int dp2px(final float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * density + 0.5f);
	}

	public int px2dp(final float pxValue) {
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * Makes a flat sectioned list: each group opens when drawn, group clicks are consumed so no
	 * group can collapse, and the expand arrow is hidden.
	 */
	public void setSectionAdapterModeEnabled(final ExpandableListView exListView) {
		setDefaultExpanded(true);
		disableOnGroupClickListener(exListView);
		removeGroupIndicator(exListView);
	}

	public void setDefaultExpanded(final boolean isDefaultExpanded) {
		this.defaultExpanded = isDefaultExpanded;
	}

	public void disableOnGroupClickListener(final ExpandableListView exListView) {
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
				// Returning true marks the click handled, so the list skips its own expand or
				// collapse toggle.
				return true;
			}
		});
	}

	public void removeGroupIndicator(final ExpandableListView exListView) {
		exListView.setGroupIndicator(null);
	}

	public void setAutoCollapseGroup(final ExpandableListView exListView) {
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(final int groupPosition) {
				// Collapses every group except the one just expanded, so at most one stays open.
				// The count is read from the list's current adapter on each expand.
				for (int i = 0, end = exListView.getExpandableListAdapter().getGroupCount(); i < end; i++) {
					if (groupPosition != i) {
						exListView.collapseGroup(i);
					}
				}
			}
		});
	}
}
