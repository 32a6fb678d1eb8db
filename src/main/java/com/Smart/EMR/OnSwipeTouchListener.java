/*
 * Detects horizontal swipes. The touch-down point is stored, and on release a mostly horizontal
 * move longer than 100 px calls onSwipeRight or onSwipeLeft, which return false unless overridden.
 */
package com.Smart.EMR;

import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private float downX, downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float diffX = event.getX() - downX;
			float diffY = event.getY() - downY;
			// For example, down at (0, 0) and up at (150, 40): 150 > 40 and 150 > 100, so a right
			// swipe.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD) {
				return diffX > 0 ? onSwipeRight() : onSwipeLeft();
			}
		}
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

}
