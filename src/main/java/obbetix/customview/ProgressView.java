/*
 * Draws a four-stage horizontal progress track with labelled circles at evenly spaced points,
 * filling a green segment and check icons up to the current step. setStep stores the step, capped
 * at 4, and requests a redraw; onDraw lays everything out from dp sizes and the window width. The
 * gray circles, labels and bar are always drawn, and the step only adds the green segment and the
 * checks on top.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class ProgressView extends View {

    Paint paintGray, paintGreen;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    int currentStep = 0;

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
        paintGray = new Paint();
        paintGray.setColor(getResources().getColor(R.color.dark_gray));
        paintGray.setTextSize(AppUtils.dip2px(14));
        paintGreen = new Paint();
        paintGreen.setColor(0xff00e800);
    }

    public void setStep(int step) {
        // Values above 4 are capped to 4; zero, negative values and any other value not in 1–4
        // fall through the switch and draw no green segment or checks.
        currentStep = step > 4 ? 4 : step;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int beginX = AppUtils.dip2px(30);
        int y = AppUtils.dip2px(35);
        int screenWidth = AppUtils.getWindowWidth(getContext());
        // Spaces the four nodes across the window width minus a margin on each side; e.g. with a
        // 1080 px window and beginX of 90 px, gap is (1080 - 180) / 3 = 300, so the nodes sit at x
        // = 90, 390, 690 and 990.
        int gap = (screenWidth - beginX * 2) / 3;
        int radius = AppUtils.dip2px(15);
        int lineGrayHeight = AppUtils.dip2px(4);
        int lineGreenHeight = AppUtils.dip2px(2);
        int textDetalY = AppUtils.dip2px(28);

        canvas.drawCircle(beginX, y, radius, paintGray);
        // Each label is centred under its circle by moving left half its measured width, and sits
        // textDetalY below the track line.
        canvas.drawText("下单", beginX - paintGray.measureText("下单") / 2, y + textDetalY, paintGray);

        canvas.drawCircle(beginX + gap, y, radius, paintGray);
        canvas.drawText("下定金", beginX + gap - paintGray.measureText("下定金") / 2, y + textDetalY, paintGray);

        canvas.drawCircle(gap * 2 + beginX, y, radius, paintGray);
        canvas.drawText("签到", gap * 2 + beginX - paintGray.measureText("签到") / 2, y + textDetalY, paintGray);

        canvas.drawCircle(gap * 3 + beginX, y, radius, paintGray);
        canvas.drawText("完成", gap * 3 + beginX - paintGray.measureText("完成") / 2, y + textDetalY, paintGray);

        // The gray bar is 2 × lineGrayHeight thick and runs from the first node to the last,
        // centred on y.
        canvas.drawRect(beginX, y - lineGrayHeight, gap * 3 + beginX, y + lineGrayHeight, paintGray);
        // This green bar starts and ends at beginX, so it has zero width.
        canvas.drawRect(beginX, y - lineGreenHeight, beginX, y + lineGreenHeight, paintGreen);


        // The check bitmap is decoded from resources on every draw and is centred on each
        // completed node by subtracting half its width and height.
        Bitmap gou = BitmapFactory.decodeResource(getResources(), R.drawable.icon_complete);
        switch (currentStep) {
            case 4:
                // Step 4 fills green from the first to the last node and checks all four nodes;
                // steps 3 and 2 stop at the third and second node and check as many nodes as the
                // step number.
                canvas.drawRect(beginX, y - lineGreenHeight, gap * 3 + beginX, y + lineGreenHeight, paintGreen);
                canvas.drawBitmap(gou, beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                canvas.drawBitmap(gou, beginX + gap - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                canvas.drawBitmap(gou, gap * 2 + beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                canvas.drawBitmap(gou, gap * 3 + beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                break;
            case 3:
                canvas.drawRect(beginX, y - lineGreenHeight, gap * 2 + beginX, y + lineGreenHeight, paintGreen);
                canvas.drawBitmap(gou, beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                canvas.drawBitmap(gou, beginX + gap - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                canvas.drawBitmap(gou, gap * 2 + beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                break;
            case 2:
                canvas.drawRect(beginX, y - lineGreenHeight, beginX + gap, y + lineGreenHeight, paintGreen);
                canvas.drawBitmap(gou, beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                canvas.drawBitmap(gou, beginX + gap - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                break;
            case 1:
                // Step 1 checks only the first node and draws no green segment.
                canvas.drawBitmap(gou, beginX - gou.getWidth() / 2, y - gou.getHeight() / 2, paintGray);
                break;

        }

    }
}
