/*
 * Fetches a list of members for the logged-in user from the online-alerts API and shows it in a
 * pull-to-refresh list, with a way to remove entries. A worker thread parses the reply into
 * lstUserDetails and passes a status and message to a runnable on the UI thread. That runnable
 * either binds the rows through AlertsListAdapter or shows an alert. An Edit button toggles a
 * per-row flag that reveals Delete buttons, and each Delete sends a removal request on a second
 * worker thread while dropping the row locally. Both requests read the shared paramsList map, and
 * the ProgressDialog in loading is opened before each thread starts and closed by the matching
 * runnable.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.UserDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.brilalio.desicrush.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageAlertsList extends DesiCrush{

	PullToRefreshListView pull_refresh;
	ProgressDialog loading;
	Resources res;
	Button btnClear;
	private DisplayImageOptions options;
	Activity thisActivity;
	/**
	 * Request parameters shared by the list load and the removal request. Keys are only ever added
	 * or overwritten, never cleared. After a Delete, fromuserid and partnerid stay in the map for
	 * any later list request.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "";
	/**
	 * Rows of the current load. The worker thread replaces this reference, and the UI-thread code
	 * (edit toggle, Delete, adapter) reads it.
	 */
	ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
	AlertsListAdapter activityAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String filter = "";

	/**
	 * Paging window. OnRefresh moves both values forward by 10, and AlertRunnable moves them back
	 * by 10 when a load fails.
	 */
	int offset = 0;
	int limit = 10;
	LinearLayout lnrFilters, btnSlider;
	/**
	 * True while Delete buttons are shown. Each tap on btnClear flips it.
	 */
	boolean editMode = false;
	TextView lblPageTitle, lblNoRecordsFound;
	/**
	 * Member total from the last successful load. It stays 0 until one succeeds, and while it is 0
	 * OnRefresh does not advance the paging window.
	 */
	int totalCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitors);
		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		String SCREEN_LABEL = "Manage Alerts List";
		String APP_NAME = "DesiCrush";
		// These tracker fields are set once here, and every hit sent later, such as the app view
		// in onStart, carries them.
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
		btnSlider = (LinearLayout)findViewById(R.id.btnSlider);
		btnSlider.setVisibility(View.GONE);
		btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setText(res.getString(R.string.edit));
		lblPageTitle = (TextView)findViewById(R.id.lblPageTitle);
		lblPageTitle.setText(res.getString(R.string.manage_alerts_list));
		pull_refresh =(PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		pull_refresh.setDivider(null);
		pull_refresh.setDividerHeight(0);
		
		btnClear.setOnClickListener(new OnClick());	
		pull_refresh.setOnRefreshListener(new OnRefresh());
		btnSlider.setVisibility(View.GONE);
		lnrFilters = (LinearLayout)findViewById(R.id.lnrFIlters);
		lnrFilters.setVisibility(View.GONE);
		lblNoRecordsFound = (TextView) findViewById(R.id.lblNoRecordsFound);
		lblNoRecordsFound.setText("No Manage Alerts List Found");
		// Starts the first load as soon as the views and listeners are in place. No cached rows
		// exist before it.
		callManageAlertListThread();

	}
	/* To Call Manage Alerts List Thread */
	private void callManageAlertListThread(){
		try {
			// The apicode is built from two two-character slices of the calcHmac string (indices
			// 5–6 and 27–28) joined around a fixed literal, then upper-cased. A string shorter
			// than 29 characters throws and lands in the catch below.
			String md5key = Utilities.calcHmac();
			String md5KeyValue = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			paramsList.put("apicode",md5KeyValue.toUpperCase());
			paramsList.put("userid", userid);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When offline, neither a dialog nor a thread is started, so nothing calls
		// onRefreshComplete on this path.
		if(Utilities.haveInternet(thisActivity)){
			// Stored in a field so AlertRunnable can dismiss it once the thread reports back.
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));		
			new ManageAlertsListThread().start();
		}else{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}
	class ManageAlertsListThread extends Thread 
	{
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		public ManageAlertsListThread(){}
		/***
		 * Online alerts API connection is done here and 
		 * processes the returns response
		 * */
		public void run()
		{	
			// The endpoint string gets a trailing "&" before the client appends the encoded
			// paramsList.
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.onlinealerts_api)+"&", paramsList);
			api_status = api_client.processAndFetchResponse();
			// The rows go into a new list, which AlertRunnable hands to the adapter on the UI
			// thread; the adapter keeps the shown one until then.
			lstUserDetails = new ArrayList<UserDetailsData>();
			// Only status 1 carries a body to parse. For 3 and 2 the text is just logged, so
			// status and message stay empty and AlertRunnable shows its default internet message.
			if(api_status == 3)
			{
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========" + response);
			}else if(api_status == 2)
			{
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
			}else if(api_status == 1)
			{
				String server_response = api_client.getResponse();
				try {
					JSONObject respObj = new JSONObject(server_response);
					if(respObj.has("onlinealerts")) {
						JSONObject alertsObj = respObj.getJSONObject("onlinealerts");
						status = alertsObj.getString("status");
						if(status.equalsIgnoreCase("success")){
							// Parsed from the decoded string. A non-numeric value throws into the
							// catch, after status has already been set.
							totalCount = Integer.parseInt(Utilities.decode(alertsObj.getString("totalmembers")));
							JSONArray userObjArr = alertsObj.getJSONArray("userdetails");	
							if(userObjArr.length() > 0) {
								for(int i=0; i < userObjArr.length(); i++) {
									JSONObject userObj = userObjArr.getJSONObject(i);
									UserDetailsData usd = new UserDetailsData();
									if(userObj.has("userid")) {
										usd.userid = Utilities.decode(userObj.getString("userid"));
									}
									if(userObj.has("username")) {
										usd.username = Utilities.decode(userObj.getString("username"));
									}
									if(userObj.has("userimages")) {
										usd.userimages = Utilities.decode(userObj.getString("userimages"));
									}
									if(userObj.has("imagecount")) {
										usd.photocount = Utilities.decode(userObj.getString("imagecount"));
									}
									if(userObj.has("userstatus")) {
										usd.userstatus = Utilities.decode(userObj.getString("userstatus"));
									}
									if(userObj.has("age")) {
										usd.age = Utilities.decode(userObj.getString("age"));
									}
									if(userObj.has("gender")) {
										usd.gender = Utilities.decode(userObj.getString("gender"));
									}
									if(userObj.has("country")) {
										usd.country = Utilities.decode(userObj.getString("country"));
									}
									if(userObj.has("location")) {
										usd.location = Utilities.decode(userObj.getString("location"));
									}
									if(userObj.has("city")) {
										usd.city = Utilities.decode(userObj.getString("city"));
									}
									if(userObj.has("recentactivity")) {
										usd.recentactivity = Utilities.decode(userObj.getString("recentactivity"));
									}
									if(userObj.has("time")) {
										usd.time = Utilities.decode(userObj.getString("time"));
									}
									if(userObj.has("activitydate")) {
										usd.activitydate = Utilities.decode(userObj.getString("activitydate"));
									}
									if(userObj.has("lastactive")) {
										usd.lastactive = Utilities.decode(userObj.getString("lastactive"));
									}
									if(userObj.has("useractive")){
										usd.timeduration =  Utilities.decode(userObj.getString("useractive"));
									}
									if(userObj.has("blockid")) {
										usd.blockid = Utilities.decode(userObj.getString("blockid"));
									}
									if(userObj.has("distance")){
										usd.distance =  Utilities.decode(userObj.getString("distance"));
									}
									// Every freshly loaded row starts with its Delete button
									// hidden, whatever editMode currently is.
									usd.wink_delete_btn_visibility = "0"; 
									lstUserDetails.add(usd);
								}
							}	
						}else{
							// On a non-success status the message is read from "onlinealerts".
							message = Utilities.decode(alertsObj.getString("message"));
						}
					}else if(respObj.has("request_errors")){
							// Only the first entry of request_errors is used, and its message is
							// not run through Utilities.decode.
							JSONArray errorObj = respObj.getJSONArray("request_errors");
							message = errorObj.getJSONObject(0).getString("message");
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Any JSON or parse failure replaces message with the generic API error text.
					// Rows already added to lstUserDetails stay in it.
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Views may only be touched on the UI thread, so the result is posted there with the
			// values collected above.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}
	/* Shows the loaded alerts list or the error message */
	class AlertRunnable implements Runnable{
		String status = "", message = "";
		public AlertRunnable(String status, String message){
			this.status = status;
			this.message = message;
		}
		public void run(){
			// The null check covers a runnable that runs before any dialog was opened. isShowing
			// avoids cancelling one already closed.
			if(loading!=null && loading.isShowing()){
				loading.cancel();
			}		
			// An empty status covers every path that never reached a parsed status: a non-1 API
			// result, or a reply missing the expected keys.
			if(status.equals("") || !status.equalsIgnoreCase("success")){
				// Undoes the step OnRefresh took. For example, offset 10 and limit 20 become 0 and
				// 10. After the initial load fails they become -10 and 0.
				offset = offset - 10;
				limit = limit -10;
				if(message.equals("")){
					message = res.getString(R.string.internet_problem);
				}
				Utilities.showAlert(thisActivity, message);
				lblNoRecordsFound.setVisibility(View.VISIBLE);
				pull_refresh.setVisibility(View.GONE);
			}else{
				// options is rebuilt on each successful load. It must exist before the adapter's
				// getView runs, because displayImage reads this field.
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

				if(lstUserDetails.size() > 0)
				{
					lblNoRecordsFound.setVisibility(View.GONE);
					pull_refresh.setVisibility(View.VISIBLE);
					// Later loads point the existing adapter at the new list rather than creating
					// one. This keeps the ListView's adapter and scroll state.
					if(activityAdapter != null)
					{
						activityAdapter.setSearchList(lstUserDetails);
						activityAdapter.notifyDataSetChanged();
					}else{
						activityAdapter = new AlertsListAdapter(thisActivity,lstUserDetails);
						pull_refresh.setAdapter(activityAdapter);
					}
				}else{
					// A successful reply with zero rows is shown the same way as a failure, but
					// without an alert.
					lblNoRecordsFound.setVisibility(View.VISIBLE);
					pull_refresh.setVisibility(View.GONE);
				}
			}
			// Ends the pull gesture on every path, including failure, so the header does not stay
			// in its refreshing state.
			pull_refresh.onRefreshComplete();
		}
	}
	
	/* Shows the result of removing an alert */
	class MessageAlertRunnable implements Runnable{
		String status = "", message = "";
		public MessageAlertRunnable(String status, String message){
			this.status = status;
			this.message = message;
		}
		public void run(){
			if(loading!=null && loading.isShowing()){
				loading.cancel();
			}		
			// Both branches show the message unchanged: the server's answer, or its reason for a
			// refusal.
			if(status.equals("") || !status.equalsIgnoreCase("success")){
					Utilities.showAlert(thisActivity, message);
			}else{
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
	/**
	 * Mirrors ManageAlertsListThread but only reads a status and message. The row was already
	 * dropped from the list by the Delete click.
	 */
	class RemoveOnlineAlertThread extends Thread 
	{
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		public RemoveOnlineAlertThread(){}
		/***
		 * Remove online alert API connection is done here and 
		 * processes the returns response
		 * */
		public void run()
		{
			// Sends the whole shared paramsList, including apicode and any keys left from earlier
			// requests.
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.removeonlinealert_api)+"&", paramsList);
			api_status = api_client.processAndFetchResponse();
			if(api_status == 3)
			{
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========" + response);
			}else if(api_status == 2)
			{
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
			}else if(api_status == 1)
			{
				String server_response = api_client.getResponse();
				try {
					JSONObject respObj = new JSONObject(server_response);
					if(respObj.has("removeonlinealert")){
						JSONObject onlineObj = respObj.getJSONObject("removeonlinealert");
						status = onlineObj.getString("status");
						// The reply's message says what happened, or why the server refused.
						message = Utilities.decode(onlineObj.getString("message"));
					}else if(respObj.has("request_errors")){
						JSONArray errorObj = respObj.getJSONArray("request_errors");
						message = errorObj.getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Posts to MessageAlertRunnable, which closes the dialog and shows message. For status
			// 2 or 3 that message is empty.
			runOnUiThread(new MessageAlertRunnable(status, message));
		}
	}
	/*Online Alerts On Refresh
	 * 
	 */
	class OnRefresh implements  PullToRefreshListView.OnRefreshListener{
		public void onRefresh() {
			// When offline, the pull is ended one second after the user dismisses the dialog, not
			// immediately.
			if(!Utilities.haveInternet(thisActivity)){
				new AlertDialog.Builder(thisActivity)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						pull_refresh.postDelayed(new Runnable() {
							public void run() {
								pull_refresh.onRefreshComplete();
							}
						}, 1000);					       
					}
				})		 
				.setMessage(getResources().getString(R.string.internet_problem))
				.create()
				.show();
			}else{
				// Advances only while more members remain than the window covers. With totalCount
				// 25: limit 10 becomes 20, then 30, and at 30 it stops growing.
				if(totalCount != 0 && totalCount > limit){
					offset = offset + 10;
					limit = limit + 10;
				}
				callManageAlertListThread();
			}		
		}
	}
	/* Click Listener
	 * 
	 */
	class OnClick implements View.OnClickListener{
		public void onClick(View v) {
			int viewID = v.getId();
			switch(viewID){
			// Rebuilds the adapter even when one exists, so the Edit button also works before any
			// successful load has created one.
			case R.id.btnClear:
					// Entering edit mode reveals Delete on every loaded row, and leaving it hides
					// them all.
					if(!editMode){
						editMode = true;
						for(int i=0;i<lstUserDetails.size();i++){
							UserDetailsData data = lstUserDetails.get(i);
							data.wink_delete_btn_visibility = "1";
							lstUserDetails.set(i,data);						
						}
					}else{
						editMode = false;
						for(int i=0;i<lstUserDetails.size();i++){
							UserDetailsData data = lstUserDetails.get(i);
							data.wink_delete_btn_visibility = "0";
							lstUserDetails.set(i,data);						
						}
					}
					// Reassigning the adapter forces every visible row through getView again,
					// which applies the new Delete visibility.
					activityAdapter = new AlertsListAdapter(thisActivity,lstUserDetails);
					pull_refresh.setAdapter(activityAdapter);
					activityAdapter.notifyDataSetChanged();
				break;
			}
		}
	}



	class OnTouchEvent implements View.OnTouchListener{
		int normal,select;
		public OnTouchEvent(int normal, int select){
			this.normal = normal;
			this.select = select;
		}
		/**
		 * Swaps the background on press and restores it on release or cancel.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int touchAction = event.getAction();
			if(touchAction == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(select);
			}else if(touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(normal);
			}
			// Returning false leaves the event unconsumed, so the view's click handling still
			// runs.
			return false;
		}

	}
	/**
	 * Binds UserDetailsData rows to the winks_inflate layout. Rows are recycled through
	 * ActivityHolder, so every field is reset on each call.
	 */
	public class AlertsListAdapter extends BaseAdapter {

		List<UserDetailsData> ActivityList;
		Activity context;
		LayoutInflater inflater;
		ImageLoader imageLoader;

		public AlertsListAdapter(Activity context, List<UserDetailsData> requestsList) {
			super();
			this.ActivityList = requestsList;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}

		public int getCount() {
			return ActivityList.size();
		}

		/**
		 * Returns the position itself rather than the row. Callers must index the list to get the
		 * data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSearchList(List<UserDetailsData> selectedList) {
			ActivityList = selectedList;
		}

		public View getView(final int position, View vi, ViewGroup parent){
			final UserDetailsData usd = ActivityList.get(position);
			final ActivityHolder viewHolder;
			// A new view is inflated only when no recycled one is offered. Otherwise the holder
			// stored in the tag saves the findViewById lookups.
			if(vi==null){
				vi = inflater.inflate(R.layout.winks_inflate, null);
				viewHolder = new ActivityHolder();      

				viewHolder.lnr=(LinearLayout)vi.findViewById(R.id.lnrInflater);
				viewHolder.imgProfileImage=(ImageView)vi.findViewById(R.id.imgProfileImage);
				viewHolder.lblImageCount=(TextView)vi.findViewById(R.id.lblImageCount);
				viewHolder.lblOnlineStatus=(TextView)vi.findViewById(R.id.lblOnlineStatus);
				viewHolder.lblName=(TextView)vi.findViewById(R.id.lblUserName);
				viewHolder.lblOtherDetails=(TextView)vi.findViewById(R.id.lblWinkedStatus);
				viewHolder.lblDistance=(TextView)vi.findViewById(R.id.lblDistance);
				viewHolder.lbltime=(TextView)vi.findViewById(R.id.lblWinkedTime);	
				viewHolder.lblAlertTime = (TextView)vi.findViewById(R.id.lblAlertTime);
				viewHolder.imgNewCrush = (ImageView)vi.findViewById(R.id.imgNewCrush);
				viewHolder.btnDelete =(Button)vi.findViewById(R.id.btnDelete);
				vi.setTag(viewHolder);
			}
			else{
				viewHolder=(ActivityHolder)vi.getTag();
			}

			viewHolder.lblImageCount.setText(usd.photocount);
			viewHolder.lblOnlineStatus.setText(usd.userstatus);	
			viewHolder.lblName.setText(usd.username);	
			try{
				// Keeps the text after "more than". For example, "more than 5 mins" gives " 5
				// mins". Text without that phrase has no second part, throws, and is shown whole.
				viewHolder.lblAlertTime.setText(usd.timeduration.split("more than")[1]);
			}catch (Exception e) {
				viewHolder.lblAlertTime.setText(usd.timeduration);
			}
			viewHolder.lbltime.setVisibility(View.GONE);
			viewHolder.lblDistance.setText(usd.distance);
			viewHolder.imgNewCrush.setVisibility(View.GONE);
			// Joins age and location with a comma. Age "25" and location "X" give "25,X", and an
			// empty age gives ",X".
			String str="";
			if(!usd.age.equals("")){
				str+=usd.age;
			}
			if(!usd.location.equals("")){
				str+=","+usd.location;

			}
			viewHolder.lblOtherDetails.setText(str);
			viewHolder.btnDelete.setText("Delete");
			// "1" shows the button and any other value hides it. The edit toggle sets the flag for
			// every row.
			if(usd.wink_delete_btn_visibility.equals("1")){
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btnDelete.setVisibility(View.GONE);
			}


			// The position is stored on the button so the listener reads the row index at click
			// time. Recycled views get a fresh tag on every bind.
			viewHolder.btnDelete.setTag(position);
			viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position=Integer.parseInt(v.getTag().toString().trim());

					// The lookup goes through lstUserDetails, not the adapter's list. It relies on
					// both being the same list object, which holds because each load that shows
					// rows hands lstUserDetails to the adapter.
					UserDetailsData datas = lstUserDetails.get(position);
					// Adds the removal keys to the shared map. The list request's userid key is
					// left in place and is sent along.
					try {
						String md5key = Utilities.calcHmac();
						String md5KeyValue = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
						paramsList.put("apicode",md5KeyValue.toUpperCase());
						paramsList.put("fromuserid", userid);
						paramsList.put("partnerid", datas.userid);
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(Utilities.haveInternet(thisActivity)){
						loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));		
						new RemoveOnlineAlertThread().start();
					}else{
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
					}
					// The row is removed right after the request starts, without waiting for the
					// server reply, and also when offline and no request was sent.
					lstUserDetails.remove(datas);
					// When the last row goes, the list is hidden and the empty message shown
					// instead of refreshing an empty adapter.
					if(lstUserDetails.size() > 0){
						activityAdapter.notifyDataSetChanged();
					}else{
						pull_refresh.setVisibility(View.GONE);
						lblNoRecordsFound.setVisibility(View.VISIBLE);							
					}
				}
			});


			// Tapping anywhere on the row opens the partner's profile for this row's userid.
			viewHolder.lnr.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intentToViewProfile=new Intent(thisActivity,PartnerProfileDetails.class);
					intentToViewProfile.putExtra("userid", usd.userid);
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);
				}
			});

			// userimages holds a file name and an approval word separated by commas. For example,
			// "a.jpg,Approved" loads image_host + "/images/membersphotos/a.jpg".
			String imagurl=getString(R.string.image_host) + "/images/membersphotos/"+usd.userimages.split(",")[0];

			// A single-part value has no approval word and gets the no-image avatar. A second part
			// other than "Approved" gets the pending-approval avatar.
			if(usd.userimages.split(",").length>1)	{
				if(usd.userimages.split(",")[1].equals("Approved")){
					imageLoader.displayImage(imagurl, viewHolder.imgProfileImage, options,new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) view).setImageResource(R.drawable.loadingimg);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ImageView img=(ImageView)view;
							if(usd.gender.equalsIgnoreCase("male")){
								img.setImageResource(R.drawable.no_image_male);
							}else if(usd.gender.equalsIgnoreCase("female")){								
								img.setImageResource(R.drawable.no_image_female);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView img=(ImageView)view;
							// Successful loads are shown with rounded corners. Failure and cancel
							// fall back to the gender-based placeholder.
							img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							ImageView img=(ImageView)view;	
							if(usd.gender.equalsIgnoreCase("male")){
								img.setImageResource(R.drawable.no_image_male);
							}else if(usd.gender.equalsIgnoreCase("female")){								
								img.setImageResource(R.drawable.no_image_female);
							}
						}
					});

				}else{
					if(usd.gender.equalsIgnoreCase("male")){
						viewHolder.imgProfileImage.setImageResource(R.drawable.male_avatar_new_pending_approval);
					}else if(usd.gender.equalsIgnoreCase("female")){								
						viewHolder.imgProfileImage.setImageResource(R.drawable.female_avatar_pending_approval);
					}
				}
			}else {
				if(usd.gender.equalsIgnoreCase("male")){
					viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_male);
				}else if(usd.gender.equalsIgnoreCase("female")){								
					viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_female);
				}
			}
			return vi;
		}

		/**
		 * Caches the row's child views in the view's tag so recycled rows skip repeated lookups.
		 */
		public class ActivityHolder {
			LinearLayout lnr;
			ImageView imgProfileImage,imgNewCrush;
			TextView lblImageCount,lblOnlineStatus,lblName,lblOtherDetails,lblDistance,lbltime,lblAlertTime;
			Button btnDelete;
		}
	}
}
