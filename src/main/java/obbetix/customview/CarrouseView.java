/*
 * Draws a looping loading animation on a white background. On each frame drawSubViews draws a
 * centred car bitmap, three copies of a city bitmap rotated about a shared pivot, two wheel
 * bitmaps, and a white V-shaped mask over the lower part. It then draws orange loading text whose
 * dots change with the angle. logic advances the shared angle degreeHouse. startRunning and
 * stopRunning toggle the inherited shouldRun flag and the view's visibility.
 */
package obbetix.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;

import obbetix.base.BaseLoadingAnimationView;
import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

public class CarrouseView extends BaseLoadingAnimationView {

	/**
	 * Angle in degrees shared by drawing and logic. After the first tick it cycles 3, 6, …, 93,
	 * then back to 3.
	 */
	int degreeHouse = 0;

	/**
	 * Captured once at construction; horizontal centring uses the window width rather than the
	 * view's own width.
	 */
	int windowWidth = 0;
	int windowHeight = 0;
	
	/**
	 * Offsets are given in dp and converted to pixels once, when the field is initialised.
	 */
	int offset = AppUtils.dip2px(35);
	
	int wheelOffsetX = AppUtils.dip2px(15);
	int wheelOffsetY = AppUtils.dip2px(28);
	
	private Paint paint = new Paint();

	public CarrouseView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.white));
		setBackgroundColor(getResources().getColor(R.color.white));
		windowWidth = AppUtils.getWindowWidth(context);
		windowHeight = AppUtils.getWindowHeight(context);
	}
	
	public CarrouseView(Context context, AttributeSet attrs){
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.white));
		setBackgroundColor(getResources().getColor(R.color.white));
		windowWidth = AppUtils.getWindowWidth(context);
		windowHeight = AppUtils.getWindowHeight(context);
	}

	@Override
	protected void drawSubViews(Canvas canvas) {
		Bitmap carMain = BitmapFactory.decodeResource(getResources(), R.drawable.bg_animation);

		canvas.drawBitmap(carMain, (windowWidth - carMain.getWidth()) / 2, (getHeight() - carMain.getHeight()) / 2, null);

		Bitmap carHouse = BitmapFactory.decodeResource(getResources(), R.drawable.bg_animation_city);

		Matrix m = new Matrix();
		// Places the city bitmap with its right edge on the horizontal centre and its bottom at
		// the rotation pivot used below. The pivot is therefore the bitmap's bottom-right corner.
		m.postTranslate(windowWidth / 2 - carHouse.getWidth(), (getHeight() - carHouse.getHeight()) / 2 + offset);
		// The three copies are rotated degreeHouse-90, degreeHouse and degreeHouse+90 about the
		// same corner. For example, at 30 they sit at -60°, 30° and 120°, so they sweep around the
		// pivot as the angle grows.
		m.postRotate(degreeHouse - 90, windowWidth / 2, ((getHeight() - carHouse.getHeight()) / 2 + offset) + carHouse.getHeight());
		canvas.drawBitmap(carHouse, m, null);

		Matrix m2 = new Matrix();
		m2.postTranslate(windowWidth / 2 - carHouse.getWidth(), (getHeight() - carHouse.getHeight()) / 2 + offset);
		m2.postRotate(degreeHouse, windowWidth / 2, ((getHeight() - carHouse.getHeight()) / 2 + offset) + carHouse.getHeight());
		canvas.drawBitmap(carHouse, m2, null);
		
		Matrix m3 = new Matrix();
		m3.postTranslate(windowWidth / 2 - carHouse.getWidth(), (getHeight() - carHouse.getHeight()) / 2 + offset);
		m3.postRotate(degreeHouse + 90, windowWidth / 2, ((getHeight() - carHouse.getHeight()) / 2 + offset) + carHouse.getHeight());
		canvas.drawBitmap(carHouse, m3, null);

		Bitmap wheel = BitmapFactory.decodeResource(getResources(), R.drawable.bg_animation_wheels);

		Matrix matrix = new Matrix();
		matrix.postTranslate(windowWidth / 2 - wheelOffsetX, (getHeight() - carHouse.getHeight()) / 2 + offset + wheelOffsetY);
		canvas.drawBitmap(wheel, matrix, null);

		Matrix matrix2 = new Matrix();
		// The second wheel sits at centre + x - x/2 with integer halving. For x = 45 px the wheels
		// land 45 px left of centre and 23 px right of centre.
		matrix2.postTranslate(windowWidth / 2 + wheelOffsetX - wheelOffsetX/2, (getHeight() - carHouse.getHeight()) / 2 + offset + wheelOffsetY);
		canvas.drawBitmap(wheel, matrix2, null);

		paint.setColor(Color.WHITE);
		Path path1 = new Path();
		// The white polygon has a V-shaped top edge from 30% of the height at both sides down to
		// 75% in the middle. It is drawn after the bitmaps, so it covers them below that edge.
		path1.moveTo(0, (float) (getHeight() * 0.3));
		path1.lineTo(getWidth() / 2, (float) (getHeight() * 0.75));
		path1.lineTo(getWidth(), (float) (getHeight() * 0.3));
		path1.lineTo(getWidth(), getHeight());
		path1.lineTo(0, getHeight());
		path1.close();
		canvas.drawPath(path1, paint);
		
		String text = "";
		
		// Angles above 60 show two dots, 31 to 60 show one dot, and the rest show two dots.
		if(degreeHouse > 60){
			text ="加载中..";
		} else if(degreeHouse > 30){
			text = "加载中.";
		} else {
			text ="加载中..";
		}
		
		paint.setColor(getResources().getColor(R.color.orange));
		paint.setTextSize(AppUtils.dip2px(12));
		// The text is centred on the window width by subtracting half its measured width; its
		// baseline is 100 px below the view's vertical centre.
		canvas.drawText(text, windowWidth/2 - paint.measureText(text)/2, getHeight() / 2 + 100, paint);
	}

	@Override
	protected void logic() {
		// The reset check runs before the increment, so 90 still advances to 93 and only the next
		// tick wraps to 0 and then 3.
		if (degreeHouse > 90) {
			degreeHouse = 0;
		}
		degreeHouse += 3;
	}

	/**
	 * Clears the inherited run flag, drops the thread reference and hides the view.
	 */
	public void stopRunning(){
		Log.i("carrouse", "stop running");
		shouldRun = false;
		thread = null;
		this.setVisibility(INVISIBLE);
	}

	public void startRunning(){
		Log.i("carrouse", "start running");
		shouldRun = true;
		// postInvalidate schedules a redraw and may be called off the UI thread.
		postInvalidate();
		this.setVisibility(VISIBLE);
	}
}
