/*
 * Builds a price-range filter panel that slides down from above, with preset range buttons and a
 * slider for a custom range. Touches and clicks come in here: a preset button reports its fixed
 * range, while the confirm button reports the min and max that the SliderPicker last delivered
 * through onSlideEnd. Visibility is the only open/closed state. The open animation makes the panel
 * visible when it starts, and the close animation hides it and calls onDismiss when it ends. Open
 * and close also hide or show the MainActivity tab bar when the host is exactly that class.
 */
package obbetix.customview;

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
import obbetix.util.AppUtils;

public class PricePort extends LinearLayout implements View.OnClickListener, SliderPicker.SlideInterface {
    /**
     * Custom range bounds set only by onSlideEnd; both stay 0 until the slider is first released,
     * so confirming before any slide reports (0, 0).
     */
    private int min;
    private int max;
    private Activity mContext;
    private RelativeLayout view;
    private FrameLayout pickerView;
    /**
     * Length in milliseconds of both the open and the close slide.
     */
    private long duration = 200;
    private Animation animationOpen;
    private Animation animationClose;
    private PriceChoseCallBack priceChoseCallBack;

    public PricePort(Activity context) {
        super(context);
        this.mContext = context;
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.price_port, null);
        pickerView = (FrameLayout) view.findViewById(R.id.priceport_picker_view);
        removeAllViews();
        addView(view);
        findViewById(R.id.priceport_confirm).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot2).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot3).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot4).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot5).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot6).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot7).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot8).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot9).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot10).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot11).setOnClickListener(this);
        findViewById(R.id.priceport_btnhot12).setOnClickListener(this);

        // Stop values handed to the slider picker; the preset buttons cover ranges between these
        // same values, except that none pairs 50 with 70.
        int[] list = {0, 3, 5, 8, 10, 15, 20, 30, 50, 70, 100, 200};
        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The picker row is fixed at 75dp tall, with 25dp left and right margins inside its frame.
        pl.height = AppUtils.dip2px(75);
        pl.setMargins(AppUtils.dip2px(25), 0, AppUtils.dip2px(25), 0);
        SliderPicker sliderPicker = new SliderPicker(mContext, list, "万", 0, 0);
        sliderPicker.setSlideInterface(this);
        pickerView.addView(sliderPicker, pl);

        // consume all touches so they don't reach the views below
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setPriceChoseCallBack(PriceChoseCallBack priceChoseCallBack) {
        this.priceChoseCallBack = priceChoseCallBack;
    }

    /**
     * Does nothing when the requested state already matches visibility, so a repeated open or
     * close is ignored. A close only hides the panel when its animation ends, so during a close
     * isExpand is still true.
     */
    public void runExpandAnimation(boolean expand) {
        if (expand != isExpand()) {
            if (expand) {
                startAnimation(getOpenAnimation());
                try {
                    // A host that is not a MainActivity throws ClassCastException here, which is
                    // caught and printed; the exact class check also skips subclasses, so only a
                    // plain MainActivity has its tab bar toggled.
                    MainActivity act = (MainActivity) mContext;
                    if (act.getClass() == MainActivity.class) {
                        act.disissTabbar(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startAnimation(getCloseAnimation());
                try {
                    MainActivity act = (MainActivity) mContext;
                    if (act.getClass() == MainActivity.class) {
                        act.disissTabbar(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Animation getOpenAnimation() {
        if (animationOpen == null) {
            // Slides from one panel height above its resting place down to 0; e.g. with a height
            // of 400 px it moves from -400 to 0. The height is read only when the animation is
            // first built, and the cached animation is reused afterwards.
            animationOpen = new TranslateAnimation(0f, 0f, getHeight() * -1, 0f);
            animationOpen.setDuration(duration);
            animationOpen.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                    // The keyboard is dismissed and the panel made visible at the start, so it is
                    // seen during the whole slide.
                    AppUtils.dismissKeyboard(mContext);
                    setVisibility(VISIBLE);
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
            // Mirror of the open slide, from 0 up to minus the height captured when this is first
            // built.
            animationClose = new TranslateAnimation(0f, 0f, 0f, getHeight() * -1);
            animationClose.setDuration(duration);
            animationClose.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                    // Hiding only at the end keeps the panel drawn while it slides away; this is
                    // where isExpand turns false and the owner is told via onDismiss.
                    setVisibility(INVISIBLE);
                    if (priceChoseCallBack != null) {
                        priceChoseCallBack.onDismiss();
                    }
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
        // Each preset button reports a fixed (min, max) pair and then closes. For example,
        // priceport_btnhot4 reports (3, 5) and priceport_btnhot2 reports (0, 0).
        switch (id) {
            case R.id.priceport_btnhot2:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(0, 0);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot3:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(0, 3);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot4:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(3, 5);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot5:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(5, 8);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot6:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(8, 10);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot7:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(10, 15);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot8:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(15, 20);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot9:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(20, 30);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot10:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(30, 50);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot11:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(50, 100);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_btnhot12:
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(100, 200);
                }
                runExpandAnimation(false);
                break;
            case R.id.priceport_confirm:
                // Unlike the presets, confirm starts closing first and then reports the
                // slider-chosen range.
                runExpandAnimation(false);
                if (priceChoseCallBack != null) {
                    priceChoseCallBack.onPriceSelected(min, max);
                }
                break;
        }
    }

    /**
     * Open state comes from visibility alone, which the animation listeners set to VISIBLE at open
     * start and INVISIBLE at close end.
     */
    public boolean isExpand() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the references to the inflated layout and picker frame; the views stay attached as
     * children of this layout.
     */
    public void release() {
        view = null;
        pickerView = null;
    }

    @Override
    public void onSlide(SliderPicker sliderPicker, int tag, int index) {

    }

    @Override
    public void onSlideEnd(SliderPicker sliderPicker, int tag, int value) {
        // Tag 1 updates the lower bound and any other tag updates the upper bound; the value is
        // stored as given, with no check that min is not above max.
        if (tag == 1) {
            min = value;
        } else {
            max = value;
        }
    }

    public interface PriceChoseCallBack {
        void onPriceSelected(int min, int max);

        void onDismiss();
    }

}
