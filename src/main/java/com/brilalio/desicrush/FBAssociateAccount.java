/*
 * Links a Facebook id, passed in the fbid intent extra, to an existing account by email and
 * password. initialize styles the screen, reads the extra and gives both buttons an OnClick
 * listener. The associate button checks input, fills the shared paramsList and starts
 * AssociateAccountThread, while the register button opens Home. The thread calls the
 * associate-accounts API; on success it stores the returned user in tbl_userlogin and marks them
 * logged in. AlertRunnable then runs on the UI thread, closes the progress dialog, and either
 * shows the message or opens ActivityFeedList.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBAssociateAccount extends DesiCrush {

	Activity thisActivity;
	Resources res;
	
	Button btnRegister,
		   btnAssociateAccount;
	
	EditText txtEmail,txtPassword;
	
	/**
	 * Request parameters reused across attempts; each attempt puts the same four keys again,
	 * replacing the previous values.
	 */
	LinkedHashMap <String,String> paramsList = new LinkedHashMap<String, String>();
	ProgressDialog loading;
	
	/**
	 * Facebook id from the launching intent; it stays empty when the intent carries no extras, and
	 * is sent as facebookid.
	 */
	String fbid ="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_associate_account);
		
		thisActivity = this;
		res = getResources();

		final String SCREEN_LABEL = "Facebook Associate Account";
		final String APP_NAME= "DesiCrush";
		
		// No user id is set on the tracker here, unlike EditMyEssays, since no user is logged in
		// yet on this screen.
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
		
		btnRegister = (Button) findViewById(R.id.btnClickHereToRegister);
		btnAssociateAccount = (Button) findViewById(R.id.btnAssociateAccount);
		
		// Set custom font for text and buttons
		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
		
		customFont.set_font((TextView) findViewById(R.id.lblAssociateInfo1));
		customFont.set_font((TextView) findViewById(R.id.lblAssociateInfo2));
		customFont.set_font(btnAssociateAccount);
		customFont.set_font(btnRegister);
		
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		
		// Get data from intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fbid = extras.getString("fbid");
		}
		
		// Set click events on button
		btnRegister.setOnClickListener(new OnClick());
		// Both buttons use the same listener class, told apart by view id in OnClick.
		btnAssociateAccount.setOnClickListener(new OnClick());
		
	}
	
	class OnClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
				case R.id.btnAssociateAccount:
					
					String strEmail = txtEmail.getText().toString().trim();
					String strPassword = txtPassword.getText().toString().trim();
					
					// Email and password are trimmed and only checked for being non-empty; the
					// first empty one is alerted and focused.
					if (strEmail.length()<=0){
						Utilities.showAlert(thisActivity, res.getString(R.string.enter_email));
						txtEmail.requestFocus();
					}
					else if (strPassword.length()<=0) {
							Utilities.showAlert(thisActivity, res.getString(R.string.enter_password));
							txtPassword.requestFocus();
						}
					else {
						// Prepare API request						
						try {	
							String md5key = Utilities.calcHmac();
							// Same apicode scheme as in EditMyEssays: two characters from each of
							// two positions in calcHmac's result around a fixed infix,
							// upper-cased.
							String apiCode = md5key.substring(5, 7) +"IPH0N3"+ md5key.substring(27, 29);
							paramsList.put("apicode", apiCode.toUpperCase());								        
					        paramsList.put("email", strEmail);
					        paramsList.put("password", strPassword);
					        paramsList.put("facebookid", fbid);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (Utilities.haveInternet(thisActivity)) {
							loading = ProgressDialog.show(thisActivity, "",	res.getString(R.string.loading));
						 	new AssociateAccountThread().start();
						} else {
							Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
						}
					}
					break;
				
				case R.id.btnClickHereToRegister:
					// Register path: returns RESULT_OK and opens Home instead of sending a
					// request.
					setResult(Activity.RESULT_OK);
					Utilities.showActivity(thisActivity, Home.class);
					break;
			}
		}
	}

	/**
	 * Background request for the association. status is left empty on transport failures (status 2
	 * or 3), and the alert then shows the client's message.
	 */
	class AssociateAccountThread extends Thread {
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		
		@Override
		public void run() {			

			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.associateaccounts_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			
			if (api_status == 3) {
				
			 	String error_msg = api_client.getErrorMessage();
			 	// Unlike EditMyEssays, failure text is copied into message, so the alert shows the
			 	// client's own wording.
			 	response = message = error_msg;
				Utilities.print("error_msg========" + response);
			} 
			else if (api_status == 2) {
				
			 	String failed_msg = api_client.getFailedMessage();
			 	response = message = failed_msg;
				Utilities.print("failed_msg========");
			}
			else if (api_status == 1) {
				
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();	
				
				try {			
					JSONObject respObj = new JSONObject(response);	
					
					if (respObj.has("associateaccounts")) {			
						
						JSONObject associateObj = respObj.getJSONObject("associateaccounts");	
						status = associateObj.getString("status");
						// On success userid, username, memberstatus and primaryphoto must all be
						// present, because getString throws on a missing key. The catch then turns
						// that into the API_PROBLEM message before the user is stored or logged
						// in.
						String user_id = null, memberstatus = null, username = null, primaryphoto = null;
						if (status.equalsIgnoreCase("success")) {		
							
							user_id = Utilities.decode(associateObj.getString("userid"));
							username = Utilities.decode(associateObj.getString("username"));
							if(associateObj.has("gender"))
							Utilities.decode(associateObj.getString("gender"));
							if(associateObj.has("age"))
							Utilities.decode(associateObj.getString("age"));
							memberstatus = Utilities.decode(associateObj.getString("memberstatus"));
							primaryphoto = Utilities.decode(associateObj.getString("primaryphoto"));
							
							
							 //Save userdetails in database
			                 DatabaseConnection connection = new DatabaseConnection(thisActivity);
			                 connection.openDatabase();
			                 SQLiteDatabase getDatabase = connection.getWritableDatabase();

							 String selectQuery = "SELECT userid FROM tbl_userlogin WHERE userid = ?";
							 Cursor RecordSet = getDatabase.rawQuery(selectQuery, new String[] { user_id });
			
							 // A row is inserted only when no tbl_userlogin row has this userid,
							 // so repeated associations do not duplicate the user. An existing row
							 // keeps its stored status and photo.
							 if (RecordSet != null && RecordSet.getCount() == 0) {
				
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
								 // loginway records that this login came through Facebook.
								 insertAddressStatement.bindString(5, "facebook");
								 insertAddressStatement.executeInsert();
								 insertAddressStatement.close();
							 }
			
							 if (RecordSet != null)
							 	RecordSet.close();
							 if (connection != null)
							 	connection.close();
							
							 // The logged-in id is set only after the database step; any exception
							 // earlier in the block leaves it unset.
							 DesiCrushUserPreferences.setLoggedInUserID(thisActivity, user_id);
							}
							else
								message = Utilities.decode(associateObj.getString("message"));
		
						} 
		                else if (respObj.has("request_errors")) {
		                	
						 JSONArray errorArr = respObj.getJSONArray("request_errors");
						 JSONObject errorObj = errorArr.getJSONObject(0);
						 message = errorObj.getString("message");
		                } 
	
				}
				catch (Exception e) {
				
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
		
		 // Posts status and message to the UI thread, where the progress dialog and the alert are
		 // handled.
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

		@Override
		public void run() {

			if (loading != null && loading.isShowing())
				loading.cancel();

			// Any status but success shows message as it stands. A reply with neither
			// associateaccounts nor request_errors leaves message empty.
			if (status.equals("") || !status.equalsIgnoreCase("success")) {
				// Display error message
				Utilities.showAlert(thisActivity, message);
			} else {
				
				// Success returns RESULT_OK and opens the activity feed for the user just stored
				// as logged in.
				setResult(Activity.RESULT_OK);
				Utilities.showActivity(thisActivity, ActivityFeedList.class);
			}
		}
	}	
		
	}
