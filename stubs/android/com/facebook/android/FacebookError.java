// Stand-in for the Facebook Android SDK (com.facebook.android.FacebookError): an error answered by the Graph.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
