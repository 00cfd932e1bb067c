/*
 * Builds a horizontal button showing a text label followed by a down-arrow icon on a clear
 * background, created in code rather than inflated. The filter variant adds wide side padding. The
 * label is read and written through setRegionStr and getRegionStr.
 */
package obbetix.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class RegionSelectButton extends LinearLayout {

    private TextView textView;
    private ImageView indicatior;

    public RegionSelectButton(Context context, boolean isFilter) {
        super(context);
        this.setBackgroundColor(getResources().getColor(R.color.clear));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The size is passed in pixels, so the 14dp value is already converted by dip2px and is
        // not scaled again as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dip2px(14));
        this.addView(textView, lp);

        // The same LayoutParams instance is reused for the icon, now with vertical centring.
        lp.gravity = Gravity.CENTER_VERTICAL;
        indicatior = new ImageView(context);
        indicatior.setImageResource(R.drawable.btn_down);
        indicatior.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(indicatior, lp);

        if (isFilter) {
            // In filter mode the button gets 50dp padding left and right and 6dp top and bottom.
            int a = AppUtils.dip2px(50);
            int b = AppUtils.dip2px(6);
            setPadding(a, b, a, b);
        }

    }

    public void setRegionStr(String str) {
        // Two spaces are added after the text to separate it from the arrow.
        textView.setText(str + "  ");
    }

    public String getRegionStr() {
        // Returns the shown text, including the two trailing spaces added by setRegionStr, so a
        // round trip does not give back the original string.
        return textView.getText().toString();
    }

}
