/*
 * Lets a logged-in user send another member's profile, identified by the "partnerid" extra, to a
 * friend's email address. onCreate tags the analytics tracker with the user id and screen label,
 * then initialize wires both buttons to one OnClick listener. Send validates the email, fills the
 * shared paramsList and starts ForwardToFriendThread behind a progress dialog. The thread calls
 * the forward-user API, reduces the reply to a status and message, and posts an AlertRunnable to
 * the UI thread, which closes the dialog and shows the message. Cancel just finishes the activity.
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

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForwardToFriend extends DesiCrush {

    Activity             thisActivity;
    Resources        res;
    Button           btnSend;
    Button           btnCancel;
    EditText         txtEmail;
    String           userid     = "";
    String           partnerid  = "";
    ProgressDialog   loading;      
    /**
     * Request parameters shared between the click handler and the worker thread; they are put on
     * the UI thread before the thread starts, and a repeat send replaces each value under the same
     * key while keeping insertion order.
     */
    LinkedHashMap<String, String>        paramsList = new LinkedHashMap<String, String>();            
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.forward_to_friend);
      thisActivity = this; 
      res = getResources();
      // Read once here; the same id goes to analytics and later becomes the fromuserid parameter.
      userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
      String SCREEN_LABEL = "Forward To Friend";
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
	  txtEmail   = (EditText) findViewById(R.id.txtEmail);
	  btnSend    = (Button) findViewById(R.id.btnSend);
	  btnCancel  = (Button) findViewById(R.id.btnCancel);
	    
	  Bundle extras        = getIntent().getExtras();
	  if (extras != null) 
	  {
        // Stays "" when the activity is started without extras, and is then sent as touserid as it
        // is.
        partnerid	= extras.getString("partnerid");
	  } 
	  
	  btnSend.setOnClickListener(new OnClick());    
	  btnCancel.setOnClickListener(new OnClick());    
    }

    /**
     * Carries the worker's status and message onto the UI thread; it closes the progress dialog
     * first, then shows the message, which happens the same way for a "success" status and for any
     * other status.
     */
    class AlertRunnable implements Runnable
	{
		String status  = "";
		String message = "";
		
		public AlertRunnable(String status,String message)
		{
			this.status = status;
			this.message = message;
		}
		@Override
		public void run() 
		{
			if (loading != null && loading.isShowing())
			   loading.cancel();
			
			if (!status.equals("") && status.equalsIgnoreCase("success")) 
			{	
				Utilities.showAlert(thisActivity,message);
			} 
			else 
			{
				Utilities.showAlert(thisActivity,message);
			}
		}		
	}
    
	 private class ForwardToFriendThread extends Thread 
	    {
			int api_status     = 0;
			String status      = "";
			String message     = ""; 
			String response    = "";
			 
			public void run()
	        {
		       // The resource URL is passed with "&" appended, together with the shared parameter
		       // map filled by the click handler before this thread was started.
		       APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.forwarduser_api)+"&", paramsList);
		   
		       // 3 = error, 2 = failed, 1 = ok
		       api_status = api_client.processAndFetchResponse();
		   
		   
		       // An error or failed status sets response and message, so the user sees the client's
		       // text.
		       if(api_status == 3)
               {
                	       String error_msg = api_client.getErrorMessage();
                	       
                	       // status stays "" on this path, so AlertRunnable shows the client's
                	       // error text.
                	       response         = message = error_msg;
                	       Utilities.print("error_msg========" + response);
               } 
               else if(api_status == 2)
               {
                	       String failed_msg = api_client.getFailedMessage();
                	   
                	       response = message = failed_msg;
                	       Utilities.print("failed_msg========");   
               }
               else if(api_status == 1)
               {
                	       String server_response = api_client.getResponse();
                	   
                	       response = Html.fromHtml(server_response).toString();
                	       response = server_response.trim();
                	             
                	       try 
    		               {
                		     
                		       // A body that is not a JSON object throws here and ends in the
                		       // API_PROBLEM message below.
                		       JSONObject respObj = new JSONObject(response);
            		 	   
                		       if(respObj.has("forwarduser"))
                		       {
                			       JSONObject commObj = respObj.getJSONObject("forwarduser");

            			           // getString throws if "status" or "message" is missing, which
            			           // also falls to the catch.
            			           status             = commObj.getString("status");
			                       message            = Utilities.decode(commObj.getString("message"));
		            	       }   
                		       else if(respObj.has("request_errors"))
                		       {
                			       JSONArray errorObj = respObj.getJSONArray("request_errors");
                			       // Only the first error's text is shown; an empty array throws
                			       // and falls to the catch, and status stays "" on this path.
                			       message            = errorObj.getJSONObject(0).getString("message");
                		       }	   
            	         }
    		             catch (Exception e)
    		             {

    		            	 e.printStackTrace();  
    		            	 message = getString(R.string.API_PROBLEM);
    		             }	
               } 
		       
		       // Reached on every path; a status code other than 1, 2 or 3 leaves message "" and
		       // still shows an alert.
		       runOnUiThread(new AlertRunnable(status,message));
	        }
	    }
	 
	 class OnClick implements android.view.View.OnClickListener
	 {
		@Override
		public void onClick(View v) 
		{
            int id = v.getId();
            switch (id) 
            {
                case R.id.btnSend:
                	// Blank or whitespace-only input is rejected before the format check, each
                	// case with its own message and focus returned to the field.
                	if(txtEmail.getText().toString().trim().equals(""))
                	{ 
                		Utilities.showAlert(thisActivity,res.getString(R.string.enter_email));
   	                    txtEmail.requestFocus();
                	}
                	else if(!Utilities.ValidEmail(txtEmail.getText().toString().trim()))
                	{
                		Utilities.showAlert(thisActivity,res.getString(R.string.enter_valid_email));
	                    txtEmail.requestFocus();	                	
	                }
                	else
                	{
 	                    try 
                        {   
                        	  // The substrings need a key of at least 29 characters: with "3f" at
                        	  // indices 5–6 and "a9" at 27–28 the code becomes "3FIPH0N3A9" after
                        	  // toUpperCase. A shorter key throws StringIndexOutOfBoundsException,
                        	  // which the generic catch below takes.
                        	  String md5key		  		              = Utilities.calcHmac(); 
                        	  String apiCode	  		              = md5key.substring(5,7) + "IPH0N3" + md5key.substring(27,29);
                              paramsList.put("apicode",apiCode.toUpperCase());
                              paramsList.put("fromuserid", userid);
                              paramsList.put("touserid", partnerid);
                              paramsList.put("friendemail", txtEmail.getText().toString().trim());
                        
                        } catch (UnsupportedEncodingException e) {
                              e.printStackTrace();
                        } catch (Exception e) {
                              e.printStackTrace();
                        }
 	                    // The connectivity check comes after the parameters are built, so an
 	                    // offline tap only shows an alert and starts no thread.
 	                    if(Utilities.haveInternet(thisActivity))
 	                    {		    	  
	   		     			// Kept in a field so AlertRunnable can close it when the thread
	   		     			// reports back.
	   		     			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));         
	   		     			new ForwardToFriendThread().start();
 	                    }
  	                    else
	                    {              		       
  		   		    	  Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
	                    }
                	}
                    break;

                case R.id.btnCancel:
                	thisActivity.finish();                   	
                	break;
                    
            }
		}
	 }    
}
