package org.altavo.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

/**
 * 
 * The basic class of fragment activity which provide showing progress dialog,
 * toast hints and relevant features. <br>
 * <br>
 * Note: <br>
 * {@link #showProgressDialog(boolean)} if you want to show progress dialogs. <br>
 * You could {@link #setProgressDialogMessage(CharSequence)}.
 * 
 * <br>
 * <br>
 * The Handler returned by {@link #getHandlerInstance()} is a static inner
 * class holding this activity weakly, to avoid an implicit reference.
 * 
 * You could override {@link #handleHandlerMessage(Message)} to handle the
 * messages delivered to that Handler.
 * 
 */
public class BaseFragmentActivity extends LifecircleLogFragmentActivity
		implements LanguageHelper.OnLanguageChangedListener {
	private static final String TAG = BaseFragmentActivity.class
			.getSimpleName();

	private ActivityMessageHandler cachedHandler;

	// dialog manager.
	private AppProgressDialog progressDialog;

	public BaseFragmentActivity() {
		// The tag is the runtime subclass name, for example "MainActivity" for a subclass of that
		// name. The host is always this activity, so unlike the fragment version it is never null.
		progressDialog = new AppProgressDialog(getClass().getSimpleName()) {

			@Override
			public final Activity getHostActivity() {
				return BaseFragmentActivity.this;
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageHelper.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LanguageHelper.onResume(this);
	}

	@Override
	public void onLanguageChanged(Locale newLocale) {
		Log.w(TAG, getActivityName() + " onLanguageChanged() : " + newLocale);
	}

	@Override
	protected void onDestroy() {
		// Dialog teardown runs after super.onDestroy(). A failure is only logged, so destruction
		// is not interrupted.
		super.onDestroy();
		try {
			progressDialog.destroyDialog();
		}
		catch (Exception e) {
			Log.e(TAG, "destroy dialog failed : " + e, e);
		}
	}

	/**
	 * Wrap the retrieving Handler instance to cache the initialized instance.
	 */
	public Handler getHandlerInstance() {
		// Built once on first use and not synchronized. Because it uses the main looper,
		// handleHandlerMessage always runs on the UI thread.
		if (cachedHandler == null) {
			cachedHandler = new ActivityMessageHandler(this, Looper.getMainLooper());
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

	public void toast(String message, boolean shortDuration) {
		// No null check is needed because the activity is its own Context.
		Toast.makeText(this, message,
				shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public void toast(int resId, boolean shortDuration) {
		Toast.makeText(this, getResources().getString(resId),
				shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public void setProgressDialogMessage(CharSequence message) {
		progressDialog.setProgressDialogMessage(message);
	}

	public final int showProgressDialog(boolean cancelRequested) {
		return progressDialog.showProgressDialog(cancelRequested);
	}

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

	/**
	 * Static, so a pending message keeps no implicit reference to the activity.
	 */
	private static final class ActivityMessageHandler extends
			WeakHandler {

		public ActivityMessageHandler(BaseFragmentActivity mActivity, Looper looper) {
			super(mActivity, looper);
		}

		@Override
		public final void handleWeakHandlerMessage(Object owner, Message msg) {
			((BaseFragmentActivity) owner).handleHandlerMessage(msg);
		}
	}

}
