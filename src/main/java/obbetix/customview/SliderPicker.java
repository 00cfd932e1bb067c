/*
 * Shows a two-thumb range picker: a SliderPickerBgView draws the scale from an int array, and two
 * Slider thumbs sit over it, the left tagged 1 and the right tagged 2, each linked to the other.
 * Thumb drags call back into onSlide and onSlideEnd. These push the thumb centre into the
 * background as its min or max x and pass the background's current value to an optional
 * SlideInterface. Handler message 1 sets the thumb positions and is sent 400 ms after construction
 * and 30 ms after reset, so placement waits for the background to report its width.
 */
package obbetix.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import obbetix.util.AppUtils;

public class SliderPicker extends FrameLayout implements Slider.SliderInterface {

    private SlideInterface slideInterface;

    SliderPickerBgView sliderPicker;
    Slider slide1;
    Slider slide2;
    /**
     * Section upper bounds, read in order by getOffsetXbyValue to map a value to a section index.
     */
    private int[] mDataList;
    /**
     * Default thumb values; zero puts that thumb at its end of the bar, the min thumb at 0 and the
     * max thumb at the full view width.
     */
    private int mDefaultMin = 0;
    private int mDefaultMax = 0;

    public SliderPicker(Context context, int[] dataList, String unit, int defaultMin, int defaultMax) {
        super(context);
        mDataList = dataList;
        mDefaultMin = defaultMin;
        mDefaultMax = defaultMax;
        sliderPicker = new SliderPickerBgView(context);
        sliderPicker.setDataSource(dataList);
        sliderPicker.setUnit(unit);
        addView(sliderPicker);

        LayoutParams pl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slide1 =new Slider(context);
        addView(slide1,pl);
        slide1.setX(0-slide1.getWidth()/2);
        slide1.setY(AppUtils.dip2px(75)/2+ AppUtils.dip2px(3));
        slide1.setTag(1);

        slide2 =new Slider(context);
        addView(slide2,pl);
        slide2.setX(0);
        slide2.setY(AppUtils.dip2px(75)/2+ AppUtils.dip2px(3));
        slide2.setTag(2);
        slide1.setRightSlider(slide2);
        slide2.setLeftSlider(slide1);

        slide1.setSliderInterface(this);
        slide2.setSliderInterface(this);

        // 等待背景视图完成测量后再设置滑块宽度与初始位置
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both thumbs get the background's width as their travel range before message 1
                // places them.
                slide1.setBarWidth(sliderPicker.getViewWidth());
                slide2.setBarWidth(sliderPicker.getViewWidth());
                handler.sendEmptyMessage(1);
            }
        }).start();

        // Assigned after the field initializer has set it to 0; onSlide uses it to centre the drag
        // prompt over the thumb.
        promptImageWidth = getPromptImageWidth();
    }

    public void setSlideInterface(SlideInterface slideInterface){
        this.slideInterface=slideInterface;
    }

    @Override
    public void onSlide(Slider slider) {
        // The thumb centre is its x plus half its width. For example, a 40 px thumb at x 100 gives
        // 120, which becomes minX, and the prompt starts at 120 minus half of dip2px(29).
        if(slider == slide1){
            sliderPicker.setMinX((int)(slide1.getWidth() / 2 + slider.getX()));

            sliderPicker.setDraggingX((int) (slide1.getWidth() / 2 + slider.getX()) - promptImageWidth/2);
        }else if(slider == slide2){
            sliderPicker.setMaxX((int)(slide2.getWidth()/2 + slider.getX()));

            sliderPicker.setDraggingX((int) (slide2.getWidth() / 2 + slider.getX()) - promptImageWidth/2);
        }
        // Turns on dragging so the background draws the prompt; postInvalidate requests the redraw
        // from any thread.
        sliderPicker.setIsDragging(true);

        sliderPicker.postInvalidate();

        // The listener gets the thumb's tag (1 or 2) and the background's scrolling value parsed
        // as a decimal int. That value must be digits or parseInt throws NumberFormatException.
        if(slideInterface!=null){
            slideInterface.onSlide(this,(Integer)slider.getTag(),Integer.parseInt(sliderPicker.getScrollingValue()));
        }
    }

    @Override
    public void onSlideEnd(Slider slider) {
        // Clears the prompt flag and reports the final value with the same tag and parsing as
        // onSlide.
        sliderPicker.setIsDragging(false);
        sliderPicker.postInvalidate();
        if(slideInterface!=null){
            slideInterface.onSlideEnd(this,(Integer)slider.getTag(),Integer.parseInt(sliderPicker.getScrollingValue()));
        }
    }

    public interface SlideInterface {
        void onSlide(SliderPicker sliderPicker, int sliderId, int value);
        void onSlideEnd(SliderPicker sliderPicker, int sliderId, int value);
    }

    int promptImageWidth = 0;
    private int getPromptImageWidth() {
        return AppUtils.dip2px(29);
    }

    /**
     * Finds the index i whose range (mDataList[i-1], mDataList[i]] holds value, with 0 as the
     * lower bound of index 0, and returns the view width divided by 11 times i. With {10, 20, 30}
     * and value 15, i is 1, so the result is width/11. A value in the first range, at or below 0,
     * or above the last bound leaves i at 0 and returns the full width.
     */
    public int getOffsetXbyValue(int value) {
        int valueSection = 0;
        for (int i=0; i<mDataList.length; i++) {
            int lowerBound = 0;
            int upperBound = mDataList[i];
            if (i > 0) {
                lowerBound = mDataList[i-1];
            }

            if (value > lowerBound && value <= upperBound) {
                valueSection =  i;
            }
        }

        if (valueSection > 0) {
            return (sliderPicker.getViewWidth() / 11) * valueSection;
        } else {
            return sliderPicker.getViewWidth();
        }
    }

    /**
     * Clears both defaults and sends message 1 after 30 ms from a worker thread, which then puts
     * the left thumb at 0 and the right thumb at the full view width.
     */
    public void reset() {
        mDefaultMax = 0;
        mDefaultMin = 0;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }



    /**
     * Message 1 places the max thumb first, then the min thumb, and sets the matching max and min
     * x in the background, each shifted by half of slide1's width to point at the thumb centre.
     * Other message codes only reach super.handleMessage.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mDefaultMax > 0) {
                        slide2.setX(getOffsetXbyValue(mDefaultMax));
                        sliderPicker.setMaxX(getOffsetXbyValue(mDefaultMax) + slide1.getWidth()/2);
                    } else {
                        slide2.setX(sliderPicker.getViewWidth());
                        sliderPicker.setMaxX(sliderPicker.getViewWidth() + slide1.getWidth() / 2);
                    }

                    if (mDefaultMin > 0) {
                        slide1.setX(getOffsetXbyValue(mDefaultMin));
                        sliderPicker.setMinX(getOffsetXbyValue(mDefaultMin) + slide1.getWidth()/2);
                    } else {
                        slide1.setX(0);
                        sliderPicker.setMinX(slide1.getWidth()/2);
                    }

                    sliderPicker.postInvalidate();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
