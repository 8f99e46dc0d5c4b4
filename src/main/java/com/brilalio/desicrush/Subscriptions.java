/*
 * Lets a logged-in user buy a one-month or one-year premium plan through Google Play in-app
 * billing, then reports the purchase to the app's server. onCreate sets analytics fields and calls
 * initialize. initialize wires the four plan rows to one click listener and starts IabHelper
 * setup; once setup succeeds, the inventory query consumes any plan purchases the user already
 * owns. A row click launches the purchase flow, whose result reaches mPurchaseFinishedListener
 * through onActivityResult; that listener fills paramsList and starts SubscriptionUpdateThread.
 * The thread calls the subscription API off the UI thread and posts SubscriptionAlertRunnable,
 * which on success marks the user gold in preferences and tbl_tokens and opens
 * SubscriptionContinueMessage.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.billing.utils.IabHelper;
import com.brilalio.desicrush.billing.utils.IabResult;
import com.brilalio.desicrush.billing.utils.Inventory;
import com.brilalio.desicrush.billing.utils.Purchase;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class Subscriptions extends DesiCrush{

	static final String TAG = "DesiCrush";
	// SKUs for our products
	static final String SKU_1_YEAR_PREMIUM = "com.brilalio.desicrush.oneyear";
	static final String SKU_1_MONTH_PREMIUM = "com.brilalio.desicrush.onemonth";
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;
	 LinearLayout lnr1YearPremium,lnr6MonthsPremium,lnr3MonthsPremium
		,lnr1MonthPremium;
	 Activity thisActivity;
	 Resources res;
	 ProgressDialog loading;	
	 String userid = "";
	// The helper object
	IabHelper mHelper;
	
	//Presume that user is not premium
	boolean mIsPremium = false;
	boolean mSubscribedTo1Year = false;
	boolean mSubscribedTo6Months = false;
	boolean mSubscribedTo3Months = false;
	boolean mSubscribedTo1Month = false;
	/**
	 * Request parameters for the subscription API, filled on the UI thread by the purchase
	 * listener and read by SubscriptionUpdateThread. LinkedHashMap keeps insertion order, and a
	 * second purchase overwrites the same keys.
	 */
	LinkedHashMap<String,String> paramsList = new LinkedHashMap<String,String>();
	 /**
	  * Written by SubscriptionUpdateThread from the server reply and read by
	  * SubscriptionAlertRunnable after it is posted to the UI thread. It stays empty unless the
	  * reply reports success together with an expiry date.
	  */
	 String subscription_expire_date = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.subscrptions);
	//Initializing
	thisActivity = this;
	res = getResources();
	 
	// Cached for analytics and for the tbl_tokens update; the purchase listener reads the ID from
	// preferences again instead.
	userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
	
	String SCREEN_LABEL = "Choose Subscription";
	String APP_NAME = "DesiCrush";
	
    //Google Analytics tracker fields
	getGaTracker().set("&an", APP_NAME);
	getGaTracker().set("&aiid", userid);
	getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

	// Must run after setContentView, because initialize finds the plan rows with findViewById.
	initialize();
	}

	public void onStart() {
		super.onStart();
		// Sends a screen-view hit using the screen name set on the tracker in onCreate.
		getGaTracker().send(MapBuilder.createAppView().build());
	 }	
	private void initialize()
	{
		//Menu layout
		lnr1YearPremium = (LinearLayout) findViewById(R.id.lnrSubscriptionOneYear);
		lnr6MonthsPremium = (LinearLayout) findViewById(R.id.lnrSubscriptionsSixMonth);
		lnr3MonthsPremium = (LinearLayout) findViewById(R.id.lnrSubscriptionThreemonths);
		lnr1MonthPremium = (LinearLayout) findViewById(R.id.lnrSubscriptionOneMonth);
		
		//OnCLickListener to various menu options
		OnClick newOnClickListener = new OnClick();
		
		lnr1YearPremium.setOnClickListener(newOnClickListener);
		lnr6MonthsPremium.setOnClickListener(newOnClickListener);
		lnr3MonthsPremium.setOnClickListener(newOnClickListener);
		lnr1MonthPremium.setOnClickListener(newOnClickListener);
		
		loadFromDB();
		
		try{
			// App-specific public key used to verify purchase signatures
			String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
		   
			// Either check throws into the catch at the end, which discards the exception; mHelper
			// is then left unassigned and billing setup never starts.
			if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) throw new RuntimeException("Please put your app's public key. See README.");
			if (getPackageName().startsWith("com.example")) throw new RuntimeException("Please change the sample's package name! See README.");
			
			// Create the helper, passing it our context and the public key to verify signatures with
			 mHelper = new IabHelper(this, base64EncodedPublicKey);
			
			// enable debug logging
			mHelper.enableDebugLogging(true);
			
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.	
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// There was a problem.
						complain("Problem setting up in-app billing: " + result);
						// Returning here skips the inventory query, so the ownership flags keep
						// their false defaults.
						return;
					}
					
					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
		catch(Exception e){}


	}
	
	private void loadFromDB() {
		
		DatabaseConnection dbConnection = new DatabaseConnection(
				thisActivity);
		dbConnection.openDatabase();

		String selectQuery = "select * from tbl_tokens";		

		Cursor rs = dbConnection.executeQuery(selectQuery);

		if (rs != null) {
			rs.moveToNext();
		}
		// The cursor is closed before the connection it came from.
		if(rs!=null) rs.close();
		if(dbConnection!=null) dbConnection.close();
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// Do we have the premium upgrade?
			Purchase oneYearPremium = inventory.getPurchase(SKU_1_YEAR_PREMIUM);
			
			// Each owned plan purchase is consumed with no completion listener, so the outcome of
			// consumption is not observed here.
			if (inventory.hasPurchase(SKU_1_YEAR_PREMIUM)) {
			// consume the one-year purchase
			mHelper.consumeAsync(inventory.getPurchase(SKU_1_YEAR_PREMIUM), null);
			}
			if (inventory.hasPurchase(SKU_1_MONTH_PREMIUM)) {
			mHelper.consumeAsync(inventory.getPurchase(SKU_1_MONTH_PREMIUM), null);
			}
			
			// Uses the Purchase fetched before consumption, and only the one-year SKU sets the
			// flag. Because verifyDeveloperPayload returns true, owning that purchase alone
			// decides the result.
			mIsPremium = (oneYearPremium != null && verifyDeveloperPayload(oneYearPremium));
		}
		
		
	};

	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	if (result.isFailure()) {
        		complain("Error purchasing: " + result);
        		return;
        	}
            if (!verifyDeveloperPayload(purchase)) {
            	complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            // A purchase of any other SKU gets no toast and no server update.
            if (purchase.getSku().equals(SKU_1_YEAR_PREMIUM) || purchase.getSku().equals(SKU_1_MONTH_PREMIUM)) {
            	// bought the premium upgrade!
            	Toast.makeText(thisActivity,"Thank you for upgrading to premium!",Toast.LENGTH_LONG).show();
                mIsPremium = true;
                try
                {
                	String md5key = Utilities.calcHmac();
                	// md5key needs at least 29 characters, otherwise substring throws into the
                	// generic catch and paramsList misses this run's entries, though the thread
                	// still starts. Example: if indexes 5–6 hold "ab" and 27–28 hold "cd", the
                	// code is "abIPH0N3cd", upper-cased to "ABIPH0N3CD".
                	String apiCode = md5key.substring(5,7) + "IPH0N3" + md5key.substring(27,29);
                	apiCode = apiCode.toUpperCase();
                	
                	paramsList.put("apicode",apiCode.toUpperCase());
                	paramsList.put("userid",DesiCrushUserPreferences.getLoggedInUserID(thisActivity));
                	
                	// Period is 1 for the one-month SKU and 12 for the one-year SKU.
                	if (purchase.getSku().equals(SKU_1_MONTH_PREMIUM)){
                		paramsList.put("period", "1");
                		Log.e("PURCHASE API PARAMS", "period:" + "1");
                	}else if (purchase.getSku().equals(SKU_1_YEAR_PREMIUM)){
                		paramsList.put("period", "12");
                		Log.e("PURCHASE API PARAMS", "period:" + "12");
                	}
                		
                	paramsList.put("type", "one-time");
                	paramsList.put("market", "android");
                	paramsList.put("transactionid", purchase.getOrderId());
                	
                	Log.e("PURCHASE API PARAMS", "type:" + "one-time");
                	Log.e("PURCHASE API PARAMS", "market:" + "android");
                	Log.e("PURCHASE API PARAMS", "transactionid:" + purchase.getOrderId());
                	
                	
                }
                catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		}
				catch(Exception e)
                {
					e.printStackTrace();
                }
				// This check runs after Play has already completed the purchase; returning here
				// skips both the loading dialog and the server update.
				if (!Utilities.haveInternet(thisActivity)) {
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
					return;
				}
				// SubscriptionAlertRunnable cancels this dialog when the thread posts its result.
				loading = ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
				new Subscriptions.SubscriptionUpdateThread().start();
                
            }
        }
    };
 // Verifies the developer payload of a purchase; every payload is accepted.
    boolean verifyDeveloperPayload(Purchase p) {
    	p.getDeveloperPayload();

    	return true;
    }
	public void onUpgradeAppButtonClicked(String SKU_PREMIUM) {
		// Purchases are launched with an empty developer payload
		String payload = "";
		
		try
		{
			 // Any exception from the helper shows the in-app alert instead, including a null
			 // mHelper when setup never ran.
			 mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener,payload);
		}
		catch(Exception e)
		{
			Utilities.showAlert(thisActivity, getResources().getString(R.string.in_app_alert));
		}
	}

	void complain(String message) {
		alert("Error: " + message);
	}
	
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	/**
	 * The helper returns true for results it handles, which delivers purchases to
	 * mPurchaseFinishedListener. Any other result goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	
 	class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			// The six- and three-month rows have no SKU and only show the under-development alert.
			switch(id)
			{
			case R.id.lnrSubscriptionOneYear: onUpgradeAppButtonClicked(SKU_1_YEAR_PREMIUM); break;
			
			case R.id.lnrSubscriptionsSixMonth: Utilities.showAlert(thisActivity,
					res.getString(R.string.page_under_development)); break;
			case R.id.lnrSubscriptionThreemonths: Utilities.showAlert(thisActivity,
					res.getString(R.string.page_under_development)); break;
			case R.id.lnrSubscriptionOneMonth: onUpgradeAppButtonClicked(SKU_1_MONTH_PREMIUM); break;	
			
			}
			
		}
	}
	/**
	 * Runs on the UI thread with the status and message parsed by SubscriptionUpdateThread, and
	 * applies the outcome to the screen and local storage.
	 */
	class SubscriptionAlertRunnable implements Runnable
	{
		String status,message;
		public SubscriptionAlertRunnable(String status,String message) 
		{
			this.status=status;
			this.message=message;
		}
		@Override
		public void run() 
		{
			// The dialog is dismissed first, so the alert or the next screen is not hidden behind
			// it.
			if (loading!=null && loading.isShowing()) loading.cancel();
			// Only a case-insensitive "success" upgrades the user. Any other status, including the
			// empty default left by a failed request, shows the message instead, which may itself
			// be empty.
			if(!status.equals("") && status.equalsIgnoreCase("success"))
			{
				DesiCrushUserPreferences.setUserStatus(thisActivity,"gold");
				// Settings, the menus and ManageSubscriptions read the membership from tbl_tokens
				DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
				// Values are bound as arguments. expiredate receives whatever the thread decoded,
				// or an empty string if the reply had no expiry date.
				dbConnection.openDatabase().execSQL("update tbl_tokens set userstatus = ?, expiredate = ? where userid = ?", new Object[] { "gold", subscription_expire_date, userid });
				dbConnection.close();
				Intent intentToSubscription = new Intent(thisActivity, SubscriptionContinueMessage.class);
				intentToSubscription.putExtra("expdate", subscription_expire_date);
				startActivity(intentToSubscription);
				// Finishing removes this screen, so going back from the continuation screen does
				// not return here.
				thisActivity.finish();
			}
			else
			{
				Utilities.showAlert(thisActivity, message);
			}
			 
		}
		
	}
	/**
	 * Performs the network call away from the UI thread; Activity methods that touch the UI are
	 * only reached through runOnUiThread.
	 */
	private class SubscriptionUpdateThread extends Thread {
 		int api_status = 0;
 		String status="",message="";
 		String response = "";
 		
        public void run() {
        	
        	APIClient1 api_client = new APIClient1(thisActivity,
            		res.getString(R.string.subscription_api) + "&",
            		paramsList);
		
 			// Get api response
	 		api_status = api_client.processAndFetchResponse();
	 		// Status 3 means the server replied with an error, 2 means the request failed, and 1
	 		// means a usable reply. For 2 and 3 only response is set, so status and message stay
	 		// empty.
	 		if(api_status == 3){
	 			// Api request processed but there is some error in server response
	 			String error_msg = api_client.getErrorMessage();
	 			response = error_msg;
	 			Utilities.print("error_msg========" + response);
	 		}else if(api_status == 2){
				// Api request not properly processed.
	 			
	 			String failed_msg = api_client.getFailedMessage();
	 			response = failed_msg;
				Utilities.print("failed_msg========");
	 		}else if(api_status == 1){
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
		 		// The JSON below is parsed from this trimmed raw reply.
		 		response = server_response.trim();
		 		
		 		JSONObject respObj;
		 		
		 		try 
		 		{
		 			respObj = new JSONObject(response);
		 			if(respObj.has("subscription"))
		 			{
		 				JSONObject subscrObj = respObj.getJSONObject("subscription");
		 				status = subscrObj.getString("status");
		 				if(status.equalsIgnoreCase("success") && subscrObj.has("subscription_expire_date"))
		 				{
		 					subscription_expire_date = Utilities.decode(subscrObj.getString("subscription_expire_date"));
		 					Log.v("","subscription_expire_date: "+subscription_expire_date);
		 				}
		 				if(subscrObj.has("message"))
		 				{
		 					message = Utilities.decode(subscrObj.getString("message"));
		 				}
		 			}
		 			else if(respObj.has("request_errors"))
	 				{
	 					// Only the first request error's message is shown.
	 					message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
	 				}
		 			
		 		}catch (Exception e) {
		 			e.printStackTrace();
		 			// A status already set before the exception is kept. For example, if decoding
		 			// the expiry date throws after status became "success", the runnable still
		 			// takes the success branch.
		 			message = getString(R.string.API_PROBLEM);
	 			}
	 		}
	 		// Posting hands status and message to the UI thread; subscription_expire_date is read
	 		// there after this point.
	 		Subscriptions.this.runOnUiThread(new SubscriptionAlertRunnable(status,message));
	 		
        }
    }
}
