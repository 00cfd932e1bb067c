/*
 * A title-bar group of three icon buttons for share, collect and edit, laid out in a row. Each is
 * 34dp square, centred vertically, padded evenly and starts hidden. Each has its own id so it can
 * be found and made visible on its own.
 */
package obbetix.com.cn.center;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class CarDetailRightButtonGroup extends LinearLayout{
    public CarDetailRightButtonGroup(Context context) {
        super(context);

        // One params object is shared by all three icons; the fixed 34dp size overrides the wrap
        // and match values given here.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.width = AppUtils.dip2px(34);
        lp.height = AppUtils.dip2px(34);

        // Raw pixels, not passed through dip2px like the size.
        int lrpadding = 12;

        ImageView share = new ImageView(getContext());
        share.setImageResource(R.drawable.icon_statusbar_share);
        share.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        share.setPadding(lrpadding,lrpadding,lrpadding,lrpadding);
        share.setId(R.id.right_btn_share);
        share.setVisibility(View.GONE);
        addView(share,lp);

        ImageView collection = new ImageView(getContext());
        collection.setImageResource(R.drawable.collection_btn_bg);
        collection.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        collection.setPadding(lrpadding,lrpadding,lrpadding,lrpadding);
        collection.setId(R.id.right_btn_collect);
        collection.setVisibility(View.GONE);
        addView(collection,lp);

        ImageView edit = new ImageView(getContext());
        edit.setImageResource(R.drawable.icon_statusbar_edit);
        edit.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        edit.setPadding(lrpadding,lrpadding,lrpadding,lrpadding);
        edit.setId(R.id.right_btn_edit);
        edit.setVisibility(View.GONE);
        addView(edit,lp);
    }
}
