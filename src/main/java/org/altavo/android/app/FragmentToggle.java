/*
 * Keeps an ordered list of fragments for one container and switches the container between them by
 * position. Fragments are registered with addFragment, which numbers them 0, 1, 2 and so on in
 * call order. switchFragment then builds one FragmentTransaction using the policy fixed at
 * construction (show/hide, attach/detach, add/remove or replace), commits it and runs it at once.
 * Each fragment placed in the container gets the tag containerId-position, so its copy in the
 * manager is found again through getFragmentTag rather than through a stored reference. The
 * current and previous positions start at POSITION_NONE and are set only at the end of
 * switchFragment.
 */
package org.altavo.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;

/**
 * A helper class to switch fragments within a container with various policies.
 */
public class FragmentToggle {
	private static final String TAG = FragmentToggle.class.getSimpleName();
	/**
	 * Switching policies. The value chosen in the constructor decides which branch of
	 * switchFragment runs.
	 */
	public static final int TRANSACTION_OPERATION_SHOW_HIDE = 0;
	public static final int TRANSACTION_OPERATION_ATTACH_DETACH = 1;
	public static final int TRANSACTION_OPERATION_ADD_REMOVE = 2;
	public static final int TRANSACTION_OPERATION_REPLACE = 3;

	/**
	 * Marker for "no position yet". Both position fields hold it until the first switch, and the
	 * lookup getters return null for it.
	 */
	public static final int POSITION_NONE = -1;
	/**
	 * Optional. When non-null, its child FragmentManager is used instead of the activity's, so the
	 * switched fragments are nested under that fragment.
	 */
	private final Fragment parentFragment;
	private final FragmentActivity activity;
	/**
	 * Registered fragments keyed by position. The keys are 0..size-1 because addFragment uses the
	 * current size as the next key.
	 */
	private final SparseArray<Fragment> fragmentCache;
	private final int containerId;
	private int currentPosition;
	private int previousPosition;
	private int operation;

	/**
	 * Uses the REPLACE policy.
	 */
	public FragmentToggle(final FragmentActivity activity, final Fragment parentFragment, final int containerId) {
		this(activity, parentFragment, containerId, TRANSACTION_OPERATION_REPLACE);
	}

	public FragmentToggle(final FragmentActivity activity, final Fragment parentFragment, final int containerId, final int opreration) {
		this.activity = activity;
		this.parentFragment = parentFragment;
		this.containerId = containerId;
		this.fragmentCache = new SparseArray<Fragment>();
		this.currentPosition = POSITION_NONE;
		this.previousPosition = POSITION_NONE;

		// Example: a value of 5 or -1 falls back to REPLACE, so switchFragment only ever sees one
		// of the four known policies.
		if (opreration < TRANSACTION_OPERATION_SHOW_HIDE || opreration > TRANSACTION_OPERATION_REPLACE) {
			this.operation = TRANSACTION_OPERATION_REPLACE;
		} else {
			this.operation = opreration;
		}
	}

	/**
	 * Creates the fragment by class name through Fragment.instantiate, which needs a public
	 * no-argument constructor, then registers it like the instance overload.
	 */
	public final void addFragment(final Class<? extends Fragment> fragmentClass, final Bundle args) {
		if (fragmentClass == null) {
			throw new IllegalArgumentException(TAG + " addFragment failed : fragmentClass can NOT be null.");
		}
		addFragment(Fragment.instantiate(this.activity, fragmentClass.getName()), args);
	}

	public final void addFragment(final Fragment fragment, final Bundle args) {
		if (fragment == null) {
			throw new IllegalArgumentException(TAG + " addFragment failed : fragment can NOT be null.");
		}
		// Makes sure an arguments bundle exists, so args here and later arguments from
		// switchFragment can be merged with putAll instead of replacing what the fragment already
		// holds.
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		if (args != null) {
			fragment.getArguments().putAll(args);
		}
		// Appending at key size keeps positions dense: with three fragments registered, the next
		// one gets position 3. Adding the same instance twice gives it two positions.
		this.fragmentCache.put(this.fragmentCache.size(), fragment);
	}

	public final void switchFragment(final int position) {
		switchFragment(position, null);
	}

	public final void switchFragment(final int position, final Bundle arguments) {
		// Valid positions are 0..getCount()-1. Anything else, including POSITION_NONE, is logged
		// and thrown.
		if (position >= getCount() || position < 0) {
			Log.e(TAG, TAG + " switchFragment failed with ArrayIndexOutOfBoundsException:" + position);
			throw new ArrayIndexOutOfBoundsException(TAG + " switchFragment failed with position:" + position);
		}

		// Switching to the current position is allowed. It is only logged as a warning, and the
		// chosen policy still runs.
		if (position == this.currentPosition) {
			Log.w(TAG, TAG + " switchFragment same position:" + position);
		} else {
			Log.i(TAG, TAG + " switchFragment position:" + position);
		}

		final FragmentManager fragmentManager = getFragmentManager();
		final String targetFragmentTag = getFragmentTag(position);
		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Looked up by the tag of the old currentPosition before anything changes. It is therefore
		// the fragment shown now, or null before the first switch or when the manager no longer
		// holds it.
		final Fragment currentfragmentFromManager = getCurrentFragmentFromManager();
		if (arguments != null && !arguments.isEmpty()) {
			// Extra arguments are merged into the cached fragment for the target position,
			// overwriting keys with the same name.
			this.fragmentCache.get(position).getArguments().putAll(arguments);
		}
		switch (this.operation) {
		// show-hide operations
		case TRANSACTION_OPERATION_SHOW_HIDE: {
			// Once added, a fragment stays in the manager. This branch only hides the old one,
			// then either adds the target on its first visit or shows it again.
			Log.d(TAG, TAG + " SHOW_HIDE doSwitching " + this.currentPosition + ", " + position + ", " + targetFragmentTag);
			// hide current
			if (currentfragmentFromManager != null && currentfragmentFromManager.isAdded()) {
				Log.d(TAG, TAG + " SHOW_HIDE hide " + currentfragmentFromManager.getClass().getSimpleName() + "-" + currentfragmentFromManager.getTag());
				transaction.hide(currentfragmentFromManager);
			}

			// show(attach) coming
			final Fragment fragmentFromManagerFindByTag = fragmentManager.findFragmentByTag(targetFragmentTag);
			if (fragmentFromManagerFindByTag == null) {
				final Fragment fromCache = this.fragmentCache.get(position);
				Log.d(TAG, TAG + " SHOW_HIDE add " + fromCache.getClass().getSimpleName() + "-" + targetFragmentTag);
				transaction.add(getContainerId(), fromCache, targetFragmentTag);
				transaction.commit();
				// executePendingTransactions runs the commit at once, so a lookup by tag right
				// after this call already sees the new fragment.
				fragmentManager.executePendingTransactions();
			} else {
				Log.d(TAG, TAG + " SHOW_HIDE show " + fragmentFromManagerFindByTag.getClass().getSimpleName() + "-" + targetFragmentTag);
				transaction.show(fragmentFromManagerFindByTag);
				transaction.commit();
				fragmentManager.executePendingTransactions();
			}
		}
			break;
		// attach-detach operations
		case TRANSACTION_OPERATION_ATTACH_DETACH: {
			Log.d(TAG, "ATTACH_DETACH doSwitching " + this.currentPosition + ", " + position + ", " + targetFragmentTag);

			// Four cases, depending on the target's state in the manager: never added, already the
			// current fragment, detached, or added and attached.
			final Fragment fragmentFromManagerFindByTag = fragmentManager.findFragmentByTag(targetFragmentTag);

			// A is current & F[A] attached
			// B is coming & F[B] not added
			if (fragmentFromManagerFindByTag == null) {
				// detach current
				if (currentfragmentFromManager != null && currentfragmentFromManager.isAdded()) {
					Log.d(TAG, TAG + " ATTACH_DETACH detach " + currentfragmentFromManager.getClass().getSimpleName() + "-" + currentfragmentFromManager.getTag());
					transaction.detach(currentfragmentFromManager);
				}

				// add coming
				final Fragment fromCache = this.fragmentCache.get(position);
				Log.d(TAG, TAG + " ATTACH_DETACH add " + fromCache.getClass().getSimpleName() + "-" + targetFragmentTag);
				transaction.add(getContainerId(), fromCache, targetFragmentTag);
				transaction.commit();
				fragmentManager.executePendingTransactions();
			} else if (fragmentFromManagerFindByTag == currentfragmentFromManager && currentfragmentFromManager != null) {
				// A is current & A is coming too
				Log.w(TAG, TAG + " ATTACH_DETACH coming == current");
			} else if (fragmentFromManagerFindByTag.isDetached()) {
				// detach current
				if (currentfragmentFromManager != null && currentfragmentFromManager.isAdded()) {
					Log.d(TAG, TAG + " ATTACH_DETACH detach " + currentfragmentFromManager.getClass().getSimpleName() + "-" + currentfragmentFromManager.getTag());
					transaction.detach(currentfragmentFromManager);
				}

				// attach coming
				Log.d(TAG, TAG + " ATTACH_DETACH attach " + fragmentFromManagerFindByTag.getClass().getSimpleName() + "-" + targetFragmentTag);
				// A detached fragment keeps its instance in the manager and is attached again
				// here, instead of adding the cached copy.
				transaction.attach(fragmentFromManagerFindByTag);
				transaction.commit();
				fragmentManager.executePendingTransactions();
			} else {
				// detach current
				if (currentfragmentFromManager != null && currentfragmentFromManager.isAdded()) {
					Log.d(TAG, TAG + " ATTACH_DETACH detach " + currentfragmentFromManager.getClass().getSimpleName() + "-" + currentfragmentFromManager.getTag());
					transaction.detach(currentfragmentFromManager);
				}

				// no operation on coming
				Log.d(TAG, TAG + " ATTACH_DETACH no_op " + fragmentFromManagerFindByTag.getClass().getSimpleName() + "-" + targetFragmentTag);
				// The target is already attached under its tag, so only the detach of the current
				// fragment is committed.
				transaction.commit();
				fragmentManager.executePendingTransactions();
			}
		}
			break;
		// add-remove operations
		case TRANSACTION_OPERATION_ADD_REMOVE: {
			Log.d(TAG, "ADD_REMOVE doSwitching " + this.currentPosition + ", " + position + ", " + targetFragmentTag);

			// Removing the current fragment takes it out of the manager. Returning to that
			// position later finds no tag, so the cached instance is added again.
			final Fragment fragmentFromManagerFindByTag = fragmentManager.findFragmentByTag(targetFragmentTag);
			// A is current & F[A] added
			// B is coming & F[B] not added
			if (fragmentFromManagerFindByTag == null) {
				// remove current
				if (currentfragmentFromManager != null && currentfragmentFromManager.isAdded()) {
					Log.d(TAG, TAG + " ADD_REMOVE remove " + currentfragmentFromManager.getClass().getSimpleName() + "-" + currentfragmentFromManager.getTag());
					transaction.remove(currentfragmentFromManager);
				}

				// add coming
				final Fragment fromCache = this.fragmentCache.get(position);
				Log.d(TAG, TAG + " ADD_REMOVE add " + fromCache.getClass().getSimpleName() + "-" + targetFragmentTag);
				transaction.add(getContainerId(), fromCache, targetFragmentTag);
				transaction.commit();
				fragmentManager.executePendingTransactions();
			} else if (fragmentFromManagerFindByTag == currentfragmentFromManager && currentfragmentFromManager != null) {
				// A is current & F[A] added
				// A is coming & F[A] added too
				Log.w(TAG, TAG + " ADD_REMOVE coming == current");
			} else {
				// remove current
				if (currentfragmentFromManager != null && currentfragmentFromManager.isAdded()) {
					Log.d(TAG, TAG + " ADD_REMOVE remove " + currentfragmentFromManager.getClass().getSimpleName() + "-" + currentfragmentFromManager.getTag());
					transaction.remove(currentfragmentFromManager);
				}

				// no operation on coming
				Log.d(TAG, TAG + " ADD_REMOVE no_op " + fragmentFromManagerFindByTag.getClass().getSimpleName() + "-" + targetFragmentTag);
				// The target is already added under its tag, so only the removal of the current
				// fragment is committed.
				transaction.commit();
				fragmentManager.executePendingTransactions();
			}
		}
			break;
		case TRANSACTION_OPERATION_REPLACE: {
			final Fragment fromCache = this.fragmentCache.get(position);
			// replace swaps out whatever sits in the container for the cached instance under its
			// tag, so this branch does not need the current fragment.
			transaction.replace(this.containerId, fromCache, targetFragmentTag);
			Log.d(TAG, TAG + " REPLACE replace " + fromCache.getClass().getSimpleName() + "-" + targetFragmentTag);
			transaction.commit();
			fragmentManager.executePendingTransactions();
		}
			break;
		default: {
			transaction.commit();
			fragmentManager.executePendingTransactions();
		}
			break;
		}

		// remember previous position
		this.previousPosition = this.currentPosition;
		// switch to position
		this.currentPosition = position;
	}

	public final int getCurrentPosition() {
		return this.currentPosition;
	}

	/**
	 * Position held before the last switch. After switching to 0 and then 2 it is 0, and after the
	 * very first switch it is POSITION_NONE.
	 */
	public final int getPreviousPosition() {
		return this.previousPosition;
	}

	public final FragmentActivity getFragmentActivity() {
		return this.activity;
	}

	/**
	 * Null before the first switch, because currentPosition is then POSITION_NONE.
	 */
	public final Fragment getCurrentFragmentFromManager() {
		return getFragmentFromManager(this.currentPosition);
	}

	public final Fragment getCurrentFragmentFromCache() {
		return getFragmentFromCache(this.currentPosition);
	}

	public final Fragment getFragmentFromManager(final int position) {
		// Searches the manager by tag. The result is null for POSITION_NONE, for positions never
		// switched to, and for fragments removed under ADD_REMOVE.
		return position == POSITION_NONE ? null : getFragmentManager().findFragmentByTag(getFragmentTag(position));
	}

	public final Fragment getFragmentFromCache(final int position) {
		// Returns the registered instance whether or not it is in the manager. The result is null
		// for POSITION_NONE or for a key that was never added.
		return position == POSITION_NONE ? null : this.fragmentCache.get(position);
	}

	public final FragmentManager getFragmentManager() {
		// Resolved on each call rather than stored. A parent fragment that is not added only
		// triggers a warning; its child manager is still returned.
		if (this.parentFragment == null) {
			return this.activity.getSupportFragmentManager();
		} else {
			if (!this.parentFragment.isAdded()) {
				Log.w(TAG, TAG + " getChildFragmentManager with a never-added or removed parent fragment.");
			}
			return this.parentFragment.getChildFragmentManager();
		}
	}

	public final int getContainerId() {
		return this.containerId;
	}

	public final int getCount() {
		return this.fragmentCache.size();
	}

	public final String getFragmentTag(final int position) {
		// Example: containerId 7 and position 2 give "7-2". Including the container id keeps the
		// tags of toggles on different containers apart within one manager.
		return this.containerId + "-" + position;
	}
}
