/*
 * Shows a bottom sheet dialog built entirely in code, in one of two modes. showMenuWithTitle sets
 * type 0 and builds an optional title, a confirm button and a cancel button. showChoseMenu sets
 * type 1 and builds two item buttons and a cancel button. Each show method replaces the content
 * view, shows the dialog, then stretches the window to the display width. onClick uses type and
 * the tapped view's id to choose which listener callback to fire before or after dismissing.
 */
package obbetix.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class ActionSheet extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;
    private LinearLayout mPanel;
    private View mView;
    /**
     * Chooses the branch onClick uses: 0 for the sheet from createView, 1 for the sheet from
     * createChoseView. It is set by the show methods before the view is built, and with any other
     * value every tap is ignored.
     */
    private int type = 0;
    /**
     * Both listeners are optional; each callback is guarded by a null check, so without one a tap
     * only dismisses the sheet.
     */
    private ActionSheetConfirmListener confirmListener;
    private ActionSheetChoseListener choseListener;

    public ActionSheet(Context context){
        super(context, R.style.ActionSheetDialog);
        this.mContext = context;
        initViews();
    }

    public ActionSheet(Context context, int theme){
        super(context, theme);
        this.mContext = context;
        initViews();
    }

    public void setConfirmListener(ActionSheetConfirmListener listener){
        confirmListener = listener;
    }

    public void setChoseListener(ActionSheetChoseListener listener){
        choseListener = listener;
    }

    /**
     * Both constructors call this, so the soft keyboard is hidden as soon as the sheet is created,
     * before either show method runs.
     */
    public void initViews(){
        AppUtils.dismissKeyboard(mContext);
    }

    /**
     * The root fills the dialog with a transparent background and carries the background id and
     * this click listener. A tap that lands outside the panel therefore reaches onClick as a
     * cancel.
     */
    private View createView(String title, String positiveStr, String nagativeStr){
        RelativeLayout parent = new RelativeLayout(this.mContext);
        parent.setBackgroundColor(mContext.getResources().getColor(R.color.clear));
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        parent.setLayoutParams(parentParams);
        parent.setId(R.id.actionsheet_background);
        parent.setOnClickListener(this);
        //Panel view
        mPanel = new LinearLayout(this.mContext);
        RelativeLayout.LayoutParams mPanelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom of the full-size root; the rest of the root stays
        // transparent and tappable.
        mPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPanel.setLayoutParams(mPanelParams);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        // The light gray panel background shows through the buttons' top margins and draws the
        // separator lines.
        mPanel.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        parent.addView(mPanel);
        //Title View
        if(null != title && title.length() > 0){
            TextView titleTextView = new TextView(this.mContext);
            titleTextView.setText(title);
            titleTextView.setTextSize(15);
            titleTextView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setPadding(30, 30, 30, 30);
            // The title has a listener but no id, so onClick reaches its default case and does
            // nothing. The tap is absorbed instead of falling through to the background, which
            // would cancel the sheet.
            titleTextView.setOnClickListener(this);
            mPanel.addView(titleTextView);
        }
        // positive button
        Button btn1 = new Button(this.mContext);
        btn1.setText(positiveStr);
        btn1.setTextColor(mContext.getResources().getColor(R.color.red));
        btn1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 1 px here gives a thin gray line above the confirm button, and
        // the cancel button's 8 px gives a wider gap.
        btnParams.topMargin = 1;
        btn1.setLayoutParams(btnParams);
        btn1.setOnClickListener(this);
        // These ids are what onClick switches on; changing them means changing both switch blocks.
        btn1.setId(R.id.actionsheet1);
        mPanel.addView(btn1);
        // cancel button
        Button btn2 = new Button(this.mContext);
        btn2.setText(nagativeStr);
        btn2.setId(R.id.actionsheet_cancel);
        btn2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams2.topMargin = 8;
        btn2.setLayoutParams(btnParams2);
        btn2.setOnClickListener(this);
        mPanel.addView(btn2);
        return parent;
    }

    /**
     * Same frame as createView, but with no title and two item buttons above the cancel button.
     */
    private View createChoseView(String item1, String item2, String nagativeStr){
        RelativeLayout parent = new RelativeLayout(this.mContext);
        parent.setBackgroundColor(mContext.getResources().getColor(R.color.clear));
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        parent.setLayoutParams(parentParams);
        parent.setId(R.id.actionsheet_background);
        parent.setOnClickListener(this);
        //Panel view
        mPanel = new LinearLayout(this.mContext);
        RelativeLayout.LayoutParams mPanelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPanel.setLayoutParams(mPanelParams);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        parent.addView(mPanel);

        Button btn0 = new Button(this.mContext);
        btn0.setText(item1);
        btn0.setTextColor(mContext.getResources().getColor(R.color.black));
        btn0.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = 1;
        btn0.setLayoutParams(btnParams);
        btn0.setOnClickListener(this);
        btn0.setId(R.id.actionsheet1);
        mPanel.addView(btn0);

        Button btn1 = new Button(this.mContext);
        btn1.setText(item2);
        btn1.setTextColor(mContext.getResources().getColor(R.color.black));
        btn1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // Reuses btnParams from the first item, so both items get the same 1 px top margin.
        btn1.setLayoutParams(btnParams);
        btn1.setOnClickListener(this);
        btn1.setId(R.id.actionsheet2);
        mPanel.addView(btn1);

        Button btn2 = new Button(this.mContext);
        btn2.setText(nagativeStr);
        btn2.setId(R.id.actionsheet_cancel);
        btn2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams2.topMargin = 8;
        btn2.setLayoutParams(btnParams2);
        btn2.setOnClickListener(this);
        mPanel.addView(btn2);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // In confirm mode, cancel and background taps dismiss first and then call onCancel. A
        // confirm tap calls onConfirm first and only then dismisses.
        if(type == 0){
            int id = v.getId();
            switch (id) {
                case R.id.actionsheet_background:
                case R.id.actionsheet_cancel:
                    this.dismiss();
                    if(null != confirmListener){
                        confirmListener.onCancel();
                    }
                    break;
                case R.id.actionsheet1:
                    if(null != confirmListener){
                        confirmListener.onConfirm();
                    }
                    this.dismiss();
                    break;

                default:
                    break;
            }
        } else if(type == 1){
            int id = v.getId();
            switch (id) {
                // In choice mode, cancel and background taps only dismiss, because the choice
                // listener has no cancel callback.
                case R.id.actionsheet_background:
                case R.id.actionsheet_cancel:
                    this.dismiss();
                    break;
                case R.id.actionsheet1:
                    if(null != choseListener){
                        choseListener.onItem1Click();
                    }
                    this.dismiss();
                    break;
                case R.id.actionsheet2:
                    if(null != choseListener){
                        choseListener.onItem2Click();
                    }
                    this.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call rebuilds the whole view and replaces mView and mPanel, so the same dialog can be
     * reshown with new texts.
     */
    public void showMenuWithTitle(String title, String positiveStr, String nagativeStr){
        type = 0;
        mView = createView(title, positiveStr, nagativeStr);
        this.setContentView(mView);
        show();
        // Runs after show() so the width is written into the attributes of the window that is now
        // shown.
        resetWindowWidth();
    }

    public void showChoseMenu(String item1, String item2, String nagativeStr){
        type = 1;
        mView = createChoseView(item1, item2, nagativeStr);
        this.setContentView(mView);
        show();
        resetWindowWidth();
    }

    /**
     * Reads the default display's pixel width and writes it as the window width, e.g. 1080 px on a
     * 1080-wide screen. The height attribute is left as the theme set it.
     */
    private void resetWindowWidth(){
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        WindowManager.LayoutParams lp = getWindow().getAttributes(); //获取对话框当前的参值
        lp.width = metric.widthPixels;
        getWindow().setAttributes(lp);
    }

    /**
     * Callbacks for the confirm sheet: onConfirm for the confirm button, onCancel for the cancel
     * button or a background tap.
     */
    public interface ActionSheetConfirmListener{
        void onConfirm();
        void onCancel();
    }

    /**
     * Callbacks for the choice sheet, one per item button; there is no cancel callback in this
     * mode.
     */
    public interface ActionSheetChoseListener{
        void onItem1Click();
        void onItem2Click();
    }
}
