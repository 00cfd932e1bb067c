/*
 * Keeps at most one Checkable inside a container checked, found either by view id or by tag, and
 * remembers which one. Selecting a new view unchecks the previous one first. Reselecting a checked
 * view leaves it checked, except a plain Checkable with checkableWorkAsCheckBox on, which toggles
 * off.
 */
package org.altavo.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RadioButton;

public class SingleCheckableHelper {
	private ViewGroup container;
	/**
	 * The values -1 and null mean nothing is checked. Only one of the two is set at a time,
	 * depending on how the last selection was made.
	 */
	private int checkedId;
	private Object checkedTag;
	private boolean checkableWorkAsCheckBox;

	public SingleCheckableHelper(final ViewGroup container) {
		checkedId = -1;
		checkedTag = null;

		this.container = container;
	}

	public void setCheckedById(final int viewId) {
		setCheckedInternal(true, viewId, null);
	}

	public void setCheckedWithTag(final Object tag) {
		setCheckedInternal(false, -1, tag);
	}

	/**
	 * Only positive ids count, so -1 never matches.
	 */
	public boolean isCheckedId(final int viewId) {
		return viewId > 0 && viewId == checkedId;
	}

	public boolean isCheckedTag(final Object tag) {
		return tag != null && (tag == checkedTag || tag.equals(checkedTag));
	}

	public boolean isChecked() {
		return checkedId > 0 || checkedTag != null;
	}

	/**
	 * Unchecks the views for the stored id and tag if they can still be found in the current
	 * container, then resets both markers.
	 */
	public void clearChecked() {
		if (checkedId != -1) {
			final Checkable view = findCheckableById(checkedId);
			if (view != null) {
				view.setChecked(false);
			}
		}

		if (checkedTag != null) {
			final Checkable view = findCheckableByTag(checkedTag);
			if (view != null) {
				view.setChecked(false);
			}
		}

		checkedId = -1;
		checkedTag = null;
	}

	public int getCheckedId() {
		return checkedId;
	}

	public Object getCheckedTag() {
		return checkedTag;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void setContainer(final ViewGroup container) {
		this.container = container;
	}

	public void setCheckableWorkAsCheckBox(final boolean enabled) {
		checkableWorkAsCheckBox = enabled;
	}

	public boolean isCheckableWorkAsCheckBox() {
		return checkableWorkAsCheckBox;
	}

	/**
	 * These record a selection without touching any view. A non-positive id or a null tag is
	 * ignored and the previous value is kept.
	 */
	public void setCheckedId(final int viewId) {
		if (viewId > 0) {
			this.checkedId = viewId;
		}
	}

	public void setCheckedTag(final Object tag) {
		if (tag != null) {
			this.checkedTag = tag;
		}
	}

	private void setCheckedInternal(final boolean withId, final int viewId, final Object tag) {
		// Non-positive ids, null tags, and views that are missing or not Checkable are ignored
		// with no state change.
		if (withId ? viewId > 0 : tag != null) {
			final Checkable view;

			if (withId) {
				view = findCheckableById(viewId);
			} else {
				view = findCheckableByTag(tag);
			}

			if (view != null) {
				final boolean checked;

				if (withId) {
					checked = isCheckedId(viewId);
				} else {
					checked = isCheckedTag(tag);
				}

				if (view instanceof CheckBox) {
					if (!checked) {
						clearChecked();
						view.setChecked(!checked);
					}
				} else if (view instanceof RadioButton) {
					if (!checked) {
						clearChecked();
						view.setChecked(!checked);
					}
				} else if (checkableWorkAsCheckBox) {
					clearChecked();
					if (!checked) {
						view.setChecked(true);
					}
				} else if (!checked) {
					clearChecked();
					view.setChecked(true);
				}

				// The stored state follows the view's real checked state, so a toggle-off leaves
				// nothing recorded. The unused identifier arrives as -1 or null, so it is cleared.
				if (view.isChecked()) {
					checkedId = viewId;
					checkedTag = tag;
				} else {
					checkedId = -1;
					checkedTag = null;
				}
			}
		}
	}

	private Checkable findCheckableById(final int viewId) {
		Checkable checkable = null;
		final View view = container.findViewById(viewId);
		if (view != null && view instanceof Checkable) {
			checkable = (Checkable) view;
		}
		return checkable;
	}

	private Checkable findCheckableByTag(final Object tag) {
		Checkable checkable = null;
		final View view = container.findViewWithTag(tag);
		if (view != null && view instanceof Checkable) {
			checkable = (Checkable) view;
		}
		return checkable;
	}
}
