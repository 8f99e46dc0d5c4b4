/*
 * Collects a username, email and password, checks them on the UI thread, then posts them from a
 * background thread to the sign-up API and routes the user by the reply. The click listener fills
 * the shared paramsList, shows the loading dialog and starts SignupThread. The thread reads
 * paramsList, parses the JSON reply and hands status and message to AlertRunnable through
 * runOnUiThread. AlertRunnable closes the dialog and then shows an alert, opens the home screen or
 * starts the location step. The location step chains through onActivityResult to the profile
 * editor and then to the home screen, keyed by the request code constants.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class SignUp extends DesiCrush {

	Activity thisActivity;
	ProgressDialog loading;

	/**
	 * Request parameters in insertion order; each attempt puts the same keys, so a later attempt
	 * overwrites the earlier values instead of adding entries.
	 */
	LinkedHashMap<String, String> paramsList;
	MultipartEntity reqEntity;

	ImageView imgTOS;
	ImageView imgSignUp;

	/**
	 * Mirrors the terms checkbox image; sign-up is refused while it is false, and it is reset to
	 * false whenever the screen is built.
	 */
	boolean isTOSClicked;

	EditText txtUserName, txtEmail, txtPassword;

	ImageView imgUser, imgEmail, imgPassword;

	TextView lblTOS, lblSignUp;

	Resources res;
	
	/**
	 * Written by SignupThread on its worker thread and read by AlertRunnable after runOnUiThread,
	 * so the value from the reply is in place before the routing check runs.
	 */
	String memberstatus = "";

	public SignUp() {
		isTOSClicked = false;
		reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		paramsList = new LinkedHashMap<String, String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_up);

		thisActivity = this;
		res = getResources();
		
		String SCREEN_LABEL = "Sign Up";
		String APP_NAME = "DesiCrush";

		// App and screen name are set on the tracker here so the app view sent in onStart, which
		// runs after onCreate, carries them.
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&cd", SCREEN_LABEL);

		initialize();
	}

	@Override
	public void onStart() {
		super.onStart();

		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void initialize() {

		lblTOS = (TextView) findViewById(R.id.lblTOS);
		lblSignUp = (TextView) findViewById(R.id.lblSignUp);

		customFont.set_font(lblTOS);
		customFont.set_font(lblSignUp);

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);

		txtUserName.requestFocus();

		imgUser = (ImageView) findViewById(R.id.imgUser);
		imgEmail = (ImageView) findViewById(R.id.imgEmail);
		imgPassword = (ImageView) findViewById(R.id.imgPassword);

		imgTOS = (ImageView) findViewById(R.id.imgTOS);
		imgSignUp = (ImageView) findViewById(R.id.imgSignUp);

		isTOSClicked = false;

		imgSignUp.setOnClickListener(new OnClick());
		imgTOS.setOnClickListener(new OnClick());
		imgSignUp.setOnTouchListener(new OnImageTouchEvent(
				R.drawable.signup_normal, R.drawable.signup_over));
		
		String tos = "<font color=#ffffff> I agree to the </font><font color=#E5932D><a href=\"http://www.datingapp.example/members/terms.php\">Terms of Service</a></font><font color=#ffffff> and </font><font color=#E5932D><a href=\"http://www.datingapp.example/members/privacy.php\">Privacy Policy</a></font>";

		// Without LinkMovementMethod the anchors produced by Html.fromHtml would look like links
		// but not respond to taps.
		lblTOS.setMovementMethod(LinkMovementMethod.getInstance());
		lblTOS.setText(Html.fromHtml(tos));

	}

	/**
	 * Must only be started after paramsList is filled and the loading dialog is shown, because it
	 * reads the one and its AlertRunnable closes the other.
	 */
	class SignupThread extends Thread {

		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		public void run() {
			try {
				APIClient1 api_client = new APIClient1(thisActivity,
						res.getString(R.string.signup_api) + "&", paramsList);
				api_status = api_client.processAndFetchResponse(); // Fetch
																	// response

				if (api_status == 3) {
					String error_msg = api_client.getErrorMessage();
					// The error and failed texts are also the message, so the alert names them.
					response = message = error_msg;
					Utilities.print("error_msg========" + response);
				} else if (api_status == 2) {
					String failed_msg = api_client.getFailedMessage();
					response = message = failed_msg;
					Utilities.print("failed_msg========");
				} else if (api_status == 1) {
					String server_response = api_client.getResponse();

					JSONObject respObj = new JSONObject(server_response);

					// Without a signup object, only the first entry of request_errors supplies the
					// message; with neither key, status and message stay empty.
					if (respObj.has("signup")) {

						JSONObject signupObj = respObj.getJSONObject("signup");
						status = signupObj.getString("status");

						String user_id = "";
						String username = "";
						
						if (status.equals("success")) {
							user_id = Utilities.decode(signupObj
									.getString("userid"));
							username = Utilities.decode(signupObj
									.getString("username"));

							memberstatus = Utilities.decode(signupObj.getString("memberstatus"));

							DesiCrushUserPreferences.setLoggedInUserID(
									thisActivity, user_id);
							DesiCrushUserPreferences.setLoggedInUserName(
									thisActivity, username);
						} else {
							
							// Non-success replies may still carry userid, username and
							// memberstatus; absent ones stay empty, and both ids are written to
							// preferences either way.
							if (signupObj.has("userid")) {
								user_id = Utilities.decode(signupObj
										.getString("userid"));
							}
							
							if (signupObj.has("username")) {
								username = Utilities.decode(signupObj
										.getString("username"));
							}
							
							if (signupObj.has("memberstatus")) {
								memberstatus = Utilities.decode(signupObj
										.getString("memberstatus"));
							}
							
							// Message
							if (signupObj.has("message")) {
								message = Utilities.decode(signupObj
										.getString("message"));
							}

							DesiCrushUserPreferences.setLoggedInUserID(
									thisActivity, user_id);
							DesiCrushUserPreferences.setLoggedInUserName(
									thisActivity, username);
						}

					} else if (respObj.has("request_errors")) {
						message = respObj.getJSONArray("request_errors")
								.getJSONObject(0).getString("message");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a malformed JSON reply, replaces the message with the
				// API_PROBLEM text; the alert is still posted after the catch, so the dialog
				// closes.
				message = getResources().getString(R.string.API_PROBLEM);
			}

			runOnUiThread(new AlertRunnable(status, message));

		}
	}

	/**
	 * Carries the thread's status and message onto the UI thread by value; memberstatus is read
	 * from the activity field instead.
	 */
	class AlertRunnable implements Runnable {

		String status = "";
		String message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {

			// The null and isShowing checks let this run even if no dialog was created or it was
			// already dismissed.
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}

			// memberstatus "nodetails" starts the location step of registration, any other
			// success opens the home screen, and every other outcome only shows the message.
			if (status.equals("") || !status.equalsIgnoreCase("success") || memberstatus.equals("nodetails")) {

				if(memberstatus.equals("nodetails")){
					Intent intentToLocation = new Intent(thisActivity, EditLocation.class);
					intentToLocation.putExtra("intent_from", "registration");
					startActivityForResult(intentToLocation, CHOOSELOCATION);
				} else {
					Utilities.showAlert(thisActivity, message);
				}
			} else {
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
			}
		}
	}
	
	/**
	 * Request codes for the registration chain: CHOOSELOCATION leads to ENTERPROFILE, which leads
	 * home; the values only need to differ from each other.
	 */
	final int ENTERPROFILE = 123;
	final int CHOOSELOCATION = 124;
	final int UPLOADIMAGE = 125;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the location or profile screen,
		// is ignored and leaves the user here.
		if (resultCode == RESULT_OK) {
			String countryname = "";
			switch (requestCode) {
			case ENTERPROFILE:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;

			case CHOOSELOCATION:
				// countryname stays empty when the location screen returns no extras, and is
				// passed on to the profile screen either way.
				if (data.getExtras() != null) {
					countryname = data.getExtras().getString("countryname");
				}
				Intent intentToEnterProfile = new Intent(thisActivity, EditProfile.class);
				intentToEnterProfile.putExtra("intent_from", "registration");
				intentToEnterProfile.putExtra("countryname", countryname);
				startActivityForResult(intentToEnterProfile, ENTERPROFILE);
				break;

			case UPLOADIMAGE:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				setResult(RESULT_OK);
				break;

			default:
				break;
			}
		}
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int viewID = v.getId();

			switch (viewID) {

			case R.id.imgSignUp:

				String strUserName = txtUserName.getText().toString().trim();
				String strEmail = txtEmail.getText().toString().trim();
				String strPassword = txtPassword.getText().toString().trim();

				// Checks run in order and stop at the first failure, which alerts and focuses its
				// field; an empty username is reported even when the email is empty too.
				if (strUserName.length() <= 0) {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.enter_username));
					txtUserName.requestFocus();
				} else if (strEmail.length() <= 0) {

					Utilities.showAlert(thisActivity,
							res.getString(R.string.enter_email));
					txtEmail.requestFocus();
				} else if (!Utilities.checkEmail(strEmail)) {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.enter_valid_email));
					txtEmail.requestFocus();
				} else if (strPassword.length() <= 0) {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.enter_password));
					txtPassword.requestFocus();
				} else if (strPassword.length() <= 5) {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.enter_six_password));
					txtPassword.requestFocus();
				} else if (!isTOSClicked) {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.agrree_terms_of_service));
				} else {

					try {

						// apiCode joins characters 5-6 and 27-28 of the key around a fixed middle
						// part and is uppercased; the key needs at least 29 characters, or
						// substring throws and the catch below skips every put.
						String md5key = Utilities.calcHmac();
						String apiCode = md5key.substring(5, 7) + "IPH0N3"
								+ md5key.substring(27, 29);

						paramsList.put("apicode", apiCode.toUpperCase());
						paramsList.put("username", strUserName);
						paramsList.put("email", strEmail);
						paramsList.put("password", strPassword);
						paramsList.put("token",
								DesiCrushUserPreferences
										.getDeviceRegID(thisActivity));
						paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
						paramsList.put("timezonename", Utilities.getTimeZoneName());

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Without a connection only an alert is shown; the values just put stay in
					// paramsList and are overwritten on the next attempt.
					if (Utilities.haveInternet(thisActivity)) {

						loading = ProgressDialog
								.show(thisActivity, "",
										res.getString(R.string.loading));

						SignupThread sThread = new SignupThread();
						sThread.start();
					} else {
						Utilities.showAlert(thisActivity,
								res.getString(R.string.internet_problem));
					}
				}

				break;

			case R.id.imgTOS:

				// Each tap flips the flag and swaps the checkbox image to match it.
				if (!isTOSClicked) {
					imgTOS.setImageResource(R.drawable.check);
					isTOSClicked = true;
				} else {
					imgTOS.setImageResource(R.drawable.uncheck);
					isTOSClicked = false;
				}
				break;
			}
		}
	}

	@Override
	public void appBackButtonClicked() {
		thisActivity.finish();
	}
}
