package com.brilalio.desicrush.facebookupdated;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

import java.io.IOException;

/**
 * Logs failed requests; subclasses handle the answer in onComplete.
 */
public abstract class BaseRequestListener implements RequestListener
{
	/**
	 * Only the IOException callback is handled here. Every other RequestListener callback is left
	 * to the subclass.
	 */
	public void onIOException(IOException e, Object state)
	{
		Log.e("Facebook", e.getMessage(), e);
	}
}
