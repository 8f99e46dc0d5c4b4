/*
 * Offers actions on another user's profile: report, forward to a friend, block or unblock, and add
 * or remove an online alert. The partner id, block and alert statuses and username arrive as
 * intent extras. Report and forward just open other screens. Block and alert actions first ask for
 * confirmation in a dialog, put an apicode and the two user ids into the shared paramsList, show a
 * progress dialog and start an OptionsThread that sends the command off the UI thread. That thread
 * flips the status flags and the block label on the UI thread after a successful reply, then posts
 * an AlertRunnable that closes the progress dialog and shows the resulting message.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class More extends DesiCrush{
	
	Activity thisActivity;
	Resources res;
	/**
	 * One map serves both block and alert requests; put replaces values under the same key, and
	 * keys added for one request type stay in the map for the next.
	 */
	LinkedHashMap<String,String> paramsList = new LinkedHashMap<String,String>();
	RelativeLayout  lnrReport, lnrBlock, lnrForward, lnrAlert;
	TextView lblBlockUser;
	String userid = "", username = "";
	/**
	 * Start empty; only the exact value "no" counts as not blocked or no alert set, so any other
	 * value, empty included, is treated as blocked or alert set.
	 */
	String partnerid = "", blockStatus = "", alertStatus = "";
	/**
	 * Shown just before an OptionsThread starts and cancelled by AlertRunnable.
	 */
	ProgressDialog loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_user_profiles);
		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		String SCREEN_LABEL = "User Profile Actions More";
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
	
	private void initialize() {
		
		customFont.set_bold_font((TextView)findViewById(R.id.lblPageTitle));
		customFont.set_font((TextView)findViewById(R.id.lblForwardFriend));
		customFont.set_font((TextView)findViewById(R.id.lblAlerts));
		customFont.set_font((TextView)findViewById(R.id.lblReportUser));
		lblBlockUser = (TextView)findViewById(R.id.lblBlockUser);
		customFont.set_font(lblBlockUser);
		
		lnrReport = (RelativeLayout)findViewById(R.id.lnrReportUser);
		lnrBlock  = (RelativeLayout)findViewById(R.id.lnrBlockUser);
		lnrForward = (RelativeLayout)findViewById(R.id.lnrForward);
		lnrAlert = (RelativeLayout)findViewById(R.id.lnrAlerts);
		
		// Each row gets its own OnClick instance, so each keeps its own title, message and command
		// fields.
		lnrReport.setOnClickListener(new OnClick());
		lnrBlock.setOnClickListener(new OnClick());
		lnrForward.setOnClickListener(new OnClick());
		lnrAlert.setOnClickListener(new OnClick());
		
		// Without extras the four fields keep their empty defaults, which makes the label below
		// read as unblock.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			partnerid = extras.getString("partnerid");
			blockStatus = extras.getString("blockstatus");
			alertStatus = extras.getString("alertstatus");
			username	= extras.getString("username");
		}
		
		// Only the initial label is chosen here; OptionsThread changes it after a successful block
		// or unblock request.
		if(blockStatus.equals("no")){
			lblBlockUser.setText(res.getString(R.string.block_this_user));
		}else{
			lblBlockUser.setText(res.getString(R.string.unblock_this_user));
		}
	}
	
	class OnClick implements View.OnClickListener{
		
		/**
		 * Filled in before the dialog is built and read by the dialog's positive-button listener
		 * when it is pressed.
		 */
		String title = "", message = "", command = ""; 
		
		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.lnrReportUser:
				Intent iToReport = new Intent(thisActivity, ReportAConcern.class);
				iToReport.putExtra("partnerid", partnerid);
				startActivity(iToReport);
				break;
				
			case R.id.lnrBlockUser:
				if(blockStatus.equals("no")){
					title = "Block";
					message = res.getString(R.string.alert_block_this_user);
					// The command string is used both as the request endpoint and as the key
					// looked up in the JSON reply, and OptionsThread compares it with "blockuser"
					// and "unblockuser".
					command = res.getString(R.string.block_api);
				}else{
					title = "Unblock";
					message = res.getString(R.string.alert_unblock_this_user);
					command = res.getString(R.string.unblock_api);
				}
				new AlertDialog.Builder(thisActivity)
								.setPositiveButton(title, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
										try{
											// The apicode joins two characters from index 5 and
											// two from index 27 of the calcHmac result around the
											// fixed middle text, then is uppercased; a result
											// shorter than 29 characters throws, the generic catch
											// prints it, and the params stay as they were.
											String md5key = Utilities.calcHmac();
											String keyMiddle = "IPH0N3";
											String keyPrefix = md5key.substring(5,7);
											String keySuffix = md5key.substring(27,29);
											String apicode = keyPrefix + keyMiddle + keySuffix;
	
											paramsList.put("apicode", apicode.toUpperCase());
											// Block endpoints take fromuserid and touserid,
											// whereas the alert endpoints below take userid and
											// partnerid.
											paramsList.put("fromuserid", userid);					
											paramsList.put("touserid", partnerid);
										}catch(UnsupportedEncodingException e){
											e.printStackTrace();
										}catch(Exception e){
											e.printStackTrace();
										}
										// Without a connection an alert is shown and no request
										// thread starts, so paramsList keeps the values just
										// written.
										if(Utilities.haveInternet(thisActivity)){
											loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
											// The command is handed to the thread so the thread
											// does not read this listener's field later.
											new OptionsThread(command).start();
										}else{
											Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
										}
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton){
										dialog.cancel();
									}
								})
								.setMessage(message).create().show();
				break;
				
			case R.id.lnrForward:
				Intent iToForward = new Intent(thisActivity, ForwardToFriend.class);
				iToForward.putExtra("partnerid", partnerid);
				startActivity(iToForward);
				break;
				
			case R.id.lnrAlerts:
				// Only alertStatus decides the dialog here; no label on this screen shows the
				// alert state.
				if(alertStatus.equals("no")){
					title = "ADD";
					// The username is appended so the dialog names the partner.
					message = res.getString(R.string.set_online_alert)+" "+username;
					command = res.getString(R.string.addonlinealert_api);
				}
				else{
					title = "REMOVE";
					message = res.getString(R.string.remove_online_alert)+" "+username;
					command = res.getString(R.string.removeonlinealert_api);
				}
				new AlertDialog.Builder(thisActivity)
								.setPositiveButton(title, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
										try{
											String md5key = Utilities.calcHmac();
											String keyMiddle = "IPH0N3";
											String keyPrefix = md5key.substring(5,7);
											String keySuffix = md5key.substring(27,29);
											String apicode = keyPrefix + keyMiddle + keySuffix;
	
											paramsList.put("apicode", apicode.toUpperCase());
											paramsList.put("userid", userid);					
											paramsList.put("partnerid", partnerid);
										}
										catch(UnsupportedEncodingException e)
										{
											e.printStackTrace();
										}	
										catch(Exception e)
										{
											e.printStackTrace();
										}
										if(Utilities.haveInternet(thisActivity))
										{
											loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
											new OptionsThread(command).start();
										}
										else
										{
											Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
										}
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton){
										dialog.cancel();
									}
								})
								.setMessage(message).create().show();
				break;

			default:
				break;
			}
		}
	}
	
	private class OptionsThread extends Thread
	{
		/**
		 * Stays 0 until processAndFetchResponse returns; for a code other than 1, 2 or 3 both
		 * status and message remain empty.
		 */
		int api_status=0;
		String status="", message="",response="";
		String command="";
		
		public OptionsThread (String command)
		{
			this.command = command;
		}
		
		@Override
		public void run() 
		{
		    // "&" is appended to the command before it is passed to the client together with the
		    // shared parameter map.
		    APIClient1 api_client= new APIClient1(thisActivity, command+"&", paramsList);
		    api_status = api_client.processAndFetchResponse();
		    // Status codes from processAndFetchResponse: 3 error, 2 failed, 1 success. For 2 and 3
		    // the alert shows the client's text.
		    if(api_status == 3)
			{
				String error_msg = api_client.getErrorMessage();
				// On error or failure the client's text becomes the message while status stays
				// empty.
				response = message = error_msg;
				Utilities.print("error_msg========"+response); 
			}
			else if(api_status == 2)
			{
				String failed_msg = api_client.getFailedMessage();
				response= message = failed_msg;
				Utilities.print("failed_msg========");
			}
			else if(api_status == 1)
			{
			    String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				try
				{
					// The reply is expected to be a JSON object keyed by the command name with
					// nested status and message, or to carry a top-level request_errors array
					// instead.
					JSONObject respObj = new JSONObject(response);
					if(respObj.has(command))
					{
				       JSONObject commObj = respObj.getJSONObject(command);
				       status = commObj.getString("status");
				       
				       if(status.equalsIgnoreCase("success"))
				       {
				    	   // Views and status flags are changed on the UI thread, and only on
				    	   // success, so a failed request leaves the label and flags untouched.
				    	   runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(OptionsThread.this.command.equals("blockuser")){
									blockStatus = "yes";
									lblBlockUser.setText(res.getString(R.string.unblock_this_user));
								}
								else if(OptionsThread.this.command.equals("unblockuser")){
									blockStatus = "no";
									lblBlockUser.setText(res.getString(R.string.block_this_user));
								}
								else if(OptionsThread.this.command.equals("addonlinealert")){
									alertStatus = "yes";
								}
								else if(OptionsThread.this.command.equals("removeonlinealert")){
									alertStatus = "no";
								}
							}
				    	   });
					       // Both the success and the failure branch pass the server message
					       // through Utilities.decode before it is shown.
					       message= Utilities.decode(commObj.getString("message"));
				       }
				       else
				       {
				    	   message= Utilities.decode(commObj.getString("message"));
				       }
					}
					else if(respObj.has("request_errors"))
					{
					    JSONArray request_errors = respObj.getJSONArray("request_errors");
						// Only the first entry's message is shown, however many errors are
						// returned.
						message= request_errors.getJSONObject(0).getString("message");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Any exception while reading the reply, including a missing key, replaces the
					// message with the API_PROBLEM string.
					message= getString(R.string.API_PROBLEM);
				}
			}
		    // Posted after each status branch, which is what closes the progress dialog and shows
		    // the outcome.
		    runOnUiThread(new AlertRunnable(status,message));
		}
	}
	
	class AlertRunnable implements Runnable
	{
		String status="",message="";
		public AlertRunnable (String status, String message)
		{
			this.status=status;
			this.message=message;
		}
		@Override
		public void run() 
		{	
			// loading is null when no request has ever been started, so it is checked before
			// cancelling.
			if(loading != null && loading.isShowing())
			{
				loading.cancel();
			}
			if(!status.equals("") && status.equalsIgnoreCase("success"))
			{
				Utilities.showAlert(thisActivity, message);
			}
			else
			{
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
}
