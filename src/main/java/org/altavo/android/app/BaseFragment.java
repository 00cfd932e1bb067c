/*
 * A base fragment that hands progress-dialog and managed-dialog work to two helper objects built
 * in its constructor, and caches its inflated root view so later view creations reuse it instead
 * of inflating again. A hidden fragment stays hidden across recreation: onSaveInstanceState stores
 * a flag that onCreate reads back and acts on with a hide transaction. onDestroyView tears down
 * dialogs and detaches the cached view from its old parent. A lazily created main-looper Handler
 * passes its messages to handleHandlerMessage. The toast, finish and setResult helpers do nothing
 * while no activity is attached.
 */
package org.altavo.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * 
 * The basic class of fragment which provide showing progress dialog, managed
 * dialogs, toast hints and relevant features. <br>
 * <br>
 * Note: <br>
 * {@link #showProgressDialog(boolean)} if you want to show progress dialogs. <br>
 * You could {@link #setProgressDialogMessage(CharSequence)}.
 * 
 * <br>
 * <br>
 * The Handler returned by {@link #getHandlerInstance()} is a static inner
 * class holding this fragment weakly, to avoid an implicit reference.
 * 
 * You could override {@link #handleHandlerMessage(Message)} to handle the
 * messages delivered to that Handler.
 * 
 */
public class BaseFragment extends LifecircleLogFragment implements
		LanguageHelper.OnLanguageChangedListener {
	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Null until the first getHandlerInstance call, which creates it; later calls reuse it.
	 */
	private FragmentMessageHandler cachedHandler;

	// dialog manager.
	private AppProgressDialog progressDialog;
	/**
	 * Its dialogStates map is emptied and set to null in onDestroyView.
	 */
	private AppManagedDialog managedDialog;

	/**
	 * Outlives onDestroyView so that createOrRetrieveFragmentView can hand back the same view when
	 * the fragment's view is created again.
	 */
	private View fragmentView;

	public BaseFragment() {
		// getActivity() is still null while the constructor runs, so each helper asks for the
		// activity on every call through getHostActivity. That way it sees whatever activity
		// currently hosts the fragment.
		progressDialog = new AppProgressDialog(getClass().getSimpleName()) {

			@Override
			public final Activity getHostActivity() {
				return BaseFragment.this.getActivity();
			}
		};

		managedDialog = new AppManagedDialog() {

			@Override
			public final Activity getHostActivity() {
				return BaseFragment.this.getActivity();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageHelper.onCreate(this);
		
		// The bundle is non-null only when the fragment is being recreated. The key must match the
		// one written in onSaveInstanceState, and a missing key reads as false.
		if (savedInstanceState != null) {
			boolean isHidden = savedInstanceState.getBoolean("isFragmentHidden", false);
			if (isHidden) {
				// The manager used for the hide depends on whether this fragment is nested under a
				// parent fragment.
				if (getParentFragment() == null) {
					getFragmentManager().beginTransaction().hide(this).commit();
				}
				else {
					getParentFragment().getFragmentManager().beginTransaction().hide(this).commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LanguageHelper.onResume(this);
	}

	@Override
	public void onLanguageChanged(Locale locale) {
		// Only logs; subclasses override this to react to a locale change.
		Log.w(TAG, getFragmentName() + " onLanguageChanged() : " + locale);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key is written before super runs and is read back in onCreate.
		outState.putBoolean("isFragmentHidden", isHidden());
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			progressDialog.destroyDialog();
			// dismiss every managed dialog that is still showing, then drop them.
			if (managedDialog.dialogStates != null) {
				// The size is read once before the loop. The list is then cleared and nulled, so a
				// second onDestroyView skips this block.
				int size = managedDialog.dialogStates.size();
				for (int i = 0; i < size; i++) {
					AppManagedDialog.ManagedDialogState md = managedDialog.dialogStates.valueAt(i);
					if (md.dialog.isShowing()) {
						md.dialog.dismiss();
					}
				}
				managedDialog.dialogStates.clear();
				managedDialog.dialogStates = null;
			}
		}
		catch (Exception e) {
			// A failure here is logged and does not stop the view from being detached below.
			Log.e(TAG, "destroy dialog failed : " + e, e);
		}

		try {
			// The cached view survives onDestroyView and must leave its old container; a view can
			// have only one parent, so adding it to a new container would fail otherwise.
			if (fragmentView != null) {
				ViewParent parent = fragmentView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(fragmentView);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "unbind Fragment view from parent failed : " + e, e);
		}
	}

	/**
	 * Aliases of the Activity constants, for subclasses that call setResult.
	 */
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;

	/**
	 * Forwards an 'activity result' to every child fragment of this fragment.
	 */
	protected void dispatchActivityResultToChildFragments(int requestCode,
			int resultCode, Intent data) {
		// Returns early because a fragment that was never added, or has been removed, should not
		// use its child fragment manager.
		if (!isAdded()) {
			Log.w(TAG, "Should not call getChildFragmentManager for a never-added or removed parent fragment.");
			
			return;
		}
		
		List<Fragment> children = getChildFragmentManager().getFragments();
		// The list and its entries can be null, so both are checked before dispatching.
		if (children != null) {
			for (Fragment child : children) {
				if (child != null) {
					Log.d(TAG, getClass().getSimpleName()
							+ " dispatch activity result to : "
							+ child.getClass().getSimpleName());

					child.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * Replaces any earlier cached view; passing null makes the next createOrRetrieveFragmentView
	 * inflate again.
	 */
	public void holdFragmentView(View fragmentView) {
		this.fragmentView = fragmentView;
	}

	public View retrieveFragmentView() {
		return fragmentView;
	}

	public boolean isFragmentViewRetrievable() {
		return fragmentView != null;
	}

	/**
	 * Helpful to create Fragment view from layout resource file, be against
	 * reloading a same view.
	 */
	public View createOrRetrieveFragmentView(LayoutInflater inflater,
			ViewGroup container, int fragmentLayoutResId) {
		View fragView = retrieveFragmentView();
		// inflate layout file if never, else recycle it.
		if (fragView == null) {
			// With attachToRoot false the container only supplies layout parameters and the view
			// is not attached to it here.
			fragView = inflater.inflate(fragmentLayoutResId, container, false);
			holdFragmentView(fragView);
		}

		return fragView;
	}

	/**
	 * Wrap to cache the initialized Handler instance.
	 */
	public Handler getHandlerInstance() {
		if (cachedHandler == null) {
			// Bound to the main looper, so messages are handled on the UI thread whichever thread
			// first asks for the handler.
			cachedHandler = new FragmentMessageHandler(this, Looper.getMainLooper());
		}
		return cachedHandler;
	}

	/**
	 * Called for each message delivered to the Handler from
	 * {@link #getHandlerInstance()}.
	 * 
	 * @param msg
	 *            the received message
	 */
	public void handleHandlerMessage(Message msg) {

	}

	/**
	 * Shows a toast of {@link Toast#LENGTH_SHORT}.
	 */
	public void toast(String message) {
		// Passing true selects Toast.LENGTH_SHORT; false selects LENGTH_LONG.
		toast(message, true);
	}

	/**
	 * Shows a toast of {@link Toast#LENGTH_SHORT}.
	 */
	public void toast(int resId) {
		toast(resId, true);
	}

	public void toast(String message, boolean shortDuration) {
		// No toast is shown while the fragment is detached, because there is no context to show it
		// with.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), message,
					shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
					.show();
		}
	}

	public void toast(int resId, boolean shortDuration) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getResources().getString(resId),
					shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
					.show();
		}
	}

	public void setProgressDialogMessage(CharSequence message) {
		progressDialog.setProgressDialogMessage(message);
	}

	/**
	 * Returns whatever int the progress helper returns; the helper finds its host activity through
	 * getHostActivity.
	 */
	public final int showProgressDialog(boolean cancelRequested) {
		return progressDialog.showProgressDialog(cancelRequested);
	}

	/**
	 * Uses the given context rather than the host activity lookup.
	 */
	public final int showProgressDialog(Context context, boolean cancelRequested) {
		return progressDialog.showProgressDialog(context, cancelRequested);
	}

	public final void dismissProgressDialog() {
		progressDialog.dismissProgressDialog();
	}

	public void onProgressDialogCancel(DialogInterface dialog) {
		progressDialog.onProgressDialogCancel(dialog);
	}

	public void onProgressDialogDismiss(DialogInterface dialog) {
		progressDialog.onProgressDialogDismiss(dialog);
	}

	public final int getCurrentDialogId() {
		return progressDialog.getCurrentDialogId();
	}

	public final void showDialog(int id) {
		managedDialog.showDialog(id);
	}

	public final boolean showDialog(int id, Bundle args) {
		return managedDialog.showDialog(id, args);
	}

	/**
	 * Default implementations only delegate to the managed-dialog helper.
	 */
	protected Dialog onCreateDialog(int id) {
		return managedDialog.onCreateDialog(id);
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		return managedDialog.onCreateDialog(id, args);
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		managedDialog.onPrepareDialog(id, dialog);
	}

	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		managedDialog.onPrepareDialog(id, dialog, args);
	}

	public final void dismissDialog(int id) {
		managedDialog.dismissDialog(id);
	}

	public final void removeDialog(int id) {
		managedDialog.removeDialog(id);
	}

	/**
	 * Finishes the whole host activity, not just this fragment; does nothing when detached.
	 */
	public void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Sets the result on the host activity, and does nothing when detached.
	 */
	public void setResult(int resultCode) {
		if (getActivity() != null) {
			getActivity().setResult(resultCode);
		}
	}

	public void setResult(int resultCode, Intent data) {
		if (getActivity() != null) {
			getActivity().setResult(resultCode, data);
		}
	}

	/**
	 * Passes each message on to the owning fragment's handleHandlerMessage.
	 */
	private static final class FragmentMessageHandler extends
			WeakHandler {

		public FragmentMessageHandler(BaseFragment fm, Looper looper) {
			super(fm, looper);
		}

		@Override
		public final void handleWeakHandlerMessage(Object owner, Message msg) {
			((BaseFragment) owner).handleHandlerMessage(msg);
		}
	}
}
