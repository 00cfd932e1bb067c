/*
 * Builds and shows AlertDialogs in one call: a one-button notice, two confirm variants and a
 * prompt with a numeric text field. Each dialog is non-cancelable, so only its buttons close it,
 * and each call shows the dialog at once on the given context.
 */
package obbetix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import obbetix.com.cn.obbetix.R;

public class DialogUtil {


    /**
     * With setCancelable(false), a back press or an outside touch does not dismiss the dialog. The
     * single positive button, whose listener may be null, is the only way out.
     */
    public static void showDialog(Context ctx, String msg, String okBtn, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(okBtn, listener);
        AlertDialog mDialog = dialog.create();
        mDialog.show();
    }

    /**
     * The cancel button's listener is empty. AlertDialog dismisses itself on any button click, so
     * Cancel just closes the dialog.
     */
    public static void showDialog(Context ctx, String msg, String okBtn, DialogInterface.OnClickListener listener,
                                  String cancelBtn) {

        new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false)
                .setPositiveButton(okBtn, listener)
                .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {

                                       }
                                   }
                ).create().show();


    }


    public static void showDialog(Context ctx, String title, String msg, String okBtn, DialogInterface.OnClickListener listener,
                                  String cancelBtn, DialogInterface.OnClickListener cancelListener) {

        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(okBtn, listener)
                .setNegativeButton(cancelBtn, cancelListener
                ).create().show();
    }

    public interface InputDialogCallback {

        void onClick(String s);
    }

    /**
     * The numeric EditText sits in a LinearLayout with 15dp side margins and is prefilled with
     * defaultValue. On OK, its current text, possibly empty, goes to the callback; a null callback
     * is ignored.
     */
    public static void showDialogWithInput(Context ctx, String title, String msg, String okBtn, final InputDialogCallback listener,
                                           String cancelBtn, String defaultValue) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(AppUtils.dip2px(15), 0, AppUtils.dip2px(15), 0);
        final LinearLayout linearLayout = new LinearLayout(ctx);

        final EditText et = new EditText(ctx);
        // This id lets the OK handler find the field again through the layout. If the id changes
        // on one side only, findViewById returns null there.
        et.setId(R.id.tag_btn1);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setBackgroundResource(R.drawable.bg_edittext_focus);
        et.setText(defaultValue);
        linearLayout.addView(et, lp);


        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setView(linearLayout).setCancelable(false)
                .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           EditText editText = (EditText) linearLayout.findViewById(R.id.tag_btn1);
                                           if (listener != null) {
                                               listener.onClick(editText.getText().toString());

                                           }
                                       }
                                   }
                ).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }

                ).create().show();
    }

}
