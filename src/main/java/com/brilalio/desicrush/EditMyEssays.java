/*
 * Lets the logged-in user edit three profile texts: a headline, a self summary and an
 * ideal-partner text. The fields are first filled from the local tbl_myessays table and are
 * checked before they are sent. onCreate tags the analytics tracker and calls initialize, which
 * wires live character counters and the update click, then loadDetails fills the fields. A valid
 * click fills the shared paramsList and starts EditMyEssaysThread, which calls the essay API off
 * the UI thread and on success copies the texts into tbl_myessays. It then hands status and
 * message to AlertRunnable on the UI thread, which dismisses the progress dialog and reports the
 * result.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class EditMyEssays  extends DesiCrush{

	Activity thisActivity;
	Resources res;
	
	EditText txtProfileHeadline,
			 txtSelfSummary,
			 txtIdealPartner;
	LinearLayout lnrUpdate;
	TextView lblSelfSummaryRemainingChars;
	TextView lblIdealPArtnerRemainingChars;
	/**
	 * Request parameters kept across clicks; each valid click puts the same five keys again, so
	 * old values are replaced rather than added to, and the LinkedHashMap keeps them in the order
	 * they were put.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String,String>();
	/**
	 * Progress dialog shown while a request runs; AlertRunnable cancels it when the result comes
	 * back.
	 */
	ProgressDialog loading;
	/**
	 * Logged-in user id read in onCreate; it is sent as the userid parameter and set as the
	 * tracker's &aiid value.
	 */
	String userid ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_my_essays);
		
		thisActivity = this;
		res = getResources();
		
		 userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		 
		
			 final String SCREEN_LABEL = "Edit My Essays";
			 final String APP_NAME= "DesiCrush"; 
			 // Fields set on the tracker apply to hits sent later, such as the app-view hit sent
			 // from onStart.
			 getGaTracker().set("&an", APP_NAME);
			 getGaTracker().set("&aiid", userid);
			getGaTracker().set("&cd", SCREEN_LABEL);
	
		initialize();
	}
	
	public void onStart() {
		 super.onStart();
		 // Sends one app-view hit each time the screen starts, carrying the screen label set in
		 // onCreate.
		 getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	private void initialize() {
		
		txtProfileHeadline = (EditText) findViewById(R.id.txtProfileHeadline);
		txtSelfSummary = (EditText) findViewById(R.id.txtSelfSummary);
		txtIdealPartner = (EditText) findViewById(R.id.txtIdealPartner);
		
		lblSelfSummaryRemainingChars = (TextView) findViewById(R.id.lblSelfSUmmaryCharactersLeft);
		lblIdealPArtnerRemainingChars = (TextView) findViewById(R.id.lblIdealPartnerRemainingCharacters);
		
		//SelfSummary edit text changelistner
		txtSelfSummary.addTextChangedListener(new TextWatcher() {
			
			// Rebuilt on every edit; the label renders it as HTML so the number can be coloured
			// red or shown in bold.
			String htmlString ="";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Counts the trimmed text. Below 10 characters it shows how many are still needed,
				// so 7 typed gives 3 more. Otherwise it shows 4000 minus the length, so 25 typed
				// gives 3975 remaining. OnClick enforces the same minimum of 10 again.
				if((txtSelfSummary.getText().toString().trim().length()<10)){
					htmlString = "(You must enter atleast <font color=red>"
							  + (10 - txtSelfSummary.getText().toString().trim().length() )+"</font>"
							  + " more characters)";
				}else{
					  htmlString = "(<b>" +(4000 - txtSelfSummary.getText().toString().trim().length()) + "</b>"
							  +" characters remaining)";
				}
				
				
				
				lblSelfSummaryRemainingChars.setText(Html.fromHtml(htmlString));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});	
		
		
		//IdealPartner edit text changelistner
		txtIdealPartner.addTextChangedListener(new TextWatcher() {
			
			String htmlString ="";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Same rule as the self-summary counter, applied to the ideal-partner field and
				// its own label.
				if((txtIdealPartner.getText().toString().trim().length()<10)){
					htmlString = "(You must enter atleast <font color=red>"
							  + (10 - txtIdealPartner.getText().toString().trim().length() )+"</font>"
							  + " more characters)";	
					
				}else{
				    htmlString = "(<b>" +(4000 - txtIdealPartner.getText().toString().trim().length()) + "</b>"
							  +" characters remaining)";

				}
				lblIdealPArtnerRemainingChars.setText(Html.fromHtml(htmlString));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 
				
			}
		});	
		
		
		lnrUpdate = (LinearLayout) findViewById(R.id.lnrUpdate);
		// Only lnrUpdate gets this listener, so the single switch case in OnClick covers every
		// click it receives.
		lnrUpdate.setOnClickListener(new OnClick());
		
		
		// Runs after the watchers are attached, so any text it sets fires them and the counters
		// show the stored essays' counts at once.
		loadDetails();
				 
	}

	
	/**
	 * Copies the first tbl_myessays row into the three fields. A null or empty column leaves its
	 * field as the layout set it, and no row at all leaves all three untouched. The cursor and
	 * connection are closed after reading, whether or not a row was found.
	 */
	private void loadDetails() {
		
		
		DatabaseConnection dbConnect= new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		
		String selectionQuery = "select * from tbl_myessays";
		Cursor records = dbConnect.executeQuery(selectionQuery);

		if (records != null && records.getCount() > 0) {

			// Only the first row is read
			if (records.moveToNext()) {
				
				if (records.getString(records.getColumnIndex("headline")) != null
						&& !records.getString(records.getColumnIndex("headline"))
								.equals("")) {

					txtProfileHeadline.setText(records.getString(records
							.getColumnIndex("headline")));
				}
				
				
				if (records.getString(records.getColumnIndex("summ")) != null
						&& !records.getString(records.getColumnIndex("summ"))
								.equals("")) {

					txtSelfSummary.setText(records.getString(records
							.getColumnIndex("summ")));
				}
				
				
				if (records.getString(records.getColumnIndex("ideal")) != null
						&& !records.getString(records.getColumnIndex("ideal"))
								.equals("")) {

					txtIdealPartner.setText(records.getString(records
							.getColumnIndex("ideal")));
				}
			}
		}
		if (records != null)
			records.close();
		if (dbConnect != null)
			dbConnect.close();
	}
	
	/**
	 * Checks fields in order and stops at the first problem, alerting and focusing that field. The
	 * headline must be present; the self summary must be present and then at least 10 trimmed
	 * characters; the ideal partner must pass the same two checks. Only when all of these pass is
	 * the request built and sent.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			
			switch (v.getId()) {
	
				case R.id.lnrUpdate:
							
					if (txtProfileHeadline.getText().toString().trim().length() < 1) {	

					Utilities.showAlert(thisActivity,res.getString(R.string.enter_profile_headline));
					txtProfileHeadline.requestFocus();
					
					}else if(txtSelfSummary.getText().toString().trim().length()<1){
						
						Utilities.showAlert(thisActivity,res.getString(R.string.enter_selfsumm));
						txtSelfSummary.requestFocus();
						
					}else if(txtSelfSummary.getText().toString().trim().length() > 0 && 
							  (txtSelfSummary.getText().toString().trim().length() < 10)){
						
						Utilities.showAlert(thisActivity,res.getString(R.string.enter_valid_self_summary));
						txtSelfSummary.requestFocus();
						
					}else if(txtIdealPartner.getText().toString().trim().length()<1){
						
						Utilities.showAlert(thisActivity,res.getString(R.string.enter_ideal_partner));
						txtIdealPartner.requestFocus();
						
					}else if(txtIdealPartner.getText().toString().trim().length() > 0 && 
							 txtIdealPartner.getText().toString().trim().length() < 10){														     
						
						Utilities.showAlert(thisActivity,res.getString(R.string.enter_valid_ideal_partner));
						txtIdealPartner.requestFocus();
						
					}else{						
						
						try {						
							   

								// The apicode is built from characters 5–6 of calcHmac's result, a
								// fixed infix and characters 27–28, upper-cased. A result shorter
								// than 29 characters throws here; the exception is only printed,
								// and the click goes on to the network check.
								String md5key = Utilities.calcHmac();
								
								String apiCode = md5key.substring(5, 7) +"IPH0N3"+ md5key.substring(27, 29);
								paramsList.put("apicode",apiCode.toUpperCase());
								paramsList.put("userid",userid);
								// The essays are sent untrimmed here, while the local copy saved
								// after success trims the summary and ideal partner.
								paramsList.put("selfsumm",txtSelfSummary.getText().toString());
								paramsList.put("idealpartner",txtIdealPartner.getText().toString());
								paramsList.put("profhead",txtProfileHeadline.getText().toString());
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						
						
						// With no connection nothing is sent and only an alert appears; otherwise
						// the progress dialog stays up until AlertRunnable cancels it.
						if (Utilities.haveInternet(thisActivity)) {

							loading = ProgressDialog.show(thisActivity, "", res
									.getString(R.string.loading));
							new EditMyEssaysThread().start();
						} else {
							Utilities.showAlert(thisActivity, res
									.getString(R.string.internet_problem));
						}
					
					}	
					break;			
			}
		}
	}
	
	
	
	/**
	 * Runs the essay request off the UI thread and reports back only through AlertRunnable. status
	 * stays empty unless the server answers with an update_essays object, so transport failures
	 * (codes 2 and 3) and request errors all take AlertRunnable's error branch.
	 */
	private class EditMyEssaysThread extends Thread {
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		@Override
		public void run() {

			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.myessay_api)+"&", paramsList);

			api_status = api_client.processAndFetchResponse();
			// For codes 3 and 2 the client's text goes only into response and the log, not into
			// message, so the alert falls back to the internet_problem string.
			if(api_status==3) {
				String error_msg = api_client.getErrorMessage();
				response =error_msg;
				Utilities.print("error_msg========" + response);
			}else if(api_status==2) {
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
			
				Utilities.print("failed_msg========");
			}else if (api_status == 1) {
				
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				// The trimmed body is parsed as JSON; a body that is not valid JSON ends in the
				// catch below with the API_PROBLEM message.
				response = server_response.trim();

				try {
					JSONObject respObj = new JSONObject(response);

					if (respObj.has("update_essays")) {
						
						JSONObject essayObj = respObj.getJSONObject("update_essays");
						status = essayObj.getString("status");

						if (status.equalsIgnoreCase("success")) {
							
							DatabaseConnection dbConnect= new DatabaseConnection(thisActivity);
							dbConnect.openDatabase();
							SQLiteDatabase getDatabase = dbConnect.getWritableDatabase();
							
							// The UPDATE applies to every row of tbl_myessays; loadDetails reads
							// back the first of them.
							String insertAddressQuery = "UPDATE tbl_myessays SET ";
							insertAddressQuery += "headline = ?";
							insertAddressQuery += ",summ = ?";
							insertAddressQuery += ",ideal = ?";
							
							SQLiteStatement insertAddressStatement = getDatabase.compileStatement(insertAddressQuery);
							insertAddressStatement.bindString(1,txtProfileHeadline.getText().toString());
							insertAddressStatement.bindString(2,txtSelfSummary.getText().toString().trim());
							insertAddressStatement.bindString(3,txtIdealPartner.getText().toString().trim());
							
							insertAddressStatement.executeInsert();
							insertAddressStatement.close();
							
							if (dbConnect != null)
								dbConnect.close();
						}
						// The server's message is kept for both success and failure, though the
						// success dialog shows its own fixed text.
						if (essayObj.has("message"))
							message = Utilities.decode(essayObj.getString("message"));

					}else if(respObj.has("request_errors")) {
						
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						// Only the first entry of request_errors is shown.
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}

			 // Posts the outcome to the UI thread, since dialogs and alerts may only be touched
			 // there.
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

			// Cancelled before any alert so the progress dialog does not stay on screen behind it.
			if (loading != null && loading.isShowing())
				loading.cancel();

			// Any status other than success, including the empty one, counts as failure; an empty
			// message is replaced by the internet_problem string.
			if (status.equals("") || !status.equalsIgnoreCase("success")) {
				// Display error message
				if(message.equals("")){
						message = res.getString(R.string.internet_problem);
				}
				Utilities.showAlert(thisActivity, message);
			} else {
				
				new AlertDialog.Builder(thisActivity)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// Confirming returns RESULT_OK to the caller and closes this screen.
					public void onClick(DialogInterface dialog, int whichButton) {            
					  	dialog.cancel();
						setResult(Activity.RESULT_OK);
						thisActivity.finish();
					}
				})
				.setMessage("Essays updated successfully")
				.create().show();							
			}
		}
	}	
	
}
