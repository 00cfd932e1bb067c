/*
 * A borderless button that draws a blue underline at its bottom and uses blue text when selected,
 * and black text otherwise.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class TopTabButton extends Button {

    public TopTabButton(Context context) {
        super(context);
        init();
    }

    public TopTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * With the background removed, only the text and the underline drawn in onDraw remain visible.
     */
    private void init() {
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.blue));
            // The underline spans dip2px(34) on each side of the horizontal centre and is
            // dip2px(4) high at the bottom edge.
            canvas.drawRect(getWidth()/2- AppUtils.dip2px(34),getHeight()- AppUtils.dip2px(4),getWidth()/2+ AppUtils.dip2px(34),getHeight(),paint);
        }

        // The text colour is set again on every draw, so it follows isSelected() whenever the
        // button redraws.
        if (isSelected()) {
            setTextColor(getResources().getColor(R.color.blue));
        } else {
            setTextColor(getResources().getColor(R.color.black));
        }
    }
}
