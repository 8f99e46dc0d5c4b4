/*
 * Shows two lists of profile visits, people who viewed the user ("views") and people the user
 * viewed ("whoiviewed"), fetched from the server a window at a time on a background thread. The
 * screen is built only once the user has a profile picture; until UploadPhoto returns, no view
 * field is bound. Each fetch goes through callVisitorsThread. It refills the shared paramsList,
 * cancels the token poll and starts VisitorsThread, and AlertRunnable then applies the rows on the
 * UI thread and restarts the poll. Pulling the list advances offset and limit, and a failed fetch
 * steps them back. Clearing the list works the same way through ClearViewsThread and
 * MessageAlertRunnable, which fetches the list again when the server reports success.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.UserDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.CustomFont;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sliding-menu activity whose main content is the visitors list and whose behind view is the side
 * navigation menu; every clickable menu row and filter button shares the OnClick dispatcher.
 */
public class Visitors extends DesiCrushSlidingActivity {

	/**
	 * Held so the inner listeners, runnables and background threads can reach this activity as a
	 * Context.
	 */
	Activity thisActivity;
	PullToRefreshListView pull_refresh;
	TextView lblNoRecordsFound;
	Resources res;
	/**
	 * One map is reused for every request, list fetches and clears alike, so a clear request also
	 * carries the offset and limit left by the last fetch, and the next fetch puts its own "type"
	 * back over the one the clear set.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * Shown just before a thread starts; AlertRunnable or MessageAlertRunnable cancels it when the
	 * result reaches the UI thread.
	 */
	ProgressDialog loading;
	String userid = "";
	/**
	 * Replaced by a new list at the start of each VisitorsThread run and read by AlertRunnable
	 * after that run completes.
	 */
	ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	VisitorsListAdapter activityAdapter;
	private DisplayImageOptions options;
	Button btnWhoViewedMe,btnWhoIViewed,btnSearch,btnClear,btnUpgrade;
	/**
	 * Holds "views" or "whoiviewed" in this class. It selects the button styling, is passed to
	 * VisitorsThread as its request command, and is the JSON key VisitorsThread reads the result
	 * from.
	 */
	String filter = "";
	RelativeLayout lnrActivityFeed,lnrMessages,lnrWinks,lnrVisitors,lnrSearch,lnrBlockList,
	lnrFavorites,lnrAccountSettings,lnrAboutDesiCrush,lnrContactUs,lnrLogout,lnrAnnouncements,lnrHelp,
	lnrFollowFb,lnrFollowTwitter,lnrInvite,lnrProfileDetails,lnrHomeDesiCrush,lnrEvents;
	TextView lblMessagesCount,lblViewsCount,lblWinksCount,lblFavoritesCount,lblProfileNameAndAge,lblTopBarMessageCount;
	ImageView imgProfile;
	Handler mRateAlertHandler;
	CustomFont customFont;
	LinearLayout btnSlider;
	/**
	 * Paging window sent with each fetch. totalCount is the server's row count, and OnRefresh
	 * steps offset and limit by 10 only while totalCount exceeds limit. With totalCount 25, one
	 * pull gives offset 10 and limit 20, and a second gives 20 and 30; after that 25 is not above
	 * 30, so later pulls fetch the same window again.
	 */
	int offset = 0, limit = 10,totalCount = 0;
	// Set while the fetch under way follows a paging step; a failed fetch takes that step back.
	boolean paged = false;
	/**
	 * Request code for the UploadPhoto screen; onActivityResult acts only on results carrying this
	 * code.
	 */
	final int UPLOADIMAGE = 125;
	
	/**
	 * The poll timer and its task are created together in AlertRunnable and torn down together in
	 * cancelTasks; a null schduler is what lets AlertRunnable start a new pair.
	 */
	Timer onlineTOkenInfoTimer;
	GetTokenTimerTask schduler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitors);
		setBehindContentView(R.layout.slider_menu_new);
		// Leaves a 100-pixel strip of the content visible when the side menu is open.
		getSlidingMenu().setBehindOffset(100);
		
		thisActivity = this;
		res = getResources();
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		
		// Null is checked first so a missing status simply shows the ad; only a "gold" status, in
		// any letter case, hides it.
		if(DesiCrushUserPreferences.getUserStatus(thisActivity) != null && DesiCrushUserPreferences.getUserStatus(thisActivity).equalsIgnoreCase("gold")){
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
		}
		
		customFont = new CustomFont(thisActivity);
		
		// Read once here and sent as "userid" with every list and clear request.
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		final String SCREEN_LABEL = "Visitors";
		final String APP_NAME = "DesiCrush";
		// These fields are set on the tracker before onStart sends the screen view, so every view
		// sent from this screen carries the app name, user id and screen label.
		getGaTracker().set("&an",APP_NAME);
		getGaTracker().set("&aiid",userid);
	 	getGaTracker().set("&cd", SCREEN_LABEL);
		
		// Without a profile picture the screen stays unbuilt and UploadPhoto is started for a
		// result. onActivityResult then either calls initialize or finishes this activity.
		if(Utilities.getProfilePicture(thisActivity)){
			initialize();
		} else {
			Intent intentToUploadImage = new Intent(thisActivity,UploadPhoto.class);
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends one app-view hit each time the activity becomes visible, including returns from
		// other screens.
		getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Binds the views and attaches a new OnClick to each clickable item, then starts the first
	 * fetch and fills the menu header. It runs once per activity instance, from onCreate or from
	 * onActivityResult, and must run before anything that touches the filter buttons, list or
	 * labels.
	 */
	private void initialize(){
		
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		btnSlider.setOnClickListener(new OnClick());
		
		btnWhoViewedMe = (Button) findViewById(R.id.btnWhoViewedMe);
		btnWhoIViewed = (Button) findViewById(R.id.btnWhoIViewed);
		btnSearch =  (Button) findViewById(R.id.btnSearch);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnWhoViewedMe.setOnClickListener(new OnClick());
		btnWhoIViewed.setOnClickListener(new OnClick());
		btnSearch.setOnClickListener(new OnClick());
		
		pull_refresh = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_listview);
		pull_refresh.setDivider(null);
		pull_refresh.setDividerHeight(0);
		
		btnClear.setOnClickListener(new OnClick());
		
		pull_refresh.setOnRefreshListener(new OnRefresh());
		
		lnrActivityFeed = (RelativeLayout) findViewById(R.id.lnrActivityFeed);
		lnrMessages = (RelativeLayout) findViewById(R.id.lnrMessages);
		lnrVisitors = (RelativeLayout) findViewById(R.id.lnrVisitors);
		lnrWinks = (RelativeLayout) findViewById(R.id.lnrWinks);
		lnrSearch = (RelativeLayout) findViewById(R.id.lnrSearch);
		lnrBlockList = (RelativeLayout) findViewById(R.id.lnrBlockList);
		lnrFavorites  = (RelativeLayout) findViewById(R.id.lnrFavorites );
		lnrAccountSettings = (RelativeLayout) findViewById(R.id.lnrAccountSettings);
		lnrAboutDesiCrush  = (RelativeLayout) findViewById(R.id.lnrAboutDesiCrush );
		lnrContactUs = (RelativeLayout) findViewById(R.id.lnrContactUs);
		lnrLogout =  (RelativeLayout) findViewById(R.id.lnrLogout);
		lnrAnnouncements = (RelativeLayout) findViewById(R.id.lnrAnnouncements);
		lnrHelp = (RelativeLayout) findViewById(R.id.lnrHelp);
		lnrFollowFb = (RelativeLayout) findViewById(R.id.lnrFollowUsOnFB);
		lnrFollowTwitter = (RelativeLayout) findViewById(R.id.lnrFollowUsOnTwitter);
		lnrInvite = (RelativeLayout) findViewById(R.id.lnrInvite);
		lblTopBarMessageCount = (TextView) findViewById(R.id.lblTopBarMessageCount);
		lnrProfileDetails = (RelativeLayout) findViewById(R.id.lnrProfileDetails);
		lnrHomeDesiCrush = (RelativeLayout) findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());
		RelativeLayout lnrLocalsDesiCrush = (RelativeLayout) findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());
		((ImageView)findViewById(R.id.imgVisitors)).setBackgroundResource(R.drawable.visitor_over);
		((TextView)findViewById(R.id.lblVisitors)).setTextColor(getResources().getColor(R.color.pink));
		// Together with the two lines above it, marks the Visitors row as the current page in the
		// side menu.
		findViewById(R.id.selectionView7).setVisibility(View.VISIBLE);
		
		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		lblNoRecordsFound =  (TextView) findViewById(R.id.lblNoRecordsFound);
		lblNoRecordsFound.setText("No Views Found");
		
		lblMessagesCount = (TextView)findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView)findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView)findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView)findViewById(R.id.lblFavoritesCount);

		customFont.set_bold_font((TextView)findViewById(R.id.lblPageTitle));
		customFont.set_bold_font(btnWhoIViewed);
		customFont.set_bold_font(btnWhoViewedMe);
		customFont.set_bold_font(btnSearch);
		customFont.set_font(lblFavoritesCount);
		customFont.set_font(lblMessagesCount);
		customFont.set_font(lblViewsCount);
		customFont.set_font(lblWinksCount);
		customFont.set_font(lblProfileNameAndAge);
		customFont.set_font((TextView)findViewById(R.id.lblActivityFeed));
		customFont.set_font((TextView)findViewById(R.id.lblMessages));
		customFont.set_font((TextView)findViewById(R.id.lblVisitors));
		customFont.set_font((TextView)findViewById(R.id.lblWinks));
		customFont.set_font((TextView)findViewById(R.id.lblSearch));
		customFont.set_font((TextView)findViewById(R.id.lblBlock));
		customFont.set_font((TextView)findViewById(R.id.lblFavorites));
		customFont.set_font((TextView)findViewById(R.id.lblSettings));
		customFont.set_font((TextView)findViewById(R.id.lblAboutDesiCrush));
		customFont.set_font((TextView)findViewById(R.id.lblMessages));
		customFont.set_font((TextView)findViewById(R.id.lblContactUs));
		customFont.set_font((TextView)findViewById(R.id.lblLogout));
		customFont.set_font((TextView)findViewById(R.id.lblAnnouncements));
		customFont.set_font((TextView)findViewById(R.id.lblHelp));
		customFont.set_font((TextView)findViewById(R.id.lblFollowFB));
		customFont.set_font((TextView)findViewById(R.id.lblFollowTwitter));
		customFont.set_bold_font(lblTopBarMessageCount);

		lnrActivityFeed.setOnClickListener(new OnClick());
		lnrMessages.setOnClickListener(new OnClick());
		lnrVisitors.setOnClickListener(new OnClick());
		lnrWinks.setOnClickListener(new OnClick());
		lnrSearch.setOnClickListener(new OnClick());
		lnrProfileDetails.setOnClickListener(new OnClick());
		lnrBlockList.setOnClickListener(new OnClick());
		lnrFavorites.setOnClickListener(new OnClick());
		lnrAccountSettings.setOnClickListener(new OnClick());
		lnrAboutDesiCrush.setOnClickListener(new OnClick());
		lnrContactUs.setOnClickListener(new OnClick());
		lnrLogout.setOnClickListener(new OnClick());
		lnrAnnouncements.setOnClickListener(new OnClick());
		lnrHelp.setOnClickListener(new OnClick());
		lnrFollowFb.setOnClickListener(new OnClick());
		lnrFollowTwitter.setOnClickListener(new OnClick());
		lnrInvite.setOnClickListener(new OnClick());
		
		btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal,R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);
		
		lnrEvents = (RelativeLayout) findViewById(R.id.lnrEvents);
		customFont.set_font((TextView) findViewById(R.id.lblEvents));
		lnrEvents.setOnClickListener(new OnClick());
		
		// The first fetch uses the field defaults offset 0 and limit 10, since no refresh has
		// changed them yet.
		filter = "views";
		callVisitorsThread(filter);
		// Runs on the UI thread while VisitorsThread is still working, so the menu header and
		// counts fill in from the local database without waiting for the network.
		loadProfileDetails();
	}
	
	/**
	 * Fills the menu header from the local database. It reads name and primary photo from
	 * tbl_userlogin, then the unread counts and user status from tbl_tokens. Both cursors and the
	 * connection are closed before it returns, and when a query finds no row, the matching views
	 * keep their layout state.
	 */
	private void loadProfileDetails(){
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
   	 	dbConnect.openDatabase();
   	 	
   	 	String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"+DesiCrushUserPreferences.getLoggedInUserID(thisActivity)+"'";
   	 	Cursor records = dbConnect.executeQuery(selectQuery);
   	 	if(records != null && records.getCount() > 0 && records.moveToNext()){
   	 		lblProfileNameAndAge.setText(records.getString(0));
   	 		
   	 		// primaryphoto holds comma-separated parts and only the first is the file name. For
   	 		// "abc.jpg,Approved" the URL is the image host plus "/images/membersphotos/abc.jpg".
   	 		String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+records.getString(1).split(",")[0];

   	 		// The built URL is also saved in preferences, not only shown here.
   	 		DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
   	 		
   			// options is still null on the first pass, because AlertRunnable assigns it only after
   			// a successful list fetch.
   			imageLoader.displayImage(imagurl, imgProfile, options, new ImageLoadingListener() {
   	   			
   	   			@Override
   	   			public void onLoadingStarted(String imageUri, View view) {
   	   			}

   	   			@Override
   	   			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
   	   			}

   	   			@Override
   	   			public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
   	   				// Only a completed load does anything; it hands the bitmap to
   	   				// Utilities.loadImage for the header image, and start, failure and cancel are
   	   				// ignored.
   	   				Utilities.loadImage(imageUri, imgProfile, bitmap);
   	   			}

   	   			@Override
   	   			public void onLoadingCancelled(String imageUri, View view) {
   	   			}
   	   		});
   	 	}
		// Closed whether or not a row was found, before the second query reuses the same
		// connection.
		if (records != null)
			records.close();
		
		String selectTokenQuery = "select * from tbl_tokens where userid = '"+DesiCrushUserPreferences.getLoggedInUserID(thisActivity)+"'";
   	 	Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
   	 	// Only the first matching token row is read.
   	 	if(recordsToken != null && recordsToken.getCount() > 0 && recordsToken.moveToNext()){
   	 		// A null or empty count and a count of zero are treated the same: the badge is hidden.
   	 		// A positive count is written as text.
   	 		if((recordsToken.getString(recordsToken.getColumnIndex("messages")) != null) && !recordsToken.getString(recordsToken.getColumnIndex("messages")).equals("")){
   	 			int messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
   	 			if(messagescount > 0){
   	 				lblMessagesCount.setText(""+messagescount);
   	 				lblTopBarMessageCount.setText(""+messagescount);
   	 				lblTopBarMessageCount.setVisibility(View.VISIBLE);
   	 				// The slider button's highlighted background signals unread messages; it goes
   	 				// back to the plain background when the count is zero or missing.
   	 				btnSlider.setBackgroundResource(R.drawable.list_bg_selceted);
   	 			} else {
   	 				lblMessagesCount.setVisibility(View.GONE);
   	 				lblTopBarMessageCount.setVisibility(View.GONE);
   	 				btnSlider.setBackgroundResource(R.drawable.list_bg);
   	 			}
   	 		} else {
   	 			lblMessagesCount.setVisibility(View.GONE);
   	 			lblTopBarMessageCount.setVisibility(View.GONE);
   	 			btnSlider.setBackgroundResource(R.drawable.list_bg);
   	 		}
   	 		if((recordsToken.getString(recordsToken.getColumnIndex("views")) != null) && !recordsToken.getString(recordsToken.getColumnIndex("views")).equals("")){
   	 			int viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
   	 			if(viewscount > 0){
   	 				lblViewsCount.setText(""+viewscount);
   	 			} else {
   	 				lblViewsCount.setVisibility(View.GONE);
   	 			}
   	 		} else {
   	 			lblViewsCount.setVisibility(View.GONE);
   	 		}
   	 		if((recordsToken.getString(recordsToken.getColumnIndex("winks")) != null) && !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals("")){
   	 			int winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
   	 			if(winkscount > 0){
   	 				lblWinksCount.setText(""+winkscount);
   	 			} else {
   	 				lblWinksCount.setVisibility(View.GONE);
   	 			}
   	 		} else {
   	 			lblWinksCount.setVisibility(View.GONE);
   	 		}
   	 		if((recordsToken.getString(recordsToken.getColumnIndex("favorites")) != null) && !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals("")){
   	 			int favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
   	 			if(favoritescount > 0){
   	 				lblFavoritesCount.setText(""+favoritescount);
   	 			} else {
   	 				lblFavoritesCount.setVisibility(View.GONE);
   	 			}
   	 		} else {
   	 			lblFavoritesCount.setVisibility(View.GONE);
   	 		}
   	 		// The status is read into a final local so the runnable below can use it after the
   	 		// cursor is closed.
   	 		final String userstatus = recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
   	 		
   	 		// loadProfileDetails runs on the UI thread, and runOnUiThread runs its action
   	 		// immediately when called from the UI thread, so the upgrade button is updated before
   	 		// this method returns.
   	 		runOnUiThread(new Runnable() {
   	 		    public void run() {
   	 		       if(userstatus.equalsIgnoreCase("gold")){
   	 		    	 btnUpgrade.setVisibility(View.GONE);
   	   	 		} else {
   	   	 			btnUpgrade.setVisibility(View.VISIBLE);
   	   	 		}
   	 		    }
   	 		});
   	 	}
		if (recordsToken != null)
			recordsToken.close();
		
		if (dbConnect != null) 
			dbConnect.close();
	}
	
	/**
	 * The parameter is what VisitorsThread sends as its command, while the thread reads the
	 * response under the filter field. Every call in this class passes that field, so the two
	 * match.
	 */
	private void callVisitorsThread(String filter){
		// Exactly one of the three segment buttons gets the selected background and white text;
		// the other two get the normal look.
		if(filter.equals("views")){
			btnWhoViewedMe.setBackgroundResource(R.drawable.filter_left_over);
			btnWhoIViewed.setBackgroundResource(R.drawable.filter_middle_normal);
			btnSearch.setBackgroundResource(R.drawable.filter_right_normal);
			btnWhoViewedMe.setTextColor(res.getColor(R.color.white));
			btnWhoIViewed.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnSearch.setTextColor(res.getColor(R.color.filter_label_normal_color));
		} else if(filter.equals("whoiviewed")){
			btnWhoViewedMe.setBackgroundResource(R.drawable.filter_left_normal);
			btnWhoIViewed.setBackgroundResource(R.drawable.filter_middle_select);
			btnSearch.setBackgroundResource(R.drawable.filter_right_normal);
			btnWhoViewedMe.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnWhoIViewed.setTextColor(res.getColor(R.color.white));
			btnSearch.setTextColor(res.getColor(R.color.filter_label_normal_color));
		} else if(filter.equals("favorites")){
			btnWhoViewedMe.setBackgroundResource(R.drawable.filter_left_normal);
			btnWhoIViewed.setBackgroundResource(R.drawable.filter_middle_normal);
			btnSearch.setBackgroundResource(R.drawable.filter_right_over);
			btnWhoViewedMe.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnWhoIViewed.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnSearch.setTextColor(res.getColor(R.color.white));
		}
		// If calcHmac or a substring throws, the puts after it are skipped, so paramsList keeps
		// whatever the previous request left, and the fetch below still starts.
		try {
			// api code is built from two slices of the hmac around a fixed mix
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5,7)+"API_MIX_PLACEHOLDER"+md5key.substring(27,29);
			// Both slices require the key to be at least 29 characters long; a shorter key throws
			// inside substring and lands in the generic catch.
			paramsList.put("apicode", apiCode.toUpperCase());
            paramsList.put("userid", userid);
            paramsList.put("type", filter);
            // Sent as decimal strings, for example "10" and "20" after one paging step.
            paramsList.put("offset", ""+offset);
            paramsList.put("limit", ""+limit);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Canceling here clears schduler, and AlertRunnable creates a new timer only when schduler
		// is null, so each fetch restarts the token poll on a fresh 50-second schedule.
		if (Utilities.haveInternet(thisActivity)) {
			cancelTasks();
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new VisitorsThread(filter).start();
		} else {
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}
	/**
	 * Stops the timer, drops its queued tasks and nulls both fields. The null fields are what
	 * allow AlertRunnable to build a new pair later.
	 */
	private void cancelTasks() {
		if (onlineTOkenInfoTimer != null) {
			onlineTOkenInfoTimer.cancel();
			onlineTOkenInfoTimer.purge();
			onlineTOkenInfoTimer = null;
		}

		if (schduler != null) {
			schduler.cancel();
			schduler = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent data){
		if(resultCode == RESULT_OK)
		{
			switch (requestCode){
			case UPLOADIMAGE:
				initialize();
				break;
			}
		} else if(resultCode == RESULT_CANCELED){
			switch (requestCode){
			case UPLOADIMAGE:
				thisActivity.finish();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the token poll and any pending rate alert so neither fires after the activity is
		// gone.
		cancelTasks();
		if(mRateAlertHandler != null){
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
	    super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The pending alert is removed but mRateAlertHandler stays set. The null check in onResume
		// and in AlertRunnable therefore keeps this instance from posting the alert again.
		if(mRateAlertHandler != null){
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
		// An empty preference or "logout" means the rate alert is still due. The handler field
		// guards against posting twice, here and in AlertRunnable, whichever runs first. The delay
		// 1*60*1000 is 60000 ms, one minute.
		if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || (DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout"))) && mRateAlertHandler == null){
			mRateAlertHandler = new Handler();
			mRateAlertHandler.postDelayed(RateAlertRunnable, 1*60*1000);
		}
	    super.onResume();
	}
	
	/**
	 * Posted one minute after the first resume or fetch result. It hops to the UI thread and shows
	 * the rate alert only if Utilities.isActivityRunning still reports this activity as running.
	 */
	Runnable RateAlertRunnable = new Runnable()
	{
	    public void run()
	    {
    		runOnUiThread(new Runnable() {
    		    public void run() {
    		    	if(Utilities.isActivityRunning(thisActivity.getClass(), thisActivity)){
    		    		Utilities.showRateAlert(thisActivity);
    		    	}
    		    }
    		});
	    }
	};
	
	/**
	 * Compares by blockid parsed as a long: it returns -1 when the first is larger and 0
	 * otherwise, so 5 against 3 gives -1 and 3 against 5 gives 0. A blockid that is not a number
	 * throws NumberFormatException.
	 */
	public class CustomComparator implements Comparator<UserDetailsData> {
		@Override
		public int compare(UserDetailsData o1, UserDetailsData o2) {
			return (Long.parseLong(o1.blockid) > Long.parseLong(o2.blockid) ? -1 : 0);
		}
	}
	
	/**
	 * Binds UserDetailsData rows to the visitors_inflate layout, reusing row views through
	 * ActivityHolder tags. The list is swapped by setSearchList rather than copied.
	 */
	public class VisitorsListAdapter extends BaseAdapter {

        Activity context;
        List<UserDetailsData> ActivityList;
        LayoutInflater inflater;
        ImageLoader imageLoader;

          
        public VisitorsListAdapter(Activity context,List<UserDetailsData> requestsList) {
            this.ActivityList=requestsList;
            this.context = context;
            inflater = (LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoader.getInstance();
        }
        
        @Override
        public int getCount() {
            return ActivityList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object; row data has to be read from the
            // list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
         * AlertRunnable does.
         */
        public void setSearchList(List<UserDetailsData> selectedList)
        {
              ActivityList=selectedList;
        }
        
        public class ActivityHolder {
            ImageView imgProfileImage;
            LinearLayout lnr;
            TextView lblName,lblAgeLocation,lblDistance,lblOnlineStatus,lblOtherDetails,lblImageCount;
        }
        
        /**
         * A recycled row reuses its holder, so the code below sets the row's fields on each call;
         * otherwise a recycled row would keep the previous user's text.
         */
        @Override
        public View getView(final int position, View vi, final ViewGroup parent) {
            final ActivityHolder viewHolder;
            final UserDetailsData usd = ActivityList.get(position);
            if (vi == null) {
            	vi = inflater.inflate(R.layout.visitors_inflate, null);
                viewHolder = new ActivityHolder();
                viewHolder.lnr = (LinearLayout) vi.findViewById(R.id.lnrInflater);
                viewHolder.imgProfileImage = (ImageView) vi.findViewById(R.id.imgProfileImage);
                viewHolder.lblImageCount = (TextView) vi.findViewById(R.id.lblImageCount);
                viewHolder.lblOnlineStatus = (TextView) vi.findViewById(R.id.lblOnlineStatus);
                viewHolder.lblName = (TextView) vi.findViewById(R.id.lblUserName);
                viewHolder.lblOtherDetails = (TextView) vi.findViewById(R.id.lblVistitedTime);
                viewHolder.lblAgeLocation = (TextView) vi.findViewById(R.id.lblAgeLocation);
                viewHolder.lblDistance = (TextView) vi.findViewById(R.id.lblDistance);
                vi.setTag(viewHolder);
            } else {
            	viewHolder = (ActivityHolder) vi.getTag();
            }
            
            viewHolder.lblImageCount.setText(usd.photocount);
            // "offline" hides the status label while keeping its space in the layout; any other
            // status is shown as its own text.
            if (usd.userstatus.equals("offline")){
            	viewHolder.lblOnlineStatus.setVisibility(View.INVISIBLE);
            } else {
            	viewHolder.lblOnlineStatus.setVisibility(View.VISIBLE);
                viewHolder.lblOnlineStatus.setText(usd.userstatus);
            }
            viewHolder.lblName.setText(usd.username);
			viewHolder.lblDistance.setText(usd.distance);
            // The phrase "more than" is removed from the server's duration before it is wrapped in
            // a grey font tag, which Html.fromHtml below turns into colored text.
            String str = "<font color=#bcbcbc>Viewed you "+usd.timeduration.replace("more than","")+"</font>";

			viewHolder.lblAgeLocation.setText(usd.age+","+usd.location);
			viewHolder.lblOtherDetails.setText(Html.fromHtml(str));
            // A new listener is attached on every bind so that it captures this position's user; a
            // recycled row then opens the profile it currently shows, not an earlier one.
            viewHolder.lnr.setOnClickListener(new View.OnClickListener()
            {
                  @Override
                  public void onClick(View v) {
	                	  Intent intentToViewProfile = new Intent(thisActivity,PartnerProfileDetails.class);
	                	  intentToViewProfile.putExtra("userid", usd.userid);
	                	  intentToViewProfile.putExtra("intentfrom", "viewprofile");
	                	  startActivity(intentToViewProfile);
                  }
            });
        	
        	// userimages is "file,status". "p1.jpg,Approved" loads the image, "p1.jpg,Pending"
        	// shows the pending-approval avatar for the gender, and a lone "p1.jpg" shows the
        	// no-image avatar.
        	String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+usd.userimages.split(",")[0];
    		if(usd.userimages.split(",").length > 1){
    			if(usd.userimages.split(",")[1].equals("Approved")){
    				imageLoader.displayImage(imagurl, viewHolder.imgProfileImage, options, new ImageLoadingListener() {
    	   				
    	   				@Override
    	   				public void onLoadingStarted(String imageUri, View view) {
    	   					((ImageView) view).setImageResource(R.drawable.loadingimg);
    	   				}
    	
    	   				@Override
    	   				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
    	   					ImageView img = (ImageView) view;
    	   					if(usd.gender.equalsIgnoreCase("male")){
    	    					img.setImageResource(R.drawable.no_image_male);
    	    				} else if(usd.gender.equalsIgnoreCase("female")){
    	    					img.setImageResource(R.drawable.no_image_female);
    	    				}
    	   				}
    	
    	   				@Override
    	   				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
    	   					ImageView img = (ImageView) view;
    	   					// The downloaded bitmap is shown with rounded corners rather than as
    	   					// loaded.
    	   					img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));
    	   				}
    	   				
    	   				@Override
    	   				public void onLoadingCancelled(String imageUri, View view) {
    	   					ImageView img = (ImageView) view;
    	   					if(usd.gender.equalsIgnoreCase("male")){
    	    					img.setImageResource(R.drawable.no_image_male);
    	    				} else if(usd.gender.equalsIgnoreCase("female")){
    	    					img.setImageResource(R.drawable.no_image_female);
    	    				}
    	   				}
    	   			});
    			} else {
    				if(usd.gender.equalsIgnoreCase("male")){
    					viewHolder.imgProfileImage.setImageResource(R.drawable.male_avatar_new_pending_approval);
    				} else if(usd.gender.equalsIgnoreCase("female")){
    					viewHolder.imgProfileImage.setImageResource(R.drawable.female_avatar_pending_approval);
    				}    				
    			}
    		} else {
    			if(usd.gender.equalsIgnoreCase("male")){
    				viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_male);
    			} else if(usd.gender.equalsIgnoreCase("female")){
    				viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_female);
    			}
    		}
        	
            return vi;
        }
    }
	
	
	/**
	 * Posts the current paramsList to the deleteviews API. Status 3 means an error message, 2 a
	 * failure message, and 1 a response to parse. The result is always handed to
	 * MessageAlertRunnable on the UI thread.
	 */
	private class ClearViewsThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "";
		
		@Override
		public void run() {

			APIClient1 api_client = new APIClient1(thisActivity,
					res.getString(R.string.deleteviews_api) + "&", paramsList);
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
					JSONObject respObj = new JSONObject(response);
					// A "deleteviews" object carries status and an encoded message;
					// "request_errors" supplies only the first error's message and leaves status
					// empty.
					if (respObj.has("deleteviews")) {
						JSONObject deleteObj = respObj.getJSONObject("deleteviews");
						status = deleteObj.getString("status");
						message = Utilities.decode(deleteObj.getString("message"));
					} else if(respObj.has("request_errors")) {
						JSONArray json_error = respObj.getJSONArray("request_errors");
						message = json_error.getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = thisActivity.getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new MessageAlertRunnable(status, message));
		}
	}
	
	/**
	 * Applies a clear result on the UI thread. It dismisses the loading dialog, then either shows
	 * the server's success message with an OK button or a plain alert for anything else.
	 */
	class MessageAlertRunnable implements Runnable {

		String status = "", message = "";

		public MessageAlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			if (loading != null && loading.isShowing())
				loading.cancel();
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				new AlertDialog.Builder(thisActivity).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	dialog.cancel();
			        	// Fetches the current filter again with the offset and limit left as they
			        	// were, so the list shows the state after the delete.
			        	callVisitorsThread(filter);
			        }
			    }).setMessage(message).create().show();
			} else {
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
	
	
	/**
	 * Applies a list fetch result on the UI thread. On success it shows the rows or the empty
	 * text; on failure it rolls back any paging step and shows an alert. In every case it ends the
	 * pull-refresh and makes sure the token poll and rate alert are scheduled.
	 */
	class AlertRunnable implements Runnable {

		String status = "", message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			if (loading != null && loading.isShowing())
				loading.cancel();
			if (!status.equals("")) {
				if (status.equalsIgnoreCase("success")) {
					
					// Rebuilt on each successful fetch; the adapter and later calls to
					// loadProfileDetails pick up these placeholder, failure and caching settings
					// through the shared field.
					options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loadingimg)
					.showImageForEmptyUri(R.drawable.no_image_female)
					.showImageOnFail(R.drawable.no_image_female).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
					
					// A non-empty result shows the list and the clear button, which is why
					// clearing is reachable only when there are rows.
					if (lstUserDetails.size() > 0) {
						btnClear.setVisibility(View.VISIBLE);
						lblNoRecordsFound.setVisibility(View.GONE);
						pull_refresh.setVisibility(View.VISIBLE);
						// The adapter is created once and then fed the same list object. Later
						// pages replace the rows shown instead of appending to them, because the
						// thread fills a new list for each fetch.
						if (activityAdapter != null) {
							activityAdapter.setSearchList(lstUserDetails);
							activityAdapter.notifyDataSetChanged();
						} else {
							activityAdapter = new VisitorsListAdapter(thisActivity,lstUserDetails);
							pull_refresh.setAdapter(activityAdapter);
						}
					} else {
						// A successful but empty result shows the "No Views Found" text and hides
						// the list and the clear button.
						btnClear.setVisibility(View.GONE);
						lblNoRecordsFound.setVisibility(View.VISIBLE);
						pull_refresh.setVisibility(View.GONE);
					}
				} else {
					// A non-success status undoes the paging step that OnRefresh applied, if it
					// applied one. For example, offset 10 and limit 20 go back to 0 and 10.
					if(paged){
						offset = offset - 10;
						limit = limit - 10;
					}
					if(message.equals(""))
						message = res.getString(R.string.internet_problem);
					Utilities.showAlert(thisActivity, message);
					btnClear.setVisibility(View.GONE);
					lblNoRecordsFound.setVisibility(View.VISIBLE);
					pull_refresh.setVisibility(View.GONE);
				}
			} else {
				if(paged){
					offset = offset - 10;
					limit = limit - 10;
				}
				// A fetch that produced no status, such as a network error or a missing result
				// key, falls back to the internet-problem text when the message is empty.
				if(message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
				btnClear.setVisibility(View.GONE);
				lblNoRecordsFound.setVisibility(View.VISIBLE);
				pull_refresh.setVisibility(View.GONE);
			}
			// Reset after every result, so that a later failed fetch that did not page will not
			// step offset and limit back.
			paged = false;
			pull_refresh.onRefreshComplete();
			
			// The poll task receives the same count labels, upgrade button, top-bar count and
			// slider button that loadProfileDetails fills.
			if(schduler == null){
				schduler = new GetTokenTimerTask(thisActivity,lblMessagesCount,lblViewsCount,lblWinksCount,lblFavoritesCount,btnUpgrade,lblTopBarMessageCount,btnSlider,null);
				onlineTOkenInfoTimer = new Timer();
				// First run and period are both delayInMilliseconds, so the poll fires every 50
				// seconds starting 50 seconds from now.
				onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds, delayInMilliseconds);
			}
			
			// Same condition as in onResume; a fetch that completes before the first resume can
			// schedule the alert, and the handler check stops the second path from posting it
			// again.
			if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || (DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout"))) && mRateAlertHandler == null){
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 1*60*1000);
			}

		}
	}
	
	/**
	 * 50000 ms, 50 seconds, used as both the first delay and the period of the token poll.
	 */
	long delayInMilliseconds = 50000;
	/**
	 * Fetches one window of visits for the command it was given, fills a fresh lstUserDetails and
	 * posts the status and message to AlertRunnable.
	 */
	class VisitorsThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "",command = "";

		public VisitorsThread(String command){
			this.command = command;
		}
		
		@Override
		public void run() {

			// The command, the filter string such as "views", is passed with "&" appended as the
			// request's first argument, followed by the shared parameter map.
			APIClient1 api_client = new APIClient1(thisActivity, command + "&",paramsList);
			api_status = api_client.processAndFetchResponse();
			// The rows go into a new list, which AlertRunnable hands to the adapter on the UI
			// thread.
			lstUserDetails = new ArrayList<UserDetailsData>();
			// Status codes as for ClearViewsThread: 3 error, 2 failure, 1 a response body to
			// parse. Only the body case can set status, so the other two reach AlertRunnable with
			// an empty status.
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
					JSONObject respObj = new JSONObject(response);
					// The expected shape is
					// {"views":{"status":"success","viewscount":"...","userdetails":[...]}}, keyed
					// by the filter field.
					if (respObj.has(filter)) {
						JSONObject filterObj = respObj.getJSONObject(filter);
						status = filterObj.getString("status");

						if (status.equalsIgnoreCase("success")) {
							// totalCount is what OnRefresh compares with limit. If viewscount does
							// not parse, the catch below sets the generic message while status
							// stays "success", so AlertRunnable shows the empty-list text.
							totalCount = Integer.parseInt(Utilities.decode(filterObj.getString("viewscount")));
							JSONArray userArr = filterObj.getJSONArray("userdetails");
							if (userArr.length() > 0) {
								for (int i = 0; i < userArr.length(); i++) {
									JSONObject userObj = userArr.getJSONObject(i);
									UserDetailsData usd = new UserDetailsData();
									// Each field is decoded and set only when its key is present;
									// a missing key leaves that field as UserDetailsData
									// initialises it.
									if (userObj.has("userid")) {
										usd.userid = Utilities.decode(userObj.getString("userid"));
									}
									if(userObj.has("username")){
										usd.username = Utilities.decode(userObj.getString("username"));
									}
									if(userObj.has("userimages")){
										usd.userimages = Utilities.decode(userObj.getString("userimages"));
									}
									if(userObj.has("imagecount")){
										usd.photocount = Utilities.decode(userObj.getString("imagecount"));
									}
									if(userObj.has("userstatus")){
										usd.userstatus = Utilities.decode(userObj.getString("userstatus"));
									}
									
									if(userObj.has("age")){
										usd.age = Utilities.decode(userObj.getString("age"));
									}
									if(userObj.has("gender")){
										usd.gender = Utilities.decode(userObj.getString("gender"));
									}
									if(userObj.has("country")){
										usd.country = Utilities.decode(userObj.getString("country"));
									}
									if(userObj.has("location")){
										usd.location = Utilities.decode(userObj.getString("location"));
									}
									if(userObj.has("city")){
										usd.city = Utilities.decode(userObj.getString("city"));
									}
									if(userObj.has("recentactivity")){
										usd.recentactivity = Utilities.decode(userObj.getString("recentactivity"));
									}
									if(userObj.has("time")){
										usd.time = Utilities.decode(userObj.getString("time"));
									}
									if(userObj.has("activitydate")){
										usd.activitydate = Utilities.decode(userObj.getString("activitydate"));
									}
									if(userObj.has("lastactive")){
										usd.lastactive = Utilities.decode(userObj.getString("lastactive"));
									}
									if(userObj.has("timeduration")){
										usd.timeduration = Utilities.decode(userObj.getString("timeduration"));
									}
									if(userObj.has("distance")){
										usd.distance = Utilities.decode(userObj.getString("distance"));
									}
									lstUserDetails.add(usd);
								}
							}
						} else {
							// A non-success status carries the server's reason, which
							// AlertRunnable shows and which triggers the paging rollback.
							message = Utilities.decode(filterObj.getString("message"));
						}
					} else if(respObj.has("request_errors")) {
						JSONArray json_error = respObj.getJSONArray("request_errors");
						message = json_error.getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = thisActivity.getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new AlertRunnable(status, message));
		}
	}
	
	/**
	 * Pulling the list fetches the next window when the server reported more rows than the current
	 * limit. Otherwise it fetches the same window again, and paged stays false so no rollback can
	 * follow.
	 */
	class OnRefresh implements PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			if (Utilities.haveInternet(thisActivity)) {
				if(totalCount != 0){
					if(totalCount > limit){
						offset = offset + 10;
						limit = limit + 10;
						// Marks this fetch as paged so that AlertRunnable subtracts the 10 again
						// if it fails.
						paged = true;
					}
				}
				callVisitorsThread(filter);
			} else {
				// Offline pulls start no fetch; after OK, the refresh indicator is ended one
				// second later.
				new AlertDialog.Builder(thisActivity).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	dialog.cancel();
			        	pull_refresh.postDelayed(new Runnable() {
	     				   @Override
	     				   public void run() {
	     					   pull_refresh.onRefreshComplete();
	     				   }
	     			   }, 1000);
			        }
			    }).setMessage(getResources().getString(R.string.internet_problem)).create().show();
			}
		}
	}
	
	/**
	 * Swaps between the two background drawables on press and release or cancel. It returns false
	 * so the click listener still receives the click.
	 */
	class OnTouchEvent implements View.OnTouchListener {
		int normal;
		int select;

		public OnTouchEvent(int normal, int select) {
			this.normal = normal;
			this.select = select;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int touchAction = event.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(select);
			} else if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(normal);
			}
			return false;
		}
	}
	
	/**
	 * One dispatcher for every menu row and button, keyed by view ID. Web pages open in
	 * WebviewActivity and finish this screen; the other entries start their screen and leave this
	 * one running, apart from whatever Utilities.showActivity does.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			// Created on every click but used only by the web-page cases.
			Intent intentToWeb = new Intent(thisActivity,WebviewActivity.class);
			switch (viewID) {
			case R.id.lnrHomeDesiCrush:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;
			
			// Starts a preset nearby search: ages 18 to 60, within 30 miles, photos only, sorted
			// by distance, first 20 results. A logged-in gender of "male" searches for women; any
			// other value searches for men.
			case R.id.lnrLocalsDesiCrush:
				Intent intentToSearchRes = new Intent(thisActivity, SearchResults.class);
				if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male")){
					intentToSearchRes.putExtra("lookingfor", "Man looking for women");
				} else {
					intentToSearchRes.putExtra("lookingfor", "Woman looking for men");
				}
				intentToSearchRes.putExtra("agefrom", "18");
				intentToSearchRes.putExtra("ageto", "60");
				intentToSearchRes.putExtra("religion", "");
				intentToSearchRes.putExtra("caste", "");
				intentToSearchRes.putExtra("milesaway", "30");
				intentToSearchRes.putExtra("interestedin", "Friendship,Dating,Marriage");
				intentToSearchRes.putExtra("order", "Distance");
				intentToSearchRes.putExtra("photosonly", "1");
				intentToSearchRes.putExtra("onlinenow", "0");
				intentToSearchRes.putExtra("savesearch", "1");
				intentToSearchRes.putExtra("limit", "20");
				intentToSearchRes.putExtra("offset", "0");
				intentToSearchRes.putExtra("locals", "locals");
				startActivity(intentToSearchRes);
				break;
				
			case R.id.lnrProfileDetails:
				Utilities.showActivity(thisActivity, MyProfileDetails.class);
				break;
			
			case R.id.lnrActivityFeed:
				Utilities.showActivity(thisActivity, ActivityFeedList.class);
				break;
			case R.id.lnrMessages:
				Utilities.showActivity(thisActivity, Messages.class);
				break;
			case R.id.lnrWinks:
				Utilities.showActivity(thisActivity, Winks.class);
				break;
			case R.id.lnrSearch:
				Utilities.showActivity(thisActivity, Search.class);
				break;
			case R.id.lnrBlockList:
				Utilities.showActivity(thisActivity, BlockList.class);
				break;
			case R.id.lnrFavorites:
				Utilities.showActivity(thisActivity, Favorites.class);
				break;
			case R.id.lnrEvents:
				intentToWeb.putExtra("page", res.getString(R.string.events));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.events_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrAccountSettings:
				Utilities.showActivity(thisActivity, Settings.class);
				break;
			case R.id.lnrLogout:
				Utilities.showAppLogoutAlert(thisActivity);
				break;
			case R.id.lnrAnnouncements:
				intentToWeb.putExtra("page", res.getString(R.string.announcements));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.announcement_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrContactUs:
				Utilities.showActivity(thisActivity, ContactDesicrush.class);
				break;
			case R.id.lnrAboutDesiCrush:
				Utilities.callRateIntent(thisActivity);
				break;
			case R.id.lnrHelp:
				intentToWeb.putExtra("page", res.getString(R.string.help));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.help_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrInvite:
				Utilities.showActivity(thisActivity, TellYourFriends.class);
				break;
			case R.id.lnrFollowUsOnFB:
				intentToWeb.putExtra("page", res.getString(R.string.follow_fb));
				intentToWeb.putExtra("loadingurl",res.getString(R.string.follow_fb_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrFollowUsOnTwitter:
				intentToWeb.putExtra("page", res.getString(R.string.follow_twitter));
				intentToWeb.putExtra("loadingurl",res.getString(R.string.follow_twitter_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.btnUpgrade:
				Intent intentToUpgrade = new Intent(thisActivity, Subscriptions.class);
				startActivity(intentToUpgrade);
				break;				
			case R.id.btnWhoViewedMe:
				// Switching lists resets the window to the first ten rows and clears totalCount,
				// so the next pull cannot page on the other list's count.
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = "views";
				callVisitorsThread(filter);
				((TextView) findViewById(R.id.lblPageTitle)).setText(res.getString(R.string.who_viewed_me));
				break;
			case R.id.btnWhoIViewed:
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = "whoiviewed";
				callVisitorsThread(filter);
				((TextView) findViewById(R.id.lblPageTitle)).setText(res.getString(R.string.who_i_viewed));
				break;
			// Opens the search screen, tagged as coming from this one; no fetch happens here.
			case R.id.btnSearch:
				Intent toSearch = new Intent(thisActivity, Search.class);
			    toSearch.putExtra("intentfrom", "visitors");
			    startActivity(toSearch);
				break;
			case R.id.btnClear:
				// Asks for confirmation first. The delete request then maps "views" to the type
				// "whoviewedme" and sends "whoiviewed" unchanged.
				new AlertDialog.Builder(thisActivity).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.cancel();
			            try {
							String md5key = Utilities.calcHmac();
							String apiCode = md5key.substring(5,7)+"API_MIX_PLACEHOLDER"+md5key.substring(27,29);
							paramsList.put("apicode", apiCode.toUpperCase());
				            paramsList.put("userid", userid);
				            if(filter.equals("views"))
				            	paramsList.put("type", "whoviewedme");
				            else if(filter.equals("whoiviewed"))
				            	paramsList.put("type", "whoiviewed");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (Utilities.haveInternet(thisActivity)) {
							// The loading dialog is cancelled by MessageAlertRunnable when
							// ClearViewsThread posts its result.
							loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
							new ClearViewsThread().start();
						} else {
							Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
						}
			        }
			    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.cancel();
			        }
			    }).setMessage(res.getString(R.string.clear_view_list)).create().show();
				
				break;
			case R.id.btnSlider:
				// The slider button opens the side menu that holds the navigation rows bound in
				// initialize.
				showSecondaryMenu();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void appBackButtonClicked() {
		Utilities.showAppExitAlert(thisActivity);
	}
}
