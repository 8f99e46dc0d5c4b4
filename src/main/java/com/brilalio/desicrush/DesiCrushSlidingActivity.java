/*
 * Base activity that puts a sliding menu behind the content, sets up Google Analytics and offers
 * shared touch, click and back-key handling. onCreate loads the menu layout, sets its offset and
 * then calls initializeGa, which fills the static tracker and analytics fields that getGaTracker
 * and getGaInstance return, so those getters give null until an instance has run onCreate. The
 * inner touch listeners swap drawables while a view is pressed, and OnClick maps menu row ids to
 * screens or to a placeholder alert. clearCacheFolder is a standalone static helper that prunes
 * entries by age and counts what it removed.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.brilalio.desicrush.utilities.CustomFont;
import com.brilalio.desicrush.utilities.Utilities;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.io.File;
import java.util.Date;

public class DesiCrushSlidingActivity extends SlidingActivity
{
	public static String GCMSenderId = "000000000000";

	/**
	 * Key used to store a user's tracking preferences in SharedPreferences.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * Interval in seconds to dispatch local hits.
	 */
	private static final int GA_DISPATCH_PERIOD = 1800 / 60;

	/**
	 * When true, hits are not sent to Google Analytics.
	 */
	private static final boolean GA_IS_DRY_RUN = false;

	/**
	 * Google Analytics property id of this app.
	 */
	private final static String GA_PROPERTY_ID = "UA-00000000-0";

	/**
	 * Log level of the Google Analytics logger.
	 */
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	/**
	 * Google Analytics tracker.
	 */
	private static Tracker mTracker;

	/**
	 * Google Analytics instance.
	 */
	private static GoogleAnalytics mGa;

	/**
	 * Applies later changes of the tracking preference; held here, as the preferences hold their
	 * listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	CustomFont customFont;

	Activity superActivity;

	ImageView imgPreSelected = null;

	LinearLayout lnrPrevSelected = null;
	ImageView imgPrevSelected = null;
	int prevImageTag = 0;
	int i = 0;
	String strUser;

	String strSelection = "";

	public DesiCrushSlidingActivity()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Kept as a named reference so the inner listener classes can pass this activity as the
		// context for alerts and screen changes.
		superActivity = DesiCrushSlidingActivity.this;

		customFont = new CustomFont(superActivity);
		DesiCrush.initImageLoader(this);
		// The menu layout is drawn behind the content and revealed when the content slides aside.
		setBehindContentView(R.layout.slider_menu_new);

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();

		// Leaves 100 pixels of the content showing at the edge while the menu is open.
		sm.setBehindOffset(100);

		// Runs after the menu is set up and reassigns the static analytics fields shared by all
		// instances.
		initializeGa();
	}

	private void initializeGa()
	{
		// Get an analytics instance for this app.
		mGa = GoogleAnalytics.getInstance(this);

		// Use the GoogleAnalytics singleton to get a Tracker.
		mTracker = mGa.getTracker(GA_PROPERTY_ID);

		// Set up Google Analytics with an appropriate dispatch interval.
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

		// Send hits for real.
		mGa.setDryRun(GA_IS_DRY_RUN);

		// Set tracker log verbosity.
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		// The value stored under TRACKING_PREF_KEY is applied here; later changes reach the
		// listener below, which this activity holds, as the preferences keep it only weakly.
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of false keeps tracking on unless the user has stored an opt-out.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));

		// Apply opt-out changes of the tracking preference
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
				new SharedPreferences.OnSharedPreferenceChangeListener()
				{
					@Override
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
					{
						if (key.equals(TRACKING_PREF_KEY))
						{
							// Reads the new value under the changed key, again defaulting to
							// false, and applies it through the analytics singleton for the
							// application context rather than through mGa.
							GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
						}
					}
				});
	}

	/**
	 * Returns null until some instance has run onCreate, as only initializeGa assigns the field.
	 */
	public static Tracker getGaTracker()
	{
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance()
	{
		return mGa;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is routed to appBackButtonClicked and true is returned, which consumes the event so
		// the default back handling in super does not also run; every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			appBackButtonClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Touch Event for any layout
	 */
	public class OnTouchEvent implements View.OnTouchListener
	{

		/**
		 * Background drawable resource ids: select is shown while the finger is down, normal is
		 * restored on release or cancel.
		 */
		int normal, select;

		public OnTouchEvent(int normal, int selected)
		{
			this.normal = normal;
			select = selected;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ACTION_MOVE and any other action leave the background as it is.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					v.setBackgroundResource(this.select);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(this.normal);
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs after the highlight change.
			return false;
		}
	}

	/**
	 * Touch Event for any imageviews
	 */
	public class OnImageTouchEvent implements View.OnTouchListener
	{

		int normal, select;

		public OnImageTouchEvent(int normal, int selected)
		{
			this.normal = normal;
			select = selected;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The cast means this listener may only be attached to ImageView instances; any other
			// view throws ClassCastException on its first touch.
			ImageView img = (ImageView) v;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					try
					{
						// Decoding a large drawable can exhaust memory; the error is caught and
						// printed so the touch leaves the previous image in place instead of
						// ending the app.
						img.setImageResource(this.select);
					} catch (OutOfMemoryError e)
					{
						e.printStackTrace();
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					try
					{
						img.setImageResource(this.normal);
					} catch (OutOfMemoryError e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
			return false;
		}
	}

	/**
	 * Routes a click by view id: profile details, activity feed and logout open screens through
	 * Utilities.showActivity, nine other menu rows show the page-under-development alert, and any
	 * id not listed does nothing.
	 */
	class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.lnrProfileDetails:
				{
					Utilities.showActivity(superActivity, MyProfileDetails.class);
					break;
				}
				case R.id.lnrActivityFeed:
				{
					// Marks the feed row as selected with the over icon, the pink label and the
					// visible selection view before opening the feed list.
					ImageView imgSelectionView = ((ImageView) findViewById(R.id.imgActivityFeed));
					imgSelectionView.setBackgroundResource(R.drawable.feed_over);

					TextView lblSelection = ((TextView) findViewById(R.id.lblActivityFeed));
					lblSelection.setTextColor(getResources().getColor(R.color.pink));
					findViewById(R.id.selectionView1).setVisibility(View.VISIBLE);
					Utilities.showActivity(superActivity, ActivityFeedList.class);
					break;
				}
				case R.id.lnrWinks:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrSearch:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrMessages:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrFavorites:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrVisitors:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrBlockList:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrAccountSettings:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrLogout:
				{
					Utilities.showActivity(superActivity, Home.class);
					break;
				}
				case R.id.lnrContactUs:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
				case R.id.lnrAboutDesiCrush:
				{
					Utilities.showAlert(superActivity, superActivity.getResources().getString(R.string.page_under_development));
					break;
				}
			}
		}
	}

	/**
	 * Returns how many entries, files and emptied directories alike, it managed to delete under
	 * dir; a null dir or one that is not a directory returns 0.
	 */
	static int clearCacheFolder(final File dir, final int numberOfDays)
	{
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory())
		{
			try
			{
				// listFiles returns null on an I/O error; the resulting NullPointerException is
				// caught below, ending the scan and returning the count reached so far.
				for (File child : dir.listFiles())
				{
					// clear subdirectories recursively
					if (child.isDirectory())
					{
						// Children are pruned first, so the subdirectory itself can be deleted
						// just below only once its contents are gone, as File.delete fails on a
						// non-empty directory.
						deletedFiles += clearCacheFolder(child, numberOfDays);
					}
					// delete entries older than numberOfDays
					if (child.lastModified() < new Date().getTime() - numberOfDays * DateUtils.DAY_IN_MILLIS)
					{
						if (child.delete())
						{
							deletedFiles++;
						}
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	public void appBackButtonClicked()
	{
		// Finishes this activity; onKeyDown sends the back key here.
		superActivity.finish();
	}

}
