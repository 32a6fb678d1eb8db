/*
 * Stand-in for the SlidingMenu library (jfeinstein10), which no registry serves. Written from Patients' calls only:
 * it takes over the activity's content, holds the menu layout beside it, and toggle() shows or hides the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private View menu;

	public SlidingMenu(Activity activity) {
		super(activity);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Ignored here, unlike SlidingMenu, where the mode picks the side the menu opens from.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	/** Moves the activity's content into this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		LinearLayout above = new LinearLayout(getContext());
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeView(child);
			above.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		addView(above, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layout) {
		menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindWidth(int width) {
		if (width > 0) {
			menu.getLayoutParams().width = width;
			menu.requestLayout();
		}
	}

	public void toggle() {
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

}
