/*
 * Draws a small filled blue triangle pointing up, centred horizontally in the view.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class TriView extends View{

    /**
     * Base width of the triangle; its height and the minimum height are mWidth/3 with integer
     * division.
     */
    int mWidth = AppUtils.dip2px(12);

    public TriView(Context context) {
        super(context);
        setMinimumHeight(mWidth/3);
        setMinimumWidth(mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.blue));

        paint.setStyle(Paint.Style.FILL);

        // Moves the triangle so its base midpoint is at the view's horizontal centre, with the
        // apex at y 0 and the base at y mWidth/3.
        int offsetX = getWidth()/2-mWidth/2;
        Path path = new Path();
        path.moveTo(offsetX+0, mWidth / 3);
        path.lineTo(offsetX+mWidth, mWidth / 3);
        path.lineTo(offsetX+mWidth/2, 0);
        path.close();
        canvas.drawPath(path, paint);
    }
}
