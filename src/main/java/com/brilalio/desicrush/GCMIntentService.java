/*
 * Receives push messages through the GCM base service, turns each into a status-bar notification,
 * and stores the registration id it is given. handleMessage reads the "msg" and "title" extras,
 * picks HomeDesiCrush for a logged-in user and Home otherwise, posts the notification, and briefly
 * wakes the screen. The registration callback only saves the id in user preferences; the error and
 * unregistration callbacks do nothing.
 */
package com.brilalio.desicrush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

public class GCMIntentService extends GCMBaseIntentService 
{

    public GCMIntentService() 
    {
        // The base service is built with the app's sender id.
        super(DesiCrush.GCMSenderId);
    }

    @Override
    protected void onError(Context context, String regId) 
    {
    }

    @Override
    protected void onMessage(Context context, Intent intent) 
    {
    	handleMessage(context,intent);
    }

    @Override
    protected void onRegistered(Context context, String regId) 
    {
    	handleRegistration(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) 
    {
    }
    
    private void handleMessage(Context context, Intent intent) 
    {
    	   // Get the message
    	   String message         = intent.getStringExtra("msg");
    	    
    	   // notifies user
    	   int icon               = R.drawable.desicrush_app_icon;
    	   String tickerText      = intent.getStringExtra("title");
    	   long when              = System.currentTimeMillis();
    	   // Concatenation turns a missing "msg" extra into the text "null" rather than a null
    	   // title.
    	   String contentTitle    = "" + message;

    	   NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	   Notification notification = new Notification(icon, tickerText, when);
    	   Intent notificationIntent;
    	   
    	   String userId = DesiCrushUserPreferences.getLoggedInUserID(context);
		   // An empty stored user id sends the tap to Home; both targets get the same
		   // "intent_from" extra.
		   if(!userId.equals(""))
		   {
			 notificationIntent = new Intent(context, HomeDesiCrush.class);
		     notificationIntent.putExtra("intent_from","notification");
		   }
		   else
		   {
			 notificationIntent = new Intent(context, Home.class);
		     notificationIntent.putExtra("intent_from","notification");
		   }

    	   // With request code 0 and no flags, an existing matching PendingIntent is reused rather
    	   // than replaced.
    	   PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    	   notification.setLatestEventInfo(context, tickerText, contentTitle, contentIntent);
    	   
    	   notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	   // Auto-cancel removes the notification on tap; only-alert-once keeps an update from
    	   // alerting again while it is still shown.
    	   notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    	   
    	   notification.defaults |= Notification.DEFAULT_LIGHTS;
    	   notification.defaults |= Notification.DEFAULT_SOUND;
	   
    	    // Pattern is wait 100 ms, vibrate 100, pause 200, vibrate 500.
    	    notification.vibrate=new long[]{100, 100, 200, 500};
    	    // The fixed id 1 makes each new message replace the previous notification instead of
    	    // stacking.
    	    notificationManager.notify(1, notification);
    	    
    	    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // The wake lock turns the screen on for the notification and is released after ten
            // seconds.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wl.acquire(10000);
        

    }

    private void handleRegistration(Context context, String regId) 
    {
      // Saved on every registration callback, overwriting any earlier id.
      DesiCrushUserPreferences.setDeviceRegID(context,regId);	
    }

}
