/*
 * Shows whether the logged-in user's profile is visible or hidden and lets the user switch it
 * through a server call. initialize reads the stored state into visibleStatus and sets the label
 * and button text from it. A click fills the shared paramsList and, when online, starts
 * ChangeProfileStatusThread behind a progress dialog. On a success reply the thread flips
 * visibleStatus, both texts and the stored preference on the UI thread, then AlertRunnable closes
 * the dialog and shows the server's message. visibleStatus decides both which request is sent and
 * which way the toggle goes.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ProfileVisibility extends DesiCrush {

	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	String userid="";
	Button btnChangeVisibility;
	TextView lblProfileStatus;
	/**
	 * Shared by every click and read by the worker thread; each click overwrites the same keys, so
	 * a key not set this time keeps its earlier value.
	 */
	LinkedHashMap<String,String> paramsList=new LinkedHashMap<String,String>();
	/**
	 * Holds the stored preference text; only "visible" and "hidden" change the texts or add a
	 * "profile" parameter, any other value leaves the layout defaults.
	 */
	String visibleStatus="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_visibility);
		thisActivity=this;
		res=getResources();
		userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		String SCREEN_LABEL = "Profile Visibility";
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
		lblProfileStatus=(TextView)findViewById(R.id.lblProfileStatus);
		btnChangeVisibility=(Button)findViewById(R.id.btnChangeProfileStatus);
		btnChangeVisibility.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal,R.drawable.profile_option_bt_over));
		btnChangeVisibility.setOnClickListener(new OnClick());
		
		// Read once here; after that the field, not the preference, tracks the current state.
		visibleStatus=DesiCrushUserPreferences.getUserProfileVisibilty(thisActivity);
		if(visibleStatus.equals("visible")){
			lblProfileStatus.setText("VISIBLE");
			btnChangeVisibility.setText(res.getString(R.string.make_it_hidden));
		}else if(visibleStatus.equals("hidden")){
			lblProfileStatus.setText("HIDDEN");
			btnChangeVisibility.setText(res.getString(R.string.make_it_visible));
		}
	}
	
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch(id){				
			case R.id.btnChangeProfileStatus:
				try{
					String md5key=Utilities.calcHmac();
					// api code is built from fixed slices of the HMAC digest
					String apiCode=md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
					// The key is ten characters: two from the digest, six fixed, two more,
					// upper-cased. A digest shorter than 29 characters throws, the generic catch
					// only logs it, and the request still goes out with whatever paramsList
					// already holds.
					paramsList.put("apicode", apiCode.toUpperCase());
					paramsList.put("userid", userid);
					// The requested action is the opposite of the current state.
					if(visibleStatus.equals("visible")){
						paramsList.put("profile", "Make it hidden");
					}else if(visibleStatus.equals("hidden")){
						paramsList.put("profile", "Make it visible");
					}
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				if(Utilities.haveInternet(thisActivity)){
					// Kept in a field so AlertRunnable can dismiss it from the UI thread later.
					loading=ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
	        		new ChangeProfileStatusThread().start();
	        	}else{
	        		Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
	        	}    
				break;
			default:
				break;
			}
		}
	}
	
	class ChangeProfileStatusThread extends Thread{
		int api_status=0;
		String status="",message="", response="";		
		public ChangeProfileStatusThread(){}
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// The endpoint string gets a trailing "&" and the shared parameter map.
			APIClient1 api_client=new APIClient1(thisActivity,res.getString(R.string.profilevisibility_api) +"&",paramsList);
			api_status=api_client.processAndFetchResponse();
			if(api_status==3){
				String error_msg=api_client.getErrorMessage();
				// The client's text becomes the alert message; status stays "", so the alert is
				// the plain kind.
				response=message=error_msg;
				Utilities.print("error_msg========"+response);						
			}else if(api_status==2){
				String failed_msg=api_client.getFailedMessage();
				response=message=failed_msg;
				Utilities.print("failed_msg========");
			}
			else if(api_status==1){
				String server_response=api_client.getResponse();
				/*Start parsing the response*/
				try{
					JSONObject respObj=new JSONObject(server_response);
					if(respObj.has("profilevisibility")){
						JSONObject profileObj=respObj.getJSONObject("profilevisibility");
						status=profileObj.getString("status");
						// The match ignores case, so "SUCCESS" also toggles the state.
						if(status.equalsIgnoreCase("success")){
							message=Utilities.decode(profileObj.getString("message"));
							// Posted before AlertRunnable on the same UI queue, so the texts and
							// preference change before the alert appears.
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(visibleStatus.equals("visible")){
										visibleStatus="hidden";
										lblProfileStatus.setText("HIDDEN");
										btnChangeVisibility.setText(res.getString(R.string.make_it_visible));
										DesiCrushUserPreferences.setUserProfileVisibilty(thisActivity,visibleStatus);
									}else if(visibleStatus.equals("hidden")){
										visibleStatus="visible";
										lblProfileStatus.setText("VISIBLE");
										btnChangeVisibility.setText(res.getString(R.string.make_it_hidden));
										DesiCrushUserPreferences.setUserProfileVisibilty(thisActivity,visibleStatus);
									}
								}
							});							
						}else{
							message=Utilities.decode(profileObj.getString("message"));
						}
					}else if(respObj.has("request_errors")){
						// Only the first request error is shown, and unlike the other messages it
						// is not passed through Utilities.decode.
						message=respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any parse failure, such as a missing "status" or "message" key, replaces the
					// message with the generic API problem text.
					message=getString(R.string.API_PROBLEM);
				}
					  
			}	
			// Always posted, also on failure status 2 or 3, where message is the client's text.
			runOnUiThread(new AlertRunnable(status,message));
		}
	}
	/**
	 * Runs on the UI thread. It cancels the progress dialog only if it is still showing, then
	 * alerts the message; both branches show the same alert, whatever the status.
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
			if(!status.equals("") && status.equalsIgnoreCase("success")){
				 Utilities.showAlert(thisActivity, message);
			}else{
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

}
