/*
 * Hosts a chain of support fragments in one generic activity, driven by intent extras. The static
 * startActivity overloads and the fillBundleWith* helpers write keys into a bundle;
 * launchFragmentActivity adds the root fragment class and starts this activity, optionally for a
 * result. On first creation onCreate reads the same keys back, applies title and full-screen
 * window options, puts the root fragment into android.R.id.content, then pushes any listed
 * fragments onto the back stack in order. Back presses go first to the fragment in that container
 * when it implements BackPressedSupport.
 */
package org.altavo.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentContainerActivity extends BaseFragmentActivity {
	private static final String TAG = FragmentContainerActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Launches through launchFragmentActivity always carry extras, at least
		// root_fragment_class; a launch without extras fails here.
		Bundle extras = getIntent().getExtras();
		if (null == extras) {
			throw new RuntimeException("Unexpected exception occured when activity onCreate() : activity extras is null.");
		}

		/*
		 * Decorator sets
		 */
		if (extras.getBoolean("activity_no_title", false))
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window options must be set before any content view is installed, as
		// requestWindowFeature fails once content has been added.
		if (extras.getBoolean("activity_full_screen", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// On recreation the FragmentManager restores its fragments and back stack itself. Building
		// them again here would duplicate them. The window is new each time, so the sets above come first.
		if (null != savedInstanceState)
			return;

		/*
		 * Pre-create FrameLayout as default container
		 */
		FrameLayout container = new FrameLayout(this);
		// setContentView fills the window's content container, android.R.id.content, which is the
		// id every fragment transaction in this class targets.
		setContentView(container);

		/*
		 * Gets root fragment class and arguments from intent.
		 */
		@SuppressWarnings("unchecked")
		Class<? extends Fragment> clazz = (Class<? extends Fragment>) extras.getSerializable("root_fragment_class");
		Log.d(TAG, "root_fragment_class " + clazz);
		// The root fragment gets no back-stack entry, so back from it falls through to the
		// activity; null arguments become an empty Bundle inside replace.
		replace(this, clazz, extras.getBundle("root_fragment_arguments"), null);

		/*
		 * Rebuild the pre-stacked fragments
		 */
		Serializable obj = extras.getSerializable("fragment_class_list");
		if (null != obj) {
			@SuppressWarnings("unchecked")
			List<Class<? extends Fragment>> clzList = (List<Class<? extends Fragment>>) obj;
			Log.d(TAG, "fragment_class_list " + clzList);
			if (null != clzList) {
				/*
				 * Adds fragment array to backstack from bottom to top
				 */
				List<Bundle> argsList = extras.getParcelableArrayList("fragment_arguments_list");
				// Each listed class replaces the previous fragment and records a back-stack entry,
				// so back presses unwind the list top to bottom and end at the root. Example: with
				// three classes and one bundle, index 0 gets that bundle and indexes 1 and 2 get
				// null, which replaceWithBackStack turns into an empty Bundle.
				int size = clzList.size();
				int argsSize = null != argsList ? argsList.size() : 0;
				for (int index = 0; index < size; index++) {
					clazz = clzList.get(index);
					Bundle args = argsSize > index ? argsList.get(index) : null;
					replaceWithBackStack(this, clazz, args, null);
				}
			}
		}
	}

	/**
	 * Implemented by a hosted fragment that wants first say on back presses: return true to
	 * consume the press, false to let the activity handle it.
	 */
	public static interface BackPressedSupport {
		boolean onHostActivityBackPressed();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Only the fragment now in the content container is asked; any other fragment type, or
		// none, goes to the default handling, which pops the back stack or finishes the activity.
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		BackPressedSupport bpsf = null;
		if (fragment instanceof BackPressedSupport) {
			bpsf = (BackPressedSupport) fragment;
		}

		if (null == bpsf) {// can't cast fragment.
			Log.d(TAG, "onBackPressed() : fragment is not BackPressedSupport, super handle it.");
			super.onBackPressed();
		} else {
			if (!bpsf.onHostActivityBackPressed()) {// fragment not handled back
													// press event.
				Log.d(TAG, "onBackPressed() : fragment not handled BACK event, super handle it.");
				super.onBackPressed();
			} else {
				Log.i(TAG, "onBackPressed() : fragment handled BACK event, do nothing.");
			}
		}
	}

	/* ===================================== FragmentContainerActivity Api ===================================== */

	public static void startActivity(FragmentActivity activity, Class<? extends Fragment> clazz, Bundle extras) {
		// Integer.MIN_VALUE marks no request code, so these overloads start the activity without
		// expecting a result.
		launchFragmentActivity(activity, clazz, extras, Integer.MIN_VALUE);
	}

	public static void startActivity(Fragment fragment, Class<? extends Fragment> clazz, Bundle extras) {
		launchFragmentActivity(fragment, clazz, extras, Integer.MIN_VALUE);
	}

	public static void startActivity(FragmentActivity activity, Class<? extends Fragment> clazz, Bundle extras,
			int requestCode) {
		launchFragmentActivity(activity, clazz, extras, requestCode);
	}

	public static void startActivity(Fragment fragment, Class<? extends Fragment> clazz, Bundle extras, int requestCode) {
		launchFragmentActivity(fragment, clazz, extras, requestCode);
	}

	/***********************************
	 * For startActivity customization.
	 ********************************/
	public static void fillBundleWithActivityIntentFlags(Bundle firstTimeBundle, int flags) {
		// Read by launchFragmentActivity and added to the intent; Integer.MIN_VALUE is the
		// no-flags marker, so that exact value cannot be passed.
		firstTimeBundle.putInt("activity_intent_flag", flags);
	}

	public static void fillBundleWithActivityNoTitle(Bundle firstTimeBundle) {
		firstTimeBundle.putBoolean("activity_no_title", true);
	}

	public static void fillBundleWithActivityFullScreen(Bundle firstTimeBundle) {
		firstTimeBundle.putBoolean("activity_full_screen", true);
	}

	public static void fillBundleWithFragmentArguments(Bundle firstTimeBundle, Bundle fragmentArgs) {
		firstTimeBundle.putBundle("root_fragment_arguments", fragmentArgs);
	}

	public static void fillBundleWithFragmentList(Bundle firstTimeBundle, ArrayList<Class<? extends Fragment>> fragmentClazz,
			ArrayList<Bundle> fragmentArgs) {
		// onCreate pairs these two lists by index.
		firstTimeBundle.putSerializable("fragment_class_list", fragmentClazz);
		firstTimeBundle.putParcelableArrayList("fragment_arguments_list", fragmentArgs);
	}

	private static void launchFragmentActivity(final Object from, final Class<? extends Fragment> clazz, Bundle firstTimeBundle,
			int requestCode) {
		if (null == from || null == clazz) {
			throw new IllegalArgumentException(TAG + " from and to args can not be null.");
		}

		final FragmentActivity fromActivity;
		final Fragment fromFragment;
		if (from instanceof FragmentActivity) {
			fromActivity = (FragmentActivity) from;
			fromFragment = null;
		} else if (from instanceof Fragment) {
			fromActivity = null;
			fromFragment = (Fragment) from;
		} else {
			throw new IllegalArgumentException(TAG + " from can only be FragmentActivity or Fragment.");
		}

		// A fragment source supplies its host activity as the intent's context, while the start
		// call is made on the fragment so a result is delivered to it.
		FragmentActivity activity = null != fromActivity ? fromActivity : fromFragment.getActivity();

		Intent intent = new Intent(activity, FragmentContainerActivity.class);
		// The caller's bundle, or a new one, is written to directly, so a caller's bundle gains
		// root_fragment_class.
		if (null == firstTimeBundle) {
			firstTimeBundle = new Bundle();
		}

		/*
		 * Puts the root fragment class into the bundle.
		 */
		firstTimeBundle.putSerializable("root_fragment_class", clazz);
		// The root class is put first so it is among the extras copied into the intent.
		intent.putExtras(firstTimeBundle);

		/*
		 * Sets Intent Flag [opt]
		 */
		if (null != firstTimeBundle) {
			int flags = firstTimeBundle.getInt("activity_intent_flag", Integer.MIN_VALUE);
			if (flags != Integer.MIN_VALUE) {
				intent.addFlags(flags);
			}
		}

		// Any request code other than Integer.MIN_VALUE goes through startActivityForResult on
		// whichever source was given.
		if (requestCode != Integer.MIN_VALUE) {
			if (null != fromActivity) {
				fromActivity.startActivityForResult(intent, requestCode);
			} else {
				fromFragment.startActivityForResult(intent, requestCode);
			}
		} else {
			if (null != fromActivity) {
				fromActivity.startActivity(intent);
			} else {
				fromFragment.startActivity(intent);
			}
		}
	}

	/*
	 * replace
	 */
	public static void replace(FragmentActivity activity, Class<? extends Fragment> fragmentClazz, Bundle arguments, String tag) {
		/*
		 * Creates Fragment
		 */
		Fragment newFragment = Fragment.instantiate(activity, fragmentClazz.getName());
		// Every created fragment gets a non-null arguments bundle, an empty one when none is
		// given.
		if (null != arguments) {
			newFragment.setArguments(arguments);
		} else {
			newFragment.setArguments(new Bundle());
		}

		/*
		 * Replace
		 */
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(android.R.id.content, newFragment, tag);
		ft.commit();
		// Running pending transactions at once applies the replace before returning, so the next
		// call, such as each replaceWithBackStack in onCreate's loop, finds this fragment already
		// in place.
		fm.executePendingTransactions();
	}

	public static void replaceWithBackStack(FragmentActivity activity, Class<? extends Fragment> fragmentClazz, Bundle arguments,
			String tag) {
		/*
		 * Creates Fragment
		 */
		Fragment newFragment = Fragment.instantiate(activity, fragmentClazz.getName());
		if (null != arguments) {
			newFragment.setArguments(arguments);
		} else {
			newFragment.setArguments(new Bundle());
		}

		/*
		 * Replace
		 */
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(android.R.id.content, newFragment, tag);
		// The entry is unnamed; popFragment removes entries by count or by index rather than by
		// name.
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}

	/*
	 * popBackStack
	 */
	public static boolean popFragment(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		final int count = fm.getBackStackEntryCount();
		// popBackStack only schedules the pop, so the fragment may still be shown when this
		// returns true; false means the back stack is empty.
		if (count > 0) {
			fm.popBackStack();
			return true;
		} else {
			Log.w(TAG, "popFragment failed, count : " + count);
			return false;
		}
	}

	public static boolean popFragment(FragmentActivity activity, int indexOfBackStackEntry, boolean includingSelfIndex) {
		boolean result = false;
		if (indexOfBackStackEntry >= 0) {
			FragmentManager fm = activity.getSupportFragmentManager();
			final int count = fm.getBackStackEntryCount();
			// Example: with three entries, index 1 and includingSelfIndex true pops entries 1 and
			// 2, while false pops only entry 2. A negative index or one at or beyond the count
			// leaves the stack untouched and returns false, logging only the out-of-range case.
			if (count > indexOfBackStackEntry) {
				fm.popBackStack(fm.getBackStackEntryAt(indexOfBackStackEntry).getId(), includingSelfIndex ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
				result = true;
			} else {
				Log.w(TAG, "popFragment failed, count : " + count + ", index : " + indexOfBackStackEntry);
			}
		}
		return result;
	}
}
