/*
 * Shows the logged-in user's favorites in three tabs (people the user added, people who added the
 * user, and mutual ones), fetched from the server on a background thread and shown in a
 * pull-to-refresh list. callFavoritesThread highlights the tab, fills the shared paramsList and
 * starts FavoritesThread. That thread parses the JSON into lstUserDetails and posts AlertRunnable,
 * which binds the adapter, restarts the periodic counter refresh and may schedule a rating prompt.
 * In edit mode each row shows a remove button that starts DeleteFavoritesThread, and
 * MessageAlertRunnable refetches the current tab after a successful removal. Until the user has a
 * profile picture, an upload screen runs first, and its result decides whether the screen is built
 * or closed.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ListView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity hosted in a sliding side menu; the fields below are shared by UI-thread code and the
 * worker threads, which write lstUserDetails, totalCount and the parsed status before posting back
 * to the UI thread.
 */
public class Favorites extends DesiCrushSlidingActivity{
	
	Activity thisActivity;
	/**
	 * btnReceived, btnSent and btnMutual are the three filter tabs; initialize relabels them
	 * because their view ids come from a layout shared with another screen.
	 */
	Button btnClear,btnReceived,btnSent,btnMutual,btnUpgrade;
	TextView lblNoRecordsFound,lblPageTitle,lblProfileNameAndAge,lblMessagesCount,lblViewsCount,lblWinksCount,lblFavoritesCount,lblTopBarMessageCount;
	Resources res;
	PullToRefreshListView pull_refresh;
	ListView listRefresh;
	FavoritesListAdapter activityAdapter;
	LinearLayout btnSlider;
	/**
	 * One map is reused by every request, both list fetches and removals; put only overwrites per
	 * key and nothing here removes entries, so a key added for one call is also sent with later
	 * ones.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "";
    /**
     * Each FavoritesThread run replaces this with a fresh list; the adapter is handed the same
     * list object when AlertRunnable binds it.
     */
    ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
    /**
     * Stays null until the first successful fetch builds it in AlertRunnable, so image loads
     * started before that get null options.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    CustomFont customFont;
    /**
     * Created together with onlineTOkenInfoTimer in AlertRunnable and cleared together in
     * cancelTasks; a null schduler is the signal to start a new timer.
     */
    GetTokenTimerTask schduler;
	Timer onlineTOkenInfoTimer;
    ImageView imgProfile;
	RelativeLayout lnrEvents,lnrActivityFeed,lnrMessages,lnrVisitors,lnrWinks,lnrSearch,lnrProfileDetails,lnrBlockList
	,lnrAccountSettings,lnrAboutDesiCrush,lnrContactUs,lnrLogout,lnrAnnouncements,lnrHelp,lnrFollowFb,lnrFollowTwitter,lnrInvite,lnrHomeDesiCrush,lnrFavorites;
	
	/**
	 * Name of the current tab's API command, also used as the JSON key the list is read from in
	 * FavoritesThread.
	 */
	String filter = "";
	/**
	 * Paging window sent with every list request; tab clicks reset it to 0 and 10, OnRefresh
	 * raises both by 10, and a failed paged fetch lowers both by 10.
	 */
	int offset = 0;
	int limit = 10;
	/**
	 * Filled from the response for two filter names only; zero means unknown and blocks paging in
	 * OnRefresh.
	 */
	int totalCount = 0;
	// Set while the fetch under way follows a paging step; a failed fetch takes that step back.
	boolean paged = false;
	
	/**
	 * Toggled by the Edit/Done button; while true, rows are given a visible remove button.
	 */
	boolean editMode = false;
	
	/**
	 * Period of the counter refresh timer, also its first delay: 50000 ms, so the first run comes
	 * 50 seconds after a fetch ends.
	 */
	long delayInMilliseconds = 50000;
	final int UPLOADIMAGE = 125;
	/**
	 * Single progress dialog shared by the list fetch and the remove call; whichever result
	 * runnable arrives dismisses it.
	 */
	ProgressDialog loading;
	/**
	 * Becomes non-null once a rating prompt is scheduled, and that null check stops onResume and
	 * AlertRunnable from scheduling it twice.
	 */
	Handler mRateAlertHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitors);
		setBehindContentView(R.layout.slider_menu_new);
		
		// Leaves 100 pixels of the main content visible when the side menu is open.
		getSlidingMenu().setBehindOffset(100);
		
		thisActivity = this;
		res = getResources();
		
		AdView adView = (AdView) this.findViewById(R.id.adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		
		// The null check comes first because equalsIgnoreCase on a null status would throw; gold
		// users get no ad.
		if(DesiCrushUserPreferences.getUserStatus(thisActivity)!= null && DesiCrushUserPreferences.getUserStatus(thisActivity).equalsIgnoreCase("gold"))
			adView.setVisibility(View.GONE);
		else
			adView.setVisibility(View.VISIBLE);
		
		// Read once; every request from this screen sends this id.
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		customFont = new CustomFont(thisActivity);
		
		String SCREEN_LABEL = "Favorites";
        String APP_NAME = "DesiCrush";
        
        // These values are attached to every later hit from this tracker, including the screen
        // view sent in onStart.
        getGaTracker().set("&an", APP_NAME);
        getGaTracker().set("&aiid", userid);
        
        getGaTracker().set("&cd", SCREEN_LABEL);
        
		// Without a profile picture nothing is built here; onActivityResult either runs initialize
		// after the upload screen returns OK or closes this screen.
		if(Utilities.getProfilePicture(thisActivity))
		{
			initialize();
		}
		else
		{
			Intent intentToUploadImage = new Intent(thisActivity, UploadPhoto.class);
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sent on every start, so returning from another screen records a new view.
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void initialize()
    {
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		btnSlider.setOnClickListener(new OnClick());
		
		btnReceived = (Button) findViewById(R.id.btnWhoViewedMe);
		btnSent = (Button) findViewById(R.id.btnWhoIViewed);
		btnMutual = (Button) findViewById(R.id.btnSearch);
		btnClear = (Button) findViewById(R.id.btnClear);	
		
		btnReceived.setText(res.getString(R.string.who_i_added));
		btnSent.setText(res.getString(R.string.who_added_me));
		btnMutual.setText(res.getString(R.string.mutual));
		btnClear.setText(res.getString(R.string.edit));
		
		lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);
		lblTopBarMessageCount = (TextView) findViewById(R.id.lblTopBarMessageCount);
		
		lblPageTitle.setText(res.getString(R.string.favorites));
		
		btnReceived.setOnClickListener(new OnClick());
		btnSent.setOnClickListener(new OnClick());
		btnMutual.setOnClickListener(new OnClick());
		
		pull_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		listRefresh = (ListView)findViewById(R.id.listView1);
		// The plain list in the layout is hidden; rows go into pull_refresh instead.
		listRefresh.setVisibility(View.GONE);
		pull_refresh.setDivider(null);
		pull_refresh.setDividerHeight(0);
		
		btnClear.setOnClickListener(new OnClick());
		btnClear.setVisibility(View.VISIBLE);

		pull_refresh.setOnRefreshListener(new OnRefresh());
		
		lblNoRecordsFound = (TextView) findViewById(R.id.lblNoRecordsFound);
		// Shown in place of the list when a fetch fails or succeeds with zero rows.
		lblNoRecordsFound.setText("No Favorites Found");
	
		lnrActivityFeed = (RelativeLayout) findViewById(R.id.lnrActivityFeed);
		lnrMessages = (RelativeLayout) findViewById(R.id.lnrMessages);
		lnrVisitors = (RelativeLayout) findViewById(R.id.lnrVisitors);
		lnrWinks = (RelativeLayout) findViewById(R.id.lnrWinks);
		lnrSearch = (RelativeLayout) findViewById(R.id.lnrSearch);
		lnrBlockList = (RelativeLayout) findViewById(R.id.lnrBlockList);
		lnrFavorites = (RelativeLayout) findViewById(R.id.lnrFavorites);
		lnrAccountSettings = (RelativeLayout) findViewById(R.id.lnrAccountSettings);
		lnrAboutDesiCrush = (RelativeLayout) findViewById(R.id.lnrAboutDesiCrush);
		lnrContactUs = (RelativeLayout) findViewById(R.id.lnrContactUs);
		lnrLogout = (RelativeLayout) findViewById(R.id.lnrLogout);
		lnrAnnouncements = (RelativeLayout) findViewById(R.id.lnrAnnouncements);
		lnrHelp = (RelativeLayout) findViewById(R.id.lnrHelp);
		lnrFollowFb = (RelativeLayout) findViewById(R.id.lnrFollowUsOnFB);
		lnrFollowTwitter = (RelativeLayout) findViewById(R.id.lnrFollowUsOnTwitter);
		lnrInvite = (RelativeLayout) findViewById(R.id.lnrInvite);
		lnrProfileDetails = (RelativeLayout) findViewById(R.id.lnrProfileDetails);
		ImageView imgFavorites = (ImageView) findViewById(R.id.imgFavorites);
		// Marks Favorites as the current entry in the side menu.
		imgFavorites.setBackgroundResource(R.drawable.favorite_over);
		TextView lblFavorites = (TextView) findViewById(R.id.lblFavorites);
		lblFavorites.setTextColor(getResources().getColor(R.color.pink));
		findViewById(R.id.selectionView6).setVisibility(View.VISIBLE);
		
		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		
		btnUpgrade=(Button)findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		// Swaps the upgrade button's background on press and release; the listener returns false
		// so the click still reaches OnClick.
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal,R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);
		
		lblMessagesCount=(TextView)findViewById(R.id.lblMessageCount);
		lblViewsCount=(TextView)findViewById(R.id.lblVisitorsCount);
		lblWinksCount=(TextView)findViewById(R.id.lblWinksCount);
		lblFavoritesCount= (TextView)findViewById(R.id.lblFavoritesCount);

		lnrHomeDesiCrush = (RelativeLayout)findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());
		
		RelativeLayout lnrLocalsDesiCrush = (RelativeLayout)findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());
		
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
		
		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
		customFont.set_bold_font(btnReceived);
		customFont.set_bold_font(btnSent);
		customFont.set_bold_font(btnMutual);
		customFont.set_font(lblProfileNameAndAge);
		customFont.set_font(lblMessagesCount);
		customFont.set_font(lblViewsCount);
		customFont.set_font(lblWinksCount);
		customFont.set_font(lblFavoritesCount);
		customFont.set_font((TextView) findViewById(R.id.lblActivityFeed));
		customFont.set_font((TextView) findViewById(R.id.lblMessages));
		customFont.set_font((TextView) findViewById(R.id.lblVisitors));
		customFont.set_font((TextView) findViewById(R.id.lblWinks));
		customFont.set_font((TextView) findViewById(R.id.lblSearch));
		customFont.set_font((TextView) findViewById(R.id.lblBlock));
		customFont.set_font((TextView) findViewById(R.id.lblFavorites));
		customFont.set_font((TextView) findViewById(R.id.lblSettings));
		customFont.set_font((TextView) findViewById(R.id.lblAboutDesiCrush));
		customFont.set_font((TextView) findViewById(R.id.lblMessages));
		customFont.set_font((TextView) findViewById(R.id.lblContactUs));
		customFont.set_font((TextView) findViewById(R.id.lblLogout));
		customFont.set_font((TextView) findViewById(R.id.lblAnnouncements));
		customFont.set_font((TextView) findViewById(R.id.lblHelp));
		customFont.set_font((TextView) findViewById(R.id.lblFollowFB));
		customFont.set_font((TextView) findViewById(R.id.lblFollowTwitter));
		customFont.set_bold_font(lblTopBarMessageCount);
		
		lnrEvents=(RelativeLayout) findViewById(R.id.lnrEvents);
		customFont.set_font((TextView) findViewById(R.id.lblEvents));
		lnrEvents.setOnClickListener(new OnClick());
		
		// Starting tab; callFavoritesThread also styles the tab buttons for this filter.
		filter = res.getString(R.string.whoiadded_api);
		callFavoritesThread(filter);
		
		// Runs on the UI thread right after the fetch thread starts, so the local database read
		// overlaps the network call.
		loadProfileDetails();
    }
	
	/**
	 * Reads the user's name and photo from tbl_userlogin and the unread counters from tbl_tokens
	 * for the logged-in user, filling the side menu header and badges; only the first matching row
	 * of each query is used, and both cursors plus the connection are closed before returning.
	 */
	private void loadProfileDetails()
	{
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		
		// quotes in the id are doubled so the SQL literal stays intact
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"+String.valueOf(DesiCrushUserPreferences.getLoggedInUserID(thisActivity)).replace("'", "''")+"'";
		Cursor records = dbConnect.executeQuery(selectQuery);
		
		// On a fresh cursor moveToNext moves to the first row, so these three checks together mean
		// a first row exists.
		if (records != null && records.getCount() > 0 && records.moveToNext() ) {
			lblProfileNameAndAge.setText(records.getString(0));
			// primaryphoto is a comma-separated list and only the first name is used:
			// "a.jpg,b.jpg" gives the image host plus "/images/membersphotos/a.jpg", which is also
			// saved to preferences.
			String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+records.getString(1).split(",")[0];
			DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
			
			imageLoader.displayImage(imagurl, imgProfile, options, new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {}
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					Utilities.loadImage(imageUri, imgProfile, loadedImage);
				}
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		if (records != null)
			records.close();
		
		String selectTokenQuery = "select * from tbl_tokens where userid = '"+String.valueOf(DesiCrushUserPreferences.getLoggedInUserID(thisActivity)).replace("'", "''")+"'";
		
		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
		
		if (recordsToken != null && recordsToken.getCount() > 0 && recordsToken.moveToNext() ) {
			// Each counter column follows the same rule: null, empty or zero hides its badge, and
			// a positive number is shown. For messages, a value of "3" shows 3 in both the menu
			// badge and the top bar badge and switches the slider button to its selected
			// background.
			if(recordsToken.getString(recordsToken.getColumnIndex("messages")) != null)
			{
				if(!recordsToken.getString(recordsToken.getColumnIndex("messages")).equals(""))
				{
					int messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
					
					if(messagescount>0)
					{
						lblMessagesCount.setText(""+messagescount);
						lblTopBarMessageCount.setText(""+messagescount);
						lblTopBarMessageCount.setVisibility(View.VISIBLE);
						btnSlider.setBackgroundResource(R.drawable.list_bg_selceted);
					}
					else
					{
						lblMessagesCount.setVisibility(View.GONE);
						lblTopBarMessageCount.setVisibility(View.GONE);
						btnSlider.setBackgroundResource(R.drawable.list_bg);
					}
				}
				else
				{
					lblMessagesCount.setVisibility(View.GONE);
					lblTopBarMessageCount.setVisibility(View.GONE);
					btnSlider.setBackgroundResource(R.drawable.list_bg);
				}
			}
			else
			{
				lblMessagesCount.setVisibility(View.GONE);
				lblTopBarMessageCount.setVisibility(View.GONE);				
				btnSlider.setBackgroundResource(R.drawable.list_bg);
			}
			
			if(recordsToken.getString(recordsToken.getColumnIndex("views"))!=null)
			{
				if(!recordsToken.getString(recordsToken.getColumnIndex("views")).equals(""))
				{
					int viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
					if(viewscount>0)
						lblViewsCount.setText(""+viewscount);
					else
						lblViewsCount.setVisibility(View.GONE);
				}
				else
					lblViewsCount.setVisibility(View.GONE);
			}
			else
				lblViewsCount.setVisibility(View.GONE);
			
			if(recordsToken.getString(recordsToken.getColumnIndex("winks"))!=null)
			{
				if(!recordsToken.getString(recordsToken.getColumnIndex("winks")).equals(""))
				{
					int winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
					if(winkscount>0)
						lblWinksCount.setText(""+winkscount);
					else
						lblWinksCount.setVisibility(View.GONE);
				}
				else
					lblWinksCount.setVisibility(View.GONE);
			}
			else
				lblWinksCount.setVisibility(View.GONE);
			
			// The gold check runs inside runOnUiThread; called from the UI thread, as here,
			// runOnUiThread runs the block at once.
			final String userstatus = recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
			
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(userstatus.equalsIgnoreCase("gold"))
						btnUpgrade.setVisibility(View.GONE);
					else
						btnUpgrade.setVisibility(View.VISIBLE);
				}
			});
		}
		if (recordsToken != null)
			recordsToken.close();
		
		if(dbConnect !=null )
			dbConnect.close();
	}
   
	/**
	 * Highlights the tab whose literal name matches the filter (a filter matching none leaves the
	 * tab styling as it was), refreshes the request parameters, and starts FavoritesThread when
	 * there is a connection.
	 */
	private void callFavoritesThread(String filter)
	{
		if(filter.equals("myfavorites")){
			btnReceived.setBackgroundResource(R.drawable.filter_left_over);
			btnSent.setBackgroundResource(R.drawable.filter_middle_normal);
			btnMutual.setBackgroundResource(R.drawable.filter_right_normal);
			
			btnReceived.setTextColor(res.getColor(R.color.white));
			btnSent.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnMutual.setTextColor(res.getColor(R.color.filter_label_normal_color));
		}
		else if(filter.equals("whoaddedme")){
			btnReceived.setBackgroundResource(R.drawable.filter_left_normal);
			btnSent.setBackgroundResource(R.drawable.filter_middle_select);
			btnMutual.setBackgroundResource(R.drawable.filter_right_normal);
			
			btnReceived.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnSent.setTextColor(res.getColor(R.color.white));
			btnMutual.setTextColor(res.getColor(R.color.filter_label_normal_color));
		}
		else if(filter.equals("mutualfavorites")){
			btnReceived.setBackgroundResource(R.drawable.filter_left_normal);
			btnSent.setBackgroundResource(R.drawable.filter_middle_normal);
			btnMutual.setBackgroundResource(R.drawable.filter_right_over);
			
			btnReceived.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnSent.setTextColor(res.getColor(R.color.filter_label_normal_color));
			btnMutual.setTextColor(res.getColor(R.color.white));
		}
		
		try {
			// The apicode takes characters 5–6 and 27–28 of the HMAC string around a fixed middle
			// part, upper-cased. A key shorter than 29 characters makes substring throw; the catch
			// only prints, and the request still goes out with whatever paramsList already held.
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("offset", ""+offset);
			paramsList.put("limit", ""+limit);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Without a connection only an alert is shown; no dialog or thread is started, and the
        // paging step OnRefresh may have taken stays in place.
        if(Utilities.haveInternet(thisActivity))
        {
            // The counter timer is stopped for the length of the fetch; AlertRunnable sees
            // schduler null afterwards and starts a new one.
            cancelTasks();
        	// The dialog is shown before the thread starts, so the result runnable can always find
        	// it to dismiss.
        	loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
            new FavoritesThread(filter).start();
        }
        else
        	Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
	}
	
	/**
	 * Cancels and forgets the counter timer and its task. Both are nulled because a cancelled
	 * java.util.Timer or TimerTask cannot be scheduled again, so AlertRunnable has to create new
	 * ones.
	 */
	private void cancelTasks(){
		if(onlineTOkenInfoTimer != null)
		{
			onlineTOkenInfoTimer.cancel();
			onlineTOkenInfoTimer.purge();
            onlineTOkenInfoTimer = null;
		}
		if(schduler != null)
		{
			schduler.cancel();
			schduler = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
		switch(requestCode) {
		case UPLOADIMAGE:
		{
			initialize();
			break;
		}
		}
		}
		if (resultCode == Activity.RESULT_CANCELED) {
		switch(requestCode) {
		case UPLOADIMAGE:
		{
			thisActivity.finish();
			break;
		}
		}
		}
	}
	
	/**
	 * Worker thread for one list fetch; command picks the API endpoint, while the JSON key is read
	 * from the activity's filter field. status and message stay empty unless the response fills
	 * them, and AlertRunnable treats an empty status as a failure.
	 */
	class FavoritesThread extends Thread {
        int api_status = 0;
        String status = "", message = "", response = "", command = "";
        
        public FavoritesThread(String command)
        {
        	this.command = command;
        }

        public void run() {
            APIClient1 api_client = new APIClient1(thisActivity, command+"&",paramsList);
            // Blocks this thread until the call finishes; 1 means a body to parse, 2 and 3 give
            // failure and error texts that only fill response, so status stays empty and
            // AlertRunnable shows the generic API problem text.
            api_status = api_client.processAndFetchResponse();
            // The rows go into a new list, which AlertRunnable hands to the adapter on the UI
            // thread.
            lstUserDetails = new ArrayList<UserDetailsData>();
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
                	// The list is expected under a key equal to the filter name, e.g.
                	// {"<filter>":{"status":"success","userdetails":[...]}}; the other branch
                	// handles a top-level request_errors array.
                	if(respObj.has(filter))
                	{
                		JSONObject favObj = respObj.getJSONObject(filter);
                		
                        status = favObj.getString("status");
        				// On success message stays empty; AlertRunnable replaces it with the API
        				// problem text, but that text is shown only on the failure path.
        				if(status.equalsIgnoreCase("success"))
                		{
                			// totalCount is set for two filter names only; for any other tab it
                			// keeps its value, which is 0 after a tab click, so OnRefresh does not
                			// page there.
                			if(filter.equals("myfavorites"))
                				totalCount = Integer.parseInt(Utilities.decode(favObj.getString("favoritescount")));
                			else if(filter.equals("whoaddedme"))
                				totalCount = Integer.parseInt(Utilities.decode(favObj.getString("totalcount")));

                			JSONArray userArr = favObj.getJSONArray("userdetails");
                          
                          	if(userArr.length() > 0){
                              for(int i = 0;i < userArr.length(); i++)
                              {
                              	// Every field is decoded if its key is present; a missing key
                              	// leaves that field as UserDetailsData sets it.
                              	JSONObject userObj = userArr.getJSONObject(i);
                              	UserDetailsData usd = new UserDetailsData();
                              	if(userObj.has("userid"))
                              		usd.userid = Utilities.decode(userObj.getString("userid"));
                                if(userObj.has("username"))
                                	usd.username = Utilities.decode(userObj.getString("username"));
                                if(userObj.has("userimages"))
                                	usd.userimages = Utilities.decode(userObj.getString("userimages"));
                                if(userObj.has("imagecount"))
                                	usd.photocount = Utilities.decode(userObj.getString("imagecount"));
                                if(userObj.has("userstatus"))
                                	usd.userstatus = Utilities.decode(userObj.getString("userstatus"));
                                if(userObj.has("age"))
                                	usd.age = Utilities.decode(userObj.getString("age"));
                              	if(userObj.has("gender"))
                              		usd.gender = Utilities.decode(userObj.getString("gender"));
                                if(userObj.has("country"))
                                	usd.country = Utilities.decode(userObj.getString("country"));
                                if(userObj.has("location"))
                                	usd.location = Utilities.decode(userObj.getString("location"));
                                if(userObj.has("city"))
                                	usd.city = Utilities.decode(userObj.getString("city"));
                                if(userObj.has("recentactivity"))
                                	usd.recentactivity = Utilities.decode(userObj.getString("recentactivity"));
                                if(userObj.has("time"))
                                	usd.time = Utilities.decode(userObj.getString("time"));
                                if(userObj.has("activitydate"))
                                	usd.activitydate = Utilities.decode(userObj.getString("activitydate"));
                                if(userObj.has("lastactive"))
                                	usd.lastactive = Utilities.decode(userObj.getString("lastactive"));
                                if(userObj.has("timeduration"))
                                	usd.timeduration = Utilities.decode(userObj.getString("timeduration"));
                                if(userObj.has("blockid"))
                                	usd.blockid = Utilities.decode(userObj.getString("blockid"));
                                if(userObj.has("distance"))
                                	usd.distance = Utilities.decode(userObj.getString("distance"));
                              		
                                // New rows start with the remove button hidden, even when editMode
                                // is on.
                                usd.wink_delete_btn_visibility = "0";
                                
                                lstUserDetails.add(usd);
                              }
                          	}
                		}
                		else
                			message = Utilities.decode(favObj.getString("message"));
                	}
                	else if(respObj.has("request_errors"))
                	{
                		JSONArray reqErrorArr = respObj.getJSONArray("request_errors");
                		// Only the first entry of request_errors supplies the message.
                		JSONObject errorObj = reqErrorArr.getJSONObject(0);
					    message = errorObj.getString("message");
                	}
                } catch(Exception e) {
                	// Any JSON or number error lands here. If it comes after status was read as
                	// success, AlertRunnable still takes the success path and binds whatever rows
                	// were parsed before the failure.
                	e.printStackTrace();
                	message = Favorites.this.getString(R.string.API_PROBLEM);
                }
            }
			// All view and field updates from this fetch happen in AlertRunnable on the UI thread.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}
	
	/**
	 * Applies one fetch result on the UI thread: binds or hides the list, undoes a failed paging
	 * step, ends the pull gesture, restarts the counter timer and may schedule the rating prompt.
	 */
	class AlertRunnable implements Runnable {
        String status = "", message = "";

        public AlertRunnable(String status, String message) {
            this.status = status;
            this.message = message;
        }

        public void run() {
        	if(loading != null && loading.isShowing())
        		loading.cancel();
        	if(message.equals(""))
        		message = res.getString(R.string.API_PROBLEM);
        	if(!status.equals("") && status.equalsIgnoreCase("success"))
        	{
        		// Rebuilt on every success: stub image while loading, a placeholder for empty or
        		// failed URLs, memory and disk caching, and RGB_565 decoding at 2 bytes per pixel
        		// instead of 4.
        		options = new DisplayImageOptions.Builder()
	    		.showStubImage(R.drawable.loadingimg)
	    		.showImageForEmptyUri(R.drawable.no_image_female)
	    		.showImageOnFail(R.drawable.no_image_female)
	    		.cacheInMemory()
	    		.cacheOnDisc()
	    		.bitmapConfig(Bitmap.Config.RGB_565)
	    		.build();
        		
        			// Sorted by CustomComparator before binding, so the adapter sees rows in
        			// winkid order.
        			Collections.sort(lstUserDetails, new CustomComparator());
        			// On success with zero rows the empty label replaces the list.
        			if(lstUserDetails.size()>0)
        			{
        				lblNoRecordsFound.setVisibility(View.GONE);
        				pull_refresh.setVisibility(View.VISIBLE);
	        			// An existing adapter is pointed at the new list and refreshed, keeping
	        			// the list view's adapter instance.
	        			if(activityAdapter != null)
	        			{
	        				activityAdapter.setSearchList(lstUserDetails);
	        				activityAdapter.notifyDataSetChanged();
	        			}
	        			else
	        			{
	        				activityAdapter = new FavoritesListAdapter(thisActivity, lstUserDetails);
	        				pull_refresh.setAdapter(activityAdapter);
	        			}
        			}
        			else
        			{
        				lblNoRecordsFound.setVisibility(View.VISIBLE);
        				pull_refresh.setVisibility(View.GONE);
        			}
        	}
        	else{
        		// A failed fetch undoes the page step it followed, if any.
        		if(paged)
        		{
        			// E.g. a failed fetch after paging to offset 10, limit 20 goes back to offset
        			// 0, limit 10.
        			offset = offset - 10;
        			limit = limit - 10;
        		}
        		lblNoRecordsFound.setVisibility(View.VISIBLE);
        		pull_refresh.setVisibility(View.GONE);
        		Utilities.showAlert(thisActivity,message);
        	}
        	// Cleared after every result so a later non-paged failure, such as after a tab click,
        	// does not step back.
        	paged = false;
        	// Ends the pull-to-refresh spinner in every outcome, success or failure.
        	pull_refresh.onRefreshComplete();
        	if (schduler == null) {
    			// The task gets the side menu badges and buttons so it can update them every 50
    			// seconds.
    			schduler = new GetTokenTimerTask(thisActivity, lblMessagesCount,lblViewsCount, lblWinksCount, lblFavoritesCount, btnUpgrade, lblTopBarMessageCount, btnSlider, null);
    			onlineTOkenInfoTimer = new Timer();
    			onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds, delayInMilliseconds);
    		}
        	
    		// The rating prompt is scheduled for 60 seconds later when the saved flag is empty or
    		// "logout" and none is pending.
    		if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) && mRateAlertHandler == null)
    		{
    			mRateAlertHandler = new Handler();
            	mRateAlertHandler.postDelayed(RateAlertRunnable, 1000 * 60);
    		}
        }
    }

	/**
	 * Binds UserDetailsData rows to winks_inflate row views, reusing each row's views through an
	 * ActivityHolder stored in its tag.
	 */
	public class FavoritesListAdapter extends BaseAdapter {
		Activity context ;
		ImageLoader imageLoader;
        List<UserDetailsData> ActivityList;
        LayoutInflater inflater;
        public FavoritesListAdapter(Activity context, List<UserDetailsData> requestsList) {
            ActivityList = requestsList;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			imageLoader=ImageLoader.getInstance();
        }
        
		public int getCount(){return ActivityList.size();}
		/**
		 * getItem returns the position itself, not the row object.
		 */
		public Object getItem(int position){return position;}
		public long getItemId(int position){return position;}

		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged afterwards.
		 */
		public void setSearchList(List<UserDetailsData> selectedList)
		{
			ActivityList = selectedList;
		}
		
		/**
		 * Every view in the holder is set again on each call because a recycled row still shows
		 * the values of the user it last displayed.
		 */
		public View getView(int position, View vi, ViewGroup parent) {
			ActivityHolder viewHolder;
			final UserDetailsData usd = ActivityList.get(position);
			if(vi == null){
				vi = inflater.inflate(R.layout.winks_inflate, null);
				viewHolder = new ActivityHolder();
				
				viewHolder.lnr = (LinearLayout) vi.findViewById(R.id.lnrInflater);
				
				viewHolder.imgProfileImage = (ImageView) vi.findViewById(R.id.imgProfileImage);
				
				viewHolder.lblImageCount = (TextView) vi.findViewById(R.id.lblImageCount);
				viewHolder.lblOnlineStatus = (TextView) vi.findViewById(R.id.lblOnlineStatus);
				viewHolder.lblName = (TextView) vi.findViewById(R.id.lblUserName);
				viewHolder.lblOtherDetails = (TextView) vi.findViewById(R.id.lblWinkedTime);
				viewHolder.lblAgeLocation = (TextView) vi.findViewById(R.id.lblWinkedStatus);
				viewHolder.lblAlertTime = (TextView) vi.findViewById(R.id.lblAlertTime);
				viewHolder.lblDistance = (TextView) vi.findViewById(R.id.lblDistance);
				viewHolder.btnDelete = (Button)vi.findViewById(R.id.btnDelete);
				viewHolder.imgNewCrush = (ImageView)vi.findViewById(R.id.imgNewCrush);
				
				vi.setTag(viewHolder);
			}
			else
				viewHolder = (ActivityHolder) vi.getTag();
			
			viewHolder.lblImageCount.setText(usd.photocount);
			
			viewHolder.imgNewCrush.setVisibility(View.GONE);
			
			// INVISIBLE rather than GONE keeps the status label's space, so offline rows line up
			// with online ones.
			if(usd.userstatus.equalsIgnoreCase("offline"))
				viewHolder.lblOnlineStatus.setVisibility(View.INVISIBLE);
			else
				viewHolder.lblOnlineStatus.setVisibility(View.VISIBLE);
			
			viewHolder.lblOnlineStatus.setText(usd.userstatus);
			viewHolder.lblName.setText(usd.username);
			
			viewHolder.lblAlertTime.setText(usd.lastactive);
			viewHolder.lblDistance.setText(usd.distance);
			
			// Age and location are joined with a comma: age "25" and location "London" give
			// "25,London"; an empty age gives ",London".
			String str = "";
			if(!usd.age.equals(""))
				str += usd.age;
			if(!usd.location.equals(""))
				str += ","+usd.location;
			
			viewHolder.lblAgeLocation.setText(str);
			
			viewHolder.lblOtherDetails.setVisibility(View.GONE);

			if(usd.wink_delete_btn_visibility.equals("1"))
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
			else
				viewHolder.btnDelete.setVisibility(View.GONE);

			viewHolder.btnDelete.setText("Remove");
			
			// The position is stored on the button so the click handler can find its row; the
			// handler is replaced on each bind, so recycled buttons point at their current row.
			viewHolder.btnDelete.setTag(position);

			viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString().trim());
					// Reads from the activity's lstUserDetails, which is the adapter's list once
					// AlertRunnable or the Edit button has bound it.
					final UserDetailsData datas = lstUserDetails.get(position);

					try {
						String md5key = Utilities.calcHmac();
						String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
						paramsList.put("apicode", apiCode.toUpperCase());
						paramsList.put("userid", userid);
						// favoriteid is added to the shared map and stays there for later
						// requests.
						paramsList.put("favoriteid", datas.userid);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			        	
					if(Utilities.haveInternet(thisActivity))
					{
			        	loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			        	new DeleteFavoritesThread().start();
					}
					else
						Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
					// The row is removed from the screen at once, whether or not the remove call
					// was sent or succeeds; a successful removal later refetches the list.
					lstUserDetails.remove(datas);
					
					activityAdapter.notifyDataSetChanged();
				}
			});
			
			viewHolder.lnr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intentToViewProfile = new Intent(thisActivity,PartnerProfileDetails.class);
					intentToViewProfile.putExtra("userid", usd.userid);
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);
					
				}
			});
			
			// Only the first name in the comma-separated userimages is loaded.
			String imgurl = getString(R.string.image_host) + "/images/membersphotos/"+usd.userimages.split(",")[0];

			imageLoader.displayImage(imgurl, viewHolder.imgProfileImage, options, new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
					((ImageView) view).setImageResource(R.drawable.loadingimg);
				}
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					// Failed and cancelled loads fall back to a gender placeholder; a gender other
					// than male or female leaves whatever image is showing.
					ImageView img = (ImageView) view;
						if(usd.gender.equalsIgnoreCase("male"))
							img.setImageResource(R.drawable.no_image_male);
						else if(usd.gender.equalsIgnoreCase("female"))
							img.setImageResource(R.drawable.no_image_female);
				}
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					ImageView img = (ImageView) view;
					// The loaded bitmap is drawn with rounded corners.
					img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));
				}
				public void onLoadingCancelled(String imageUri, View view) {
					ImageView img = (ImageView) view;
					
					if(usd.gender.equalsIgnoreCase("male"))
						img.setImageResource(R.drawable.no_image_male);
					else if(usd.gender.equalsIgnoreCase("female"))
						img.setImageResource(R.drawable.no_image_female);
				}
			});
			return vi;
		}
		
		/**
		 * Caches the row's child views so getView skips findViewById on recycled rows.
		 */
		public class ActivityHolder
        {
        	LinearLayout lnr;
        	ImageView imgProfileImage,imgNewCrush;
        	TextView lblImageCount,lblOnlineStatus,lblName,lblAgeLocation,lblOtherDetails,lblAlertTime,lblDistance;
        	Button btnDelete;
        }
    }
	
	/**
	 * Worker thread for one removal; sends the shared paramsList, including favoriteid, to the
	 * remove command and posts the parsed status and message to MessageAlertRunnable.
	 */
	class DeleteFavoritesThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "";
        
        public DeleteFavoritesThread()
        {
        }

        public void run() {
            APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.removefavorites_api)+"&",paramsList);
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
                    // The result is read from a key equal to the remove command's name, or from
                    // the first request_errors entry.
                    if(respObj.has(res.getString(R.string.removefavorites_api)))
                    {
	            		JSONObject deleteObj = respObj.getJSONObject(res.getString(R.string.removefavorites_api));
	            		status = deleteObj.getString("status");
						message = Utilities.decode(deleteObj.getString("message"));
                    }else if(respObj.has("request_errors"))
                	{
                		JSONArray reqErrorArr = respObj.getJSONArray("request_errors");
                		JSONObject errorObj = reqErrorArr.getJSONObject(0);
					    message = errorObj.getString("message");
                	}
                } catch(Exception e) {
                	e.printStackTrace();
                	message = getString(R.string.API_PROBLEM);
                }
            }
			runOnUiThread(new MessageAlertRunnable(status, message));
		}
	}
	
	class MessageAlertRunnable implements Runnable {
        String status = "", message = "";

        public MessageAlertRunnable(String status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * On success shows the server message and refetches the current tab with the current
         * offset and limit; otherwise only shows the message. Unlike AlertRunnable, an empty
         * message is not replaced with the API problem text.
         */
        public void run() {
        	if(loading != null && loading.isShowing())
        		loading.cancel();
        	if(!status.equals("") && status.equalsIgnoreCase("success"))
        	{
        		Utilities.showAlert(thisActivity,message);
        		callFavoritesThread(filter);
        	}
        	else{
        		Utilities.showAlert(thisActivity,message);
        	}
        }
    }
   
   /**
    * Orders rows by descending numeric winkid, returning -1 when the first is larger and 0
    * otherwise. An empty winkid is written back into the row as 123 or 312 before comparing, e.g.
    * empty against "500" parses 123 against 500 and returns 0.
    */
   public class CustomComparator implements Comparator<UserDetailsData>{
	   public int compare(UserDetailsData o1, UserDetailsData o2) {
		   if(o1.winkid.equals("")) o1.winkid = "123";
           if(o2.winkid.equals("")) o2.winkid = "312";
           
           if(Long.parseLong(o1.winkid) > Long.parseLong(o2.winkid))
           {
        	   return -1;
           }
           else return 0;
		   
	   }
   }
	/**
	 * One listener class serves every clickable view and branches on its id; intentToWeb is built
	 * on each click but used only by the web page entries.
	 */
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			Intent intentToWeb = new Intent(thisActivity, WebviewActivity.class);
			switch (viewID) {
			case R.id.btnSlider:{
				showSecondaryMenu();
				break;
			}
			case R.id.btnClear:{
				
				// Toggles edit mode by flipping every row's remove-button flag, then rebinds the
				// list so all visible rows redraw.
				if(!editMode)
				{
					editMode = true;
					
					btnClear.setText("Done");
					
					for(int i = 0;i<lstUserDetails.size();i++)
					{
						UserDetailsData data = lstUserDetails.get(i);
						data.wink_delete_btn_visibility = "1";
						lstUserDetails.set(i, data);
					}
				}
				else
				{
					btnClear.setText("Edit");
					
					editMode = false;

					for(int i = 0;i<lstUserDetails.size();i++)
					{
						UserDetailsData data = lstUserDetails.get(i);
						data.wink_delete_btn_visibility = "0";
						lstUserDetails.set(i, data);
					}
				}
				
				// A new adapter is set, so every row is rebuilt with the new flag.
				activityAdapter = new FavoritesListAdapter(thisActivity, lstUserDetails);
				pull_refresh.setAdapter(activityAdapter);
				activityAdapter.notifyDataSetChanged();
				break;
			}
			// The three tab cases reset paging to offset 0, limit 10, totalCount 0 before
			// fetching. Edit is hidden on the "who added me" tab, so its remove buttons cannot be
			// turned on there.
			case R.id.btnWhoViewedMe:{
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = res.getString(R.string.whoiadded_api);
				btnClear.setVisibility(View.VISIBLE);
				callFavoritesThread(filter);
				break;
			}
			case R.id.btnWhoIViewed:{
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = res.getString(R.string.whoaddedme_api);
				btnClear.setVisibility(View.GONE);
				callFavoritesThread(filter);
				break;
			}
			case R.id.btnSearch:{
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = res.getString(R.string.mutualfavorites_api);
				btnClear.setVisibility(View.VISIBLE);
				callFavoritesThread(filter);
				break;
			}
			case R.id.lnrHomeDesiCrush:{
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;
			}
			case R.id.lnrProfileDetails:{
				Utilities.showActivity(thisActivity, MyProfileDetails.class);
				break;
			}
			case R.id.btnUpgrade:
				 Intent intentToUpgrade = new Intent(thisActivity, Subscriptions.class);
				 startActivity(intentToUpgrade);
				break;
			case R.id.lnrActivityFeed:
				Utilities.showActivity(thisActivity, ActivityFeedList.class);
				break;
			case R.id.lnrSearch:
				Utilities.showActivity(thisActivity, Search.class);
				break;
			case R.id.lnrWinks:
				Utilities.showActivity(thisActivity, Winks.class);
				break;
			case R.id.lnrLocalsDesiCrush:
			{
				// Opens a fixed "locals" search: ages 18 to 60 within 30 miles, photos only,
				// ordered by distance, 20 results from offset 0.
				Intent intentToSearchRes = new Intent(thisActivity, SearchResults.class);
				
				// The logged-in gender picks which of the two lookingfor texts is sent.
				if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male"))
		    		intentToSearchRes.putExtra("lookingfor", "Man looking for women");
		    	else
		    		intentToSearchRes.putExtra("lookingfor", "Woman looking for men");

				intentToSearchRes.putExtra("agefrom", "18");
				intentToSearchRes.putExtra("ageto", "60");
				intentToSearchRes.putExtra("religion", "");
				intentToSearchRes.putExtra("caste", "");
				intentToSearchRes.putExtra("milesaway", "30");

				intentToSearchRes.putExtra("interestedin", "Friendship,Dating,Marriage");
				intentToSearchRes.putExtra("order", "Distance");
				intentToSearchRes.putExtra("photosonly", "1");
				intentToSearchRes.putExtra("onlinenow","0");
				intentToSearchRes.putExtra("savesearch", "1");
				intentToSearchRes.putExtra("limit", "20");
				intentToSearchRes.putExtra("offset", "0");
				intentToSearchRes.putExtra("locals", "locals");
				startActivity(intentToSearchRes);
				break;
			}
			case R.id.lnrMessages:
				Utilities.showActivity(thisActivity, Messages.class);
				break;
			case R.id.lnrVisitors:
				Utilities.showActivity(thisActivity, Visitors.class);
				break;
			case R.id.lnrEvents:
				// Web entries open WebviewActivity with a title and URL from resources and then
				// finish this activity.
				intentToWeb.putExtra("page", res.getString(R.string.events));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.events_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrBlockList:
				Utilities.showActivity(thisActivity, BlockList.class);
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
				intentToWeb.putExtra("loadingurl", res.getString(R.string.follow_fb_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrFollowUsOnTwitter:
				intentToWeb.putExtra("page", res.getString(R.string.follow_twitter));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.follow_twitter_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			default:
				break;
			}
		}
    	
    }
	
	 /**
	  * Pull-to-refresh handler: with a connection it may page forward before refetching; without
	  * one it shows a dialog.
	  */
	 class OnRefresh implements PullToRefreshListView.OnRefreshListener
	    {
			@Override
			public void onRefresh() 
	        {
				if(Utilities.haveInternet(thisActivity))
				{
					// The page grows only while more items are known to exist than the current
					// limit. For example, with totalCount 25 and limit 10, this moves to offset 10
					// and limit 20. Both values are sent with the next request.
					if(totalCount != 0 && totalCount>limit)
					{
						offset = offset + 10;
			    		limit = limit + 10;
			    		paged = true;
					}
			    	callFavoritesThread(filter);
				}
		    	else
		    	{
		    		 new AlertDialog.Builder(thisActivity)
		    		 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    			 public void onClick(DialogInterface dialog, int whichButton) {
		    					 dialog.cancel();
		    					
		    					 // The spinner is stopped 1000 ms after the dialog closes.
		    					 pull_refresh.postDelayed(new Runnable() {
		    						 @Override
		    						 public void run() {
		    							 pull_refresh.onRefreshComplete();								
		    						 }
		    					 }, 1000);
		    				 		
		    			 }
		    		 }).
		    		 setMessage(getResources().getString(R.string.internet_problem)).create().show();
		    	}
			}
	    }
	 
	 /**
	  * Swaps a view between its normal and pressed backgrounds; returning false lets the click
	  * listener still fire.
	  */
	 class OnTouchEvent implements View.OnTouchListener{
			int	normal,select;

			public OnTouchEvent(int normal,int select) {
				this.normal=normal;
				this.select=select;

			}

			public boolean onTouch(View v, final MotionEvent event) {

				int touchAction = event.getAction();

				if (touchAction== MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(select);
				} else if (touchAction == MotionEvent.ACTION_UP
						|| touchAction== MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(normal);
				}
				return false;
			}

		}
	 
		 
		/**
		 * Posted through mRateAlertHandler 60 seconds after scheduling; shows the rating prompt
		 * only if this activity is still running.
		 */
		Runnable RateAlertRunnable = new Runnable() {

			public void run() {
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						if(Utilities.isActivityRunning(thisActivity.getClass(), thisActivity))
							Utilities.showRateAlert(thisActivity);
					}
				});
				
			}
		};
		 
		@Override
	    protected void onDestroy() {
	    	
	    	// Stops the counter timer and any pending rating prompt so neither runs after the
	    	// screen is destroyed.
	    	cancelTasks();
	    	
	    	if(mRateAlertHandler != null)
			{
				mRateAlertHandler.removeCallbacks(RateAlertRunnable);
			}
	    	
	    	super.onDestroy();
	    }
		
		@Override
		protected void onPause() {	
			// Removes the pending prompt but leaves mRateAlertHandler set, so the null checks in
			// onResume and AlertRunnable do not schedule another.
			if(mRateAlertHandler != null)
			{
				mRateAlertHandler.removeCallbacks(RateAlertRunnable);
			}
			super.onPause();
		}
		
		@Override
		protected void onResume() {
			// onResume also runs after onCreate, so on first display the prompt is scheduled here
			// before any fetch finishes.
			if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) && mRateAlertHandler == null)
    		{
				mRateAlertHandler = new Handler();
            	mRateAlertHandler.postDelayed(RateAlertRunnable, 1000 * 60);
    		}
			super.onResume();
		}
		@Override
		public void appBackButtonClicked() {
			Utilities.showAppExitAlert(thisActivity);
		}
}
