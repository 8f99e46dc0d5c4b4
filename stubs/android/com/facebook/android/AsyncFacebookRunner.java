// Stand-in for the Facebook Android SDK (com.facebook.android.AsyncFacebookRunner): runs Facebook's
// requests and logout on a thread of their own and hands the answer to a listener.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner
{
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb)
	{
		this.fb = fb;
	}

	public void request(final String graphPath, final Bundle parameters, final RequestListener listener)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					listener.onComplete(fb.request(graphPath, parameters), null);
				} catch (IOException e)
				{
					// A FileNotFoundException lands here too, unlike the SDK, which calls
					// onFileNotFoundException.
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public void logout(final Context context, final RequestListener listener)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					listener.onComplete(fb.logout(context), null);
				} catch (IOException e)
				{
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}
}
