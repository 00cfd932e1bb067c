/*
 * Wraps Window and InputMethodManager calls for the soft keyboard. It reads and sets the window's
 * soft input mode, moves focus to an EditText, and shows, hides or toggles the keyboard. Methods
 * that need the activity's window log an error and return -1, or do nothing, when there is none.
 * showKeyboard focuses the EditText before requesting the keyboard, and hideKeyboard works from
 * whichever view currently holds focus.
 */
package org.altavo.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    private static final String TAG = KeyboardUtils.class.getSimpleName();

    private KeyboardUtils() {

    };

    /**
     * visibleState is a SOFT_INPUT_STATE_* value and adjustment a SOFT_INPUT_ADJUST_* value. They
     * occupy separate bits, so OR joins them: STATE_HIDDEN (2) | ADJUST_RESIZE (0x10) gives 0x12.
     * Returns the applied mode, or -1 when there is no window.
     */
    public static int setSoftInputMode(Activity a, int visibleState, int adjustment) {
        int requested = visibleState | adjustment;
        Window window = a.getWindow();
        if (window == null) {
            Log.e(TAG, "Activity.getWindow() returns null.");
            return -1;
        }
        window.setSoftInputMode(requested);
        return requested;
    }

    public static int getSoftInputVisibilityState(Activity a) {
        Window window = a.getWindow();
        if (window == null) {
            Log.e(TAG, "Activity.getWindow() returns null.");
            return -1;
        }
        // Masks off the adjust bits so only the state part remains; a mode of 0x12 gives 2. A
        // masked value is never negative, so -1 cannot be mistaken for one.
        return window.getAttributes().softInputMode & LayoutParams.SOFT_INPUT_MASK_STATE;
    }

    public static int getSoftInputAdjustmentOption(Activity a) {
        Window window = a.getWindow();
        if (window == null) {
            Log.e(TAG, "Activity.getWindow() returns null.");
            return -1;
        }
        // The adjust mask keeps only the adjust bits, so a mode of 0x12 gives 0x10.
        return window.getAttributes().softInputMode & LayoutParams.SOFT_INPUT_MASK_ADJUST;
    }

    /**
     * 禁止EditText获得焦点
     */
    public static void setEditTextNotAutoFocus(View rootView) {
        // Makes only the root view focusable, including in touch mode. No EditText is touched.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
    }

    /**
     * 设置EditText获得焦点
     */
    public static void setEditTextAutoFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // requestFocus only takes effect once the view is focusable in the current mode, so the
        // two flags are set first.
        editText.requestFocus();
    }

    public static boolean isKeyboardShowing(Context context) {
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns whatever InputMethodManager.isActive() reports; no view is passed to it.
        return m.isActive();
    }

    /**
     * 主动焦点触发{@link #setEditTextAutoFocus(EditText)}再显示键盘，否则失败
     */
    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        setEditTextAutoFocus(editText);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 调用{@link #hideKeyboard(Activity, boolean)}可直接关闭键盘
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 is used when showing and HIDE_NOT_ALWAYS when hiding. The keyboard is shown if
        // hidden, and hidden unless it was originally shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 调用{@link #setEditTextAutoFocus(EditText)}后,再调用{@link #showKeyboard(EditText)}才能键盘弹出
     */
    public static void hideKeyboard(Activity activity, boolean clearFocus) {
        Window window = activity.getWindow();
        if (window == null) {
            Log.e(TAG, "Activity.getWindow() returns null.");
            return;
        }
        // With nothing focused there is no window token to hand to hideSoftInputFromWindow, so
        // nothing is hidden and focus is left alone.
        View focusedView = window.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (clearFocus) {
                focusedView.clearFocus();
            }
        }
    }

    /**
     * 触摸该视图时隐藏键盘，事件继续向下传递
     */
    public static void setOnTouchListenerToHideKeyboard(final Activity activity, View rootView, final boolean rootViewOnTouch) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Runs on every touch event rootView receives, including moves and releases, and
                // always clears focus.
                hideKeyboard(activity, true);
                return false;
            }
        });
    }

}
