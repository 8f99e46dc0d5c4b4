// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.MapBuilder): builds an empty hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	public static MapBuilder createAppView()
	{
		return new MapBuilder();
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>();
	}
}
