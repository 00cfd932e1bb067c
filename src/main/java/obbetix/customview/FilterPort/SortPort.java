/*
 * A drop-down sort panel. The constructor inflates R.layout.sort_port into this LinearLayout,
 * starts it invisible, and sends clicks on six sort buttons and a confirm button to onClick.
 * runExpandAnimation slides the panel down from above or back up, uses visibility as the open or
 * closed state, and hides or restores the host MainActivity's tab bar. A sort button reports its
 * index (0 to 5) and label through SortChoseCallBack and then closes the panel. onDismiss fires
 * when the close animation ends.
 */
package obbetix.customview.FilterPort;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class SortPort extends LinearLayout implements View.OnClickListener {
    private Animation animationOpen;
    private Animation animationClose;

    /**
     * Kept as an Activity so that it can be passed to AppUtils.dismissKeyboard and cast to
     * MainActivity for the tab bar.
     */
    private Activity mContext;
    private RelativeLayout view;
    /**
     * Milliseconds used by both the open and the close slide.
     */
    private long duration = 200;

    public interface SortChoseCallBack{
        void onSortSelected(int sortIndex, String sortName);
        void onDismiss();
    }

    private SortChoseCallBack sortChoseCallBack;

    public void setSortChoseCallBack(SortChoseCallBack sortChoseCallBack) {
        this.sortChoseCallBack = sortChoseCallBack;
    }

    public SortPort(Activity context) {
        super(context);
        this.mContext = context;
        // Inflating with a null parent drops the layout root's own layout_* attributes, and
        // addView then gives it this LinearLayout's default params.
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sort_port, null);
        removeAllViews();
        addView(view);
        // INVISIBLE, not GONE, keeps the panel in layout, so getHeight() can return its laid-out
        // height when the animations are first built.
        setVisibility(INVISIBLE);

        findViewById(R.id.sortport_btn1).setOnClickListener(this);
        findViewById(R.id.sortport_btn2).setOnClickListener(this);
        findViewById(R.id.sortport_btn3).setOnClickListener(this);
        findViewById(R.id.sortport_btn4).setOnClickListener(this);
        findViewById(R.id.sortport_btn5).setOnClickListener(this);
        findViewById(R.id.sortport_btn6).setOnClickListener(this);
        findViewById(R.id.sortport_confirm).setOnClickListener(this);
        // Returning true consumes touches that land on the panel outside its buttons, so they do
        // not reach the views underneath.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void runExpandAnimation(boolean needRun){
        // Does nothing when the panel is already in the requested state. Opening sets VISIBLE when
        // its animation starts, but closing sets INVISIBLE only when its animation ends, so
        // isExpand stays true for the whole close slide.
        if(needRun != isExpand()){
            if(needRun){
                startAnimation(getOpenAnimation());
                // For any other activity the cast throws ClassCastException, which is caught and
                // printed, and the tab bar is left alone. The getClass check also skips subclasses
                // of MainActivity.
                try {
                    MainActivity act = (MainActivity)mContext;
                    if (act.getClass()== MainActivity.class) {
                        act.disissTabbar(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                startAnimation(getCloseAnimation());
                try {
                    MainActivity act = (MainActivity)mContext;
                    if (act.getClass()== MainActivity.class) {
                        act.disissTabbar(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Built on first use and then cached. It moves from minus the height to 0, so a panel 600 px
     * tall starts 600 px above its place and slides down over 200 ms. The height is read only once
     * and reused on every later open.
     */
    private Animation getOpenAnimation() {
        if(animationOpen == null){
            animationOpen = new TranslateAnimation(
                0, 0, -1 * this.getHeight(), 0);
            animationOpen.setDuration(duration);

            animationOpen.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                    AppUtils.dismissKeyboard(mContext);
                    // Visibility is set when the slide starts, so the panel shows while it moves
                    // and isExpand turns true at once.
                    setVisibility(VISIBLE);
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
        return this.animationOpen;
    }

    /**
     * Mirror of the open animation, from 0 up to minus the height read on first use, also cached.
     */
    private Animation getCloseAnimation() {
        if(animationClose == null){
            animationClose = new TranslateAnimation(
                    0, 0, 0, -1 * this.getHeight());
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
                    // The panel is hidden only after the slide finishes, and only then does the
                    // listener hear onDismiss.
                    setVisibility(INVISIBLE);
                    if(sortChoseCallBack != null){
                        sortChoseCallBack.onDismiss();
                    }
                }
            });

        }
        return this.animationClose;
    }

    @Override
    public void onClick(View v) {
        // Every view registered in the constructor is read as a Button here so that its label can
        // be reported.
        Button btn = (Button) v;
        int id = v.getId();

        switch (id) {
            // Each sort button reports its number minus one as the index, and the callback runs
            // before the close animation starts.
            case R.id.sortport_btn1:
                if (sortChoseCallBack != null) {
                    sortChoseCallBack.onSortSelected(0, btn.getText().toString());
                }
                runExpandAnimation(false);
                break;
            case R.id.sortport_btn2:
                if (sortChoseCallBack != null) {
                    sortChoseCallBack.onSortSelected(1, btn.getText().toString());
                }
                runExpandAnimation(false);
                break;
            case R.id.sortport_btn3:
                if (sortChoseCallBack != null) {
                    sortChoseCallBack.onSortSelected(2, btn.getText().toString());
                }
                runExpandAnimation(false);
                break;
            case R.id.sortport_btn4:
                if (sortChoseCallBack != null) {
                    sortChoseCallBack.onSortSelected(3, btn.getText().toString());
                }
                runExpandAnimation(false);
                break;
            case R.id.sortport_btn5:
                if (sortChoseCallBack != null) {
                    sortChoseCallBack.onSortSelected(4, btn.getText().toString());
                }
                runExpandAnimation(false);
                break;
            case R.id.sortport_btn6:
                if (sortChoseCallBack != null) {
                    sortChoseCallBack.onSortSelected(5, btn.getText().toString());
                }
                runExpandAnimation(false);
                break;
            // Confirm reports no selection. It only closes, and onDismiss still fires through the
            // close animation.
            case R.id.sortport_confirm:
                runExpandAnimation(false);
                break;

        }
    }
    public boolean isExpand() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Clears only the field. The inflated layout stays attached as this panel's child.
     */
    public void release() {
        view = null;
    }
}
