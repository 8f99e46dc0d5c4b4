// Stand-in for the Google Cloud Messaging client (com.google.android.gcm.GCMRegistrar): registering makes a
// registration id on this device, keeps it, and hands it to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/**
	 * Every device here can receive messages.
	 */
	public static void checkDevice(Context context)
	{
	}

	/**
	 * Throws IllegalStateException when the manifest lacks the C2D_MESSAGE permission, the
	 * GCMBroadcastReceiver or the app's GCMIntentService.
	 */
	public static void checkManifest(Context context)
	{
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try
		{
			packageManager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
			packageManager.getReceiverInfo(new ComponentName(packageName, GCMBroadcastReceiver.class.getName()), 0);
			packageManager.getServiceInfo(new ComponentName(packageName, packageName + ".GCMIntentService"), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not declare " + e.getMessage());
		}
	}

	/**
	 * The id given by the last register call, or "" when there is none.
	 */
	public static String getRegistrationId(Context context)
	{
		// Unlike the GCM client, an id kept from an older app version is still returned.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context)
	{
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Makes a new registration id, keeps it and starts the app's GCMIntentService with it, whose
	 * onRegistered then receives it.
	 */
	public static void register(Context context, String... senderIds)
	{
		String regId = "APA91-" + UUID.randomUUID();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	public static void onDestroy(Context context)
	{
	}

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
