/*
 * Base view for frame animations. The first onDraw starts a background thread and draws nothing;
 * that thread calls logic() and requests a redraw about every 25 ms until shouldRun is false, and
 * later onDraw calls render through drawSubViews.
 */
package obbetix.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseLoadingAnimationView extends View {

	/**
	 * Volatile so that the loop thread sees a false written from the UI thread.
	 */
	public volatile boolean shouldRun = true;

	public MyThread thread;

	public BaseLoadingAnimationView(Context context) {
		super(context);
	}

	public BaseLoadingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (thread == null) {
			thread = new MyThread();
			thread.start();
		} else {
			drawSubViews(canvas);
		}
	}

	protected abstract void drawSubViews(Canvas canvas);

	protected abstract void logic();

	public class MyThread extends Thread {
		MyThread() {
		}

		@Override
		public void run() {
			while (shouldRun) {
				logic();
				postInvalidate();
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
