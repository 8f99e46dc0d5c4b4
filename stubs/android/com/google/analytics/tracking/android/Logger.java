// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Logger): logs nothing.
package com.google.analytics.tracking.android;

public class Logger
{
	/**
	 * Only INFO here; the SDK also has VERBOSE, WARNING and ERROR.
	 */
	public enum LogLevel
	{
		INFO
	}

	public void setLogLevel(LogLevel level)
	{
	}
}
