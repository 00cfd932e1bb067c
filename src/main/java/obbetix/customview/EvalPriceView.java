/*
 * Builds, in code, a vertical panel showing price estimates for three condition tabs. generateView
 * lays out a title, a row of three tab buttons, a three-value row, a row of TriView items, a blue
 * label bar and a four-value row. setEvalPrice fills the seven value views from the eval_prices
 * entry at currentTab. A tab click recolours the buttons, sets currentTab, refills the values from
 * the stored EvalPrice and notifies the listener. performSelect selects a tab from code by
 * simulating that click.
 */
package obbetix.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obbetix.com.cn.obbetix.R;
import obbetix.model.EvalPrice;
import obbetix.util.AppUtils;

public class EvalPriceView extends LinearLayout implements View.OnClickListener{

    /**
     * Index into the eval_prices list: 0, 1 and 2 for the first, second and third button.
     */
    int currentTab = 0;

    Button btn1;
    Button btn2;
    Button btn3;

    /**
     * Kept so that a tab click can refill the values from the same data without a new setEvalPrice
     * call from outside.
     */
    EvalPrice evalPrice;

    /**
     * The upper row holds tv2, tv4 and tv6; the lower row holds tv1, tv3, tv5 and tv7.
     * setEvalPrice maps each of them to one price field.
     */
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    TextView tv6;
    TextView tv7;

    EvalTabChangeListener listener;

    public EvalPriceView(Context context) {
        super(context);
        init();
    }

    public EvalPriceView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    /**
     * The argument is stored even when null, but the views are filled only when it is non-null and
     * its status equals "1". Otherwise the current texts stay.
     */
    public void setEvalPrice(EvalPrice evalPrice){
        this.evalPrice = evalPrice;

        if(this.evalPrice != null && evalPrice.getStatus().equals("1")){
            // The cast requires getEval_prices to return an ArrayList. The list must also hold an
            // entry at currentTab, e.g. at least three entries once the third tab is chosen.
            ArrayList<EvalPrice.EvalPricesEntity> evalPriceList = (ArrayList<EvalPrice.EvalPricesEntity>) this.evalPrice.getEval_prices();

            EvalPrice.EvalPricesEntity price = evalPriceList.get(currentTab);

            // A null entry at the selected index leaves all seven texts unchanged.
            if(price != null){
                tv1.setText(""+price.getDealer_low_buy_price());
                tv2.setText(""+price.getDealer_buy_price());
                tv3.setText(""+price.getIndividual_low_sold_price());
                tv4.setText(""+price.getIndividual_price());
                tv5.setText(""+price.getDealer_low_sold_price());
                tv6.setText(""+price.getDealer_price());
                tv7.setText(""+price.getDealer_high_sold_price());
            }
        }
    }

    public void setListener(EvalTabChangeListener listener){
        this.listener = listener;
    }

    private void init(){
        this.setBackgroundColor(getResources().getColor(R.color.white));
        this.setOrientation(VERTICAL);

        generateView();
    }

    private void generateView(){
        // The pixel count from dip2px is passed where setTextSize expects sp units, so the text
        // size used for the title and tabs grows with screen density.
        float titleSize = AppUtils.dip2px(5.0f);
        TextView titleTextView = new TextView(getContext());
        titleTextView.setTextSize(titleSize);
        titleTextView.setText("估值参考");
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = AppUtils.dip2px(10.0f);
        lp.setMargins(margin, margin, margin, margin);
        this.addView(titleTextView, lp);

        LinearLayout tabGroup = new LinearLayout(getContext());
        tabGroup.setBackgroundColor(getResources().getColor(R.color.white));
        tabGroup.setOrientation(HORIZONTAL);
        // Width is wrap_content, so the weights share only the leftover space. The single lpBtns
        // instance is reused by every weight-1 child below.
        LinearLayout.LayoutParams lpBtns = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpBtns.weight = 1;
        LinearLayout.LayoutParams lpBtns2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpBtns2.weight = 2f;

        lpBtns.gravity = Gravity.CENTER_HORIZONTAL;

        btn1 = new Button(getContext());
        btn1.setText("车况优秀");
        btn1.setTextSize(titleSize);
        btn1.setGravity(Gravity.CENTER);
        // The tags 1–3 are set, but onClick identifies tabs by object reference, not by tag.
        btn1.setTag(1);
        btn1.setOnClickListener(this);
        tabGroup.addView(btn1, lpBtns);

        btn2 = new Button(getContext());
        btn2.setText("车况良好");
        btn2.setTextSize(titleSize);
        btn2.setGravity(Gravity.CENTER);
        btn2.setTag(2);
        btn2.setOnClickListener(this);
        tabGroup.addView(btn2, lpBtns);

        btn3 = new Button(getContext());
        btn3.setText("车况一般");
        btn3.setTextSize(titleSize);
        btn3.setGravity(Gravity.CENTER);
        btn3.setTag(3);
        btn3.setOnClickListener(this);

        tabGroup.addView(btn3, lpBtns);

        this.addView(tabGroup);
        LinearLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.setMargins(margin, margin, margin, 0);

        //视图的第二行
        LinearLayout line1 = new LinearLayout(getContext());
        line1.setOrientation(HORIZONTAL);
        tv2 = new TextView(getContext());
        tv2.setText("16.16");
        tv2.setGravity(Gravity.CENTER_HORIZONTAL);
        line1.addView(tv2, lpBtns);

        tv4 = new TextView(getContext());
        tv4.setText("17.28");
        tv4.setGravity(Gravity.CENTER_HORIZONTAL);
        line1.addView(tv4, lpBtns);

        tv6 = new TextView(getContext());
        tv6.setText("17.77");
        tv6.setGravity(Gravity.CENTER_HORIZONTAL);
        line1.addView(tv6, lpBtns);

        // Upper value row: three equal-weight cells that line up with the three label cells and
        // the three items in the row below.
        this.addView(line1, lp1);

        //第三行视图(三角形)
        LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.setMargins(margin, 2, margin, 0);

        LinearLayout line2 = new LinearLayout(getContext());
        line2.setOrientation(HORIZONTAL);
        TriView tri1 = new TriView(getContext());
        line2.addView(tri1, lpBtns);

        TriView tri2 = new TriView(getContext());
        line2.addView(tri2, lpBtns);

        TriView tri3 = new TriView(getContext());
        line2.addView(tri3, lpBtns);

        this.addView(line2, lp2);

        // 第四行视图(价格说明)
        LinearLayout.LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp3.setMargins(margin, 5, margin, 5);

        LinearLayout line3 = new LinearLayout(getContext());
        line3.setOrientation(HORIZONTAL);
        // Blue label bar with white text and 6 px vertical padding, split into three equal cells.
        line3.setBackgroundColor(getResources().getColor(R.color.blue));
        line3.setPadding(0, 6, 0, 6);
        TextView tt1 = new TextView(getContext());
        tt1.setText("车商收购价");
        tt1.setGravity(Gravity.CENTER_HORIZONTAL);
        tt1.setTextColor(getResources().getColor(R.color.white));

        line3.addView(tt1, lpBtns);

        LinearLayout.LayoutParams lsep = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lsep.gravity = Gravity.CENTER_VERTICAL;
        ImageView seperate1 = new ImageView(getContext());
        // Separators are 1 px wide and `margin` pixels tall, centred vertically between the labels
        // by lsep.
        seperate1.setMinimumWidth(1);
        seperate1.setMinimumHeight(margin);
        seperate1.setBackgroundColor(getResources().getColor(R.color.white));
        line3.addView(seperate1, lsep);

        TextView tt2= new TextView(getContext());
        tt2.setText("个人交易价");
        tt2.setGravity(Gravity.CENTER_HORIZONTAL);
        tt2.setTextColor(getResources().getColor(R.color.white));
        line3.addView(tt2, lpBtns);

        ImageView seperate2 = new ImageView(getContext());
        seperate2.setMinimumWidth(1);
        seperate2.setMinimumHeight(margin);
        seperate2.setBackgroundColor(getResources().getColor(R.color.white));
        line3.addView(seperate2, lsep);

        TextView tt3 = new TextView(getContext());
        tt3.setText("车商零售价");
        tt3.setGravity(Gravity.CENTER_HORIZONTAL);
        tt3.setTextColor(getResources().getColor(R.color.white));
        line3.addView(tt3, lpBtns);
        this.addView(line3, lp3);

        //第五行视图(价格显示)
        LinearLayout.LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin is doubled to set the last row apart from whatever follows this view.
        lp4.setMargins(margin, 0, margin, margin * 2);

        LinearLayout line4 = new LinearLayout(getContext());
        line4.setOrientation(HORIZONTAL);

        tv1 = new TextView(getContext());
        tv1.setText("16.16");
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
        line4.addView(tv1, lpBtns);

        tv3 = new TextView(getContext());
        tv3.setText("17.28");
        tv3.setGravity(Gravity.CENTER_HORIZONTAL);
        // Lower row weights are 1, 2, 2, 1. Of the leftover width, tv3 and tv5 each get 2/6 and
        // the edge values 1/6 each, with tv1 pushed left and tv7 right by their gravity.
        line4.addView(tv3, lpBtns2);

        tv5 = new TextView(getContext());
        tv5.setText("17.77");
        tv5.setGravity(Gravity.CENTER_HORIZONTAL);

        line4.addView(tv5, lpBtns2);

        tv7 = new TextView(getContext());
        tv7.setText("17.77");
        tv7.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.RIGHT);
        line4.addView(tv7, lpBtns);

        this.addView(line4, lp4);
    }

    @Override
    public void onClick(View v) {
        // The chosen tab gets a clear background and black text; the other two get light gray
        // backgrounds and dark gray text. Until the first click or performSelect, all three keep
        // the default button look.
        if(v.equals(btn1)){
            btn1.setBackgroundColor(getResources().getColor(R.color.clear));
            btn2.setBackgroundColor(getResources().getColor(R.color.light_gray));
            btn3.setBackgroundColor(getResources().getColor(R.color.light_gray));

            btn1.setTextColor(getResources().getColor(R.color.black));
            btn2.setTextColor(getResources().getColor(R.color.dark_gray));
            btn3.setTextColor(getResources().getColor(R.color.dark_gray));

            currentTab = 0;
        } else if(v.equals(btn2)){
            btn1.setBackgroundColor(getResources().getColor(R.color.light_gray));
            btn2.setBackgroundColor(getResources().getColor(R.color.clear));
            btn3.setBackgroundColor(getResources().getColor(R.color.light_gray));

            btn1.setTextColor(getResources().getColor(R.color.dark_gray));
            btn2.setTextColor(getResources().getColor(R.color.black));
            btn3.setTextColor(getResources().getColor(R.color.dark_gray));

            currentTab = 1;
        } else if(v.equals(btn3)){
            btn1.setBackgroundColor(getResources().getColor(R.color.light_gray));
            btn2.setBackgroundColor(getResources().getColor(R.color.light_gray));
            btn3.setBackgroundColor(getResources().getColor(R.color.clear));

            btn1.setTextColor(getResources().getColor(R.color.dark_gray));
            btn2.setTextColor(getResources().getColor(R.color.dark_gray));
            btn3.setTextColor(getResources().getColor(R.color.black));

            currentTab = 2;
        }

        // Refills the value views for the new tab from the stored data. It then reports the tab to
        // the listener, if one is set.
        setEvalPrice(evalPrice);
        if(listener != null){
            listener.onEvalTabChange(currentTab);
        }
    }

    /**
     * Stores tab, then for 0–2 clicks the matching button, so onClick restyles the tabs, refills
     * the values and notifies the listener. Any other value only stores tab, which setEvalPrice
     * then uses as its list index.
     */
    public void performSelect(int tab){
        currentTab = tab;
        switch (currentTab){
            case 0:
                btn1.performClick();
                break;
            case 1:
                btn2.performClick();
                break;
            case 2:
                btn3.performClick();
                break;
        }
    }
    public interface EvalTabChangeListener{
        void onEvalTabChange(int tab);
    }
}
