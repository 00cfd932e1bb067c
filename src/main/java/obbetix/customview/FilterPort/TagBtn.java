/*
 * A bordered tag button: a LinearLayout holding one centered TextView. Its setSelected override
 * switches between an orange background with white text and the border drawable with black text.
 */
package obbetix.customview.FilterPort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetix.com.cn.obbetix.R;

public class TagBtn extends LinearLayout {
    private TextView textView;

    /**
     * Builds the text child with the given size and assigns the given view id. The padding is in
     * pixels, in the order left 8, top 8, right 4, bottom 8.
     */
    public TagBtn(Context context,String str,int id,int textSize) {
        super(context);
        setBackgroundResource(R.drawable.border_frame_bg);
        setPadding(8,8,4,8);
        setText(str,textSize);
        setId(id);

    }

    /**
     * The XML constructor sets only the border background and creates no text child.
     */
    public TagBtn(Context context, AttributeSet attrs) {
        super(context,attrs);
        setBackgroundResource(R.drawable.border_frame_bg);
    }


    private void setText(String title,int textSize) {
        textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.black));
        // The int is taken as a scaled-pixel (sp) size by TextView.setTextSize(float).
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(textView, lp);
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected){
            setBackgroundColor(getResources().getColor(R.color.orange));
            textView.setTextColor(getResources().getColor(R.color.white));
        }else{
            setBackgroundResource(R.drawable.border_frame_bg);
            textView.setTextColor(getResources().getColor(R.color.black));
        }

    }

}
