package obbetix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

/**
 * The track behind SliderPicker's two thumbs: the scale of the data values on 11 equal steps, the
 * chosen range between the thumbs in orange, and while a thumb is dragged the value under it.
 * X positions are thumb centres in this view's coordinates.
 */
public class SliderPickerBgView extends View {

    private int[] mDataSource = new int[0];
    private String mUnit = "";
    private int mMinX;
    private int mMaxX;
    private int mDraggingX;
    private boolean mIsDragging;
    /**
     * The centre last set through setMinX/setMaxX: the thumb being dragged.
     */
    private int mScrollingX;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPromptTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPromptRect = new RectF();

    public SliderPickerBgView(Context context) {
        super(context);
        mLinePaint.setColor(getResources().getColor(R.color.light_gray));
        mLinePaint.setStrokeWidth(AppUtils.dip2px(3));
        mRangePaint.setColor(getResources().getColor(R.color.orange));
        mRangePaint.setStrokeWidth(AppUtils.dip2px(3));
        mTextPaint.setColor(getResources().getColor(R.color.dark_gray));
        mTextPaint.setTextSize(AppUtils.dip2px(10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPromptTextPaint.setColor(getResources().getColor(R.color.white));
        mPromptTextPaint.setTextSize(AppUtils.dip2px(10));
        mPromptTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataSource(int[] dataSource) {
        mDataSource = dataSource;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    /**
     * The distance a thumb's left edge can travel: the view's width less one thumb.
     */
    public int getViewWidth() {
        return Math.max(0, getWidth() - Slider.SLIDER_WIDTH);
    }

    public void setMinX(int minX) {
        mMinX = minX;
        mScrollingX = minX;
    }

    public void setMaxX(int maxX) {
        mMaxX = maxX;
        mScrollingX = maxX;
    }

    /**
     * Left edge of the value prompt shown while dragging.
     */
    public void setDraggingX(int draggingX) {
        mDraggingX = draggingX;
    }

    public void setIsDragging(boolean isDragging) {
        mIsDragging = isDragging;
    }

    private int getStep() {
        return getViewWidth() / 11;
    }

    /**
     * The data value at the nearest scale mark to the dragged thumb, as text ("0" with no data).
     */
    public String getScrollingValue() {
        if (mDataSource.length == 0) {
            return "0";
        }
        int index = 0;
        if (getStep() > 0) {
            index = Math.round((mScrollingX - Slider.SLIDER_WIDTH / 2) / (float) getStep());
        }
        index = Math.max(0, Math.min(mDataSource.length - 1, index));
        return String.valueOf(mDataSource[index]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the thumbs' centre line (SliderPicker puts their tops here)
        float lineY = AppUtils.dip2px(75) / 2 + AppUtils.dip2px(3) + Slider.SLIDER_HEIGHT / 2;
        int start = Slider.SLIDER_WIDTH / 2;
        int step = getStep();
        canvas.drawLine(start, lineY, start + getViewWidth(), lineY, mLinePaint);
        canvas.drawLine(mMinX, lineY, mMaxX, lineY, mRangePaint);

        float textY = lineY - Slider.SLIDER_HEIGHT / 2 - AppUtils.dip2px(8);
        for (int i = 0; i < mDataSource.length; i++) {
            canvas.drawText(String.valueOf(mDataSource[i]), start + step * i, textY, mTextPaint);
        }

        if (mIsDragging) {
            String text = getScrollingValue() + mUnit;
            float centre = mDraggingX + AppUtils.dip2px(29) / 2;
            float half = Math.max(AppUtils.dip2px(29), mPromptTextPaint.measureText(text) + AppUtils.dip2px(8)) / 2;
            Paint.FontMetrics fm = mPromptTextPaint.getFontMetrics();
            mPromptRect.set(centre - half, textY + fm.ascent - AppUtils.dip2px(3), centre + half,
                    textY + fm.descent + AppUtils.dip2px(3));
            canvas.drawRoundRect(mPromptRect, AppUtils.dip2px(4), AppUtils.dip2px(4), mRangePaint);
            canvas.drawText(text, centre, textY, mPromptTextPaint);
        }
    }
}
