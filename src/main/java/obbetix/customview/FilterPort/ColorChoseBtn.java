/*
 * Small bordered chip built in code: a 12 dp square swatch, filled with a solid color or with a
 * drawable, followed by a black 11.4 sp label. When selected, its background turns orange.
 */
package obbetix.customview.FilterPort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class ColorChoseBtn extends LinearLayout{

	/**
	 * Created only by setText, which only the two code-built constructors call; getText reads it.
	 */
	private TextView textView;
	
	public ColorChoseBtn(Context context, int color, String text, int id) {
		super(context);
		
		setBackgroundResource(R.drawable.border_frame_bg);
		// These padding values are raw pixels, while the swatch is sized in dp through dip2px.
		setPadding(8, 8, 4, 8);
		
		setColor(color);
		setText(text);
		setId(id);
	}

	public ColorChoseBtn(Context context, String text, int id, int resourceId) {
		super(context);

		setBackgroundResource(R.drawable.border_frame_bg);
		setPadding(8, 8, 4, 8);

		setImage(resourceId);
		setText(text);
		setId(id);
	}
	
	/**
	 * The inflation constructor sets only the frame background and adds no swatch or label.
	 */
	public ColorChoseBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundResource(R.drawable.border_frame_bg);
	}
	
	private void setColor(int color){
		ImageView imageView = new ImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Width and height of 12 dp are converted to pixels, overriding the WRAP_CONTENT values
		// passed above.
		lp.width = AppUtils.dip2px(12);
		lp.height = AppUtils.dip2px(12);
		lp.gravity = Gravity.CENTER_VERTICAL;
		imageView.setBackgroundColor(color);
		addView(imageView,lp);
	}

	private void setImage(int resourceId){
		ImageView imageView = new ImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = AppUtils.dip2px(12);
		lp.height = AppUtils.dip2px(12);
		lp.gravity = Gravity.CENTER_VERTICAL;
		imageView.setBackgroundResource(resourceId);
		addView(imageView,lp);
	}
	
	private void setText(String title){
		textView = new TextView(getContext());
		textView.setText(title);
		// The label fills the remaining width after the swatch and is indented 8 px from it.
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setTextSize(11.4f);
		textView.setPadding(8, 0, 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(textView, lp);
	}
	
	/**
	 * Swaps the background between solid orange and the bordered frame drawable.
	 */
	public void setSelected(boolean selected){
		if(selected){
			setBackgroundColor(getResources().getColor(R.color.orange));
		}else{
			setBackgroundResource(R.drawable.border_frame_bg);
		}
	}
	
	public String getText(){
		return this.textView.getText().toString();
	}
	
}
