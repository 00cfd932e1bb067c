/*
 * A drop-down age filter panel: the user either taps a preset button or sets a range on a slider
 * picker, and the choice goes out through AgeChoseCallBack. The panel's visibility is its
 * open/closed state: isExpand reads it, the open animation sets VISIBLE when it starts, and the
 * close animation sets INVISIBLE and fires onDismiss when it ends. onSlideEnd writes min and max
 * as the slider moves, and the confirm button reads them. Opening also calls disissTabbar(true) on
 * the host when it is exactly MainActivity, and closing calls disissTabbar(false).
 */
package obbetix.customview.FilterPort;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.SliderPicker;
import obbetix.util.AppUtils;

public class AgePort extends LinearLayout implements View.OnClickListener, SliderPicker.SlideInterface {
    private RelativeLayout view;
    private FrameLayout pickerView;
    /**
     * Length of both the open and close animations in milliseconds.
     */
    private long duration = 200;
    /**
     * Both start at 0 and change only in onSlideEnd, so confirming without touching the slider
     * reports (0, 0).
     */
    private int min, max;

    /**
     * 打开动画
     */
    private Animation animationOpen;
    /**
     * 关闭动画
     */
    private Animation animationClose;
    private Activity mContext;


    @SuppressWarnings("deprecation")
    public AgePort(Activity context) {
        super(context);

        mContext = context;
        view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.age_port, null);

        pickerView = (FrameLayout) view.findViewById(R.id.ageport_picker_view);

        // Clearing the children first leaves the inflated layout as the only child, so the
        // findViewById calls below search only inside it.
        this.removeAllViews();
        this.addView(view);
        this.findViewById(R.id.ageport_confirm).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot2).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot3).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot4).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot5).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot6).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot7).setOnClickListener(this);
        this.findViewById(R.id.ageport_btnhot8).setOnClickListener(this);


        // The slider offers the twelve whole values 0 through 11; the value of a stop arrives as
        // code in onSlideEnd.
        int[] list = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        FrameLayout.LayoutParams pl =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gives the picker a fixed height of 75dp and 25dp side margins, converted to pixels by
        // AppUtils.dip2px.
        pl.height = AppUtils.dip2px(75);
        pl.setMargins(AppUtils.dip2px(25), 0, AppUtils.dip2px(25), 0);
        SliderPicker sliderPicker = new SliderPicker(mContext, list, "年", 0, 0);
        // Without this registration onSlideEnd never runs, and min and max stay at 0.
        sliderPicker.setSlideInterface(this);
        pickerView.addView(sliderPicker, pl);

        // 防止点击穿透
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private AgeChoseCallBack ageChoseCallBack;

    public void setAgeChoseCallBack(AgeChoseCallBack ageChoseCallBack) {
        this.ageChoseCallBack = ageChoseCallBack;
    }

    /**
     * 执行展开/关闭动画
     */
    public void runExpandAnimation(boolean expand) {
        // 与当前状态相同,不触发动画
        if (expand == isExpand()) return;
        // Right after startAnimation the visibility has not changed yet. It flips to VISIBLE in
        // onAnimationStart, or to INVISIBLE in onAnimationEnd.
        if (expand) {
            this.startAnimation(getOpenAnimation());
            try {
                MainActivity act = (MainActivity) mContext;
                // The exact class comparison skips subclasses. A host that is not a MainActivity
                // makes the cast throw a ClassCastException, which is caught, so the panel still
                // animates without touching any tab bar.
                if (act.getClass() == MainActivity.class) act.disissTabbar(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.startAnimation(getCloseAnimation());
            try {
                MainActivity act = (MainActivity) mContext;
                if (act.getClass() == MainActivity.class) act.disissTabbar(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回展开动画实例
     */
    private Animation getOpenAnimation() {
        // The animation is built only on the first call, so the getHeight() value read then is the
        // offset for every later open. If the view has no height yet, both ends are 0.
        if (animationOpen == null) {
            // 设置控件初始状态
            animationOpen = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1
                    * getHeight(), Animation.ABSOLUTE, 0);
            animationOpen.setDuration(duration);
            animationOpen.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                    // Hides the soft keyboard before the panel appears over the content.
                    AppUtils.dismissKeyboard(mContext);
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                }
            });
        }
        return animationOpen;
    }

    /**
     * 返回关闭动画实例
     */
    private Animation getCloseAnimation() {
        if (animationClose == null) {
            // 设置控件位移
            animationClose = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -1 * getHeight());
            animationClose.setDuration(duration);
            animationClose.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                    // Hiding only at the end keeps the panel drawn during the slide. It also makes
                    // isExpand false before onDismiss runs.
                    setVisibility(View.INVISIBLE);
                    if (ageChoseCallBack != null) ageChoseCallBack.onDismiss();
                }
            });
        }
        return animationClose;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each preset reports 0 as the lower bound and a fixed upper bound: 0, 1, 2, 3, 5, 8
            // or 10. The callback fires before the close animation starts.
            case R.id.ageport_btnhot2:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 0);
                runExpandAnimation(false);
                break;
            case R.id.ageport_btnhot3:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 1);
                runExpandAnimation(false);
                break;
            case R.id.ageport_btnhot4:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 2);
                runExpandAnimation(false);
                break;
            case R.id.ageport_btnhot5:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 3);
                runExpandAnimation(false);
                break;
            case R.id.ageport_btnhot6:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 5);
                runExpandAnimation(false);
                break;
            case R.id.ageport_btnhot7:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 8);
                runExpandAnimation(false);
                break;
            case R.id.ageport_btnhot8:
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(0, 10);
                runExpandAnimation(false);
                break;
            // Here closing starts before the callback, which then receives the slider's last min
            // and max. onDismiss follows later, when the animation ends.
            case R.id.ageport_confirm:
                runExpandAnimation(false);
                if (ageChoseCallBack != null) ageChoseCallBack.onAgeSelected(min, max);
                break;
        }

    }

    /**
     * Visibility is the only open/closed state, so any outside setVisibility call changes what
     * runExpandAnimation compares against.
     */
    public boolean isExpand() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Clears the references to the inflated layout and the picker container; within this class
     * only the constructor uses either of them.
     */
    public void release() {
        view = null;
        pickerView = null;
    }

    @Override
    public void onSlide(SliderPicker sliderPicker, int tag, int code) {

    }

    @Override
    public void onSlideEnd(SliderPicker sliderPicker, int tag, int code) {
        Log.i("SliderPicker", tag + " " + code);
        if (tag == 1) min = code;
        else max = code;
    }

    public interface AgeChoseCallBack {
        void onDismiss();

        void onAgeSelected(int min, int max);
    }

}
