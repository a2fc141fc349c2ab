// Stand-in for the SlidingMenu library (not served by any registry): a panel over the left of
// the screen that holds the menu layout, hidden until toggle() opens it, leaving the behind
// offset of the screen uncovered. Only the members that the app calls; the other look-and-feel
// setters only keep their values.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private int mode;
	private int touchModeAbove;
	private int shadowWidth;
	private int shadowDrawable;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		setClickable(true);
		setVisibility(GONE);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		((MarginLayoutParams) getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setBehindWidth(int width) {
		getLayoutParams().width = width;
		requestLayout();
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
