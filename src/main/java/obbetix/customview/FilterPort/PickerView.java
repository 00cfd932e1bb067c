/*
 * A bottom sheet holding an OptionsPicker with one or two wheels filled from Dictionary lists.
 * Callers set infoMap1, optionally infoMap2, and an Integer tag, then call
 * runExpandAnimation(true), which builds the picker and slides the sheet up from the bottom of the
 * window. Confirm closes the sheet and reports the selected keys and values with the tag through
 * PickerChoseCallBack. When the close slide ends the picker is removed, so the next opening
 * creates a new one.
 */
package obbetix.customview.FilterPort;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.OptionsPicker;
import com.google.gson.Gson;

import java.util.ArrayList;

import obbetix.com.cn.obbetix.R;
import obbetix.model.Dictionary;
import obbetix.util.AppUtils;

public class PickerView extends LinearLayout implements View.OnClickListener {

    
    /**
     * Pixels the sheet rises above the window bottom; with a 1920 px window, the open slide runs
     * from y 1920 to 1120.
     */
    private float viewHeight = 800;
    private LinearLayout view;
    private long duration = 250;
    private Animation animationOpen;
    private Animation animationClose;
    private OptionsPicker regionPicker;

   
    private Activity mContext;
    private Gson gson;
    private static final String key_locate_city = "locatecity";
    private static final String key_chose_city = "chosecity";
    private PickerChoseCallBack pickerChoseCallBack;
    /**
     * initPicker appends to these lists; setInfoMap1 and setInfoMap2 replace them with empty
     * lists.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * infoMap1 fills the first wheel; when infoMap2 is non-null, its keys form the same
     * second-wheel list under every first-wheel entry.
     */
    private ArrayList<Dictionary> infoMap1;
    private ArrayList<Dictionary> infoMap2;

    

    public void setPickerChoseCallBack(PickerChoseCallBack regionChoseCallBack) {
        this.pickerChoseCallBack = regionChoseCallBack;
    }

    public void setInfoMap2(ArrayList<Dictionary> infoMap2) {
        this.infoMap2 = infoMap2;
        options2Items = new ArrayList<>();
    }

    public void setInfoMap1(ArrayList<Dictionary> infoMap1) {
        this.infoMap1 = infoMap1;
        options1Items = new ArrayList<>();
    }

    public PickerView(Activity context) {
        super(context);
        mContext = context;
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.picker_view, null);
      
        view.findViewById(R.id.pickerview_confirmbtn).setOnClickListener(this);
        gson = new Gson();
        removeAllViews();
        addView(view);
        setVisibility(INVISIBLE);
    }

    /**
     * When the requested state already holds, the picker is rebuilt in place from the info maps
     * without any animation.
     */
    public void runExpandAnimation(boolean expand) {
        if (expand == isExpand())
        {
            release();
            initPicker();
            return;
        }
        if (expand){
            initPicker();
            startAnimation(getOpenAnimation());
           
        }
        else{
            startAnimation(getCloseAnimation());
            
        }
        
    }

    private Animation getOpenAnimation() {

        // Built once from the window height at that time, sliding from the window bottom up by
        // viewHeight.
        if (animationOpen == null) {
            animationOpen = new TranslateAnimation(0, 0, AppUtils.getWindowHeight(getContext()), AppUtils.getWindowHeight(getContext()) - viewHeight);
            animationOpen.setDuration(duration);

            animationOpen.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                    AppUtils.dismissKeyboard(mContext);
                    PickerView.this.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");
                }
            });
        }
        return animationOpen;
    }

    private Animation getCloseAnimation() {
        if (animationClose == null) {
            animationClose = new TranslateAnimation(0, 0, AppUtils.getWindowHeight(getContext()) - viewHeight, AppUtils.getWindowHeight(getContext()));
            animationClose.setDuration(duration);
            animationClose.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                    PickerView.this.setVisibility(INVISIBLE);
                    // Releasing at the end of the slide means the next opening attaches a new
                    // picker.
                    PickerView.this.release();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");

                }
            });
        }
        return animationClose;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            
            case R.id.pickerview_confirmbtn://点击确定
                // The slide starts first, but release runs only when it ends, so regionPicker can
                // still be read below.
                runExpandAnimation(false);
                if (pickerChoseCallBack != null) {
                    int[] array = regionPicker.getWheelOptions().getCurrentItems();
                    // Wheel indices index straight into infoMap1 and infoMap2; with no second map,
                    // key2 and value2 stay empty strings.
                    Dictionary d1 = infoMap1.get(array[0]);
                    String key2 = "";
                    String value2 = "";
                    if (infoMap2 != null) {
                        Dictionary d2 = infoMap2.get(array[1]);
                        key2 = d2.getKey();
                        value2 = d2.getValue();
                    }
                    // The view's tag must hold an Integer set by the caller, or the cast fails.
                    pickerChoseCallBack.onPickerSelected((Integer)getTag(), d1.getKey(), key2, d1.getValue(), value2);
                }
                break;
        }
    }

    public boolean isExpand() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Creates and attaches a picker only when none exists, then loads the wheels from the info
     * maps.
     */
    private void initPicker() {

        if (regionPicker == null) {
            regionPicker = new OptionsPicker(mContext);
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.pickerview_picker_view);
            layout.addView(regionPicker);
            
        }

        for (int i = 0; i < infoMap1.size(); i++) {//添加键值对1的key
            Dictionary dic = infoMap1.get(i);
            String key = dic.getKey();
           
            options1Items.add(key);
            if (infoMap2 != null) {
                ArrayList<String> citys = new ArrayList<>();
                for (int n = 0; n < infoMap2.size(); n++) {
                    Dictionary d = infoMap2.get(n);
                    String k = d.getKey();
                    citys.add(k);
                }
                options2Items.add(citys);
            }
        }


        // Passing null for the second list gives a single wheel.
        regionPicker.setPicker(options1Items, infoMap2 == null ? null : options2Items, null, false);
        regionPicker.setLabels(null, null, null);
        regionPicker.setSelectOptions(0, 0, 0);


    }

    /**
     * Detaches the picker from its container and clears the reference; the option lists are kept.
     */
    public void release() {

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.pickerview_picker_view);
        layout.removeView(regionPicker);
        regionPicker = null;

    }





    /**
     * tag is the sheet's view tag; key2 and value2 are empty when there is no second wheel.
     */
    public interface PickerChoseCallBack {
        void onPickerSelected(int tag,String key1, String key2, String value1, String value2);
    }
}
