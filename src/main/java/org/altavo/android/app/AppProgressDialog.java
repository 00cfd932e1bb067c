package org.altavo.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * A progress dialog shown on the host activity. Each show gives the dialog a new id, which
 * {@link #getCurrentDialogId()} returns while it is showing (0 when none is).
 */
public abstract class AppProgressDialog {
	private static int lastDialogId;

	private final String tag;
	private ProgressDialog dialog;
	private CharSequence message;
	private int currentDialogId;

	public AppProgressDialog(String tag) {
		this.tag = tag;
	}

	public abstract Activity getHostActivity();

	public void setProgressDialogMessage(CharSequence message) {
		this.message = message;
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	public int showProgressDialog(boolean cancelRequested) {
		return showProgressDialog(getHostActivity(), cancelRequested);
	}

	/**
	 * @return the id of the dialog shown, or 0 when there is no usable context.
	 */
	public int showProgressDialog(Context context, boolean cancelRequested) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return 0;
		}
		destroyDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelRequested);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onProgressDialogCancel(d);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onProgressDialogDismiss(d);
			}
		});
		dialog.show();
		currentDialogId = ++lastDialogId;
		return currentDialogId;
	}

	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void onProgressDialogCancel(DialogInterface dialog) {
		Log.d(tag, "progress dialog " + currentDialogId + " cancelled");
	}

	public void onProgressDialogDismiss(DialogInterface dialog) {
		currentDialogId = 0;
	}

	public int getCurrentDialogId() {
		return currentDialogId;
	}

	/**
	 * Dismisses the dialog without callbacks and drops it.
	 */
	public void destroyDialog() {
		if (dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.setOnCancelListener(null);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			currentDialogId = 0;
		}
	}
}
