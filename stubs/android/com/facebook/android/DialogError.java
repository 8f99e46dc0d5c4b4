// Stand-in for the Facebook Android SDK (com.facebook.android.DialogError): a failure of the login dialog
// (the stand-in's login never fails this way).
package com.facebook.android;

public class DialogError extends Throwable
{
	public DialogError(String message)
	{
		super(message);
	}
}
