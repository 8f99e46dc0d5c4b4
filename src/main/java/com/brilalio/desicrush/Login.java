/*
 * Runs the login screen, which signs users in by email and password or through Facebook, and also
 * handles password-reset requests. Click, dialog and Facebook callbacks fill the shared paramsList
 * and start a worker thread. The thread posts to a server API with APIClient1 and parses the JSON
 * reply. On success it stores the user in preferences and local SQLite tables. The thread then
 * hands status and message to a Runnable on the UI thread, which opens the home screen, starts the
 * registration chain (location, profile, photo), or shows an alert. The loading dialog and
 * memberstatus are shared between these threads and runnables.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.google.analytics.tracking.android.MapBuilder;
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

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends DesiCrush{
	/**
	 * Passed to the Facebook constructor in initialize() and compared with null in onCreate to
	 * decide whether the screen is set up at all.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";		
	Activity thisActivity;
	Button btnLogin,btnLoginWithFB,btnSignUpWithEmail;
	LoginButton btnLoginWithDefaultFB;
	Resources res;
	EditText txtEmail,txtPassword;
	TextView lblForgotPassword;
	ProgressDialog loading;
	/**
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity; UserRequestListener posts its welcome toast through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Permission scopes handed to the default login button in initialize() and requested during
	 * Facebook authorization.
	 */
	String PERMISSIONS[] = new String[] {"publish_stream", "read_stream", "offline_access","email", "user_about_me", "user_birthday","user_interests", "user_likes" };
	MultipartEntity reqEntity = new MultipartEntity(
    		HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * Request parameters shared by every API call on this screen. The email click handler, both
     * Facebook user parsers, the manual-email dialog and forgotPassword all write into it, and the
     * worker threads read it. Nothing in this class clears it, so keys from an earlier request
     * (for example "password" or "facebookid") are still present in later requests unless a later
     * put overwrites them.
     */
    LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to chain the
	 * registration screens or finish after account association.
	 */
	final int ASSOCIATEACCOUNT = 126;
	/**
	 * Written by LoginThread on success and by FBLoginThread's failure branch, and read on the UI
	 * thread by both alert runnables. A value of "nodetails" sends the user into the location,
	 * profile and photo registration chain.
	 */
	String memberstatus = "";
	final int ENTERPROFILE = 123;
	final int CHOOSELOCATION = 124;
	final int UPLOADIMAGE = 125;
	/**
	 * Given to the login button as its request code, so the Facebook authorization result arrives
	 * in onActivityResult under this value.
	 */
	final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	/**
	 * Kept as fields so the same instances that are registered in initialize() can be unregistered
	 * in onDestroy.
	 */
	FbAPIsAuthListener authListener = new FbAPIsAuthListener();
	FbAPIsLogoutListener logoutListener = new FbAPIsLogoutListener();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		if (APP_ID == null) { 
			Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
					"specified before running this example: see FbAPIs.java");
		}else{
			// Inner classes and threads use this reference as their Context and to start
			// activities, because inside them "this" refers to the inner instance.
			thisActivity = this;
			res = getResources();
			String SCREEN_LABEL = "Edit Location";
			String APP_NAME = "DesiCrush";
			// Set app and screen name for analytics.
			getGaTracker().set("&an", APP_NAME);
			getGaTracker().set("&cd", SCREEN_LABEL);
			Utilities.appendLog("On LoginPage", System.currentTimeMillis());
			// All views, listeners and the Facebook objects are set up only in this branch, so the
			// other lifecycle methods must cope with them being absent.
			initialize();
		}
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // Sends an app-view hit that uses the screen name set on the tracker in onCreate.
	    getGaTracker().send(MapBuilder.createAppView().build());
	  }
	@Override
	protected void onDestroy() {
		// Unregisters the listeners so the static SessionEvents registry stops calling back into a
		// destroyed activity.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		super.onDestroy();
	}
	private void initialize(){
		txtEmail = (EditText)findViewById(R.id.txtEmail);
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		btnLogin = (Button)findViewById(R.id.btnLoginIn);
		btnLoginWithFB = (Button)findViewById(R.id.btnLoginWithFB);
		btnSignUpWithEmail = (Button)findViewById(R.id.btnSignInWithEmail);
		lblForgotPassword = (TextView)findViewById(R.id.lblForgotPassword);
		// One OnClick instance per view is enough, because the handler dispatches on the clicked
		// view's id.
		lblForgotPassword.setOnClickListener(new OnClick());
		//set custom fonts to the buttons
		customFont.set_font(lblForgotPassword);
		customFont.set_font(btnLogin);
		customFont.set_font(btnLoginWithFB);
		customFont.set_font(btnSignUpWithEmail);
		btnLogin.setOnClickListener(new OnClick());
		btnLoginWithFB.setOnClickListener(new OnClick());
		btnSignUpWithEmail.setOnClickListener(new OnClick());
		// The touch listeners swap each button's background between its normal and pressed
		// drawables.
		btnLogin.setOnTouchListener(new OnTouchEvent(R.drawable.signup_normal,R.drawable.signup_over));
		btnLoginWithFB.setOnTouchListener(new OnTouchEvent(R.drawable.fb_normal,R.drawable.fb_select));

		// Html.fromHtml turns this markup into orange, underlined text for the label.
		String forgotPass = "<font color=#E5932D><u>Forgot Password?</u></font>";
		lblForgotPassword.setText(Html.fromHtml(forgotPass));
		// Create the Facebook Object using the app id.
		Utility.mFacebook = new Facebook(APP_ID);
		// Instantiate the asynrunner object for asynchronous api calls.
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		// The visible Facebook button does not log in itself. Its click calls performClick on this
		// LoginButton, which runs the Facebook authorization.
		btnLoginWithDefaultFB = (LoginButton) findViewById(R.id.btnLoginWithFBDefault);
		// restore session if one exists
		SessionStore.restore(Utility.mFacebook, this);
		// Listeners are added on every onCreate and removed in onDestroy, so a recreated
		// activity leaves none behind.
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);	
		// init gives the button this activity, the shared Facebook object and the permission list;
		// the result comes back under request code 0.
		btnLoginWithDefaultFB.init(thisActivity, AUTHORIZE_ACTIVITY_RESULT_CODE , Utility.mFacebook, PERMISSIONS); 
		// If SessionStore restored a valid session, the user data fetch runs at once and the
		// button press is not needed.
		if (Utility.mFacebook.isSessionValid()) {
			requestUserData();
		}
	}

	/**
	 * Request user name, and picture to show on the main screen.
	 */
	public void requestUserData() {
		Toast.makeText(thisActivity, "Fetching user name, profile pic...", Toast.LENGTH_SHORT).show();
		Bundle params = new Bundle();
		params.putString("fields", "name, picture");
		Utility.mAsyncRunner.request("me", params, new UserRequestListener());
		new ParseFbUser().start();
	}

	/**
	 * The Callback for notifying the application when authorization succeeds or
	 * fails.
	 */

	public class SampleAuthListener implements SessionEvents.AuthListener { 
		public void onAuthSucceed() {} 
			public void onAuthFail(String error) {
				// An empty error string gets no dialog. An exception while building or showing the
				// dialog is printed and dropped.
				if(!error.equals("")){
					try{
						new AlertDialog.Builder(thisActivity) 
						.setTitle("Connection Failed...") 
						.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) { 
								dialog.cancel();
							} 
						}) 
						.setMessage(error) 
						.create() 
						.show(); 
					}catch (Exception e) {
						System.out.println("Alert Err: "+e.toString());
					}
				}
			}
	}

	/**
	 * Callback for fetching user's name, picture and uid.
	 */
	public class UserRequestListener extends BaseRequestListener {
		/**
		 * Parses the Graph response, builds the Facebook-login parameters and, when there is a
		 * connection, starts FBLoginThread. No loading dialog is shown on this path.
		 */
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				// The results of these lookups are discarded. Each one still throws JSONException
				// when its key is missing, which skips everything below to the catch at the end,
				// so no parameters are set and no login request is made.
				jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
				final String name = jsonObject.getString("name");
				// Utility.userUID is a shared static, so other code that reads it sees this user's
				// id from now on.
				Utility.userUID = jsonObject.getString("id");
				String facebookID = jsonObject.getString("id");
				String facebookEmail = jsonObject.getString("email");
				jsonObject.getString("last_name");
				jsonObject.getString("first_name");
				jsonObject.getString("username");
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(thisActivity, "Welcome "+name+"!", Toast.LENGTH_SHORT).show();
					}
				});
				try{
					String apicode = Utilities.calcHmac();
					// Builds the API code from characters 5–6 and 27–28 of the HMAC with a fixed
					// text between them, then upper-cases it. An HMAC shorter than 29 characters
					// throws StringIndexOutOfBoundsException, which the generic catch prints,
					// leaving earlier paramsList values in place.
					apicode = apicode.substring(5,7)+"IPH0N3"+apicode.substring(27,29);
					Log.v("token user request", "token==>"+DesiCrushUserPreferences.getDeviceRegID(thisActivity));
					paramsList.put("apicode", apicode.toUpperCase());
					paramsList.put("token", DesiCrushUserPreferences.getDeviceRegID(thisActivity));
					paramsList.put("email", facebookEmail);
					paramsList.put("facebookid", facebookID);
					paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
					paramsList.put("timezonename", Utilities.getTimeZoneName());
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The thread starts even if building the parameters failed, and it then sends
				// whatever paramsList already holds.
				if(Utilities.haveInternet(thisActivity)){
					Thread fetchFBLogin = new FBLoginThread(facebookID);
					fetchFBLogin.start();
				}else{
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The Callback for notifying the application when log out starts and
	 * finishes.
	 */
	public class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
		/**
		 * Both logout callbacks only show a toast; login state on this screen is not changed.
		 */
		public void onLogoutBegin() {
			Toast.makeText(thisActivity, "Logging out...", Toast.LENGTH_SHORT).show();
		}

		public void onLogoutFinish() {
			Toast.makeText(thisActivity, "You have logged out! ", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check covers the case where onCreate skipped initialize() and the Facebook
		// object was never created.
		if (Utility.mFacebook != null && Utility.mFacebook.isSessionValid()) {
			Utility.mFacebook.extendAccessTokenIfNeeded(thisActivity, null);
		}
	}

	/**
	 * Asks the user to type an email when the server says the Facebook email is missing or not
	 * valid. Submit overwrites only the "email" key and starts the Facebook login again with the
	 * same id. Every other key from the previous attempt is reused, and the reply goes back
	 * through FBAlertRunnable. Cancel just closes the dialog.
	 */
	private void enterManualFbMail(String facebookID){
		final String fbID = facebookID;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);

		alert.setMessage("We are unable to fetch your email due to your privacy settings in facebook. Please enter your email to continue").setView(input)
		.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				Log.i("AlertDialog","TextEntry 1 Entered "+input.getText().toString());
				paramsList.put("email", input.getText().toString());
				Thread FBLoginThread = new FBLoginThread(fbID);
				FBLoginThread.start();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Worker thread for the Facebook-login API. It fills status and message and always ends by
	 * posting an FBAlertRunnable to the UI thread.
	 */
	class FBLoginThread extends Thread {

		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		String facebookID = "";

		public FBLoginThread(String facebookID) {
			this.facebookID = facebookID;
		}

		public void run() {
			APIClient1 api_client = new APIClient1(
					thisActivity,
					res.getString(R.string.fbconnect_api) + "&", paramsList);
			// Status codes handled here: 3 uses the client's error message, 2 its failure message,
			// and 1 a server body to parse. Any other value leaves status and message empty, so
			// FBAlertRunnable ends in its last branch with an empty alert.
			api_status = api_client.processAndFetchResponse();
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" + response);
			} else if (api_status == 2) {
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
				Utilities.print("failed_msg========");
			} else if (api_status == 1) {
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				try {
					JSONObject respObj = new JSONObject(response);
					// The reply wraps its result in a "fbconnect" object; a reply without it is
					// checked for a "request_errors" array instead.
					if (respObj.has("fbconnect")) {
						JSONObject fbObj = respObj
								.getJSONObject("fbconnect");
						status = fbObj.getString("status");
						// On success every field is required: a missing key throws JSONException
						// and the catch replaces the message. Status has already been set to
						// "success" by then, so FBAlertRunnable still navigates to home.
						if (status.equalsIgnoreCase("success")) {
							message = Utilities.decode(fbObj
									.getString("message"));
							String user_id = Utilities
									.decode(fbObj
											.getString("userid"));
							String username = Utilities
									.decode(fbObj
											.getString("username"));
							// This local shadows the memberstatus field, so a successful Facebook
							// login leaves the field unchanged.
							String memberstatus = Utilities
									.decode(fbObj
											.getString("memberstatus"));
							String primaryphoto = Utilities
									.decode(fbObj
											.getString("primaryphoto"));
							DatabaseConnection connection = new DatabaseConnection(
									thisActivity);
							connection.openDatabase();
							SQLiteDatabase getDatabase = connection
									.getWritableDatabase();

							String selectQuery = "SELECT userid FROM tbl_userlogin WHERE userid = ?";
							Cursor RecordSet = getDatabase
									.rawQuery(selectQuery, new String[] { user_id });

							// A row is inserted only when no row with this userid exists, so
							// logging in again does not duplicate the user.
							if (RecordSet != null
									&& RecordSet.getCount() == 0) {
								String insertAddressQuery = "INSERT INTO "
										+ "tbl_userlogin";

								insertAddressQuery = insertAddressQuery
										+ "(" + "userid";
								insertAddressQuery = insertAddressQuery
										+ ","+"status";
								insertAddressQuery = insertAddressQuery
										+ ","+"username";
								insertAddressQuery = insertAddressQuery
										+ ","+"primaryphoto";
								insertAddressQuery = insertAddressQuery
										+ ","+"loginway";
								insertAddressQuery = insertAddressQuery
										+ ") values(?,?,?,?,?)";

								SQLiteStatement insertAddressStatement = getDatabase
										.compileStatement(insertAddressQuery);

								insertAddressStatement.bindString(1,
										user_id);
								insertAddressStatement.bindString(2,
										memberstatus);
								insertAddressStatement.bindString(3,
										username);
								insertAddressStatement.bindString(4,
										primaryphoto);
								insertAddressStatement
								.bindString(5, "facebook");

								insertAddressStatement.executeInsert();
								insertAddressStatement.close();
							}

							if (RecordSet != null) {
								RecordSet.close();
							}
							// primaryphoto holds "imagename,imagestatus"
							if (primaryphoto.trim().split(",").length > 1) {
								String insertImageQuery = "INSERT INTO "
										+ "tbl_profileimages";

								insertImageQuery = insertImageQuery
										+ "(" + "imagename";
								insertImageQuery = insertImageQuery
										+ ","+"imagestatus";
								insertImageQuery = insertImageQuery
										+ ","+"type";
								insertImageQuery = insertImageQuery
										+ ") values(?,?,?)";

								SQLiteStatement insertImageStatement = getDatabase
										.compileStatement(insertImageQuery);

								insertImageStatement.bindString(1,
										primaryphoto.split(",")[0]);
								insertImageStatement.bindString(2,
										primaryphoto.split(",")[1]);
								insertImageStatement.bindString(3,
										"primary");

								insertImageStatement.executeInsert();
								insertImageStatement.close();
							}
							
							if (connection != null) {
								connection.close();
							}
							// The logged-in user id and name are saved only after the database
							// writes, so a database exception leaves them unset.
							DesiCrushUserPreferences
									.setLoggedInUserID(
											thisActivity,
											user_id);
							DesiCrushUserPreferences
									.setLoggedInUserName(
											thisActivity,
											username);
						} else if (status
								.equalsIgnoreCase("failure")) {
							// On failure every field is optional. user_id defaults to "", so a
							// reply without "userid" still overwrites the stored user id with an
							// empty string.
							String user_id="";
							if (fbObj.has("message")) {
								message = Utilities.decode(fbObj.getString("message"));
							}
							if (fbObj.has("memberstatus")) {
								memberstatus = Utilities.decode(fbObj.getString("memberstatus"));
							}
							if (fbObj.has("userid")) {
								user_id = Utilities.decode(fbObj.getString("userid"));
							}
							if (fbObj.has("username")) {
								DesiCrushUserPreferences.setLoggedInUserName(thisActivity, Utilities.decode(fbObj.getString("username")));
							}
							DesiCrushUserPreferences.setLoggedInUserID(thisActivity, user_id);
						}
					}  else if (respObj.has("request_errors")) {
						// Only the first entry's message is used; an empty array throws and ends
						// in the catch.
						JSONArray errorArr = respObj
								.getJSONArray("request_errors");
						JSONObject errorObj = errorArr
								.getJSONObject(0);
						message = errorObj
								.getString("message");
					} 
				}catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Set message depending on output
			runOnUiThread(new FBAlertRunnable(status, message,facebookID));
		}

	}

	class FBAlertRunnable implements Runnable {

		String status = "";
		String message = "";
		String facebookID = "";

		public FBAlertRunnable(String status, String message,String facebookID) {
			this.status = status;
			this.message = message;
			this.facebookID = facebookID;
		}

		/**
		 * Handles the UI side of the Facebook login. Success opens the home screen. Failure
		 * branches in this order: on memberstatus, then on the server message, then to account
		 * association. Any other status shows the message as a plain alert.
		 */
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}

			if (!status.equals("")
					&& status.equalsIgnoreCase("success")) {
				setResult(RESULT_OK);
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
			}else if (!status.equals("")
					&& status.equalsIgnoreCase("failure")) {
				// This reads the shared field, which may still hold a value from an earlier email
				// or Facebook attempt in the same activity.
				if(memberstatus.equals("nodetails")){
					Intent intentToLocation = new Intent(thisActivity,
							EditLocation.class);
					intentToLocation.putExtra("intent_from",
							"registration");
					startActivityForResult(intentToLocation,
							CHOOSELOCATION);
				}else if(message.equals(getString(R.string.user_enter_fb_email))||message.trim().equals(getString(R.string.fb_email_not_valid))){
					Log.e("","message2: "+message);
					enterManualFbMail(facebookID);
				}else{
					// For any other failure, the OK button opens FBAssociateAccount with the
					// Facebook id. Its RESULT_OK comes back as ASSOCIATEACCOUNT and finishes this
					// screen.
					new AlertDialog.Builder(thisActivity) 
					.setTitle("DesiCrush") 
					.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							Intent intAss = new Intent(thisActivity, FBAssociateAccount.class);
							intAss.putExtra("fbid", facebookID);
							startActivityForResult(intAss, ASSOCIATEACCOUNT);
							dialog.cancel();
						} 
					}) 
					.setMessage(""+message) 
					.create().show(); 
				}
			}
			else {
				Utilities.showAlert(thisActivity,
						message);
			}
		}

	}

	class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.btnLoginIn:
				String strEmail = txtEmail.getText().toString().trim();
				String strPassword = txtPassword.getText().toString().trim();
				// After trimming, an empty email or password shows an alert and moves focus there.
				// The break ends the switch, so no request is sent.
				if(strEmail.length()<=0){
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_email));
					txtEmail.requestFocus();
					break;
				}else if(strPassword.length()<=0){
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_password));
					txtPassword.requestFocus();
					break;
				}

				try {
					String apicode = Utilities.calcHmac();
					apicode = apicode.substring(5,7)+"IPH0N3"+apicode.substring(27,29);
					Log.v("token login", "token==>"+DesiCrushUserPreferences.getDeviceRegID(thisActivity));
					paramsList.put("apicode", apicode.toUpperCase());
					paramsList.put("email", strEmail);
					paramsList.put("password", strPassword);
					paramsList.put("token", DesiCrushUserPreferences.getDeviceRegID(thisActivity));
					paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
					paramsList.put("timezonename", Utilities.getTimeZoneName());
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The loading dialog is shown before the thread starts and is cancelled by
				// AlertRunnable when the reply is handled.
				if(Utilities.haveInternet(thisActivity)){
					loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
					Thread LoginThread = new LoginThread();
					LoginThread.start();
				}else{
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}

				break;
			case R.id.btnLoginWithFB:
				// Delegates to the hidden LoginButton so that its Facebook authorization runs.
				btnLoginWithDefaultFB.performClick();
				break;
			case R.id.lblForgotPassword:
				addForgotPasswordDialog();
				break;
			case R.id.btnSignInWithEmail:
				Utilities.showActivity(thisActivity, SignUp.class);
				break;
			default:
				break;
			}
		}

	}
	class LoginThread extends Thread{
		int api_status =0;
		String status = "";
		String message = "";
		String response = "";
		/**
		 * The connection is created before the API call so the catch block can close it on any
		 * failure. Unlike the other threads, status here is compared with "success"
		 * case-sensitively.
		 */
		public void run(){
			DatabaseConnection connection = new DatabaseConnection(thisActivity);
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.login_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			try{
				if(api_status == 3){
					String error_msg = api_client.getErrorMessage();
					response = error_msg;
					Utilities.print("error_msg========"+response);
				}else if(api_status == 2){
					String failed_msg = api_client.getFailedMessage();
					response = failed_msg;
					Utilities.print("failed_msg========");
				}else if(api_status == 1){
					String server_response = api_client.getResponse();
					JSONObject respObj = new JSONObject(server_response);
					if(respObj.has("login")){
						JSONObject loginObj = respObj.getJSONObject("login");
						status = loginObj.getString("status");
						// Preferences are written before the database work. If the database then
						// throws, the user is already stored, status stays "success" and
						// AlertRunnable still opens the home screen, even though the message was
						// changed to the API problem text.
						if(status.equals("success")){
							String user_id = Utilities.decode(loginObj
									.getString("userid"));
							String username = Utilities
									.decode(loginObj.getString("username"));
							String gender = Utilities.decode(loginObj
									.getString("gender"));
							// The age is decoded but not kept.
							Utilities.decode(loginObj
									.getString("age"));
							memberstatus = Utilities.decode(loginObj
									.getString("memberstatus"));
							String primaryphoto = Utilities.decode(loginObj
									.getString("primaryphoto"));
							DesiCrushUserPreferences
							.setLoggedInUserID(
									thisActivity,
									user_id);
							DesiCrushUserPreferences
							.setLoggedInUserName(
									thisActivity,
									username);
							DesiCrushUserPreferences
							.setLoggedInGender(
									thisActivity,
									gender);
							// Only the success branch opens the database; the row and image
							// inserts follow the same rules as in FBLoginThread, with "email" as
							// the login way.
							SQLiteDatabase getDatabase = connection
									.openDatabase();

							String selectQuery = "SELECT userid FROM tbl_userlogin WHERE userid = ?";
							Cursor RecordSet = getDatabase
									.rawQuery(selectQuery, new String[] { user_id });

							if (RecordSet != null
									&& RecordSet.getCount() == 0) {
								String insertAddressQuery = "INSERT INTO "
										+ "tbl_userlogin";

								insertAddressQuery = insertAddressQuery
										+ "(" + "userid";
								insertAddressQuery = insertAddressQuery
										+ ","+"status";
								insertAddressQuery = insertAddressQuery
										+ ","+"username";
								insertAddressQuery = insertAddressQuery
										+ ","+"primaryphoto";
								insertAddressQuery = insertAddressQuery
										+ ","+"loginway";
								insertAddressQuery = insertAddressQuery
										+ ") values(?,?,?,?,?)";

								SQLiteStatement insertAddressStatement = getDatabase
										.compileStatement(insertAddressQuery);

								insertAddressStatement.bindString(1,
										user_id);
								insertAddressStatement.bindString(2,
										memberstatus);
								insertAddressStatement.bindString(3,
										username);
								insertAddressStatement.bindString(4,
										primaryphoto);
								insertAddressStatement
								.bindString(5, "email");

								insertAddressStatement.executeInsert();
								insertAddressStatement.close();
							}

							if (RecordSet != null) {
								RecordSet.close();
							}
							if (primaryphoto.trim().split(",").length > 1) {
								String insertImageQuery = "INSERT INTO "
										+ "tbl_profileimages";

								insertImageQuery = insertImageQuery
										+ "(" + "imagename";
								insertImageQuery = insertImageQuery
										+ ","+"imagestatus";
								insertImageQuery = insertImageQuery
										+ ","+"type";
								insertImageQuery = insertImageQuery
										+ ") values(?,?,?)";

								SQLiteStatement insertImageStatement = getDatabase.compileStatement(insertImageQuery);

								
								insertImageStatement.bindString(1,
										primaryphoto.split(",")[0]);
								insertImageStatement.bindString(2,
										primaryphoto.split(",")[1]);
								insertImageStatement.bindString(3,
										"primary");

								insertImageStatement.executeInsert();
								insertImageStatement.close();
							}
							
							if (connection != null) {
								connection.close();
							}
						}else{
							message = Utilities.decode(loginObj.getString("message"));
						}
					} else if (respObj.has("request_errors")) {
						JSONArray errorArr = respObj
								.getJSONArray("request_errors");
						JSONObject errorObj = errorArr
								.getJSONObject(0);
						message = errorObj
								.getString("message");
					} 
				}
			}catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.API_PROBLEM);
				if (connection != null) {
					connection.close();
				}
			}
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	class AlertRunnable implements Runnable {

		String status = "";
		String message = "";
		
		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		/**
		 * Cancels the loading dialog, then uses the generic API problem text in place of an empty
		 * message before choosing where to go.
		 */
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (message.equals("")) {
				message = res
						.getString(R.string.API_PROBLEM);
			}
			// Success is checked first. The "nodetails" branch depends only on the shared
			// memberstatus field, which LoginThread writes only on success. On the failure path it
			// therefore holds a value left by an earlier attempt.
			if (!status.equals("")
					&& status.equalsIgnoreCase("success")) {
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				setResult(RESULT_OK);
			} else if(memberstatus.equals("nodetails")){
				Intent intentToLocation = new Intent(thisActivity,EditLocation.class);
				intentToLocation.putExtra("intent_from","registration");
				startActivityForResult(intentToLocation,CHOOSELOCATION);
			}else{
				Utilities.showAlert(thisActivity,message);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities are ignored, including the Facebook authorize
		// result.
		if(resultCode==RESULT_OK){
			Intent intentToEnterProfile,intentToUploadImage;
			String countryname="";
			switch (requestCode) {
			// Registration chain: the location screen's RESULT_OK opens EditProfile with the
			// chosen country. The country is "" when the result carries no extras.
			case CHOOSELOCATION:
				if(data.getExtras()!=null){
					countryname = data.getExtras().getString("countryname");
				}
				intentToEnterProfile = new Intent(thisActivity,EditProfile.class);
				intentToEnterProfile.putExtra("intent_from","registration");
				intentToEnterProfile.putExtra("countryname", countryname);
				startActivityForResult(intentToEnterProfile,ENTERPROFILE);
				break;
			// A finished profile leads to the photo upload, and a finished upload opens the
			// activity feed and marks this screen RESULT_OK.
			case ENTERPROFILE:
				intentToUploadImage = new Intent(thisActivity,UploadPhoto.class);
				startActivityForResult(intentToUploadImage,UPLOADIMAGE);
				break;
			case UPLOADIMAGE:
				Utilities.showActivity(thisActivity, ActivityFeedList.class);
				setResult(RESULT_OK);
				break;
			// The request code passed to the login button in initialize().
			case AUTHORIZE_ACTIVITY_RESULT_CODE:
				Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
				break;
			// Account association that succeeds ends the login screen with RESULT_OK for the
			// caller.
			case ASSOCIATEACCOUNT:
				setResult(RESULT_OK);
				thisActivity.finish();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void appBackButtonClicked() {
		thisActivity.finish();	
	}
	class ParseFbUser extends Thread {
		String facebookID;
		String photo_id = "";

		/**
		 * Runs a blocking Graph "me" request on this worker thread and builds the Facebook-login
		 * parameters. It then always moves to the UI thread to show the loading dialog and start
		 * FBLoginThread.
		 */
		public void run() {
			Bundle b = new Bundle();
			try {
				String response = Utility.mFacebook.request("me", b);
				try {
					final JSONObject json = Util.parseJson(response);
					// If the request or parsing fails before this line, facebookID stays null, and
					// FBLoginThread is still started with it.
					facebookID = json.getString("id");
					String facebookEmail = null;
					// Email is optional here. When it is absent, the literal string "null" is
					// sent, and a server reply about the missing email leads to enterManualFbMail.
					if(json.has("email")){
						facebookEmail = json.getString("email");
					}
					// These discarded lookups throw when a key is missing. The empty catch then
					// skips building the parameters, but the thread still goes on to the login
					// request.
					json.getString("last_name");
					json.getString("first_name");
					json.getString("username");
					try{
						String apicode = Utilities.calcHmac();
						apicode = apicode.substring(5,7)+"IPH0N3"+apicode.substring(27,29);
						Log.v("token fb user", "token==>"+DesiCrushUserPreferences.getDeviceRegID(thisActivity));
						paramsList.put("apicode", apicode.toUpperCase());
						paramsList.put("token", DesiCrushUserPreferences.getDeviceRegID(thisActivity));
						if(facebookEmail==null){
							paramsList.put("email", "null");
						}else{
							paramsList.put("email", facebookEmail);
						}
						paramsList.put("facebookid", facebookID);
						paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
						paramsList.put("timezonename", Utilities.getTimeZoneName());
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// The progress dialog is created here because a ProgressDialog must be created
					// and shown on the UI thread.
					if(Utilities.haveInternet(thisActivity)){
						loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
						Thread FBLoginThread = new FBLoginThread(facebookID);
						FBLoginThread.start();
					}else{
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
					}
				}
			});
		}
	}
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {
		/**
		 * Called by SessionEvents after authorization succeeds; it starts the same user data fetch
		 * as a restored session.
		 */
		public void onAuthSucceed() {
			requestUserData();
		}

		public void onAuthFail(String error) {
			// The error text passed in is not shown; the toast is the same for every failure.
			Toast.makeText(thisActivity, "Login Failed: ", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The layout is inflated without a parent because the AlertDialog supplies the container
	 * through setView.
	 */
	private void addForgotPasswordDialog(){
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		LayoutInflater inflater = (LayoutInflater)thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.forgot_password_dialog,
		                               null);
		final EditText txtForgotEmail = (EditText)layout.findViewById(R.id.txtEmail);
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setMessage(res.getString(R.string.forgot_pass_message));
		builder.setView(layout);
		builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The email must be non-empty after trimming and pass Utilities.ValidEmail before
				// the request is sent. Otherwise an alert is shown. AlertDialog buttons dismiss
				// the dialog after the listener returns, so the user has to open it again.
				if(!(txtForgotEmail.getText().toString().trim().length()<1)){
					if(Utilities.ValidEmail(txtForgotEmail.getText().toString().trim())){
						imm.hideSoftInputFromWindow(txtForgotEmail.getWindowToken(), 0);
						forgotPassword(txtForgotEmail.getText().toString().trim());
						dialog.cancel();
					}else{
						Utilities.showAlert(thisActivity, res.getString(R.string.enter_valid_email));
					}
				}else{
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_email));
				}

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				imm.hideSoftInputFromWindow(txtForgotEmail.getWindowToken(), 0);
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	/**
	 * Only "apicode" and "email" are set. Any keys left in paramsList by earlier login attempts
	 * are sent along with them.
	 */
	private void forgotPassword(String email){
		try {
			String apicode = Utilities.calcHmac();
			apicode = apicode.substring(5,7)+"IPH0N3"+apicode.substring(27,29);
			paramsList.put("apicode", apicode.toUpperCase());
			paramsList.put("email", email);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Utilities.haveInternet(thisActivity)){
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			Thread forgotPasswordThread = new ForgotPasswordThread();
			forgotPasswordThread.start();
		}else{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}
	private class ForgotPasswordThread extends Thread{
		int api_status =0;
		String status = "";
		String message = "";
		String response = "";
		/**
		 * Same status handling as the other threads. The reply's result object is keyed by the
		 * same string resource that names the API endpoint.
		 */
		public void run(){
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.forgotpassword_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			if(api_status == 3){
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========"+response);
			}else if(api_status == 2){
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
			}else if(api_status == 1){
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				try{
					JSONObject respObj = new JSONObject(response);
					// A missing "status" or "message" in the object throws, and the catch keeps
					// only the generic API problem message.
					if(respObj.has(res.getString(R.string.forgotpassword_api))){
						JSONObject forgotPasswordObj = respObj
								.getJSONObject(res.getString(R.string.forgotpassword_api));
						status = forgotPasswordObj.getString("status");
						message = Utilities.decode(forgotPasswordObj.getString("message"));
					} else if (respObj.has("request_errors")) {
						JSONArray errorArr = respObj
								.getJSONArray("request_errors");
						JSONObject errorObj = errorArr
								.getJSONObject(0);
						message = errorObj
								.getString("message");
					}
				}
				catch(Exception e){
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}		
			}
			runOnUiThread(new ForgotPasswordAlertRunnable(status, message));
		}
	}

	class ForgotPasswordAlertRunnable implements Runnable {

		String status = "";
		String message = "";

		public ForgotPasswordAlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}
		/**
		 * Both branches show an alert. Only the non-success branch swaps an empty message for the
		 * generic API problem text, so a success with an empty message shows an empty alert.
		 */
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				Utilities.showAlert(thisActivity, message);
			} else {
				message = message.equals("") ? getString(R.string.API_PROBLEM) : message;
				Utilities.showAlert(thisActivity, message);
			}
		}

	}
}
