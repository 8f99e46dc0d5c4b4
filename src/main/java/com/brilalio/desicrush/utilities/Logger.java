package com.brilalio.desicrush.utilities;

import android.util.Log;

/**
 * The app's own debug log, written to the Android log under one tag.
 */
public class Logger {

	/**
	 * The same tag as Utilities, so one log filter shows both.
	 */
	private static final String TAG = "DesiCrush";

	public static void v(String message) {
		Log.v(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
