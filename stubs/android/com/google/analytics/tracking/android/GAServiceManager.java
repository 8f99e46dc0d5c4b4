// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GAServiceManager): dispatches nothing.
package com.google.analytics.tracking.android;

public class GAServiceManager
{
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance()
	{
		return instance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds)
	{
	}
}
