// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GoogleAnalytics): records nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * A new Tracker per call; the library keeps one per id.
	 */
	public Tracker getTracker(String trackingId)
	{
		return new Tracker();
	}

	public void setDryRun(boolean dryRun)
	{
	}

	public Logger getLogger()
	{
		return logger;
	}

	public void setAppOptOut(boolean optOut)
	{
	}
}
