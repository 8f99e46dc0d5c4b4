// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity): an
// Activity whose content is laid in a SlidingMenu together with the menu view set behind it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity
{
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		super.setContentView(mSlidingMenu);
	}

	/**
	 * Replaces the menu with a new view inflated from the layout; it starts hidden unless the
	 * menu is showing.
	 */
	public void setBehindContentView(int layoutResID)
	{
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu()
	{
		return mSlidingMenu;
	}

	public void showSecondaryMenu()
	{
		// Opens the only menu; in the library this opens a second, right-hand menu.
		mSlidingMenu.showMenu();
	}

	/**
	 * Looks in the content first, then in the menu, then in the rest of the window.
	 */
	@Override
	public <T extends View> T findViewById(int id)
	{
		T view = mSlidingMenu != null ? mSlidingMenu.<T>findViewById(id) : null;
		if (view == null)
		{
			view = super.findViewById(id);
		}
		return view;
	}

	/**
	 * The back key closes an open menu before any onKeyDown sees it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing())
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				mSlidingMenu.showContent();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
