// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): holds the content
// and the menu; an open menu covers the screen but for a strip of content on the right, whose tap closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
	private View mContent;
	private View mMenu;
	private int mBehindOffset;

	public SlidingMenu(Context context)
	{
		super(context);
	}

	public void setContent(View content)
	{
		if (mContent != null)
		{
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0);
	}

	public void setMenu(View menu)
	{
		boolean showing = isMenuShowing();
		if (mMenu != null)
		{
			removeView(mMenu);
		}
		mMenu = menu;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		// Touches on the menu stay in the menu instead of reaching the content below it.
		menu.setClickable(true);
		menu.setVisibility(showing ? VISIBLE : GONE);
		addView(menu, params);
	}

	/**
	 * Width in pixels of the content left visible beside the open menu.
	 */
	public void setBehindOffset(int i)
	{
		mBehindOffset = i;
		if (mMenu != null)
		{
			LayoutParams params = (LayoutParams) mMenu.getLayoutParams();
			params.rightMargin = i;
			mMenu.setLayoutParams(params);
		}
	}

	public void showMenu()
	{
		if (mMenu != null)
		{
			// Appears at once; the library slides it in.
			mMenu.setVisibility(VISIBLE);
		}
	}

	public void showContent()
	{
		if (mMenu != null)
		{
			mMenu.setVisibility(GONE);
		}
	}

	public boolean isMenuShowing()
	{
		return mMenu != null && mMenu.getVisibility() == VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// No drag opens or closes the menu here, unlike the library.
		return isMenuShowing() && ev.getX() >= mMenu.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isMenuShowing())
		{
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			showContent();
		}
		return true;
	}
}
