/*
 * Draws a round "book viewing" button by hand and starts a new-order flow for one car when tapped.
 * onDraw stacks shapes in order: a dark gray disc, then a white square base and a larger white
 * disc over it, then an orange disc, then a clock icon and a white caption. The drawing order
 * matters, because each layer covers part of the one before. The click handler sends unregistered
 * users to login. Otherwise it opens CarCenterActivity with ids from carSourceInfo and the
 * dealerInfo object, so setCarSourceInfo must be called before the button can be tapped.
 */
package obbetix.com.cn.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.model.CarSourceInfo;
import obbetix.model.DealerInfo;
import obbetix.util.AppUtils;
import obbetix.util.UserTool;

public class BookCarBtn extends View {
    private Paint paintOrange = new Paint();
    private Paint paintWhite = new Paint();
    private CarSourceInfo carSourceInfo;
    private DealerInfo dealerInfo;

    public BookCarBtn(Context context) {
        super(context);
        init();
    }

    public BookCarBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDealerInfo(DealerInfo dealerInfo) {
        this.dealerInfo = dealerInfo;
    }

    public void setCarSourceInfo(CarSourceInfo carSourceInfo) {
        this.carSourceInfo = carSourceInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paintWhite.setColor(getResources().getColor(R.color.dark_gray));
        // All circles share the centre (h/2, h/2 + 9), and h/2 is integer division. For h = 100
        // the centre is (50, 59). This dark disc has radius 54.4, the white one 53 and the orange
        // one 44, so a gray rim about 1.4 px wide shows around the white disc.
        canvas.drawCircle(getHeight() / 2, getHeight() / 2 + 9, (float) (getHeight() / 2 - 0.6 + 2 + 3), paintWhite);

        paintWhite.setColor(getResources().getColor(R.color.white));
        // The white rectangle spans the full height width, from dip2px(17) down to the bottom
        // edge. It fills the lower part under the white disc.
        canvas.drawRect(0, AppUtils.dip2px(17), getHeight(), getHeight(), paintWhite);
        canvas.drawCircle(getHeight() / 2, getHeight() / 2 + 9, getHeight() / 2 + 3, paintWhite);

        canvas.drawCircle(getHeight() / 2, getHeight() / 2 + 9, getHeight() / 2 - 6, paintOrange);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bottom_clock);
        // The icon is centred horizontally on the button, but its vertical centre is 11 px above
        // h/2, not on the discs' centre.
        canvas.drawBitmap(bitmap, getHeight() / 2 - bitmap.getWidth() / 2, getHeight() / 2 - bitmap.getHeight() / 2 - 11, paintOrange);

        String bookTitle = "预约看车";
        // paintWhite is white at this point, so the caption is drawn in white. It is centred using
        // measureText, with its baseline 14 px below the icon's bottom edge.
        canvas.drawText(bookTitle, getHeight() / 2 - paintWhite.measureText(bookTitle) / 2, getHeight() / 2 + bitmap.getHeight() / 2 + 14, paintWhite);
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.clear));
        paintOrange.setColor(getResources().getColor(R.color.orange));
        paintWhite.setAntiAlias(true);
        paintOrange.setAntiAlias(true);
        // This colour is overwritten on each onDraw before anything is drawn. Only the text size
        // set here persists.
        paintWhite.setColor(getResources().getColor(R.color.dark_gray));
        paintWhite.setTextSize(AppUtils.dip2px(9));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users never reach the intent code, so the car fields are only read
                // for registered users.
                if (!UserTool.isRegisted(getContext())) {
                    AppUtils.turnLogin(getContext());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CarCenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_NEW_ORDER);
                    bundle.putInt("carid", carSourceInfo.getCarId());
                    bundle.putString("cartitle", carSourceInfo.getCarTitle());
                    bundle.putInt("dealerid", carSourceInfo.getDealerId());
                    bundle.putParcelable("dealerinfo", dealerInfo);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
