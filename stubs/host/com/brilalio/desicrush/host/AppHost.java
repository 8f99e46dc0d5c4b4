/*
 * Stands in for the Android device that hosts the app: runs the app under Robolectric.
 * It creates the launcher activity as Android would, runs the main looper past the splash,
 * prints which screen then shows with its visible texts, and saves a screenshot of it.
 */
package com.brilalio.desicrush.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class AppHost
{
	public static void main(String[] args)
	{
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppHostRun.class);
		if (!result.wasSuccessful())
		{
			result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
