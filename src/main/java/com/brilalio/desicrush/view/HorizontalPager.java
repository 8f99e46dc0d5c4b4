/*
 * Pages between children by moving the pager's own horizontal scroll offset. onLayout places child
 * i at i times the width, so screen n is shown when scrollX equals n times the width.
 * onInterceptTouchEvent claims a one-finger sideways drag from the children, onTouchEvent follows
 * the finger, and on release snapToScreen picks the target. mCurrentScreen is set only through
 * clamp, and animated moves run through mScroller, which computeScroll steps on each draw.
 */
package com.brilalio.desicrush.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, each as wide as the pager, and shows one at a time. A
 * horizontal swipe of more than a quarter of the width moves one screen; a shorter one springs back.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	static final int SNAP_DURATION = 300;

	Scroller mScroller;
	/**
	 * Pixels a finger must move before a drag counts, scaled for screen density by the platform.
	 */
	int mTouchSlop;
	int mCurrentScreen = 0;
	OnScreenSwitchListener mOnScreenSwitchListener;

	/**
	 * mDownX measures the whole swipe on release; mLastX is the previous event's x and gives each
	 * move's step.
	 */
	float mDownX, mDownY, mLastX;
	boolean mDragging = false;

	public HorizontalPager(Context context) {
		super(context);
		init(context);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mOnScreenSwitchListener = listener;
	}

	/**
	 * Shows the given screen (kept within the children) and tells the listener.
	 */
	public void setCurrentScreen(int currentScreen, boolean animate) {
		mCurrentScreen = clamp(currentScreen);
		if (animate) {
			scrollToScreen();
		} else {
			// Stopping a running snap first keeps computeScroll from pulling the view away from
			// this jump.
			mScroller.forceFinished(true);
			scrollTo(mCurrentScreen * getWidth(), 0);
		}
		// Unlike snapToScreen, this notifies even when the screen did not change.
		if (mOnScreenSwitchListener != null)
			mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
	}

	private int clamp(int screen) {
		// With no children the upper bound is -1, and max lifts the result to 0.
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	private void scrollToScreen() {
		mScroller.forceFinished(true);
		// The distance still to go: from scrollX 130 toward screen 1 at width 400, dx is 270.
		int dx = mCurrentScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns false once the animation ends, which stops the redraws posted below.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With width 400, child 2 spans 800 to 1200 and is shown when scrollX is 800.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A screen chosen before the pager had its width is shown once the width is known.
		if (changed) {
			mScroller.forceFinished(true);
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Two fingers belong to the child (a pinch); one finger moving sideways is a swipe.
			float dx = Math.abs(ev.getX() - mDownX);
			if (ev.getPointerCount() == 1 && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Restarting the step here makes onTouchEvent scroll from the point of capture, so
				// the page does not jump by the slop distance.
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Furthest scroll is the last child's left edge: three children at width 400 give 800.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// Moves against the finger and stays in range: scrollX 100, mLastX 300, x 250 gives
			// 150.
			int scrollX = (int) Math.max(0, Math.min(getScrollX() + mLastX - x, maxScroll));
			scrollTo(scrollX, 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			float swiped = mDownX - x;
			int screen = mCurrentScreen;
			// Total travel is checked against a quarter of the width: at width 400 a swipe from
			// 320 to 80 is 240, over 100, so the next screen.
			if (swiped > getWidth() / 4)
				screen++;
			else if (swiped < -getWidth() / 4)
				screen--;
			snapToScreen(screen);
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(mCurrentScreen);
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = clamp(screen);
		// Compared after clamping, so a swipe past either end springs back without a notification.
		boolean switched = screen != mCurrentScreen;
		mCurrentScreen = screen;
		scrollToScreen();
		if (switched && mOnScreenSwitchListener != null)
			mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
	}
}
