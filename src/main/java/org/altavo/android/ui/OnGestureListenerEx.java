package org.altavo.android.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A gesture listener that, when fling orientation is enabled, reports each fling with the
 * direction it went: {@link #FLING_LEFT}, {@link #FLING_RIGHT}, {@link #FLING_UP} or
 * {@link #FLING_DOWN}, through {@link #onFling(MotionEvent, MotionEvent, float, float, int)}.
 */
public class OnGestureListenerEx extends GestureDetector.SimpleOnGestureListener {
	public static final int FLING_LEFT = 1;
	public static final int FLING_RIGHT = 2;
	public static final int FLING_UP = 3;
	public static final int FLING_DOWN = 4;

	private final int minFlingVelocity;
	private boolean flingOrientationEnabled;

	public OnGestureListenerEx(Context context) {
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setFlingOrientationEnabled(boolean enabled) {
		flingOrientationEnabled = enabled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!flingOrientationEnabled) {
			return false;
		}
		int orientation = 0;
		if (Math.abs(velocityX) >= Math.abs(velocityY)) {
			if (Math.abs(velocityX) >= minFlingVelocity) {
				orientation = velocityX < 0 ? FLING_LEFT : FLING_RIGHT;
			}
		} else if (Math.abs(velocityY) >= minFlingVelocity) {
			orientation = velocityY < 0 ? FLING_UP : FLING_DOWN;
		}
		return onFling(e1, e2, velocityX, velocityY, orientation);
	}

	/**
	 * @param orientation one of the FLING_ constants, or 0 for a fling too slow to tell
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int orientation) {
		return false;
	}
}
