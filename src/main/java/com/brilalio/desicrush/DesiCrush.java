package com.brilalio.desicrush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.brilalio.desicrush.utilities.CustomFont;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Base of the screens without the slider menu: the plain-Activity twin of DesiCrushSlidingActivity.
 * Sets up Google Analytics and the fonts, and routes the back key to appBackButtonClicked. It sets
 * no content view, so subclasses may still request window features.
 */
public class DesiCrush extends Activity
{
	/**
	 * Both base classes share one sender id.
	 */
	public static String GCMSenderId = DesiCrushSlidingActivity.GCMSenderId;

	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * 1800 / 60 gives 30, so queued hits are dispatched every 30 seconds.
	 */
	private static final int GA_DISPATCH_PERIOD = 1800 / 60;

	private static final String GA_PROPERTY_ID = "UA-00000000-0";

	/**
	 * Static and shared by every screen: each onCreate replaces it, and it stays null until the
	 * first screen is created.
	 */
	private static Tracker mTracker;

	private static GoogleAnalytics mGa;

	/**
	 * Applies later changes of the tracking preference; held here, as the preferences hold their
	 * listeners weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	CustomFont customFont;

	Activity superActivity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		superActivity = DesiCrush.this;

		customFont = new CustomFont(superActivity);

		// Subclasses call super.onCreate before their own code, so the loader is ready before they
		// display any image.
		initImageLoader(this);

		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.getTracker(GA_PROPERTY_ID);
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		mGa.setDryRun(false);
		mGa.getLogger().setLogLevel(Logger.LogLevel.INFO);

		// The stored value is applied here; later changes reach the listener below.
		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false, so tracking stays on unless the preference is set.
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		userPrefs.registerOnSharedPreferenceChangeListener(trackingListener =
				new SharedPreferences.OnSharedPreferenceChangeListener()
				{
					@Override
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
					{
						// Other preference changes are ignored.
						if (key.equals(TRACKING_PREF_KEY))
						{
							GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
						}
					}
				});
	}

	/**
	 * Universal Image Loader must be set up once before the first displayImage.
	 */
	static void initImageLoader(Context context)
	{
		if (!ImageLoader.getInstance().isInited())
		{
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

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
		// Returns true to consume the key, so the default finish never runs. Subclasses change
		// what back does by overriding appBackButtonClicked.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			appBackButtonClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Swaps the view's background while pressed.
	 */
	public class OnTouchEvent implements View.OnTouchListener
	{
		int normal, select;

		public OnTouchEvent(int normal, int selected)
		{
			this.normal = normal;
			select = selected;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(select);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.setBackgroundResource(normal);
			}
			// Returns false so the view's own click handling still runs after the swap.
			return false;
		}
	}

	/**
	 * Swaps the image's source while pressed.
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
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				((ImageView) v).setImageResource(select);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				((ImageView) v).setImageResource(normal);
			}
			return false;
		}
	}

	static int clearCacheFolder(final File dir, final int numberOfDays)
	{
		return DesiCrushSlidingActivity.clearCacheFolder(dir, numberOfDays);
	}

	public void appBackButtonClicked()
	{
		// By default back simply closes the screen.
		superActivity.finish();
	}
}
