/*
 * Runs the entry screen, which offers three ways in: email sign-up, login, or Facebook sign-in.
 * Once a Facebook session is valid, requestUserData starts ParseFbUser, which fetches the profile
 * and fills paramsList. ParseFbUser then starts FBSignupThread, which posts paramsList to the
 * fbconnect API. On success FBSignupThread stores the user locally and in preferences. It hands
 * status and message to FBAlertRunnable on the UI thread, which either opens HomeDesiCrush, asks
 * for an email and retries, starts the location and profile chain, or shows an alert. The shared
 * state is paramsList, memberstatus and the loading dialog, which are written on worker threads
 * and read later on the UI thread.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;
import com.brilalio.desicrush.facebookupdated.BaseRequestListener;
import com.brilalio.desicrush.facebookupdated.SessionEvents;
import com.brilalio.desicrush.facebookupdated.SessionStore;
import com.brilalio.desicrush.facebookupdated.Utility;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.brilalio.desicrush.view.LoginButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends DesiCrush{
	Activity thisActivity;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	LoginButton btnSignupWithFbDefault;
	String []PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access","email","user_about_me",
			"user_birthday","user_interests","user_likes"};

	TextView lblFB,lblEmail,lblAccount,lblLogin;
	ImageView imgFB,imgEmail,imgLogin;

	String device_token_id = "";
	/**
	 * Insertion-ordered request parameters reused across attempts. ParseFbUser and
	 * enterManualFbMail write into it and FBSignupThread reads it, so a retry overwrites keys
	 * rather than starting from an empty map.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	FbAPIsAuthListener authListener = new FbAPIsAuthListener();
	FbAPIsLogoutListener logoutListener = new FbAPIsLogoutListener();
	ProgressDialog loading;
	Resources res;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 * AUTHORIZE_ACTIVITY_RESULT_CODE must match the value given to the login button in initialize.
	 */
	final int SIGNUP = 123;
	final int LOGIN = 124;
	final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0; 
	final int ENTERPROFILE = 125;
	final int CHOOSELOCATION = 126;
	final int UPLOADIMAGE = 127;
	/**
	 * Set from a failed fbconnect reply and read by FBAlertRunnable. On a later successful reply
	 * it is written into tbl_userlogin, so it holds "" until some failure supplies a value.
	 */
	String memberstatus = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		thisActivity = this;
		res = getResources();
		
		if (APP_ID == null)
		{
			Util.showAlert(this, "Warning", "Facebook Applicaton ID must be specified before running this example: see FbAPIs.java");
		}
		else
		{
			String SCREEN_LABEL = "Home Screen";
			String APP_NAME = "DesiCrush";

			getGaTracker().set("&an", APP_NAME);
			getGaTracker().set("&cd",SCREEN_LABEL);
			Utilities.appendLog("inside Signup Screen",System.currentTimeMillis());

			initialize();
		}
	}

	@Override
	public void onStart( )
	{
		super.onStart( );
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void initialize(){

		lblFB = (TextView)findViewById(R.id.lblFB);
		lblEmail = (TextView)findViewById(R.id.lblEmail);
		lblAccount = (TextView)findViewById(R.id.lblAccount);
		lblLogin = (TextView)findViewById(R.id.lblLogin);

		customFont.set_font(lblFB);
		customFont.set_font(lblEmail);
		customFont.set_font(lblAccount);
		customFont.set_font(lblLogin);

		imgFB = (ImageView)findViewById(R.id.imgFB);
		imgEmail = (ImageView)findViewById(R.id.imgEmail);
		imgLogin = (ImageView)findViewById(R.id.imgLogin);

		imgFB.setOnClickListener(new OnClick());
		imgEmail.setOnClickListener(new OnClick());
		imgLogin.setOnClickListener(new OnClick());

		// Each image gets its own pair of drawables, which are handed to the shared touch handler.
		imgFB.setOnTouchListener(new DesiCrush.OnImageTouchEvent(R.drawable.fb_normal, R.drawable.fb_select));
		imgEmail.setOnTouchListener(new DesiCrush.OnImageTouchEvent(R.drawable.signup_normal, R.drawable.signup_over));
		imgLogin.setOnTouchListener(new DesiCrush.OnImageTouchEvent(R.drawable.login_home_normal, R.drawable.login_home_over));
		
		btnSignupWithFbDefault = (LoginButton) findViewById(R.id.btnSignupWithFBDefault);
				
		// GCM Registeration
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An empty registration id means the device has not registered yet, so registration is
		// requested with the inherited GCMSenderId.
		this.device_token_id = GCMRegistrar.getRegistrationId(this);
		if (this.device_token_id.equals("")) 
		{
			// Register with GCM
			GCMRegistrar.register(this, GCMSenderId);
		} 
		
		Utility.mFacebook = new Facebook(APP_ID);
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
        // The stored session is restored before the listeners and the validity check. A restored
        // valid token therefore triggers requestUserData straight away, without the user tapping
        // the Facebook button.
        SessionStore.restore(Utility.mFacebook, this);       
        // These listeners are removed again in onDestroy. After a successful login, authListener
        // calls requestUserData.
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
          
        btnSignupWithFbDefault.init(thisActivity, AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, PERMISSIONS);

        if (Utility.mFacebook.isSessionValid()) {
        	requestUserData();
        }
	}

	/**
	 * Fires an asynchronous "me" request whose listener ignores the result, then starts
	 * ParseFbUser. ParseFbUser repeats the request synchronously and drives the actual sign-up.
	 */
	public void requestUserData() {
        Toast.makeText(thisActivity, "Fetching user name, profile pic...", Toast.LENGTH_SHORT).show();
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");
        Utility.mAsyncRunner.request("me", params, new UserRequestListener());  
        new ParseFbUser().start();
	}

	class ParseFbUser extends Thread
	{
		String facebookID, photo_id = "";
		@Override
		public void run() {
			Bundle b = new Bundle();
			try {

				String response = Utility.mFacebook.request("me",b);

				Log.e("", "response==>>" + response);

				try {

					JSONObject json = Util.parseJson(response);

					facebookID = json.getString("id");
					String facebookEmail = null;
					if(json.has("email"))
						facebookEmail = json.getString("email");
					// The values are discarded, but a missing first or last name throws
					// JSONException, which skips filling paramsList.
					json.getString("last_name");
					json.getString("first_name");

					Log.e("", "facebookID==>>" + facebookID);
					Log.e("", "facebookEmail==>>" + facebookEmail);
					try {
						String md5key = Utilities.calcHmac();
						// The two-character slices need calcHmac to return at least 29 characters.
						// A shorter result throws, is caught below, and leaves paramsList unfilled
						// for this pass.
						String apiCodeStart = md5key.substring(5,7);
						String apiCodeEnd = md5key.substring(27,29);
						String apiCode = apiCodeStart+"IPH0N3"+apiCodeEnd;

						Log.v("parse fb token", "token==>"+DesiCrushUserPreferences.getDeviceRegID(thisActivity));
						paramsList.put("apicode",apiCode.toUpperCase());
						  // A missing email is sent as the literal text "null". The server then
						  // answers with a message that FBAlertRunnable matches to ask the user
						  // for an email.
						  if(facebookEmail == null)
							  facebookEmail = "null";
						paramsList.put("email",facebookEmail);
						// The token comes from saved preferences, not from device_token_id.
						paramsList.put("token",DesiCrushUserPreferences.getDeviceRegID(thisActivity));
						paramsList.put("facebookid",facebookID);
						
					}
					catch(UnsupportedEncodingException e3)
					{
						e3.printStackTrace();
					}

					catch(Exception e3)
					{
						e3.printStackTrace();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 

			// This step runs whether or not the request and parsing above succeeded. On failure
			// facebookID is null and paramsList keeps whatever it held before.
			runOnUiThread( new Runnable() {
				public void run() {
					// Without a connection only an alert is shown, and no signup thread starts.
					if(Utilities.haveInternet(thisActivity)){
						loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
						new FBSignupThread(facebookID).start();
					}
					else
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}
			});
		}
	}
	/**
	 * Posts paramsList to the fbconnect endpoint and records status and message for
	 * FBAlertRunnable. If api_status is none of 1, 2 or 3, both stay "" and the UI still gets a
	 * runnable.
	 */
	class FBSignupThread extends Thread
	{
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";	
		String facebookID = "";

		public FBSignupThread(String facebookid)
		{
			facebookID = facebookid;
		}

		public void run()
		{
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.fbconnect_api)+"&", paramsList);

			api_status = api_client.processAndFetchResponse();

			// 3 = error, 2 = failed, 1 = ok
			if(api_status == 3)
			{
				String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg"+"========"+response);
			}
			else if(api_status == 2)
			{
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
				Utilities.print("failed_msg"+"========");
			}
			else if(api_status == 1)
			{
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();

				response = server_response.trim();
				try
				{
					JSONObject respObj = new JSONObject(response);

					// A reply holds either an "fbconnect" object or a "request_errors" array. Any
					// other shape leaves status "" and message as it was.
					if(respObj.has("fbconnect"))
					{
						JSONObject fbObj = respObj.getJSONObject("fbconnect");

						String user_id = "", username = "", gender = "";
						status = fbObj.getString("status");

						// Only "success" writes to the database. Any missing key in this branch
						// throws and lands in the catch below.
						if(status.equalsIgnoreCase("success"))
						{
							message = Utilities.decode(fbObj.getString("message"));
							user_id = Utilities.decode(fbObj.getString("userid"));
							username = Utilities.decode(fbObj.getString("username"));
							gender = Utilities.decode(fbObj.getString("gender"));
							String primaryphoto = Utilities.decode(fbObj.getString("primaryphoto"));

							DatabaseConnection connection = new DatabaseConnection(thisActivity);
							connection.openDatabase();
							SQLiteDatabase getDatabase = connection.getWritableDatabase();

							String selectQuery = "SELECT userid FROM tbl_userlogin WHERE userid = ?";
							Cursor RecordSet = getDatabase.rawQuery(selectQuery, new String[] { user_id });
							// The login row is inserted only when no row with this userid exists,
							// so repeat logins do not duplicate it.
							if(RecordSet != null && RecordSet.getCount() == 0)
							{
								String insertAddressQuery = "INSERT INTO tbl_userlogin";
								insertAddressQuery += "(userid";
								insertAddressQuery += ",status";
								insertAddressQuery += ",username";
								insertAddressQuery += ",primaryphoto";
								insertAddressQuery += ",loginway";
								insertAddressQuery += ") values(?,?,?,?,?)";

								SQLiteStatement insertAddressStatement = getDatabase.compileStatement(insertAddressQuery);

								insertAddressStatement.bindString(1, user_id);
								insertAddressStatement.bindString(2, memberstatus);
								insertAddressStatement.bindString(3, username);
								insertAddressStatement.bindString(4, primaryphoto);
								insertAddressStatement.bindString(5, "facebook");
								insertAddressStatement.executeInsert();
								insertAddressStatement.close();
							}
							if(RecordSet != null)
							{
								RecordSet.close();
							}

							String insertImageQuery = "INSERT INTO tbl_profileimages";
							insertImageQuery += "(imagename";
							insertImageQuery += ",imagestatus";
							insertImageQuery += ",type";
							insertImageQuery += ") values(?,?,?)";

							// primaryphoto holds "imagename,imagestatus"; a member with no photo has none
							if(primaryphoto.split(",").length > 1)
							{
							SQLiteStatement insertImageStatement = getDatabase.compileStatement(insertImageQuery);

							insertImageStatement.bindString(1, primaryphoto.split(",")[0]);
							insertImageStatement.bindString(2, primaryphoto.split(",")[1]);
							insertImageStatement.bindString(3, "primary");
							insertImageStatement.executeInsert();
							insertImageStatement.close();
							}

							if(connection != null)
							{
								connection.close();
							}
						}
						else if(status.equalsIgnoreCase("failure"))
						{
							message = Utilities.decode(fbObj.getString("message"));

							// On failure every field is optional. Absent ones stay "", so the
							// preferences below may be cleared to "".
							if(fbObj.has("memberstatus"))
								memberstatus = Utilities.decode(fbObj.getString("memberstatus"));
							if(fbObj.has("userid"))
								user_id = Utilities.decode(fbObj.getString("userid"));
							if(fbObj.has("username"))
								username = Utilities.decode(fbObj.getString("username"));
							if(fbObj.has("gender"))
								gender = Utilities.decode(fbObj.getString("gender"));
							Log.v("", "username failure: "+username);
						}
						// Preferences are written for both success and failure replies, but not
						// for request_errors.
						DesiCrushUserPreferences.setLoggedInUserID(thisActivity, user_id);
						DesiCrushUserPreferences.setLoggedInUserName(thisActivity, username);
						DesiCrushUserPreferences.setLoggedInGender(thisActivity, gender);
					}
					else if(respObj.has("request_errors"))
					{
						JSONArray errorArr = respObj.getJSONArray("request_errors");

						// Only the first error's message is shown. An empty array throws, and the
						// catch turns it into the generic API_PROBLEM message.
						JSONObject errorObj = errorArr.getJSONObject(0);

						message = errorObj.getString("message");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Any parse error, a missing key, or a database error replaces the message
					// with the generic API_PROBLEM text.
					message = getString(R.string.API_PROBLEM);
				}
			}
			// All results are posted here, including error and failed API statuses. The loading
			// dialog therefore always gets a chance to close.
			runOnUiThread(new FBAlertRunnable(status, message, facebookID));
		}
	}
	/**
	 * Runs on the UI thread after each FBSignupThread attempt. It decides the next screen from
	 * status, memberstatus and message.
	 */
	class FBAlertRunnable implements Runnable
	{
		String status = "";
		String message = "";
		String facebookID = "";
		public FBAlertRunnable(String status, String message, String facebookID) {
			this.status = status;
			this.message = message;
			this.facebookID = facebookID;
		}
		public void run()
		{
			if(loading != null && loading.isShowing())
			{
				loading.dismiss();
			}
			// Any status other than "success", compared case-insensitively and including none,
			// takes the failure path.
			if(status.equals("")||!status.equalsIgnoreCase("success"))
			{
				// memberstatus "nodetails" wins over the message. It starts the EditLocation step,
				// whose result is chained onward in onActivityResult.
				if(memberstatus.equals("nodetails"))
				{
					Intent intentToLocation = new Intent(thisActivity, EditLocation.class);
					intentToLocation.putExtra("intent_from", "registration");
					startActivityForResult(intentToLocation, CHOOSELOCATION);
				}
				else
				{
					Log.e("","message1: "+message);
				 // Both email-related server messages are matched against string resources, and
				 // only the second is trimmed first. A mismatch in wording falls through to a
				 // plain alert.
				 if(message.equals(getString(R.string.user_enter_fb_email)) || message.trim().equals(getString(R.string.fb_email_not_valid)))
				{
					Log.e("","message2: "+message);
					enterManualFbMail(facebookID);
				}
				else
				{
					Log.e("","message3: "+message);
					Utilities.showAlert(thisActivity, message);
				}
				}
			}
			else
			{
				// RESULT_OK lets the caller know sign-in completed before HomeDesiCrush is shown.
				setResult(RESULT_OK);
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
			}
		}
	}
	/**
	 * Asks for the email by hand, replaces only the "email" entry in paramsList, and reruns
	 * FBSignupThread with the other parameters unchanged. No progress dialog is shown for the
	 * retry, since loading was already dismissed.
	 */
	private void enterManualFbMail(final String facebookID) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final  EditText input = new EditText(this);

		alert.setMessage("We are unable to fetch your email due to your privacy settings in facebook. Please enter your email to continue")
		.setView(input)
		.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				Log.i("AlertDialog", "TextEntry 1 Entered " + input.getText().toString());
				paramsList.put("email", input.getText().toString());
				new FBSignupThread(facebookID).start();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		String countryname = "";
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case AUTHORIZE_ACTIVITY_RESULT_CODE:{
				// Passes the login result back to the Facebook SDK, which completes the session
				// and fires the auth listeners.
				Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
				break;
			}
			case SIGNUP: 
			{
				thisActivity.finish();
				break;
			}
			case LOGIN:
			{
				thisActivity.finish();
				break;
			}
			case ENTERPROFILE:
			{
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;
			}
			case CHOOSELOCATION:
			{
				// The country chosen in EditLocation is forwarded to EditProfile. Its RESULT_OK
				// under ENTERPROFILE then opens HomeDesiCrush, completing registration.
				if(data.getExtras() != null)
					countryname = data.getExtras().getString("countryname");

				Intent intentToEnterProfile = new Intent(thisActivity, EditProfile.class);
				intentToEnterProfile.putExtra("intent_from", "registration");
				intentToEnterProfile.putExtra("countryname", countryname);
				startActivityForResult(intentToEnterProfile, ENTERPROFILE);
				break;
			}
			case UPLOADIMAGE:
			{
				Utilities.showActivity(thisActivity, ActivityFeedList.class);
				setResult(RESULT_OK);
				break;
			}
			} // end switch
		} // end if

		
	}
	
	@Override
	protected void onDestroy() {
		// The listeners added in initialize are removed here, so the shared SessionEvents lists
		// stop calling into this finished activity.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		try {
			// GCM cleanup only happens when registration succeeded, and any exception from it is
			// printed and swallowed so super.onDestroy still runs.
			if (GCMRegistrar.isRegistered(thisActivity)) {
				GCMRegistrar.onDestroy(thisActivity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	class OnClick implements View.OnClickListener
	{
		public void onClick(View v) {
			int viewID = v.getId();
			switch(viewID){
			case R.id.imgFB:{
				// The visible image forwards taps to the login button, which initialize set up
				// with the permissions and the authorise request code.
				btnSignupWithFbDefault.performClick();
				break;
			}
			case R.id.imgEmail:{
				Intent toSignUp = new Intent(thisActivity, SignUp.class);
				// Sign-up and login finish this screen when they return RESULT_OK; see
				// onActivityResult.
				startActivityForResult(toSignUp,SIGNUP);
				break;
			}
			case R.id.imgLogin:{
				Intent toLogin = new Intent(thisActivity, Login.class);
				startActivityForResult(toLogin,LOGIN);
				break;
			}
			}
		}
	}

	@Override
	public void appBackButtonClicked() {
		thisActivity.finish();
	}

	/**
	 * Closes the loading dialog and alerts only when the status is not "success". A success
	 * produces no visible result here.
	 */
	class AlertRunnable implements Runnable
	{
		String status = "";
		String message = "";
		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}
		public void run()
		{
			if(loading != null && loading.isShowing())
			{
				loading.cancel();
			}
			if(status.equals("")||!status.equalsIgnoreCase("success"))
			{
				Utilities.showAlert(thisActivity, message);
			}
			
		}
	}
	
	public class UserRequestListener extends BaseRequestListener {
        /**
         * The response is ignored; profile data is taken from ParseFbUser's own synchronous
         * request instead.
         */
        public void onComplete(final String response, final Object state) {
        }
    }


    public class SampleAuthListener implements SessionEvents.AuthListener {
        
        public void onAuthSucceed() {
        }

        public void onAuthFail(String error) {
        	// An empty error string shows nothing. Errors while building the dialog are only
        	// printed.
        	if (!error.equals(""))
    		try {
    			new AlertDialog.Builder(thisActivity).setTitle("Connection Failed...").setPositiveButton("OK",
    					new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog,
    						int whichButton) {
    					dialog.cancel();
    				}
    			}).setMessage(error).create().show();

    		} catch (Exception e) {
    			System.out.println("Alert Err: " + e.toString());
    		}
        }
    }
    public class FbAPIsAuthListener implements SessionEvents.AuthListener {
        
        public void onAuthSucceed() {
        	// Each successful login starts a fresh fetch-and-signup pass through ParseFbUser.
        	requestUserData();
        }

        public void onAuthFail(String error) {
        	Toast.makeText(thisActivity, "Login Failed: ", Toast.LENGTH_SHORT).show();
        }
    }

    public class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        	Toast.makeText(thisActivity, "Logging out...", Toast.LENGTH_SHORT).show();
        }
        
        public void onLogoutFinish() {
            Toast.makeText(thisActivity, "You have logged out! ", Toast.LENGTH_SHORT).show();

        }
    }

}
