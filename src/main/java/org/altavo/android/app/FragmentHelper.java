/*
 * Wraps single support-fragment transactions on an activity's FragmentManager as static one-call
 * helpers. Each helper begins a transaction, applies one operation, commits, then runs
 * executePendingTransactions, so the change is complete when the method returns. The WithBackStack
 * variants also record an unnamed back-stack entry, so a back press reverses that one operation.
 * setContentView installs a FrameLayout as the content view before placing the fragment in
 * android.R.id.content.
 */
package org.altavo.android.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Fragment general operation helper.
 */
public class FragmentHelper {
	private FragmentHelper() {
	}

	public static void setContentView(FragmentActivity activity, Fragment fragment, boolean addToBackStack, String tag) {
		activity.setContentView(new FrameLayout(activity));
		if (addToBackStack)
			replaceWithBackStack(activity, fragment, android.R.id.content, tag);
		else
			replace(activity, fragment, android.R.id.content, tag);
	}

	public static void printFragmentStates(String tag, Fragment fragment) {
		// A null fragment logs nothing; otherwise one debug line per state flag is written under
		// the caller's tag.
		if (null != fragment) {
			Log.d(tag, fragment.getClass().getSimpleName() + ".isAdded() : " + fragment.isAdded());
			Log.d(tag, fragment.getClass().getSimpleName() + ".isVisible() : " + fragment.isVisible());
			Log.d(tag, fragment.getClass().getSimpleName() + ".isHidden() : " + fragment.isHidden());
			Log.d(tag, fragment.getClass().getSimpleName() + ".isResumed() : " + fragment.isResumed());
			Log.d(tag, fragment.getClass().getSimpleName() + ".isDetached() : " + fragment.isDetached());
		}
	}

	public static void show(FragmentActivity activity, Fragment fragment, int id) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// show and hide only change the visibility of a fragment that is already added; its view
		// and state are kept.
		ft.show(fragment);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void hide(FragmentActivity activity, Fragment fragment, int id) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(fragment);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void replace(FragmentActivity activity, Fragment fragment, int id, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes the fragments already in the container id before adding this one, while
		// add below places the new fragment over the existing ones.
		ft.replace(id, fragment, tag);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void replaceWithBackStack(FragmentActivity activity, Fragment fragment, int id, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(id, fragment, tag);
		ft.addToBackStack(null);
		ft.commit();
		// commit only schedules the transaction, so executePendingTransactions runs it at once;
		// like the other helpers, this must be called on the main thread.
		fm.executePendingTransactions();
	}

	public static void add(FragmentActivity activity, Fragment fragment, int id, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(id, fragment, tag);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void addWithBackStack(FragmentActivity activity, Fragment fragment, int id, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(id, fragment, tag);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void remove(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// remove takes the fragment out of the manager; with a back-stack entry, a back press
		// restores it.
		ft.remove(fragment);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void removeWithBackStack(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void attach(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// attach rebuilds the view of a fragment that was detached; detach below tears the view
		// down but keeps the fragment in the manager.
		ft.attach(fragment);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void attachWithBackStack(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.attach(fragment);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void detach(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.detach(fragment);
		ft.commit();
		fm.executePendingTransactions();
	}

	public static void detachWithBackStack(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.detach(fragment);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}
}
