/*
 * Builds and shows the app's alert, progress, picker and custom dialogs and a custom-view toast,
 * on top of the Android dialog classes. The showXxxAlert methods come in pairs. The int overload
 * turns each resource id above zero into a string or text array, passes null for the rest, and
 * delegates to the String overload. That overload adds only the non-null parts, makes the dialog
 * non-cancelable, shows it, and then returns it. The createXxx methods only configure and return
 * their dialogs, so the caller must call show() itself. getDialogComponent reaches into an
 * AlertDialog that is already showing to find its framework views.
 */
package org.altavo.android.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

public class DialogUtils {

	private DialogUtils() {

	};

	/**
	 * Names the parts of an AlertDialog that getDialogComponent can find. The first four are
	 * looked up through internal framework ids by name, and the rest through public android.R ids.
	 */
	public static enum DialogComponent {
		TOP_PANEL, CONTENT_PANEL, BUTTON_PANEL, ALERT_TITLE, MESSAGE, BUTTON1, BUTTON2, BUTTON3,
	}

	/**
	 * Returns null in three cases: while the dialog is not showing, when a lookup throws, or when
	 * no view has the id. Panel and title views are searched under the android.R.id.content view
	 * cast to ViewGroup, while the message and buttons are searched from the dialog itself.
	 */
	public static View getDialogComponent(AlertDialog dialog, DialogComponent type) {
		ViewGroup dialogRootView;
		if (!dialog.isShowing()) {
			return null;
		}
		try {
			dialogRootView = (ViewGroup) dialog.findViewById(android.R.id.content);
			// the panel and title ids are internal framework ids
			switch (type) {
			case TOP_PANEL:
				return dialogRootView.findViewById(internalId(dialog, "topPanel"));
			case CONTENT_PANEL:
				return dialogRootView.findViewById(internalId(dialog, "contentPanel"));
			case BUTTON_PANEL:
				return dialogRootView.findViewById(internalId(dialog, "buttonPanel"));
			case ALERT_TITLE:
				return dialogRootView.findViewById(internalId(dialog, "alertTitle"));
			case MESSAGE:
				return dialog.findViewById(android.R.id.message);
			case BUTTON1:
				return dialog.findViewById(android.R.id.button1);
			case BUTTON2:
				return dialog.findViewById(android.R.id.button2);
			case BUTTON3:
				return dialog.findViewById(android.R.id.button3);
			}
		} catch (Exception e) {
			// Any exception, such as the content view not being a ViewGroup, is printed and ends
			// in the null return below.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves a framework id by name in the "android" package at run time. getIdentifier returns
	 * 0 when no id of that name exists on the running platform.
	 */
	private static int internalId(AlertDialog dialog, String name) {
		return dialog.getContext().getResources().getIdentifier(name, "id", "android");
	}

	private static void checkShowing(AlertDialog dialog) {
		if (!dialog.isShowing()) {
			return;
		}
	}

	/**
	 * An id of zero or below means "leave this part out". For example, showAlert(ctx, 0,
	 * R.string.msg, R.string.ok, 0, l) gives a dialog with a message and one positive button, and
	 * no title.
	 */
	public static AlertDialog showAlert(Context context, int titleId, int messageId, int positiveId, int negativeId,
			OnClickListener listener) {
		Resources res = context.getResources();
		String title = titleId > 0 ? res.getString(titleId) : null;
		String message = messageId > 0 ? res.getString(messageId) : null;
		String positiveButton = positiveId > 0 ? res.getString(positiveId) : null;
		String negative = negativeId > 0 ? res.getString(negativeId) : null;
		return showAlert(context, title, message, positiveButton, negative, listener);
	}

	/**
	 * The same listener is attached to both buttons, so it tells them apart by its which argument,
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static AlertDialog showAlert(Context context, String title, String message, String positiveButton,
			String negativeButton, OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, listener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, listener);
		}
		// The back key and outside touches cannot dismiss it. If both button labels are null, the
		// dialog can only be closed from code through the returned reference.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		// FLAG_LAYOUT_IN_SCREEN places the dialog window within the entire screen rather than
		// inside the area left by screen decorations.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.show();

		checkShowing(dialog);
		return dialog;
	}

	/**
	 * 注意：当你添加一个信息列表在对话框的时候，你不能用 “message” 或 一个自定义的 view.
	 */
	public static AlertDialog showItemsAlert(Context context, int titleId, int itemsId, int positiveId, int negativeId,
			OnClickListener listener) {
		Resources res = context.getResources();
		String title = titleId > 0 ? res.getString(titleId) : null;
		// getTextArray expects an array resource. Each entry becomes one row, and the row's
		// position is reported to the listener.
		CharSequence[] items = itemsId > 0 ? res.getTextArray(itemsId) : null;
		String positiveButton = positiveId > 0 ? res.getString(positiveId) : null;
		String negativeButton = negativeId > 0 ? res.getString(negativeId) : null;
		return showItemsAlert(context, title, items, positiveButton, negativeButton, listener);
	}

	/**
	 * 注意：当你添加一个信息列表在对话框的时候，你不能用 “message” 或 一个自定义的 view.
	 */
	public static AlertDialog showItemsAlert(Context context, String title, CharSequence[] items,
			String positiveButton, String negativeButton, OnClickListener listener) {
		// Row taps and button taps reach the same listener. A row tap passes its zero-based
		// position as which, and a button passes the negative BUTTON_POSITIVE or BUTTON_NEGATIVE
		// constant.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (items != null) {
			builder.setItems(items, listener);
		}

		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, listener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, listener);
		}
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.show();

		checkShowing(dialog);
		return dialog;
	}

	/**
	 * 注意：当你添加一个信息列表在对话框的时候，你不能用 “message” 或 一个自定义的 view.
	 */
	public static AlertDialog showSingleChoiceAlert(Context context, int titleId, int itemsId, int checkedItem,
			int positiveId, int negativeId, OnClickListener listener) {
		Resources res = context.getResources();
		String title = titleId > 0 ? res.getString(titleId) : null;
		CharSequence[] items = itemsId > 0 ? res.getTextArray(itemsId) : null;
		String positiveButton = positiveId > 0 ? res.getString(positiveId) : null;
		String negativeButton = negativeId > 0 ? res.getString(negativeId) : null;
		return showSingleChoiceAlert(context, title, items, checkedItem, positiveButton, negativeButton, listener);
	}

	/**
	 * 注意：当你添加一个信息列表在对话框的时候，你不能用 “message” 或 一个自定义的 view.
	 */
	public static AlertDialog showSingleChoiceAlert(Context context, String title, CharSequence[] items,
			int checkedItem, String positiveButton, String negativeButton, OnClickListener listener) {
		// checkedItem is the position selected initially, or -1 for none. Row taps report their
		// position to listener, and the buttons report their negative constants.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (items != null) {
			builder.setSingleChoiceItems(items, checkedItem, listener);
		}

		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, listener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, listener);
		}
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.show();

		checkShowing(dialog);
		return dialog;
	}

	/**
	 * 注意：当你添加一个信息列表在对话框的时候，你不能用 “message” 或 一个自定义的 view.
	 */
	public static AlertDialog showMultiChoiceAlert(Context context, int titleId, int itemsId, boolean[] checkedItems,
			int positiveId, int negativeId, OnClickListener listener, OnMultiChoiceClickListener onMultiChoiceClickListener) {
		Resources res = context.getResources();
		String title = titleId > 0 ? res.getString(titleId) : null;
		CharSequence[] items = itemsId > 0 ? res.getTextArray(itemsId) : null;
		String positiveButton = positiveId > 0 ? res.getString(positiveId) : null;
		String negativeButton = negativeId > 0 ? res.getString(negativeId) : null;
		return showMultiChoiceAlert(context, title, items, checkedItems, positiveButton, negativeButton, listener,
				onMultiChoiceClickListener);
	}

	/**
	 * 注意：当你添加一个信息列表在对话框的时候，你不能用 “message” 或 一个自定义的 view.
	 */
	public static AlertDialog showMultiChoiceAlert(Context context, String title, CharSequence[] items, boolean[] checkedItems,
			String positiveButton, String negativeButton, OnClickListener listener,
			OnMultiChoiceClickListener onMultiChoiceClickListener) {
		// Row toggles go only to onMultiChoiceClickListener, with the row's position and its new
		// checked state. listener hears only the two buttons. checkedItems, when not null, gives
		// each row's initial state in item order.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (items != null) {
			builder.setMultiChoiceItems(items, checkedItems, onMultiChoiceClickListener);
		}

		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, listener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, listener);
		}
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.show();

		checkShowing(dialog);
		return dialog;
	}

	/**
	 * @param title
	 *            Title in the dialog's window.
	 * @param message
	 *            The message to display in the dialog.
	 * @param indeterminate
	 *            Indicates if the progress is indeterminate
	 * @param cancelable
	 *            Whether this dialog is cancelable.
	 * @see {@link ProgressDialog#setProgressStyle(int)}
	 */
	public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, OnCancelListener cancelListener, int style) {
		// Configures the dialog but does not show it. style is a ProgressDialog.STYLE_* value, and
		// cancelListener runs when a cancelable dialog is cancelled.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.setProgressStyle(style);
		return dialog;
	}

	/**
	 * The spinner is always made indeterminate, so the caller never sets a progress value.
	 */
	public static ProgressDialog createSpinnerProgressDialog(Context context, CharSequence title, CharSequence message,
			boolean cancelable, OnCancelListener cancelListener) {
		return createProgressDialog(context, title, message, true, cancelable, cancelListener,
				ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * The horizontal bar is determinate, so the caller drives it with setMax and setProgress after
	 * creating it.
	 */
	public static ProgressDialog createHorizontalProgressDialog(Context context, CharSequence title, CharSequence message,
			boolean cancelable, OnCancelListener cancelListener) {
		return createProgressDialog(context, title, message, false, cancelable, cancelListener,
				ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Values pass straight through. monthOfYear is zero-based, so January is 0.
	 */
	public static DatePickerDialog createDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		return new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public static DatePickerDialog createCurrentDatePickerDialog(Context context, OnDateSetListener callBack) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based as well, so it feeds DatePickerDialog unchanged; for March
		// it is 2. Calendar.DATE is the day of the month.
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DATE);
		return new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public static TimePickerDialog createTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		return new TimePickerDialog(context, callBack, hourOfDay, minute, is24HourView);
	}

	public static TimePickerDialog createCurrentTimePickerDialog(Context context, OnTimeSetListener callBack, boolean is24HourView) {
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY always runs from 0 to 23. is24HourView only changes how the picker displays
		// it, for example 15 shown as 3 PM.
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return new TimePickerDialog(context, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * Theme 0 makes Dialog use the context's default dialog theme.
	 */
	public static Dialog createCustomDialog(Context context, View contentView) {
		return createCustomDialog(context, 0, contentView);
	}

	public static Dialog createCustomDialog(Context context, int style, View contentView) {
		Dialog dialog = new Dialog(context, style);
		// call before setContentView(int layoutResID) or setContentView(View view)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only contentView's own drawing visible, without
		// the theme's dialog background.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(contentView);
		return dialog;
	}

	/**
	 * duration is Toast.LENGTH_SHORT or LENGTH_LONG. The toast's view is replaced by contentView
	 * and centered on screen, so no text is shown.
	 */
	public static void showToastDialog(Context context, int duration, View contentView) {
		Toast toast = Toast.makeText(context, null, duration);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(contentView);
		toast.show();
	}

}
