/*
 * Provides a fixed-size draggable thumb image for a range bar; it moves horizontally with the
 * finger and is held inside [0, barWidth] and away from a linked neighbour thumb. Its owner sets
 * the bar width, the left and right neighbours and a SliderInterface. During a drag, onSlide is
 * called on each move, and onSlideEnd on release or cancel.
 */
package obbetix.customview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class Slider extends ImageView {

    public static final int SLIDER_WIDTH = AppUtils.dip2px(33);
    public static final int SLIDER_HEIGHT = AppUtils.dip2px(24);
    private Slider leftSlider;
    private Slider rightSlider;
    private SliderInterface sliderInterface;
    /**
     * Rightmost x the thumb may reach; it stays 0 until setBarWidth is called, which keeps the
     * thumb at x = 0.
     */
    private int barWidth = 0;

    public Slider(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.btn_screening);
    }

    public interface SliderInterface {
        void onSlideEnd(Slider slider);

        void onSlide(Slider slider);
    }

    public void setSliderInterface(SliderInterface sliderInterface) {
        this.sliderInterface = sliderInterface;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Always measures at the fixed thumb size and ignores the size requested by the parent.
        setMeasuredDimension(SLIDER_WIDTH, SLIDER_HEIGHT);
    }

    float downX, moveX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("touch", "onTouchEvent");

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            // Stops the parent from taking over the gesture, so horizontal drags stay with the
            // thumb.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = event.getRawX();
            // Adds the finger's raw-screen shift since the last handled event to the current x;
            // e.g. getX 100, downX 200 and moveX 230 give 130.
            float xOffset = getX() + (moveX - downX);


            if (xOffset < 0) {
                xOffset = 0;
            }
            if (xOffset > barWidth) {
                xOffset = barWidth;
            }

            if (rightSlider != null) {
                // A thumb with a right neighbour cannot pass half a thumb width to the left of
                // that neighbour's x.
                if (xOffset > rightSlider.getX() - Slider.SLIDER_WIDTH / 2) {
                    xOffset = rightSlider.getX() - Slider.SLIDER_WIDTH / 2;
                }
                // The new x is only applied, and downX moved forward, when a neighbour is linked,
                // so a thumb with no neighbours never moves.
                setX(xOffset);
                downX = moveX;
            }

            if (leftSlider != null) {
                // A thumb with a left neighbour cannot go below half a thumb width to the right of
                // that neighbour's x; this check runs last, so it wins over the bar limits.
                if (xOffset < leftSlider.getX() + Slider.SLIDER_WIDTH / 2) {
                    xOffset = leftSlider.getX() + Slider.SLIDER_WIDTH / 2;
                }
                setX(xOffset);

                downX = moveX;
            }
            if (sliderInterface != null) {
                sliderInterface.onSlide(this);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (sliderInterface != null) {
                sliderInterface.onSlideEnd(this);
            }
        }
        // Taking every event keeps the move and up events coming to this view after the down.
        return true;
    }

    public void setLeftSlider(Slider left) {
        this.leftSlider = left;
    }

    public void setRightSlider(Slider right) {
        this.rightSlider = right;
    }
}
