// Stand-in for the Google Cloud Messaging client (com.google.android.gcm.GCMBroadcastReceiver): passes what
// it receives to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Holds no wake lock while the service starts, unlike the GCM client.
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(serviceIntent);
	}
}
