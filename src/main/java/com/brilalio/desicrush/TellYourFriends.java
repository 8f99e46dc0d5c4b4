/*
 * Posts the text the user types to their own Facebook feed. The Post button builds a Facebook
 * client and, if its session is already valid, starts ShareThread at once; otherwise it opens the
 * authorize dialog and LoginDialogListener starts ShareThread after a successful login.
 * ShareThread runs off the UI thread: it fetches the user's profile, posts the message to me/feed,
 * reports success or failure in an alert through runOnUiThread, then dismisses the progress
 * dialog. Login errors and cancels go only to SessionEvents, with no dialog shown.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.MapBuilder;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.brilalio.desicrush.facebook.SessionEvents;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TellYourFriends extends DesiCrush {

    Activity             thisActivity;
    Resources        res;
    Button           btnPost;
    Button           btnCancel;
    EditText         txtMessage;
    String           userid = "";
    
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    ProgressDialog loading;  
    private Facebook mFacebook;
    AsyncFacebookRunner mAsyncRunner;
   
	/**
	 * Requested only through the authorize dialog; a tap with a valid session skips the request.
	 */
	String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access", "email", "user_about_me", "user_birthday", "user_interests", "user_likes"};
	
    Handler mHandler      = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.facebook_post);
      thisActivity = this; 
      res = getResources();
      userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
      
      String SCREEN_LABEL = "Facebook Invite";
	    String APP_NAME = "DesiCrush";
      getGaTracker().set("&an", APP_NAME);		    
      getGaTracker().set("&aiid", userid);
	    getGaTracker().set("&cd", SCREEN_LABEL);
      
      initialize();
	}
    
    @Override
	public void onStart() {
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}
    
    private void initialize() 
    {
    	txtMessage            = (EditText) findViewById(R.id.txtMessage);
	    btnPost               = (Button) findViewById(R.id.btnPost);
	    btnCancel             = (Button) findViewById(R.id.btnCancel);
	    
	    btnPost.setOnClickListener(new onCLick());    
	    btnCancel.setOnClickListener(new onCLick());    
    }

    class onCLick implements android.view.View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
            int id = v.getId();
            switch (id) 
            {
                case R.id.btnPost: 
                	// A new client and runner are created on each tap, replacing those from an
                	// earlier tap.
                	mFacebook = new Facebook(APP_ID, "DesiCrush", "DesiCrush");
                    mAsyncRunner = new AsyncFacebookRunner(mFacebook);
                	
                    if (mFacebook.isSessionValid()) 
		               {
		                  loading = ProgressDialog.show(thisActivity, null,"Sharing...");
		                  new ShareThread().start();
		                  
		               }
		               else
		               {
		            	    // Login is asynchronous; the listener starts the share, so nothing
		            	    // more happens here.
		            	    mFacebook.authorize(thisActivity, PERMISSIONS,new TellYourFriends.LoginDialogListener());
		               }
                     
                    
                    break;

                case R.id.btnCancel:
                	thisActivity.finish();                   	
                	break;
                    
            }
		}
    }
    
    /**
     * Only onComplete continues to the share; the other three callbacks report to SessionEvents,
     * and no progress dialog is open on those paths because none was shown yet.
     */
    public final class LoginDialogListener implements Facebook.DialogListener 
	   {
		  @Override
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
            // Same dialog and thread as the valid-session path in onClick.
            loading = ProgressDialog.show(thisActivity, null, "Sharing...");
            new ShareThread().start();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        @Override
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        @Override
        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
	   }
    
    class ShareThread extends Thread
    {
    	public void run()
    	{
    		String user_json = "";
    		String link      = null;
    		try 
    		{
    		  // On an I/O failure user_json stays "", so the parse below throws and is caught, and
    		  // the post still runs.
    		  user_json = mFacebook.request("me");

				} 
    		catch (MalformedURLException e) {
				  e.printStackTrace();
			  } 
    		catch (IOException e) {
				  e.printStackTrace();
			  }

    		 
    		try 
    		{
        			
    			JSONTokener tokener = new JSONTokener(user_json);                    
          // The cast fails for a body that is not a JSON object; that is caught as well.
          JSONObject fbObj = (JSONObject) tokener.nextValue();
          
    			if(fbObj.has("link"))
    			  {
              link = fbObj.getString("link");
          } 
    			else if(fbObj.has("id"))
    			{
              String userid =  fbObj.getString("id");
              
            }

    		    
    		} catch (Exception e) {
    		    e.printStackTrace();
    		}
    		
    		Bundle b = new Bundle();
          // The text is read when the thread runs, so it is whatever the field holds at that
          // moment.
          b.putString("message", txtMessage.getText().toString());
        
          try {
              // Blocking request, made here on the worker thread.
              String response = mFacebook.request("me/feed", b, "POST");
              try 
    		    	{
                
                JSONTokener tokener = new JSONTokener(response);
                // On a parse failure response keeps the raw body, which the check below then
                // judges.
                JSONObject object =  (JSONObject) tokener.nextValue();
                // Graph refuses a post with an error object in place of the post's id.
                if (object.has("error"))
                    response = "error";
    
            		
            		
          	} catch (Exception e) {
          		    e.printStackTrace();
          	}
    
              
              // Only an empty body, the literal strings "false" and "error", or a JSON error object
              // count as failure; any other body shows success.
              if (response == null || response.equals("") ||response.equals("false") || response.equals("error")) 
              {
		            	 runOnUiThread(new Runnable() {    
					        public void run() {    
					        	AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
								builder.setMessage("Posted Failed...")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
											
								AlertDialog alert = builder.create();
								alert.show(); 
					           
					        }    
					   });    
              }
              else
              {
                  runOnUiThread(new Runnable() {    
                    public void run() 
                    {    
                      AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                      builder.setMessage("Posted Successfully...")
                      .setCancelable(false)
                      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                          }
                      });
                          
                      AlertDialog alert = builder.create();
                      alert.show(); 
                         
                    }    
                 });
              	
              }
          } catch (FileNotFoundException e) {
              // If the post itself throws, no alert is shown; only the progress dialog is closed
              // below.
              e.printStackTrace();
          } catch (MalformedURLException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }
        
          
          
    		 // Runs after either alert has been queued or the post threw an I/O error, so the
    		 // dialog closes in each of those cases.
    		 runOnUiThread(new Runnable() {        
    		     public void run() {                
    		    	 if (loading != null && loading.isShowing())
    		  	        loading.dismiss(); 
    		     }        
    		 });

    	}
    }    
}
