package com.brilalio.desicrush.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row above its items. Pulling the list down while its top is shown, and
 * letting go once the header has stretched far enough, calls the refresh listener; the header then
 * reads "Loading..." until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final String PULL_TEXT = "Pull to refresh\u2026";
	static final String LOADING_TEXT = "Loading\u2026";
	/**
	 * In dp; init turns it into pixels with the screen density.
	 */
	static final int PULL_DISTANCE_DP = 60;

	OnRefreshListener mOnRefreshListener;
	TextView mHeader;
	int mHeaderPadding;
	int mPullDistance;
	boolean mRefreshing = false;
	// Y where the finger was when the top of the list was reached, or -1 when not pulling
	float mPullStartY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		mHeaderPadding = (int) (10 * density);
		mPullDistance = (int) (PULL_DISTANCE_DP * density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(PULL_TEXT);
		mHeader.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
		// The header is added as not selectable, so taps on it are not item clicks.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Ends the refresh and sets the header back to its resting state.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText(PULL_TEXT);
		mHeader.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
	}

	private boolean isAtTop() {
		// The header is position 0, so this means the header's top is not above the list's top. An
		// empty list counts as being at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// During a refresh pulls are ignored, but the list still scrolls through super.
		if (!mRefreshing) {
			float y = ev.getY();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPullStartY = isAtTop() ? y : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Leaving the top drops the pull. Reaching the top mid-gesture starts it from
				// there, so only movement past the top counts.
				if (!isAtTop())
					mPullStartY = -1;
				else if (mPullStartY < 0)
					mPullStartY = y;
				if (mPullStartY >= 0) {
					// The header stretches by half the pull, so the list follows the finger.
					int pulled = (int) Math.max(0, y - mPullStartY);
					mHeader.setPadding(0, mHeaderPadding + pulled / 2, 0, mHeaderPadding);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The threshold applies to the raw finger distance, not the header stretch. With
				// density 2, 120 px of pull is needed, and the header has grown by only 60 px at
				// that point.
				if (mPullStartY >= 0 && y - mPullStartY >= mPullDistance && mOnRefreshListener != null) {
					mRefreshing = true;
					mHeader.setText(LOADING_TEXT);
					mHeader.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
					mPullStartY = -1;
					mOnRefreshListener.onRefresh();
					break;
				}
				// fall through: a short pull springs back
			case MotionEvent.ACTION_CANCEL:
				mPullStartY = -1;
				mHeader.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
				break;
			}
		}
		// The list always receives the event, so normal scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}
}
