/*
 * A timer callback that, on each tick, posts a runnable to a Handler, and that runnable starts a
 * fresh GetTokenTask with the stored activity and views. The Handler is created when this object
 * is constructed, so it binds to the constructing thread's Looper, and the task is started on that
 * thread rather than on the Timer thread.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TimerTask;

class GetTokenTimerTask extends TimerTask {
	
	/*---------------- Global Variables ---------------- */

	Activity thisActivity;
	TextView lblMessagesCount;
	TextView lblViewsCount;
	TextView lblWinksCount;
	TextView lblFavoritesCount;
	Button btnUpgrade;
	TextView lblTopBarMessageCount;
	LinearLayout btnSlider;
	LinearLayout lnrUpgrade;
	/*---------------- Constructor to initialize global instance & variables ---------------- */

	public GetTokenTimerTask(Activity activity,TextView lblMessagesCount, TextView lblViewsCount, TextView lblWinksCount, 
			TextView lblFavoritesCount, Button btnUpgrade,TextView lblTopBarMessageCount,LinearLayout btnSlider,LinearLayout lnrUpgrade) {
		this.thisActivity = activity;
		this.lblMessagesCount=lblMessagesCount;
		this.lblViewsCount=lblViewsCount;
		this.lblWinksCount=lblWinksCount;
		this.lblFavoritesCount=lblFavoritesCount;
		this.btnUpgrade=btnUpgrade;
		this.lblTopBarMessageCount=lblTopBarMessageCount;
		this.btnSlider=btnSlider;
		this.lnrUpgrade=lnrUpgrade;

	}
	
	
/*---------------- Attributes ---------------- */
	
	Handler onlineTokenHandler		=	new Handler();
	/**
	 * Holds only the most recently started task; earlier ones are replaced without being
	 * cancelled.
	 */
	AsyncTask<String, Long, Integer> onlineGetTokenTask	=	null;
	
	/*---------------- Timer callback: posts the token fetch to the handler ---------------- */

	@Override
	public void run() {
		onlineTokenHandler.post(startTokenTask); 
	}

	/*---------------- Starts a new GetTokenTask ---------------- */

	Runnable startTokenTask=new Runnable()
	{
		public void run() 
		{
			// A new task is built on every tick because an AsyncTask instance can be executed only
			// once.
			onlineGetTokenTask=new GetTokenTask(thisActivity,lblMessagesCount, lblViewsCount, lblWinksCount, lblFavoritesCount, 
					btnUpgrade,lblTopBarMessageCount,btnSlider,lnrUpgrade).execute();	
		}
	};
	
}
