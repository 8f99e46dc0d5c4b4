/*
 * Lets the user report another user, identified by the partnerid extra, by choosing a reason and
 * typing a description. The flag button checks both inputs, fills the shared paramsList and, when
 * online, starts ReportUserThread behind a progress dialog. The cancel button just finishes the
 * screen. The thread sends the request, pulls status and message from the reply and posts
 * AlertRunnable. AlertRunnable closes the dialog; on success it shows an alert that finishes the
 * activity, otherwise a plain alert.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ReportAConcern extends DesiCrush{
	
	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	RadioButton rbFakeUser,rbUnderageUser,rbScammer,rbOther;
	RadioGroup rgReport;
	/**
	 * partnerid stays "" when the intent has no extras, and is then sent as an empty touserid.
	 */
	String userid="",partnerid="";
	EditText txtDescription;
	Button btnFlagIt,btnCancel;
	/**
	 * Reused across clicks, so a second report overwrites the same five keys.
	 */
	LinkedHashMap<String,String> paramsList=new LinkedHashMap<String,String>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_a_concern);
		thisActivity=this;
		res=getResources();
		userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		String SCREEN_LABEL = "Report A Concern";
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
    	rbFakeUser=(RadioButton)findViewById(R.id.rbFakeUser);
    	rbUnderageUser=(RadioButton)findViewById(R.id.rbUnderageUser);
    	rbScammer=(RadioButton)findViewById(R.id.rbScammer);
    	rbOther=(RadioButton)findViewById(R.id.rbOther);
    	rgReport=(RadioGroup)findViewById(R.id.rgReport);
    	rgReport.setOnCheckedChangeListener(myOptionOnCheckedChangeListener);
    	txtDescription=(EditText)findViewById(R.id.txtDescription);
    	btnFlagIt=(Button)findViewById(R.id.btnFlagIt);
    	btnCancel=(Button)findViewById(R.id.btnCancel);
    	
    	Bundle extras=getIntent().getExtras();
        if(extras!=null){
        	partnerid=extras.getString("partnerid");
       }
    	
    	btnFlagIt.setOnClickListener(new OnClick());
    	btnCancel.setOnClickListener(new OnClick());
	}
	
	/**
	 * Every child of the group is cast to RadioButton, so the group must hold only radio buttons
	 * or the cast throws.
	 */
	RadioGroup.OnCheckedChangeListener myOptionOnCheckedChangeListener =new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// keep only the checked radio button selected
			for(int i=0;i<group.getChildCount();i++){
		        RadioButton view=(RadioButton)group.getChildAt(i);		
		        view.setChecked((view.getId()==checkedId));
			}
		}
	}; 
	
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch(id){			
			case R.id.btnFlagIt:
				// With nothing checked the id is -1, findViewById finds no view, indexOfChild
				// gives -1 and getChildAt(-1) gives null, which the next check catches.
				int ide = rgReport.getCheckedRadioButtonId();
				View radioButton = rgReport.findViewById(ide);
				int radioId = rgReport.indexOfChild(radioButton);
				RadioButton btn = (RadioButton)rgReport.getChildAt(radioId);
				// The reason sent is the button's visible text, so a button with empty text counts
				// as no selection.
				if(btn==null||btn.getText().toString().equals("")){
					Utilities.showAlert(thisActivity, res.getString(R.string.select_reason));
					return;
				}
				// A description of only spaces is rejected; a valid one is sent trimmed.
				if(txtDescription.getText().toString().trim().equals("")){
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_description));
					return;
				}
				try{
					String md5key=Utilities.calcHmac();
					// api code is built from fixed slices of the HMAC digest
					String apiCode=md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
					paramsList.put("apicode", apiCode.toUpperCase());
					paramsList.put("fromuserid", userid);
					paramsList.put("touserid", partnerid);
					paramsList.put("reason", btn.getText().toString());
					paramsList.put("description", txtDescription.getText().toString().trim());
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				if(Utilities.haveInternet(thisActivity)){
					// Stored in a field so AlertRunnable can dismiss it once the thread reports
					// back.
					loading=ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
	        		new ReportUserThread().start();
	        	}else{
	        		Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
	        	}		
				break;
				
			case R.id.btnCancel:
				// Leaves without sending anything.
				thisActivity.finish();
				break;
			}
		}
	}
	
	private class ReportUserThread extends Thread{
		int api_status=0;
		String status="",message="";
		String response="";
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Status 1 means a response arrived; statuses 2 and 3 show the client's text.
			APIClient1 api_client=new APIClient1(thisActivity,res.getString(R.string.reportuser_api) +"&",paramsList);
			api_status=api_client.processAndFetchResponse();
			// The client's error or failure text becomes the message while status stays "", which
			// selects the plain alert.
			if(api_status==3){
				String error_msg=api_client.getErrorMessage();
				response=message=error_msg;
				Utilities.print("error_msg========"+response);						
			}else if(api_status==2){
				String failed_msg=api_client.getFailedMessage();
				response=message=failed_msg;
				Utilities.print("failed_msg========");
			}else if(api_status==1){
				String server_response=api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response=server_response.trim();
					/*Start parsing the response*/
				try{
					JSONObject respObj=new JSONObject(response);
					if(respObj.has("reportuser")){
						JSONObject reportObj=respObj.getJSONObject("reportuser");
						// Both keys must exist; a missing one throws and the catch below sets the
						// generic message.
						status=reportObj.getString("status");
						message=Utilities.decode(reportObj.getString("message"));
					}else if(respObj.has("request_errors")){
						// Only the first request error's message is shown, not decoded.
						message=respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any parse failure replaces the message with the generic API problem text.
					message=getString(R.string.API_PROBLEM);
				}
			}	
			// Posted for every outcome, including an unexpected client status, where both strings
			// are still "".
			runOnUiThread(new AlertRunnable(status,message));
		}
	}
	/**
	 * Runs on the UI thread and dismisses the progress dialog only if it is still showing.
	 */
	class AlertRunnable implements Runnable{
		String status="",message="";
		public AlertRunnable(String status,String message){
			this.status=status;
			this.message=message;
		}
		@Override
		public void run() {
			if(loading!=null && loading.isShowing()){
				loading.cancel();
			}
			// Only a case-insensitive "success" uses the alert that also finishes the screen;
			// every other status leaves the form open to edit and retry.
			if(!status.equals("") && status.equalsIgnoreCase("success")){
				Utilities.showAlertActivityFinished(thisActivity, message);
			}else{
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

}
