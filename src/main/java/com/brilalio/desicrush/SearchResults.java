/*
 * Shows member search results in a paged list. Search criteria arrive as intent extras, and if
 * coordinates are missing, a location lookup answered through mHandler supplies them before the
 * first request. callSearchListThread fills paramsList and starts SearchListThread, which calls
 * the search API, parses each member into UserDetailsData and appends it to lstUserDetails. It
 * then hands status and message to AlertRunnable on the UI thread, which closes the progress
 * dialog, refreshes SearchResultsAdapter or shows the empty label, and on failure rolls back the
 * page window. Reaching the list bottom advances offset and limit by 20 to request the next page,
 * and a rate prompt can be scheduled one minute after resume.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.UserDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Logger;
import com.brilalio.desicrush.utilities.Utilities;
import com.brilalio.desicrush.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that drives the whole search flow; several of its fields are written by
 * SearchListThread and read on the UI thread.
 */
public class SearchResults extends DesiCrush{

	SearchResultsAdapter activityAdapter;

	TextView lblNoRecordsFound,lblPageTitle;
	Activity thisActivity;
	Resources res;
	/**
	 * Request parameters for the search API. The same map is reused for every page and each call
	 * overwrites its keys, so it carries one value per key and keeps the order in which keys were
	 * first put.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid="";
	/**
	 * Every member row parsed so far, across all pages; SearchListThread appends to it and nothing
	 * here clears it.
	 */
	ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
	ProgressDialog loading;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Button btnClear;
	String filter = "";
	/**
	 * offset and limit form the page window sent to the server. Both move by 20 per page, so
	 * requests go 0/20, then 20/40, then 40/60.
	 */
	int offset=0;
	int limit=20;
	/**
	 * Stays 0 until a successful response sets it, which keeps the scroll listener and OnRefresh
	 * from paging before the first page arrives.
	 */
	int totalCount=0;
	boolean boolean_value = false;
	ListView listRefresh;
	String lookingfor="",agefrom="",ageto="",religion="",caste="",locatedin="",interestedin="",photosonly="",onlinenow=""
			,order="",savesearch="";
	private  DisplayImageOptions options;
	LinearLayout lnrFilters,btnSlider;
	String longitude="",latitude="",milesaway="";
	boolean runOnce = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitors);
		thisActivity = this;
		res = getResources();
		AdView adView = (AdView)findViewById(R.id.adView);    	
		AdRequest adReq = new AdRequest();    	    	
		adView.loadAd(adReq);
		if(DesiCrushUserPreferences.getUserStatus(thisActivity)!=null && DesiCrushUserPreferences.getUserStatus(thisActivity).equalsIgnoreCase("gold"))
		
		{	
			adView.setVisibility(View.GONE);
		}
		else
		{
			adView.setVisibility(View.VISIBLE);
		}
		userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		//------Google Analytics-----//
				String SCREEN_LABEL = "Search Results";
				String APP_NAME = "DesiCrush";
				// Set on the shared tracker so later hits, such as the app view sent from onStart,
				// carry the app name, user id and screen label.
				getGaTracker().set("&an", APP_NAME);
				getGaTracker().set("&aiid", userid);
				getGaTracker().set("&cd", SCREEN_LABEL);
				//-----end---
				initialize();

		}
		@Override
		public void onStart() {
		        super.onStart();
				getGaTracker().send(MapBuilder.createAppView().build());
		}

	/**
	 * Reuses the visitors layout for search by hiding its slider and filter bar and relabelling
	 * the button and title. It then copies the criteria from the extras, installs the paging
	 * listener and starts the first request.
	 */
	private void initialize()
	{
		

		btnSlider = (LinearLayout)findViewById(R.id.btnSlider);
		btnSlider.setVisibility(View.GONE);
		
		btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setText(res.getString(R.string.refine));
		
		lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);
		lblPageTitle.setText(res.getString(R.string.search));
		
		lblNoRecordsFound = (TextView)findViewById(R.id.lblNoRecordsFound);
		lblNoRecordsFound.setText("No Search Results Found");
		
		listRefresh = (ListView)findViewById(R.id.listView1);

		btnClear.setOnClickListener(new OnClick());
		
		lnrFilters = (LinearLayout)findViewById(R.id.lnrFIlters);
		lnrFilters.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();

		// Bundle.getString gives null for any key not sent; when there are no extras at all, the
		// fields keep their empty-string defaults.
		if (extras != null) {
			
			lookingfor=extras.getString("lookingfor");
			agefrom=extras.getString("agefrom");
			ageto=extras.getString("ageto");
			religion=extras.getString("religion");
			caste=extras.getString("caste");
			locatedin=extras.getString("locatedin");
			interestedin=extras.getString("interestedin");
			photosonly=extras.getString("photosonly");
			onlinenow=extras.getString("onlinenow");
			order=extras.getString("order");
			savesearch=extras.getString("savesearch");
			longitude=extras.getString("longitude");
			latitude=extras.getString("latitude");
			milesaway=extras.getString("milesaway");
			// Only the presence of locals matters; its value is never read.
			if(extras.getString("locals")!=null){
				lblPageTitle.setText(res.getString(R.string.locals));
			}
			
			
			if(milesaway!=null){
				// Keeps the text before the first space, e.g. "25 miles" becomes "25".
				milesaway=milesaway.split(" ")[0];
			}

		}

		
		listRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Returns while no rows are laid out, when the bottom test below would hold
				// trivially for an empty list.
				if (visibleItemCount == 0)
					return;
				
				// True once the last row is on screen, e.g. first 12 + visible 8 >= total 20.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					// runOnce keeps one fetch per trip to the bottom, since onScroll repeats while
					// the user stays there. AlertRunnable clears it after a page that leaves the
					// list non-empty or fails, and callSearchListThread does without a connection.
					if (!runOnce) {
						runOnce = true;
					// Example: totalCount 45 with limit 20 fetches offset 20/limit 40, then offset
					// 40/limit 60. At limit 60 the test 45 > 60 fails, no more pages are asked
					// for, and runOnce stays set.
					if (totalCount != 0) {
						if (totalCount > limit) {
							offset = offset + 20;
							limit = limit + 20;
							callSearchListThread();
						}
					}
					}
				}
			}
		});
		// Only a null latitude or longitude (key missing from the extras) triggers a location
		// lookup, which answers through mHandler. Empty strings, as when no extras came, count as
		// present and are sent as they are.
		if(latitude!=null && longitude!=null)
		{
				callSearchListThread();
		}
		else
		{
			Logger.v("Searching for Location....");
			Utilities.location(thisActivity,mHandler);
		}
	}
	/**
	 * Refreshes every parameter from the current fields, including offset and limit, then starts
	 * one SearchListThread behind a progress dialog that AlertRunnable closes.
	 */
	private void callSearchListThread() {
		try {
			String md5key=Utilities.calcHmac();
			// API code is built from fixed slices of the HMAC key
			String apiCode=md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);	
			paramsList.put("apicode",apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("lookingfor",lookingfor);
			paramsList.put("agefrom",agefrom);
			paramsList.put("ageto",ageto);
			paramsList.put("religion",religion);
			paramsList.put("caste",caste);
			paramsList.put("locatedin",locatedin);
			paramsList.put("interestedin",interestedin);
			paramsList.put("lookingfor",lookingfor);
			paramsList.put("photosonly",photosonly);
			paramsList.put("onlinenow",onlinenow);
			paramsList.put("order",order);
			paramsList.put("savesearch",savesearch);
			paramsList.put("offset",""+offset);
			paramsList.put("limit",""+limit);
			paramsList.put("longitude",longitude);
			paramsList.put("latitude", latitude);
			paramsList.put("milesaway",milesaway);
			paramsList.put("timezone",Utilities.getTimeZoneoFFSET());
			paramsList.put("timezonename",Utilities.getTimeZoneName());

		} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a connection, no dialog is shown and no thread starts, but offset and limit have
		// already been advanced by the caller; a page the scroll listener asked for is given back.
		if(Utilities.haveInternet(thisActivity))
		{
			// Kept in a field so AlertRunnable can cancel it when the worker finishes.
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			SearchListThread searchListThread = new SearchListThread();
			searchListThread.start();
		}
		else
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
			if(runOnce)
			{
				offset = offset - 20;
				limit = limit - 20;
				runOnce = false;
			}
		}
  }

	  /**
	   * Receives the result of Utilities.location. A message carrying a Bundle with latitude and
	   * longitude starts the first search; a message with no data shows an alert and no request is
	   * made.
	   */
	  private Handler mHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	    	Bundle b = msg.peekData();
	    	if(b != null)
	    	{
	    		latitude =b.getString("latitude");
	    		longitude =b.getString("longitude");
	    		callSearchListThread();
	    	}
	    	else
	    	{
	    		 Utilities.showAlert(thisActivity, "Unable to fetch your current location.");
	    	}
	    	
	    }

	  };
		
	/**
	 * Created in onResume or AlertRunnable only while it is null and the upgrade-alert preference
	 * is empty or logout. Nothing here sets it back to null, so the prompt is posted at most once.
	 */
	Handler mRateAlertHandler;
		

	/**
	 * Removing the pending runnable keeps the rate prompt from firing after the activity is gone.
	 */
	protected void onDestroy() {
		if (mRateAlertHandler != null)
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		super.onDestroy();
	}

	/**
	 * Also cancelled on pause so the prompt does not appear over another screen; the handler
	 * object itself is kept.
	 */
	protected void onPause() {
		if (mRateAlertHandler != null)
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		super.onPause();
	}
	
	/**
	 * Schedules the rate prompt 60 * 1000 ms (one minute) after resume, only when the stored
	 * upgrade-alert value is empty or logout and no handler exists yet.
	 */
	protected void onResume() {
		if(
				(DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") ||
				 DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) 
				 && 
				mRateAlertHandler==null)
		{
			mRateAlertHandler = new Handler();
			mRateAlertHandler.postDelayed(RateAlertRunnable, 60*1000);
		}
		super.onResume();
	}
	
	/**
	 * Hops to the UI thread and shows the rate prompt only if Utilities.isActivityRunning reports
	 * this activity as running at that moment.
	 */
	Runnable RateAlertRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
					if(Utilities.isActivityRunning(thisActivity.getClass(), thisActivity))
					{
						Utilities.showRateAlert(thisActivity);
					}
					}
				});			
		}
	};
	
	/**
	 * Runs on the UI thread after each request with the status and message the worker gathered.
	 * status is the server's quicksearch status, and it is empty when the request itself failed or
	 * the response had no quicksearch.
	 */
	class AlertRunnable implements Runnable
	{
		String status="",message="";
	
		public AlertRunnable(String status,String message)
		{
		this.status = status;
		this.message = message;
		}
		public void run() {
			if(loading!=null && loading.isShowing())
			loading.cancel();
		
			// The empty check excludes failed requests; equalsIgnoreCase then accepts any casing
			// of success.
			if(!status.equals("") && status.equalsIgnoreCase("success"))
			{
				// Built before the adapter is created or refreshed below, so getView, which passes
				// options to the image loader, sees it set.
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female) 
				.showImageOnFail(R.drawable.no_image_female) // resource or drawable
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				// Because lstUserDetails holds every page so far, it is empty only when no page
				// has returned members; a later page with no members leaves earlier rows shown.
				if(lstUserDetails.size()>0)
				{
					runOnce = false;

					lblNoRecordsFound.setVisibility(View.GONE);
					listRefresh.setVisibility(View.VISIBLE);
					// The adapter is given a copy of lstUserDetails, which the worker appends each
					// page to, so later pages add to the rows already shown rather than replacing
					// them, and the list only changes here, on the UI thread.
					if(activityAdapter != null)
				{
					activityAdapter.setSearchList(lstUserDetails);
					activityAdapter.notifyDataSetChanged();
				}
				else
				{
					activityAdapter = new SearchResultsAdapter(thisActivity,lstUserDetails);
					listRefresh.setAdapter(activityAdapter);
				}
				}
				else
				{
					lblNoRecordsFound.setVisibility(View.VISIBLE);
					listRefresh.setVisibility(View.GONE);
				}
				
			}
			else
			{
				// Undoes the 20-row advance made before this request and re-arms the scroll trigger,
				// so a retry asks for the same page again. This also runs when the first page fails,
				// which takes offset to -20.
				offset = offset - 20;
				limit = limit - 20;
				runOnce = false;
				// message is empty when the client reported code 2 or 3, or when the response had
				// neither quicksearch nor request_errors; both cases show the internet problem
				// text.
				if(message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
				// Rows of earlier pages stay shown.
				if(activityAdapter == null)
				{
					lblNoRecordsFound.setVisibility(View.VISIBLE);
					listRefresh.setVisibility(View.GONE);
				}
			}

			// Same scheduling test as onResume, so the one-minute rate prompt can also start after
			// a search completes if it was not yet scheduled.
			if(
					(DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") ||
					 DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) 
					 && 
					mRateAlertHandler==null)
			{
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 60*1000);
			}

		}
	}
	

	/**
	 * Worker that makes one blocking API call off the UI thread, sets totalCount, appends parsed
	 * rows to lstUserDetails, and ends by posting AlertRunnable.
	 */
	class SearchListThread extends Thread
	{	
		int api_status = 0;
		String status="",message="",response="";
		public SearchListThread()
		{

		}

		public void run()
		{

			APIClient1 api_client = new APIClient1(thisActivity,
					res.getString(R.string.search_api)+"&", paramsList);
			// Code 3 takes the client's error message, 2 its failed message and 1 the body. The
			// text for 2 and 3 only goes to the log, so message stays empty for them.
			api_status = api_client.processAndFetchResponse();
			if (api_status == 3) {

				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========" + response);
			} else if (api_status == 2) {

				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
			} else if (api_status == 1) {

				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				try {
					// Expected shape is either quicksearch with status, totalresults and
					// members.member[], or request_errors whose first entry has a message.
					JSONObject respObj = new JSONObject(response);
					if(respObj.has("quicksearch"))
					{
						JSONObject quickObj = respObj.getJSONObject("quicksearch");
						status = quickObj.getString("status");
						if(status.equalsIgnoreCase("success"))
						{
							// totalresults is the full match count, not this page's size; paging
							// compares it with limit to decide whether more pages exist.
							totalCount=Integer.parseInt(Utilities.decode(quickObj.getString("totalresults")));
							JSONObject membersObj=quickObj.getJSONObject("members");
							JSONArray membersArr=membersObj.getJSONArray("member");
							if(membersArr.length()>0){
								UserDetailsData usd;
								JSONObject memberObj=null;
								for(int detail_i=0;detail_i<membersArr.length();detail_i++)
								{
									memberObj=membersArr.getJSONObject(detail_i);
									usd= new UserDetailsData();
									// Each field is copied only when its key is present, so absent
									// keys leave the UserDetailsData defaults in place.
									if(memberObj.has("userid"))
										usd.userid=Utilities.decode(memberObj.getString("userid"));
									if(memberObj.has("username"))
										usd.username=Utilities.decode(memberObj.getString("username"));
									if(memberObj.has("userimage")){
										usd.userimages=Utilities.decode(memberObj.getString("userimage"));
									}
									if(memberObj.has("totalphotos"))
										usd.photocount=Utilities.decode(memberObj.getString("totalphotos"));
									if(memberObj.has("gender"))
										usd.gender=Utilities.decode(memberObj.getString("gender"));
									if(memberObj.has("country"))
										usd.country=Utilities.decode(memberObj.getString("country"));
									if(memberObj.has("location"))
									usd.location=Utilities.decode(memberObj.getString("location"));
									if(memberObj.has("city"))
									usd.city=Utilities.decode(memberObj.getString("city"));
									if(memberObj.has("recentactivity"))
										usd.recentactivity=Utilities.decode(memberObj.getString("recentactivity"));
									if(memberObj.has("time"))
										usd.time=Utilities.decode(memberObj.getString("time"));
									if(memberObj.has("activitydate"))
										usd.activitydate=Utilities.decode(memberObj.getString("activitydate"));

									if(memberObj.has("lastactive"))
										usd.lastactive=Utilities.decode(memberObj.getString("lastactive"));
									if(memberObj.has("timeduration"))
										usd.timeduration=Utilities.decode(memberObj.getString("timeduration"));
									if(memberObj.has("distancesearch")){
										usd.distance=Utilities.decode(memberObj.getString("distancesearch"));
										// Takes the number before the first space, e.g. "12 miles"
										// gives 12; non-numeric text throws and is caught below.
										usd.distance_only=Integer.parseInt(usd.distance.split(" ")[0]);
									}
									if(memberObj.has("profile"))
										usd.profheadline=Utilities.decode(memberObj.getString("profile"));
									
									if(memberObj.has("membershipstatus"))
										usd.membershipstatus=Utilities.decode(memberObj.getString("membershipstatus")).trim();
									if(memberObj.has("mutualcrush"))
										usd.mutualcrush=Utilities.decode(memberObj.getString("mutualcrush")).trim();
									
									// getView hides the delete button itself, whatever this value
									// holds.
									usd.wink_delete_btn_visibility = "0";
									lstUserDetails.add(usd);
								}
							}
						}
						else
						{
							message = Utilities.decode(quickObj.getString("message"));
						}
					}
					else if(respObj.has("request_errors"))
					{
						// Only the first request error is reported, even if the array holds
						// several.
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or type error, including a missing key read with getString, ends
					// in the generic API problem text.
					message = getString(R.string.API_PROBLEM);

				}

				

			}
			runOnUiThread(new AlertRunnable(status,message));
		}

	}

	/**
	 * Orders rows by their distance text with String.compareTo, which compares character by
	 * character rather than by numeric value.
	 */
	public class CustomComparator implements Comparator<UserDetailsData> {
	    @Override
	    public int compare(UserDetailsData o1, UserDetailsData o2) {
	        return o1.distance.compareTo(o2.distance);
	    }
	}
	
	/**
	 * Pull-to-refresh handler. When online, it moves the window 20 rows on only if more results
	 * remain, then requests again whether or not the window moved; it does not touch runOnce. When
	 * offline, it shows a plain dialog whose OK button just closes it.
	 */
	class OnRefresh implements PullToRefreshListView.OnRefreshListener
	{

		@Override
		public void onRefresh() {
			 
			if(Utilities.haveInternet(thisActivity))
			{
				
				if(totalCount!=0)
				{
					if(totalCount>limit)
					{
						offset=offset+20;
						limit = limit +20;
					}
				}
				callSearchListThread();
			}
			else
			new AlertDialog.Builder(thisActivity)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton){
						dialog.cancel();
					}
				})
				.setMessage(getResources().getString(R.string.internet_problem))
				.create()
				.show();
		}
		
	}

	/**
	 * btnClear, labelled refine in initialize, finishes this activity, returning to the screen
	 * below it.
	 */
	class OnClick implements  View.OnClickListener
	{
		@Override
		public void onClick(View v) {

			int viewID = v.getId();
			switch(viewID)
			{

			case R.id.btnClear:
				thisActivity.finish();
				break;

			}
		}
	}


	/**
	 * Gives a view a pressed background on touch down and restores it on up or cancel. Returning
	 * false leaves the event to the view's other handlers, such as its click listener.
	 */
	class OnTouchEvent implements  View.OnTouchListener
	{
		int normal,select;
		public OnTouchEvent(int normalResource, int selectResource) {
			this.normal = normalResource;
			this.select = selectResource;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int touchAction = event.getAction();
			if(touchAction == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(select);
			} else if(touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(normal);
			}		
			return false;
		}
	}

	/**
	 * List adapter over its own copy of the rows. setSearchList swaps in a fresh copy, and the
	 * caller must then call notifyDataSetChanged, as AlertRunnable does.
	 */
	public class SearchResultsAdapter extends BaseAdapter
	{
		Activity  context;
		ImageLoader imageLoader;
		List<UserDetailsData> ActivityList;
		LayoutInflater inflater;

		public SearchResultsAdapter(Activity context, List<UserDetailsData> requestsList)
		{
			this.ActivityList = new ArrayList<UserDetailsData>(requestsList);
			this.context = context;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader= ImageLoader.getInstance();

		}
		public int getCount() {
			return ActivityList.size();
		}
		/**
		 * Returns the position itself rather than the row object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		 public void setSearchList(List<UserDetailsData> selectedList)
	        {
	                this.ActivityList = new ArrayList<UserDetailsData>(selectedList);
	        }
		/**
		 * Holds a row's child views so recycled rows skip findViewById; it is stored as the row
		 * view's tag.
		 */
		public class ActivityHolder {
			LinearLayout lnr,lnrBg;
			ImageView imgProfileImage;
			TextView  lblImageCount,lblName,lblLocationDetails,lblStatusMessage,lblDistance
			,lblOnlineStatus;
			Button btnDelete;
		}

		/**
		 * Fills one row from the UserDetailsData at position, reusing the passed view and its
		 * holder when given, and wires a tap to open PartnerProfileDetails for that user.
		 */
		public View getView(final int position, View vi, ViewGroup par) 
		{
			final ActivityHolder viewHolder;
			// Find the UserDetailsData item to display at the specified position
			final UserDetailsData usd = ActivityList.get(position);

			if (vi == null) 
			{
				vi = inflater.inflate(R.layout.search_inflate, null);
				viewHolder =  new ActivityHolder();
				viewHolder.lnr=(LinearLayout)vi.findViewById(R.id.lnrInflater);
				viewHolder.lnrBg=(LinearLayout)vi.findViewById(R.id.lnrBg);

				viewHolder.imgProfileImage = (ImageView)vi.findViewById(R.id.imgProfileImage);
				viewHolder.lblImageCount=(TextView)vi.findViewById(R.id.lblImageCount);
				viewHolder.lblOnlineStatus=(TextView)vi.findViewById(R.id.lblOnlineStatus);
				viewHolder.lblName=(TextView)vi.findViewById(R.id.lblUserName);
				viewHolder.lblLocationDetails=(TextView)vi.findViewById(R.id.lblLocation);
				viewHolder.lblStatusMessage=(TextView)vi.findViewById(R.id.lblStatusMessage);
				viewHolder.btnDelete=(Button)vi.findViewById(R.id.btnDelete);
				viewHolder.lblDistance=(TextView)vi.findViewById(R.id.lblDistance);

				vi.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (ActivityHolder) vi.getTag();
			}

			viewHolder.lblImageCount.setText(usd.photocount);
			// The online label is hidden for offline (any casing) and otherwise shows the status
			// text as it stands.
			if(usd.userstatus.equalsIgnoreCase("offline"))
				viewHolder.lblOnlineStatus.setVisibility(View.GONE);
			else
				viewHolder.lblOnlineStatus.setVisibility(View.VISIBLE);
			viewHolder.lblOnlineStatus.setText(usd.userstatus);
			viewHolder.lblName.setText(usd.username);
			viewHolder.lblLocationDetails.setText(usd.location);
			viewHolder.lblDistance.setText(usd.distance);
			viewHolder.lblStatusMessage.setText(usd.profheadline);
			// Gold members get the premium background and every other value the standard one, so a
			// recycled row never keeps the wrong background.
			if(usd.membershipstatus.equalsIgnoreCase("gold"))
				viewHolder.lnrBg.setBackgroundResource(R.drawable.premiumuser_bg);
			else
				viewHolder.lnrBg.setBackgroundResource(R.drawable.register_bg);

			viewHolder.btnDelete.setVisibility(View.GONE);
			viewHolder.lnr.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
						Intent intentToViewProfile = new Intent(thisActivity,PartnerProfileDetails.class);
						intentToViewProfile.putExtra("userid",usd.userid);
						intentToViewProfile.putExtra("intentfrom","viewprofile");
						startActivity(intentToViewProfile); 
				}
			});


			// userimages is a comma list whose first item is the file name and second the approval
			// state. For example, "a.jpg,Approved" loads host/images/membersphotos/a.jpg,
			// "a.jpg,Pending" shows a pending avatar, and a value with no comma shows the no-image
			// picture.
			String imagurl=getString(R.string.image_host) + "/images/membersphotos/"+usd.userimages.split(",")[0];
			if(usd.userimages.split(",").length>1){
				if (usd.userimages.split(",")[1].equals("Approved")) 
				{
					imageLoader.displayImage(imagurl,viewHolder.imgProfileImage, options, new ImageLoadingListener() 
					{
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ImageView img = (ImageView)view;
							if(img != null){
								img.setImageResource(R.drawable.loadingimg);
							}
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Failed and cancelled loads both fall back to the no-image picture
							// matching the member's gender.
							ImageView img = (ImageView)view;
							if(img != null){
								if(usd.gender.equalsIgnoreCase("male"))
									img.setImageResource(R.drawable.no_image_male);
								else if(usd.gender.equalsIgnoreCase("female"))
									img.setImageResource(R.drawable.no_image_female);
							}
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView img = (ImageView)view;
							// The loaded bitmap is shown with rounded corners; the listener sets
							// it on the view itself.
							img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							ImageView img = (ImageView)view;
							if(img != null){
								if(usd.gender.equalsIgnoreCase("male"))
									img.setImageResource(R.drawable.no_image_male);
								else if(usd.gender.equalsIgnoreCase("female"))
									img.setImageResource(R.drawable.no_image_female);
							}
						}
					}
					);
				} 
				else 
				{
					if(usd.gender.equalsIgnoreCase("male"))
						viewHolder.imgProfileImage.setImageResource(R.drawable.male_avatar_new_pending_approval);
					else if(usd.gender.equalsIgnoreCase("female"))
						viewHolder.imgProfileImage.setImageResource(R.drawable.female_avatar_pending_approval);
				}
			}
			else
			{
				if(usd.gender.equalsIgnoreCase("male"))
					viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_male);
				else if(usd.gender.equalsIgnoreCase("female"))
					viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_female);
			}
			return vi;
		}
	}
}
