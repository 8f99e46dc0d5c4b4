/*
 * Lets a logged-in user send a subject and message to a contact API, inside a sliding side menu
 * that also shows the user's name, photo and activity counts. onCreate either builds the screen at
 * once or first sends the user to photo upload, and onActivityResult then continues setup or
 * closes the screen. initalize finds views and attaches listeners, then loadProfileDetails reads
 * two local tables to fill the menu and may schedule a rating alert one minute later. A send click
 * fills the shared paramsList on the UI thread, ContactThread posts it from a background thread,
 * and AlertRunnable closes the progress dialog and shows the result back on the UI thread.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.CustomFont;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDesicrush extends DesiCrushSlidingActivity {
	
	
	EditText txtSubject, txtMessage;
	Button btnSend;
	
	/**
	 * Set in onCreate and used as the Context by the inner listener, thread and runnable classes,
	 * so it must be assigned before any of them run.
	 */
	Activity thisActivity = null;
	Resources res;
	String userid = "",page = "",loadingurl = "";
	/**
	 * Created by a send click just before ContactThread starts, and cancelled by AlertRunnable
	 * once the request ends.
	 */
	ProgressDialog loading = null;
	TextView lblProfileNameAndAge,lblMessagesCount,lblViewsCount,lblWinksCount,lblFavoritesCount,lblNoRecordsFound,lblTopBarMessageCount;
	ImageView imgProfile;
	/**
	 * Built in initalize before loadProfileDetails passes it to the image loader, so it is never
	 * null when the profile photo loads.
	 */
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	 /**
	  * Shared between the send click, which fills it, and ContactThread, which posts it; because
	  * put replaces values under the same keys, a second send overwrites the four entries instead
	  * of adding more.
	  */
	 LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	    /**
	     * Request code for the photo upload screen, matched in onActivityResult to decide whether
	     * to continue setup or finish.
	     */
	    final int UPLOADIMAGE = 125;
	    Button btnUpgrade;
	    /**
	     * Null until the rating alert is first scheduled; it stays non-null for the activity's
	     * life, so the null check in loadProfileDetails and onResume posts the alert at most once.
	     */
	    Handler mRateAlertHandler;
	    CustomFont customFont;
	    LinearLayout btnSlider;
	    RelativeLayout lnrHomeDesiCrush,lnrActivityFeed,lnrMessages,lnrVisitors,lnrWinks,lnrEvents,lnrSearch,lnrProfileDetails,lnrBlockList,lnrFavorites,
		lnrAccountSettings,lnrAboutDesiCrush,lnrContactUs,lnrLogout,lnrFollowFb,lnrFollowTwitter,lnrAnnouncements,lnrHelp,lnrInvite;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_desi_crush);

		thisActivity = this;
		res = getResources();
		customFont = new CustomFont(thisActivity);
		
		// set the Behind View
		setBehindContentView(R.layout.slider_menu_new);
		// Sets the sliding menu's behind offset to 100 pixels, the part of the main screen that
		// stays visible while the side menu is open.
		getSlidingMenu().setBehindOffset(100);
		
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		String SCREEN_LABEL = "Contact DesiCrush";
        String APP_NAME = "DesiCrush";
        // The app name and screen name are set on the tracker here so the app view hit sent in
        // onStart carries them.
        getGaTracker().set("&an", APP_NAME);
        getGaTracker().set("&cd", SCREEN_LABEL);
        
        // Without a profile picture the screen is not built yet; the upload screen's result
        // decides in onActivityResult whether initalize runs or the activity closes.
        if(Utilities.getProfilePicture(thisActivity)){
        	initalize();
        }else{
        	Intent intentToUploadImage = new Intent(thisActivity, UploadPhoto.class);
        	startActivityForResult(intentToUploadImage, UPLOADIMAGE);
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends one screen view hit each time the activity becomes visible, including returns from
		// other screens.
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Finds every view, sets fonts and click listeners, marks Contact Us as the current menu
	 * entry, and ends with loadProfileDetails, which writes into the views found here.
	 */
	private void initalize(){
		
		txtSubject = (EditText)findViewById(R.id.txtSubject);
		txtMessage = (EditText)findViewById(R.id.txtMessage);

		// Shows a loading stub while fetching and a placeholder when the URL is empty or loading
		// fails, caches in memory and on disk, and decodes as RGB_565 to use two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadingimg)
		.showImageForEmptyUri(R.drawable.no_image_female)
		.showImageOnFail(R.drawable.no_image_female)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		btnSlider = (LinearLayout)findViewById(R.id.btnSlider);
        // Every clickable view gets its own OnClick instance, but all of them share one switch on
        // the view id.
        btnSlider.setOnClickListener(new OnClick());
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClick());
		
		lnrActivityFeed = (RelativeLayout)findViewById(R.id.lnrActivityFeed);
        lnrMessages = (RelativeLayout)findViewById(R.id.lnrMessages);
        lnrVisitors = (RelativeLayout)findViewById(R.id.lnrVisitors);
        lnrWinks = (RelativeLayout)findViewById(R.id.lnrWinks);
        lnrSearch = (RelativeLayout)findViewById(R.id.lnrSearch);
        lnrBlockList = (RelativeLayout)findViewById(R.id.lnrBlockList);
        lnrFavorites = (RelativeLayout)findViewById(R.id.lnrFavorites);
        lnrAccountSettings = (RelativeLayout)findViewById(R.id.lnrAccountSettings);
        lnrAboutDesiCrush = (RelativeLayout)findViewById(R.id.lnrAboutDesiCrush);
        lnrContactUs = (RelativeLayout)findViewById(R.id.lnrContactUs);
        lnrLogout = (RelativeLayout)findViewById(R.id.lnrLogout);
        lnrAnnouncements = (RelativeLayout)findViewById(R.id.lnrAnnouncements);
        lnrHelp = (RelativeLayout)findViewById(R.id.lnrHelp);
        lnrFollowFb = (RelativeLayout)findViewById(R.id.lnrFollowUsOnFB);
        lnrFollowTwitter = (RelativeLayout)findViewById(R.id.lnrFollowUsOnTwitter);
        lnrInvite = (RelativeLayout)findViewById(R.id.lnrInvite);
        lnrProfileDetails = (RelativeLayout)findViewById(R.id.lnrProfileDetails);
        lnrHomeDesiCrush = (RelativeLayout)findViewById(R.id.lnrHomeDesiCrush);
        lnrHomeDesiCrush.setOnClickListener(new OnClick());
        // Kept as a local because only its click is needed; OnClick handles it by id.
        RelativeLayout lnrLocalsDesiCrush = (RelativeLayout)findViewById(R.id.lnrLocalsDesiCrush);
        lnrLocalsDesiCrush.setOnClickListener(new OnClick());

        lblMessagesCount = (TextView)findViewById(R.id.lblMessageCount);
        lblViewsCount = (TextView)findViewById(R.id.lblVisitorsCount);
        lblWinksCount = (TextView)findViewById(R.id.lblWinksCount);
        lblFavoritesCount = (TextView)findViewById(R.id.lblFavoritesCount);
        lblProfileNameAndAge = (TextView)findViewById(R.id.lblProfileNameAndAge);
        lblNoRecordsFound = (TextView)findViewById(R.id.lblNoRecordsFound);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        lblTopBarMessageCount = (TextView)findViewById(R.id.lblTopBarMessageCount);
        btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(new OnClick());
        // The upgrade button's normal and over drawables are passed to the touch listener along
        // with the click listener set above.
        btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal,R.drawable.upgrade_over));
        
        customFont.set_font(btnUpgrade);
        customFont.set_bold_font((TextView)findViewById(R.id.lblPageTitle));
        customFont.set_font(lblProfileNameAndAge);
        customFont.set_font(lblMessagesCount);
        customFont.set_font(lblViewsCount);
        customFont.set_font(lblWinksCount);
        customFont.set_font(lblFavoritesCount);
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
        
        lnrEvents = (RelativeLayout)findViewById(R.id.lnrEvents);
        customFont.set_font((TextView)findViewById(R.id.lblEvents));
        lnrEvents.setOnClickListener(new OnClick());
        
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
        
        ((ImageView)findViewById(R.id.imgContactUs)).setBackgroundResource(R.drawable.contact_over);
        ((TextView)findViewById(R.id.lblContactUs)).setTextColor(getResources().getColor(R.color.pink));
        // Together with the icon and text color set above, this marks Contact Us as the current
        // entry in the side menu.
        findViewById(R.id.selectionView12).setVisibility(View.VISIBLE);
        loadProfileDetails();
	}

	/**
	 * Runs synchronously on the calling thread and reads two tables through one connection,
	 * closing both cursors and then the connection at the end. Only the first row of each query is
	 * used.
	 */
	private void loadProfileDetails() {
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
    	dbConnect.openDatabase();
    	String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '" + DesiCrushUserPreferences.getLoggedInUserID(thisActivity) + "'";
    	Cursor records = dbConnect.executeQuery(selectQuery);
    	if(records!=null && records.getCount()>0){
    		if(records.moveToNext()){
    			lblProfileNameAndAge.setText(records.getString(0));
    			
    			// primaryphoto holds comma-separated file names and only the first is used; for
    			// example "a.jpg,b.jpg" gives image_host + "/images/membersphotos/a.jpg", which is
    			// also saved to preferences.
    			String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+records.getString(1).split(",")[0];
    			DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
        		// Of the listener callbacks, only onLoadingComplete does anything, passing the
        		// decoded bitmap to Utilities.loadImage for the profile view.
        		imageLoader.displayImage(imagurl, imgProfile, options, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						Utilities.loadImage(imageUri, imgProfile,bitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}});
    		}
    	}
    	// Closed whether or not a row was found, since an empty cursor is still open.
    	if(records!=null){
    		records.close();
    	}
    	
    	// The tokens row stores counts as strings, so each one is checked for null or empty before
    	// it is parsed.
    	String selectTokenQuery = "select * from tbl_tokens where userid = '" + DesiCrushUserPreferences.getLoggedInUserID(thisActivity) + "'";
    	Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
    	if(recordsToken!=null && recordsToken.getCount()>0){
    		if(recordsToken.moveToNext()){

    			// The messages count also drives the top bar badge and the slider button
    			// background. A positive number shows on both labels; zero, a negative number,
    			// null or an empty string hides both labels and restores the plain background.
    			if(recordsToken.getString(recordsToken.getColumnIndex("messages"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("messages")).equals("")){
    				int messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
    				if(messagescount>0){
        				lblMessagesCount.setText(""+messagescount);
        				
        				lblTopBarMessageCount.setText(""+messagescount);
        				lblTopBarMessageCount.setVisibility(View.VISIBLE);
        				btnSlider.setBackgroundResource(R.drawable.list_bg_selceted);
        			}else{
        				lblMessagesCount.setVisibility(View.GONE);
        				lblTopBarMessageCount.setVisibility(View.GONE);
        				
        				btnSlider.setBackgroundResource(R.drawable.list_bg);
        			}
    			}else{
    				lblMessagesCount.setVisibility(View.GONE);
    				lblTopBarMessageCount.setVisibility(View.GONE);
    				
    				btnSlider.setBackgroundResource(R.drawable.list_bg);
    			}
    				
    			
    			// Same rule as messages, without a badge: a positive value is shown and anything
    			// else hides the label.
    			if(recordsToken.getString(recordsToken.getColumnIndex("views"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("views")).equals("")){
    				int viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
    				if(viewscount>0){
        				lblViewsCount.setText(""+viewscount);
        			}else{
        				lblViewsCount.setVisibility(View.GONE);
        			}
    			}else{
    				lblViewsCount.setVisibility(View.GONE);
    			}
    			

    			// Winks follow the same show-if-positive rule.
    			if(recordsToken.getString(recordsToken.getColumnIndex("winks"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals("")){
    				int winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
    				if(winkscount>0){
        				lblWinksCount.setText(""+winkscount);
        			}else{
        				lblWinksCount.setVisibility(View.GONE);
        			}
    			}else{
    				lblWinksCount.setVisibility(View.GONE);
    			}
    			
    			
    			// Favorites follow the same show-if-positive rule.
    			if(recordsToken.getString(recordsToken.getColumnIndex("favorites"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals("")){
    				
    				int favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
    				if(favoritescount>0){
        				lblFavoritesCount.setText(""+favoritescount);
        			}else{
        				lblFavoritesCount.setVisibility(View.GONE);
        			}
    			}else{
    				lblFavoritesCount.setVisibility(View.GONE);
    			}
    				
    			// Only "gold", in any letter case, hides the upgrade button. Called from onCreate
    			// or onActivityResult, this is already on the UI thread, so runOnUiThread runs the
    			// block at once.
    			final String userstatus = recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
    			runOnUiThread(new Runnable(){
            		@Override
    				public void run() {
    					if(userstatus.equalsIgnoreCase("gold")){
    						btnUpgrade.setVisibility(View.GONE);
    					}else{
    						btnUpgrade.setVisibility(View.VISIBLE);
    					}
    				}
    	    	});
    		}
    	}
    	if(recordsToken!=null){
    		recordsToken.close();
    	}
    	if(dbConnect!=null){
    		dbConnect.close();
    	}
    	
        // The rating alert is scheduled only when the stored flag is empty or "logout" and nothing
        // is scheduled yet; 60000 ms is one minute.
        if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) && mRateAlertHandler==null){
            mRateAlertHandler = new Handler();
            mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);	//display after 1 min
        }
	    	
	}
	
	/**
	 * Only the upload request code is handled. RESULT_OK continues with initalize, RESULT_CANCELED
	 * closes this screen, and any other result or request code does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode ==Activity.RESULT_OK) {
            switch (requestCode) {
	            case UPLOADIMAGE:
	            	initalize();
	            	break;
            }
        }else if(resultCode == Activity.RESULT_CANCELED){
        	switch (requestCode) {
	            case UPLOADIMAGE:
	            	thisActivity.finish();
	            	break;
            }
        }
	}
	
	/**
	 * Posted to the handler made on the main thread; it shows the rating alert only if Utilities
	 * reports this activity as still running, so it does not appear over another screen.
	 */
	Runnable RateAlertRunnable = new Runnable(){
        @Override
		public void run(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() { 	
                if(Utilities.isActivityRunning(thisActivity.getClass(),thisActivity))
                	Utilities.showRateAlert(thisActivity);
                }
            }); 
        } 
    };
	
	@Override
    protected void onDestroy()
    {
        // Removes the pending rating alert so it cannot run after the activity is destroyed.
        if(mRateAlertHandler!=null)
        	mRateAlertHandler.removeCallbacks(RateAlertRunnable);
        super.onDestroy();
    }
 
    @Override
    protected void onPause()
    {
    	// Removes the pending alert when the screen leaves the foreground; because
    	// mRateAlertHandler stays non-null, a later onResume does not post it again.
    	if(mRateAlertHandler!=null)
        	mRateAlertHandler.removeCallbacks(RateAlertRunnable);
        super.onPause();
    }
 
    @Override
    protected void onResume()
    {
    	// Same condition as in loadProfileDetails; on a fresh start this runs after
    	// loadProfileDetails has already created the handler, so it posts nothing a second time.
    	if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) && mRateAlertHandler==null){
            mRateAlertHandler = new Handler();
            mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);	//display after 1 min
        }
        super.onResume();
    }
 
	/**
	 * Handles every click on this screen by view id: the slider, send, upgrade and each side menu
	 * entry.
	 */
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			
			// Created on every click but used only by the cases that open a web page.
			Intent intentToWeb = new Intent(thisActivity, WebviewActivity.class);
			
			switch (viewID) {
			case R.id.btnSlider:
        		showSecondaryMenu();
				break;
			case R.id.btnSend:
				// Subject is checked before message and both are trimmed, so whitespace-only input
				// counts as empty and stops the send with an alert.
				String strSubject = txtSubject.getText().toString().trim();
				if (strSubject.length() == 0) {
					Utilities.showAlert(thisActivity,res.getString(R.string.alert_enter_the_subject));
					return;
				}else{
					String strMessage = txtMessage.getText().toString().trim();
					if (strMessage.length() == 0) {
						Utilities.showAlert(thisActivity,res.getString(R.string.alert_enter_your_message));
						return;
					}else{
					    try {
					    	// The API code is two characters from positions 5–6 and 27–28 of the
					    	// key around a fixed text, then upper-cased; for a key
					    	// "0123456789abcdef0123456789abcdef" the pieces are "56" and "bc". The
					    	// key must be at least 29 characters long, or substring throws and the
					    	// catch below only prints the error.
					    	String md5key = Utilities.calcHmac();
					    	String api_code_one = md5key.substring(5, 7);
					    	String api_code_two = md5key.substring(27, 29);
					    	String apiCode = api_code_one+"IPH0N3"+api_code_two;
							paramsList.put("apicode", apiCode.toUpperCase());
							paramsList.put("userid", userid);
						    paramsList.put("subject", strSubject);
						    paramsList.put("feedback", strMessage);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					    // The dialog is shown before the thread starts so the user cannot send
					    // again while waiting; without a connection nothing is posted and
					    // paramsList keeps the new values.
					    if (Utilities.haveInternet(thisActivity)) {
					        loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
							new ContactThread().start();
						} else {
							Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
						}
					}
				}
				break;
				
			case R.id.lnrHomeDesiCrush:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
	            break;
	        case R.id.lnrProfileDetails:
	        	Utilities.showActivity(thisActivity, MyProfileDetails.class);
	        	break;
	        case R.id.btnUpgrade:
	        	// Opens subscriptions without finishing, so back returns to this screen.
	        	Intent intentToUpgrade = new Intent(thisActivity,Subscriptions.class);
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
	        // Opens search results with fixed criteria: a "male" login (any letter case) searches
	        // for women, anything else for men; ages 18 to 60, within 30 miles, photos only,
	        // sorted by distance, first 20 results.
	        case R.id.lnrLocalsDesiCrush:
            	Intent intentToSearchRes = new Intent(thisActivity,SearchResults.class);
            	if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male")){
            		intentToSearchRes.putExtra("lookingfor","Man looking for women");
            	}else{
            		intentToSearchRes.putExtra("lookingfor","Woman looking for men");
            	}
        		intentToSearchRes.putExtra("agefrom","18");
        		intentToSearchRes.putExtra("ageto","60");
        		intentToSearchRes.putExtra("religion","");
        		intentToSearchRes.putExtra("caste","");
        		intentToSearchRes.putExtra("milesaway","30");
        		intentToSearchRes.putExtra("interestedin","Friendship,Dating,Marriage");
        		intentToSearchRes.putExtra("order","Distance");
        		intentToSearchRes.putExtra("photosonly","1");
        		intentToSearchRes.putExtra("onlinenow","0");
        		intentToSearchRes.putExtra("savesearch","1");
        		intentToSearchRes.putExtra("limit","20");
        		intentToSearchRes.putExtra("offset","0");
        		intentToSearchRes.putExtra("locals","locals");
        		startActivity(intentToSearchRes);
            	break;
            case R.id.lnrMessages:
            	Utilities.showActivity(thisActivity, Messages.class);
            	break;
            case R.id.lnrFavorites:
            	Utilities.showActivity(thisActivity, Favorites.class);
	        	break;
	        case R.id.lnrVisitors:
	        	Utilities.showActivity(thisActivity, Visitors.class);
	        	break;
	        	
	        // Each web page entry opens WebviewActivity with a title and URL from resources and
	        // then finishes this activity, unlike the entries that use showActivity.
	        case R.id.lnrEvents:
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
	        	// Logout goes through Utilities' confirmation alert instead of ending the session
	        	// here.
	        	Utilities.showAppLogoutAlert(thisActivity);
	        	break;
	        case R.id.lnrAnnouncements:
	        	intentToWeb.putExtra("page", res.getString(R.string.announcements));
	        	intentToWeb.putExtra("loadingurl", res.getString(R.string.announcement_url));
	        	startActivity(intentToWeb);
	        	thisActivity.finish();
	        	break;
	        case R.id.lnrAboutDesiCrush:
	        	// The About entry opens the rating intent and does not open an about page.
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
			}
		}
	}

	/**
	 * The app's back button asks for exit confirmation instead of just closing this screen.
	 */
	@Override
	public void appBackButtonClicked() {
		Utilities.showAppExitAlert(thisActivity);
	}

	/**
	 * Posts paramsList to the contact API off the UI thread and passes status and message to
	 * AlertRunnable. api_status 1 means a server reply was received; any status other than 1, 2 or
	 * 3 leaves message empty.
	 */
	class ContactThread extends Thread {

		int api_status = 0;
		String status = "", message = "", response = "";

		@Override
		public void run() {
			APIClient1 api_client = new APIClient1(
					thisActivity,res.getString(R.string.contact_api)+"&",
					paramsList);

			api_status = api_client.processAndFetchResponse();
			// Status 3 and 2 fill response and message, so the alert shown afterwards names the
			// failure.
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" + response);
			} else if (api_status == 2) {
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
			} else if (api_status == 1) {
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				// Two reply shapes are read: a "contact" object with status and an encoded message
				// that Utilities.decode turns into text, or a "request_errors" array whose first
				// entry's message is used. Any other shape leaves message empty, and a parse error
				// sets the API_PROBLEM text.
				try {
				    JSONObject respObj = new JSONObject(response);
				    if(respObj.has("contact")){
				    	JSONObject contactObj = respObj.getJSONObject("contact");
					    status = contactObj.getString("status");
					    message = Utilities.decode(contactObj.getString("message"));
				    }else if(respObj.has("request_errors")){
				    	JSONArray errorArr = respObj.getJSONArray("request_errors");
				    	message=errorArr.getJSONObject(0).getString("message");
				    }
				} catch (Exception e) {
					e.printStackTrace();
				    message=getString(R.string.API_PROBLEM);
				}
			}
            // Views and dialogs can only be touched on the UI thread, so the result is handed over
            // instead of shown here.
            runOnUiThread(new AlertRunnable(status,message));
		}

	}

	/**
	 * Carries the thread's result to the UI thread, cancels the progress dialog if it is still
	 * showing, and shows the message in an alert whatever the status is.
	 */
	class AlertRunnable implements Runnable {
		String status = "",message = "";
		public AlertRunnable(String status,String message) {
			this.status = status;
			this.message = message;
		}
		public void run() {
			if(loading!=null && loading.isShowing()){
				loading.cancel();
			}
			if(!status.equals("") && status.equalsIgnoreCase("success")){
				Utilities.showAlert(thisActivity,message);
			}
			else{
				Utilities.showAlert(thisActivity,message);
			}
		}
	}
}
