/*
 * Keeps menu views shown or hidden over the moved activity content, switched by calls and by touch
 * handling that records where a press began.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves. Only
 * what Main calls, written from its caller, not from the library. A plain FrameLayout that takes
 * the activity's content and lays a left menu (setMenu) and a right menu (setSecondaryMenu) over
 * it, each as wide as the screen less the behind offset; toggle() shows or hides the left menu,
 * showSecondaryMenu() shows the right one, a tap beside an open menu closes it, and with
 * TOUCHMODE_MARGIN a swipe from a screen edge opens that side's menu. No animation.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout content;
	private final int margin;
	private final int slop;
	private int mode = LEFT;
	private boolean marginTouch;
	private int behindOffset;
	private View menu;
	private View secondaryMenu;
	private View swipeMenu;
	private float downX;
	private boolean closeOnUp;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		margin = (int) (20 * getResources().getDisplayMetrics().density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		// Any value is stored; the library's setMode throws IllegalStateException for anything but
		// LEFT, RIGHT or LEFT_RIGHT.
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setMenu(int layoutId) {
		removeView(menu);
		menu = addMenu(layoutId, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutId) {
		removeView(secondaryMenu);
		secondaryMenu = addMenu(layoutId, Gravity.RIGHT);
	}

	public void setTouchModeAbove(int touchMode) {
		// Any value but TOUCHMODE_MARGIN turns edge swipes off, whereas in the library
		// TOUCHMODE_FULLSCREEN lets a swipe anywhere open the menu.
		marginTouch = touchMode == TOUCHMODE_MARGIN;
	}

	/** The part of the content left visible beside an open menu. */
	public void setBehindOffsetRes(int dimenId) {
		behindOffset = getResources().getDimensionPixelSize(dimenId);
		for (View v : new View[] { menu, secondaryMenu }) {
			if (v != null) {
				v.getLayoutParams().width = menuWidth();
				v.requestLayout();
			}
		}
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the content view's children always move, whereas the library
		// with SLIDING_WINDOW moves the decor view's child.
		ViewGroup decorContent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (decorContent.getChildCount() > 0) {
			View child = decorContent.getChildAt(0);
			decorContent.removeViewAt(0);
			content.addView(child);
		}
		decorContent.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** Hides an open menu, else shows the left menu (the right one when there is no left). */
	public void toggle() {
		if (shownMenu() != null) {
			showContent();
		} else {
			showMenu(menu != null ? menu : secondaryMenu);
		}
	}

	public void showSecondaryMenu() {
		showMenu(secondaryMenu);
	}

	private View addMenu(int layoutId, int gravity) {
		View v = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams lp = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT, gravity);
		if (v.getBackground() == null) {
			v.setBackgroundColor(0xFFFFFFFF);
		}
		// Touches on the menu's empty parts stay in the menu instead of reaching the content.
		v.setClickable(true);
		v.setVisibility(GONE);
		addView(v, lp);
		return v;
	}

	private int menuWidth() {
		return Math.max(0, getResources().getDisplayMetrics().widthPixels - behindOffset);
	}

	private void showMenu(View which) {
		showContent();
		if (which != null) {
			which.setVisibility(VISIBLE);
		}
	}

	private void showContent() {
		for (View v : new View[] { menu, secondaryMenu }) {
			if (v != null) {
				v.setVisibility(GONE);
			}
		}
	}

	private View shownMenu() {
		if (menu != null && menu.getVisibility() == VISIBLE) {
			return menu;
		}
		return secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE ? secondaryMenu : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View shown = shownMenu();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			swipeMenu = null;
			// A touch beside an open menu is taken here and closes the menu when lifted.
			closeOnUp = shown != null && (downX < shown.getLeft() || downX >= shown.getRight());
			if (shown == null && marginTouch) {
				if (downX < margin && mode != RIGHT) {
					swipeMenu = menu;
				} else if (downX > getWidth() - margin && mode != LEFT) {
					swipeMenu = secondaryMenu;
				}
			}
			return closeOnUp;
		case MotionEvent.ACTION_MOVE:
			return swiped(ev);
		}
		return false;
	}

	/** Opens the menu whose screen edge the touch began at, once it has moved far enough. */
	private boolean swiped(MotionEvent ev) {
		if (swipeMenu != null && Math.abs(ev.getX() - downX) > slop) {
			showMenu(swipeMenu);
			swipeMenu = null;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			swiped(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
			closeOnUp = false;
			showContent();
		}
		return true;
	}
}
