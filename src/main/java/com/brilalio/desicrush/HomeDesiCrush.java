/*
 * Runs the signed-in member's home screen. It fills the profile and counter badges from the local
 * database and shows two suggested members as cards that the user can crush on, skip or open. It
 * also routes menu and tile taps to other screens. Startup goes from onCreate, possibly through an
 * UploadPhoto round trip, to initialize, which wires the views, requests the first suggestions and
 * reads local data. A card action runs findRemovedPosition, then callPartnerApi, the
 * GetPartnerThread network call and an AlertRunnable on the UI thread, sharing userDetailArr,
 * removedposition, actedUser and paramsList. The first AlertRunnable also starts a repeating
 * counter refresh.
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
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.UserDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.CustomFont;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Logger;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen showing the logged in user's counters, two suggested profiles
 * to crush on and the sliding menu.
 */
public class HomeDesiCrush extends DesiCrushSlidingActivity {
	
	/**
	 * Request parameters for the suggestion API, reused across calls. callPartnerApi overwrites
	 * the same six keys each time, so the key order stays that of the first call, and
	 * GetPartnerThread hands this same map to APIClient1.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	
	Button btnUpgrade, btnMessageUpgrade;
	Activity thisActivity;
	Resources res;
	CustomFont customFont;
	ProgressDialog loading;
	/**
	 * Id of the logged-in member, read once in onCreate and sent as the userid parameter of every
	 * suggestion request.
	 */
	String userid = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	TextView lblConversationCount,lblCrushCount;
	
	TextView lblTopBarMessageCount;
	
	TextView lblHomeDesiCrush, lblNoRecordsFound;
	
	LinearLayout lnrUserDetailsOne, lnrUserDetailsTwo;
	
	RelativeLayout lnrLocalsDesiCrush, lnrActivityFeed, lnrMessages,
	lnrVisitors, lnrWinks, lnrSearch, lnrBlockList,
	lnrFavorites, lnrAccountSettings, lnrAboutDesiCrush,
	lnrContactUs, lnrLogout, lnrProfileDetails, lnrAnnouncements, lnrHelp,
	lnrFollowFb, lnrFollowTwitter, lnrInvite, lnrHomeDesiCrush,
	lnrEvents;
	
	LinearLayout lnrHomeCrush, lnrHomeProfile, lnrHomeLocals, lnrConversation, lnrHomeSettings, lnrHomeSearch, lnrUpgrade;
	
	ImageView imgHomeDesiCrush, imgProfile;
	
	TextView lblFavoritesCount, lblProfileNameAndAge,lblWinksCount,lblViewsCount,lblMessagesCount;
	
	/**
	 * Suggested members: index 0 backs card one and index 1 backs card two. GetPartnerThread
	 * removes and inserts entries, and setUserDetailValues and setUser2DetailValues read them.
	 */
	ArrayList<UserDetailsData> userDetailArr = new ArrayList<UserDetailsData>();
	/**
	 * Last coordinates delivered to mHandler. They stay empty until the first location message
	 * arrives and are passed unchanged into the locals search extras.
	 */
	String strLatitude="",strLongitude="";
	/**
	 * Period of the counter refresh timer task: 50000 ms, that is 50 seconds between runs.
	 */
	long delayInMilliseconds = 50000;
	
	LinearLayout btnSlider;
	
	/**
	 * The timer and its task are created together once in AlertRunnable, and cancelled and nulled
	 * together in cancelTasks.
	 */
	Timer onlineTOkenInfoTimer;
	GetTokenTimerTask schduler;
	/**
	 * Index in userDetailArr of the member last acted on. findRemovedPosition sets it,
	 * GetPartnerThread uses it to remove and insert entries, and AlertRunnable uses it to pick the
	 * card to redraw. It keeps its previous value when no entry matches.
	 */
	int removedposition = 0;
	/**
	 * Entry removed from userDetailArr by the last successful action reply, with mutualcrush
	 * replaced by the reply's flag, so AlertRunnable can read it after the list has changed.
	 */
	UserDetailsData actedUser;
	
	/**
	 * True until the first successful suggestion reply, which fills both cards at once; a failed
	 * first reply leaves it true.
	 */
	boolean isFirstTime = true;
	
	/**
	 * Full image URLs of the two cards, rebuilt each time a card is drawn.
	 */
	String userImage1 = "";
	String userImage2 = "";
	
	/**
	 * Receives location results from Utilities.location and stores the bundle's latitude and
	 * longitude. A bundle without those keys sets the fields to null, since Bundle.getString
	 * returns null for a missing key.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg){				
			
			Bundle b = msg.getData();
			
			if(b != null){
				strLatitude = b.getString("latitude");
				strLongitude = b.getString("longitude");				
				
			}			
			
			String currentLoc = DesiCrushUserPreferences.getCurrentLatLng(thisActivity);
			
			if(currentLoc!=null)
			{
				String latitude = currentLoc.split(",")[0];
				String longitude = currentLoc.split(",")[1];
			}					
			
			
		}
	};
	
	/**
	 * Created lazily, only while the upgrade-alert preference is empty or "logout". It is never
	 * set back to null, so although onPause removes the pending runnable, later resumes do not
	 * post it again on this instance.
	 */
	Handler mRateAlertHandler;
	
	/**
	 * Posted with a one-minute delay. It moves to the UI thread and shows the rate alert only
	 * while Utilities.isActivityRunning reports this activity as running.
	 */
	Runnable RateAlertRunnable = new Runnable() {
		
		@Override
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
	/**
	 * Request code for the UploadPhoto launch, matched again in onActivityResult.
	 */
	final int UPLOADIMAGE = 125;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView: Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_screen);
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);
		thisActivity = this;
		res = getResources();
		customFont = new CustomFont(thisActivity);
		
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		String SCREEN_LABEL = "Home Desicrush";
		String APP_NAME = "DesiCrush";
		
		// These fields are set on the tracker before onStart sends the app view, so that hit
		// carries the app and screen names.
		getGaTracker().set(Fields.APP_NAME, APP_NAME);
		getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		
		if(Utilities.getProfilePicture(thisActivity)){
			initialize();
		} else {					
			Intent intentToUploadImage = new Intent(thisActivity,UploadPhoto.class);
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		            
	    if (resultCode == RESULT_OK) {
	        switch(requestCode){
	        case UPLOADIMAGE:
	        	initialize();
	        break;
	        }
		} else if (resultCode == RESULT_CANCELED) {
			switch(requestCode){
	        case UPLOADIMAGE:
	        	thisActivity.finish();
	        break;
	        }
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Report this screen view to Analytics
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Stops the counter timer and drops any pending rate prompt before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		cancelTasks();
		if(mRateAlertHandler != null)
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if(mRateAlertHandler != null)
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		super.onPause();
	}
	
	/**
	 * Uses the same preference test as AlertRunnable. Whichever runs first creates
	 * mRateAlertHandler, so only one delayed prompt is posted.
	 */
	@Override
	protected void onResume() {		
		    
		if(DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("")||DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")){
			if(mRateAlertHandler == null){
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 1000*60);
			}
		}
		super.onResume();
	}
	
	
	
	
	/**
	 * Binds the view fields, gives each tappable view an OnClick listener and applies the custom
	 * fonts. It then starts three steps in order: the first suggestion request with partner "0"
	 * and action "0", the synchronous local profile and counter read, and the location request
	 * whose result reaches mHandler.
	 */
	private void initialize() {
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		btnSlider.setOnClickListener(new OnClick());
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
		lnrProfileDetails = (RelativeLayout) findViewById(R.id.lnrProfileDetails);
		lnrUserDetailsOne = (LinearLayout) findViewById(R.id.lnrUserDetailOne);
		lnrUserDetailsTwo = (LinearLayout) findViewById(R.id.lnrUserDetailsTwo);
		lnrAnnouncements = (RelativeLayout) findViewById(R.id.lnrAnnouncements);
		lnrHelp = (RelativeLayout) findViewById(R.id.lnrHelp);
		lnrFollowFb = (RelativeLayout) findViewById(R.id.lnrFollowUsOnFB);
		lnrFollowTwitter = (RelativeLayout) findViewById(R.id.lnrFollowUsOnTwitter);
		lnrInvite = (RelativeLayout) findViewById(R.id.lnrInvite);
		lnrHomeDesiCrush = (RelativeLayout) findViewById(R.id.lnrHomeDesiCrush);
		lnrEvents = (RelativeLayout) findViewById(R.id.lnrEvents);		
		lnrLocalsDesiCrush = (RelativeLayout) findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());
		lblMessagesCount = (TextView) findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView) findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView) findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView) findViewById(R.id.lblFavoritesCount);
		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		
		lblTopBarMessageCount = (TextView) findViewById(R.id.lblTopBarMessageCount);
		
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal, R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);

		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		
		lnrConversation = (LinearLayout) findViewById(R.id.lnrConversation);
		lnrHomeProfile = (LinearLayout) findViewById(R.id.lnrProfile);
		lnrHomeSearch = (LinearLayout) findViewById(R.id.lnrHomeSearch);
		lnrHomeLocals = (LinearLayout) findViewById(R.id.lnrLocals);
		lnrHomeSettings = (LinearLayout) findViewById(R.id.lnrSettingsHome);
		lnrHomeCrush = (LinearLayout) findViewById(R.id.lnrCrushes);
		
		lblConversationCount = (TextView) findViewById(R.id.lblConversationCount);
		lblCrushCount = (TextView) findViewById(R.id.lblCrushesCount);
		
		// These badges start hidden; loadProfileDetails shows them only when the matching count is
		// positive.
		lblConversationCount.setVisibility(View.GONE);
		lblCrushCount.setVisibility(View.GONE);
		
		lnrUpgrade = (LinearLayout) findViewById(R.id.lnrUpgrade);
		// Stays hidden unless loadProfileDetails finds a token row whose user status is not gold.
		lnrUpgrade.setVisibility(View.GONE);
		
		btnMessageUpgrade = (Button) findViewById(R.id.btnMessageUpgrade);
		btnMessageUpgrade.setOnClickListener(new OnClick());
		btnMessageUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal, R.drawable.upgrade_over));
		
		lnrActivityFeed.setOnClickListener(new OnClick());
		lnrMessages.setOnClickListener(new OnClick());
		lnrVisitors.setOnClickListener(new OnClick());
		lnrWinks.setOnClickListener(new OnClick());
		lnrSearch.setOnClickListener(new OnClick());
		lnrBlockList.setOnClickListener(new OnClick());
		lnrFavorites.setOnClickListener(new OnClick());
		lnrAccountSettings.setOnClickListener(new OnClick());
		lnrAboutDesiCrush.setOnClickListener(new OnClick());
		lnrContactUs.setOnClickListener(new OnClick());
		lnrLogout.setOnClickListener(new OnClick());	
		lnrAnnouncements.setOnClickListener(new OnClick());
		lnrFollowFb.setOnClickListener(new OnClick());
		lnrFollowTwitter.setOnClickListener(new OnClick());
		lnrHelp.setOnClickListener(new OnClick());
		lnrInvite.setOnClickListener(new OnClick());
		lnrEvents.setOnClickListener(new OnClick());
		lnrProfileDetails.setOnClickListener(new OnClick());
		
		lnrConversation.setOnClickListener(new OnClick());
		lnrHomeProfile.setOnClickListener(new OnClick());
		lnrHomeSearch.setOnClickListener(new OnClick());
		lnrHomeLocals.setOnClickListener(new OnClick());
		lnrHomeSettings.setOnClickListener(new OnClick());
		lnrHomeCrush.setOnClickListener(new OnClick());
		
		// The card containers get the shown member's id as their tag from the card drawing
		// methods. Until then their tag is null and OnClick ignores taps on them.
		lnrUserDetailsOne.setOnClickListener(new OnClick());
		lnrUserDetailsTwo.setOnClickListener(new OnClick());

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
		customFont.set_font((TextView) findViewById(R.id.lblEvents));
		customFont.set_bold_font(lblTopBarMessageCount);
		
		// Action "0" tells GetPartnerThread not to remove any entry. The null view is never read,
		// because AlertRunnable reads the view only for the crush action.
		callPartnerApi("0", "0", null);		
		
		loadProfileDetails();
		
		Utilities.location(thisActivity, mHandler);
		
	}

	@Override
	public void appBackButtonClicked() {
		Utilities.showAppExitAlert(thisActivity);		
	}
	
	/**
	 * Reads the member's name and first photo from tbl_userlogin, and the counters and status from
	 * tbl_tokens, over one connection, closing each cursor and then the connection. A counter
	 * shows as a badge only when it is a non-empty number above zero. For example, messages "3"
	 * sets three labels to 3 and marks the slider button, while "" or "0" hides the menu and
	 * conversation message badges.
	 */
	private void loadProfileDetails() {
		
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();		
		// Single quotes in the id are doubled so the value stays inside the SQL string literal.
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"+String.valueOf(DesiCrushUserPreferences.getLoggedInUserID(thisActivity)).replace("'", "''")+"'";
		Cursor records = dbConnect.executeQuery(selectQuery);
		if(records!=null&&records.getCount()>0){
			// Only the first matching row is used.
			if(records.moveToNext()){
				
				lblProfileNameAndAge.setText(records.getString(0));
				
				// primaryphoto is a comma-separated list whose first item is the file name. For
				// "a.jpg,Approved", the URL is the image_host string followed by
				// "/images/membersphotos/a.jpg".
				final String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+records.getString(1).split(",")[0];
				
				// The URL is saved to preferences; when there is no profile row, the else branch
				// stores an empty string instead.
				DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
				
				imageLoader.displayImage(imagurl, imgProfile, options,
						new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								
								// Only completion is handled, with Utilities.loadImage putting the
								// bitmap into imgProfile; start, failure and cancel leave the view
								// unchanged.
								Utilities.loadImage(imageUri, imgProfile, loadedImage);
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						});

			}	

		} else {
			
			// With no row for the member, the name falls back to the one kept in preferences and
			// no image is requested.
			DesiCrushUserPreferences.setProfileImage(thisActivity, "");
			lblProfileNameAndAge.setText(DesiCrushUserPreferences.getLoggedInUserName(thisActivity));				
		}

		if(records!=null)
			records.close();

		String selectTokenQuery = "select * from tbl_tokens where userid = '"+String.valueOf(DesiCrushUserPreferences.getLoggedInUserID(thisActivity)).replace("'", "''")+"'";
		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
		
		Logger.v("selectTokenQuery: "+selectTokenQuery);
		
		if(recordsToken!=null&&recordsToken.getCount()>0){
			
			Logger.v("recordsToken!=null && recordsToken.getCount()>0");
			
			if(recordsToken.moveToNext()){
				
				Logger.v("recordsToken.moveToNext()");
				
				if(recordsToken.getString(recordsToken.getColumnIndex("messages"))!=null&&!recordsToken.getString(recordsToken.getColumnIndex("messages")).equals("")){
					final int messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
					
					if(messagescount>0){
						lblMessagesCount.setVisibility(View.VISIBLE);
						lblTopBarMessageCount.setText(""+messagescount);
						lblMessagesCount.setText(""+messagescount);
						lblConversationCount.setText(""+messagescount);
						lblConversationCount.setVisibility(View.VISIBLE);
						lblTopBarMessageCount.setVisibility(View.VISIBLE);
						// The slider button gets the list_bg_selceted background only while the
						// message count is above zero.
						btnSlider.setBackgroundResource(R.drawable.list_bg_selceted);	
					}else{
						lblMessagesCount.setVisibility(View.GONE);
						lblConversationCount.setVisibility(View.GONE);
						btnSlider.setBackgroundResource(R.drawable.list_bg);
					}

				}else{
					lblMessagesCount.setVisibility(View.GONE);
					lblConversationCount.setVisibility(View.GONE);
					lblTopBarMessageCount.setVisibility(View.GONE);
					btnSlider.setBackgroundResource(R.drawable.list_bg);
				}


				if(recordsToken.getString(recordsToken.getColumnIndex("views"))!=null&&!recordsToken.getString(recordsToken.getColumnIndex("views")).equals("")){
					final int viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
					
					if(viewscount>0){
						lblViewsCount.setText(""+viewscount);
						lblViewsCount.setVisibility(View.VISIBLE);
					} else{
						lblViewsCount.setVisibility(View.GONE);
					}
					
				}else{
					lblViewsCount.setVisibility(View.GONE);
				}

				// The winks count feeds both the menu winks badge and the crushes tile badge.
				if(recordsToken.getString(recordsToken.getColumnIndex("winks"))!=null&&!recordsToken.getString(recordsToken.getColumnIndex("winks")).equals("")){
					final int winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
					
					if(winkscount>0){
						lblCrushCount.setVisibility(View.VISIBLE);
						lblWinksCount.setText(""+winkscount);
						lblCrushCount.setText(""+winkscount);
						lblWinksCount.setVisibility(View.VISIBLE);
					} else{
						lblWinksCount.setVisibility(View.GONE);
						lblCrushCount.setVisibility(View.GONE);
					}
					
				}else{
					lblWinksCount.setVisibility(View.GONE);
					lblCrushCount.setVisibility(View.GONE);
				}

				if(recordsToken.getString(recordsToken.getColumnIndex("favorites"))!=null&&!recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals("")){
					final int favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
					
					if(favoritescount>0){
						lblFavoritesCount.setText(""+favoritescount);
						lblFavoritesCount.setVisibility(View.VISIBLE);
					} else{
						lblFavoritesCount.setVisibility(View.GONE);
					}
					
				}else{
					lblFavoritesCount.setVisibility(View.GONE);
				}
				
				// Copied into a final local because the anonymous Runnable can only capture final
				// locals.
				final String userstatus = recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
				
				// This runs from initialize on the UI thread, so runOnUiThread executes it at once
				// instead of queueing it. Any status other than gold, compared case-insensitively,
				// shows both upgrade controls.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(userstatus.equalsIgnoreCase("gold")){							
							Log.v("", "userstatus: gold");
							btnUpgrade.setVisibility(View.GONE);
							lnrUpgrade.setVisibility(View.GONE);
						} else {
							Log.v("", "userstatus: not gold");
							btnUpgrade.setVisibility(View.VISIBLE);
							lnrUpgrade.setVisibility(View.VISIBLE);
						}
					}
				});

			}	
		} else {
			Log.v("", "no recods found.......");
			
		}

		if(recordsToken!=null)
			recordsToken.close();

		if(dbConnect!=null)
			dbConnect.close();
		}

	/**
	 * One listener class serves the clickable views wired here and branches on the view id. Card
	 * controls read the member id from the tag set by the card drawing methods; crush and no crush
	 * first record the list index through findRemovedPosition, then send the action through
	 * callPartnerApi. Menu entries that open WebviewActivity pass a page title and URL and finish
	 * this activity, while the others open their screen and keep it.
	 */
	class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int viewID = v.getId();

			// All three intents are built on every tap, and each case uses at most one of them.
			Intent intentToWeb = new Intent(thisActivity,WebviewActivity.class);
			
			Intent intentToViewProfile = new Intent(thisActivity,PartnerProfileDetails.class);
			
			Intent intentToUpgrade = new Intent(thisActivity,Subscriptions.class);

			switch(viewID){
			
			case R.id.btnSlider:
				showSecondaryMenu();
				break;
				
			case R.id.btnMessageUpgrade:
				startActivity(intentToUpgrade);
				break;
			
			case R.id.lnrUserDetailOne:
				if(v.getTag()!=null){
					
					intentToViewProfile.putExtra("userid", v.getTag().toString());
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);					
				}
				
			break;
				
			case R.id.btnNoCrushUserOne:
				
				if(v.getTag()!=null){
					if(Utilities.haveInternet(thisActivity)){
						findRemovedPosition(v.getTag().toString());
						callPartnerApi(v.getTag().toString(), "no_crush", v);
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));	
					}
				}
				
				break;
			case R.id.btnInfoUserOne:
				if(v.getTag()!=null){
					intentToViewProfile.putExtra("userid", v.getTag().toString());
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);	
				}
				
				break;
			
			case R.id.btnCrushUserOne:
				if(Utilities.haveInternet(thisActivity)){
					findRemovedPosition(v.getTag().toString());
					callPartnerApi(v.getTag().toString(), "crush", v);
				} else {
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));	
				}
				break;
				
			case R.id.lnrConversation:
				Utilities.showActivity(thisActivity, Messages.class);
				break;
			
			case R.id.lnrHomeSearch:
				Utilities.showActivity(thisActivity, Search.class);
				break;
			// Locals search with fixed filters: the stored gender picks the lookingfor text, and
			// any gender other than "male" gets the women's wording. The other filters are ages 18
			// to 60, milesaway 30, ordered by distance, photos only, and the first page of 20. The
			// coordinates come from the last location message and are empty if none has arrived.
			case R.id.lnrLocals:
				
				
				Intent intentToLocals = new Intent(thisActivity,SearchResults.class);

				if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male")){
					intentToLocals.putExtra("lookingfor", "Man looking for women");
				} else {
					intentToLocals.putExtra("lookingfor", "Woman looking for men");
				}

				intentToLocals.putExtra("agefrom", "18");
				intentToLocals.putExtra("ageto", "60");
				intentToLocals.putExtra("religion", "");
				intentToLocals.putExtra("caste", "");
				intentToLocals.putExtra("milesaway", "30");
				intentToLocals.putExtra("interestedin", "Friendship,Dating,Marriage");
				intentToLocals.putExtra("order", "Distance");

				intentToLocals.putExtra("longitude", strLongitude);
				intentToLocals.putExtra("latitude", strLatitude);

				intentToLocals.putExtra("photosonly", "1");
				intentToLocals.putExtra("onlinenow", "0");
				intentToLocals.putExtra("savesearch", "1");
				intentToLocals.putExtra("limit", "20");
				intentToLocals.putExtra("offset", "0");
				intentToLocals.putExtra("locals", "locals");
				startActivity(intentToLocals);
				
				break;
			case R.id.lnrSettingsHome:
				Utilities.showActivity(thisActivity, Settings.class);
				break;
			case R.id.lnrCrushes:
				Utilities.showActivity(thisActivity, Winks.class);
				break;
			case R.id.lnrUserDetailsTwo:
				if(v.getTag()!=null){
					intentToViewProfile.putExtra("userid", v.getTag().toString());
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);
				}
				
				break;
				
			case R.id.btnNoCrushUserTwo:
				
				if(v.getTag()!=null){
					if(Utilities.haveInternet(thisActivity)){
						findRemovedPosition(v.getTag().toString());
						callPartnerApi(v.getTag().toString(), "no_crush", v);
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));	
					}
				}
				break;
			case R.id.btnInfoUserTwo:
				
				if(v.getTag()!=null){
					intentToViewProfile.putExtra("userid", v.getTag().toString());
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);	
				}
				
				break;
			
			case R.id.btnCrushUserTwo:
				
				if(v.getTag()!=null){
					if(Utilities.haveInternet(thisActivity)){
						findRemovedPosition(v.getTag().toString());
						callPartnerApi(v.getTag().toString(), "crush", v);
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));	
					}
				}
				break;

			case R.id.lnrProfileDetails:
			case R.id.lnrProfile:
				Utilities.showActivity(thisActivity, MyProfileDetails.class);
				break;
				
			case R.id.btnUpgrade:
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
			// Sends the same extras as the lnrLocals case, so both entries open the same search.
			case R.id.lnrLocalsDesiCrush:
				Intent intentToSearchRes = new Intent(thisActivity,SearchResults.class);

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

				intentToSearchRes.putExtra("longitude", strLongitude);
				intentToSearchRes.putExtra("latitude", strLatitude);

				intentToSearchRes.putExtra("photosonly", "1");
				intentToSearchRes.putExtra("onlinenow", "0");
				intentToSearchRes.putExtra("savesearch", "1");
				intentToSearchRes.putExtra("limit", "20");
				intentToSearchRes.putExtra("offset", "0");
				intentToSearchRes.putExtra("locals", "locals");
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
			case R.id.lnrEvents:
				// Because this activity finishes here, leaving the web page does not return to
				// this instance.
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
				// The logout confirmation and its outcome are handled entirely by
				// Utilities.showAppLogoutAlert.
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
				// This entry calls Utilities.callRateIntent.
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
	 * Linear search of userDetailArr for the tapped member id; the last match wins. For example,
	 * with the list [A, B] and B tapped, it sets 1, so card two is the one replaced.
	 */
	private void findRemovedPosition(String id) {
		
		for(int i=0;i<userDetailArr.size();i++){
			
			UserDetailsData usd = userDetailArr.get(i);
			
			if(usd.userid.equals(id)){				
				
				removedposition = i;
			}
			
		}
		
	}

	
	/**
	 * Sends the crush / no crush action for the given partner and fetches the next suggestions.
	 */
	private void callPartnerApi(String partnerID, String action, View view) {
		// Fills the shared map. If building a value throws, the exception is only printed and the
		// request still goes out with whatever the map already holds.
		try {
			String md5key = Utilities.calcHmac();
			// api code is built from two slices of the HMAC around a fixed marker
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("partnerid", partnerID);
			paramsList.put("action", action);
			paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
			paramsList.put("timezonename", Utilities.getTimeZoneName());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Internet is checked here as well, because the first call from initialize has no earlier
		// check. The progress dialog stays up until AlertRunnable cancels it on the UI thread.
		if(Utilities.haveInternet(thisActivity)){
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new GetPartnerThread(action, view).start();
		} else {
			Utilities.showAlert(this.thisActivity, res.getString(R.string.internet_problem));	
		}
		
	}
	
	/**
	 * Runs the suggestion request off the UI thread, turns the JSON reply into list changes, then
	 * hands status, message, action and view to AlertRunnable. On api_status 2 or 3 only response
	 * is filled, so status and message stay empty and the UI shows the generic API problem text. A
	 * reply with neither crushornot nor request_errors also leaves both empty.
	 */
	class GetPartnerThread extends Thread {
		String action = "";
		
		/**
		 * This constructor leaves view null.
		 */
		public GetPartnerThread(String action){
			this.action = action;
		}
		
		public GetPartnerThread(String action, View view){
			this.action = action;
			this.view = view;
		}
		
		int api_status = 0;
		String status = "", message = "", response = "";
		String mutual_crush = "";
		View view;
		
		@Override
		public void run() {
			
			// The crushornot_api string gets "&" appended before APIClient1 receives it together
			// with paramsList.
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.crushornot_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			
			// Only the codes 1, 2 and 3 are handled; any other value skips parsing and leaves
			// status and message empty.
			if (api_status == 3) {
				// The api returned an error message
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========" + response);

			} else if (api_status == 2) {
				// The request failed
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
				
			} else if (api_status == 1) {
				// Successful response
				String server_response = api_client.getResponse();
				try {
					JSONObject respObj = new JSONObject(server_response);
					if(respObj.has("crushornot")){
						JSONObject crushObj = respObj.getJSONObject("crushornot");
						status = crushObj.getString("status");
						if(status.equals("success")){
							
							// This reply-level flag is copied onto actedUser below, while each
							// listed user carries its own mutualcrush field.
							mutual_crush = Utilities.decode(crushObj.getString("mutual_crush"));
							
							JSONArray userArr = crushObj.getJSONArray("userdetails");
							
							// The member acted on leaves the list, kept for the mutual check with
							// the reply's mutual_crush.
							if(!action.equals("0")){
								actedUser = userDetailArr.remove(removedposition);
								actedUser.mutualcrush = mutual_crush;
							}
							
							// Example of a later reply: the list [Q, P] with removedposition 0
							// becomes [P] after the removal, and a returned user R is inserted at
							// 0, giving [R, P]. Card one then shows R while card two keeps P. A
							// missing key makes getString throw; the catch below then ends the
							// loop with the entries added so far.
							for(int i=0;i<userArr.length();i++){
								
								JSONObject userObj = userArr.getJSONObject(i);
								
								UserDetailsData usd = new UserDetailsData();
								usd.userid = Utilities.decode(userObj.getString("userid"));
								usd.username = Utilities.decode(userObj.getString("username"));
								usd.userimages = Utilities.decode(userObj.getString("userimage"));
								usd.photocount = Utilities.decode(userObj.getString("countallimages"));
								usd.age = Utilities.decode(userObj.getString("age"));
								usd.gender = Utilities.decode(userObj.getString("gender"));
								usd.location = Utilities.decode(userObj.getString("location"));
								usd.distance = Utilities.decode(userObj.getString("distance"));
								usd.live = Utilities.decode(userObj.getString("live"));
								usd.mutualcrush = Utilities.decode(userObj.getString("mutualcrush"));
								
								// The first time, the list is empty: the first suggestion is
								// appended and the second inserted before it, so index 0 and index
								// 1 are the two slots. Later responses are inserted at
								// removedposition, the slot of the entry just removed.
								if(userDetailArr.size()>0)
								userDetailArr.add(removedposition,usd);
								else
									userDetailArr.add(usd);
								
							}
						} else {
							// Non-success status: the decoded server message is what AlertRunnable
							// shows in its alert.
							message = Utilities.decode(crushObj.getString("message"));
						}
					} else if(respObj.has("request_errors")){

						// Only the first request error's message is used.
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");

					} 
				} catch (Exception e) {
					e.printStackTrace();
					message = Utilities.decode(message);
				}
			}
			
			// Dismissing the dialog and all view changes happen in AlertRunnable, because Android
			// views may only be touched from the UI thread.
			runOnUiThread(new AlertRunnable(status, message, action,view));
			
		}
	
	}
	
	/**
	 * Completes a suggestion request on the UI thread. It dismisses the dialog, redraws cards and
	 * shows an action toast on success, and for a crush may open MutualCrush; otherwise it shows
	 * the message in an alert. In every case it then starts the counter timer if none exists and
	 * may post the rate prompt.
	 */
	class AlertRunnable implements Runnable {
		String status = "";
		String message = "";
		String action = "";
		View view;

		/**
		 * This constructor leaves action empty and view null, so neither the toast nor the mutual
		 * crush check runs.
		 */
		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}
		
		public AlertRunnable(String status, String message, String action, View view) {
			this.status = status;
			this.message = message;
			this.action = action;
			this.view = view;
		}

		@Override
		public void run() {

			if (loading != null && loading.isShowing())
				loading.cancel();

			// An empty message, as after a failed or errored request, becomes the generic
			// API_PROBLEM text; it is shown only when status is not success.
			if (message.equals("")) {
				message = res.getString(R.string.API_PROBLEM);
			}
			
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				
				// The first success draws both cards. Later successes redraw only the card at
				// removedposition: 0 redraws card one, and any other value, such as 1, redraws
				// card two.
				if(isFirstTime){
					setUserDetailValues();
					setUser2DetailValues();
					isFirstTime = false;
				} else {
					if(removedposition==0)
						setUserDetailValues();
					else
						setUser2DetailValues();	
				}
				
				if(action.equals("no_crush")){
					
					Toast toast = Toast.makeText(thisActivity, "No Thanks", Toast.LENGTH_LONG);   
					toast.setGravity(Gravity.CENTER, 0, 0);   
					toast.show();
					
				} else if(action.equals("crush")){
					
					Toast toast = Toast.makeText(thisActivity, "Crush sent successfully", Toast.LENGTH_LONG);   
					toast.setGravity(Gravity.CENTER, 0, 0);   
					toast.show();
					

					// The member just crushed, taken out of the list by GetPartnerThread, is
					// checked for a mutual crush (the reply's mutual_crush), whichever card it
					// was on.
					if(view.getId()==R.id.btnCrushUserOne){
						
						
						UserDetailsData usd = actedUser;
						
						if(usd.mutualcrush!=null&&usd.mutualcrush.equals("yes")){
							
							Intent i = new Intent(thisActivity, MutualCrush.class);
							i.putExtra("otherUrl", Utilities.getImageUrl(usd.userimages));
							i.putExtra("partnerid", usd.userid);
							i.putExtra("partnername", usd.username);
							startActivity(i);
						}
						
					} else {							
						
						UserDetailsData usd = actedUser;
						
						if(usd.mutualcrush!=null&&usd.mutualcrush.equals("yes")){
							
							Intent i = new Intent(thisActivity, MutualCrush.class);
							i.putExtra("otherUrl", Utilities.getImageUrl(usd.userimages));
							i.putExtra("partnerid", usd.userid);
							i.putExtra("partnername", usd.username);
							startActivity(i);
						}
						
						
					}
					
				}
				
			} else {
				
				Utilities.showAlert(thisActivity, message);
			}
			
			// Only the first completed request creates the timer. It runs GetTokenTimerTask at
			// once and then every delayInMilliseconds, and hands it the badge and upgrade views to
			// update.
			if(schduler==null){
				schduler = new GetTokenTimerTask(thisActivity,lblMessagesCount, lblViewsCount, lblWinksCount, lblFavoritesCount, btnUpgrade,
						lblTopBarMessageCount,btnSlider,lnrUpgrade);    
				onlineTOkenInfoTimer = new Timer();
				onlineTOkenInfoTimer.schedule(schduler, 0, delayInMilliseconds);
			}
			
			// Same preference test as in onResume, so the rate prompt can also start from here.
			if(DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("")||DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")){
			if(mRateAlertHandler == null){
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 1000*60);
			}
		}
		}
	}
	
	/**
	 * Draws card one from userDetailArr index 0 and tags its buttons and container with that
	 * member's id, so OnClick knows whom a tap targets; an empty list leaves the card as it was.
	 * The photo file is the first item of the comma-separated userimages. When the list has more
	 * than one item, the photo loads remotely; otherwise a pending-approval avatar for the gender
	 * is shown.
	 */
	private void setUserDetailValues(){
		
		TextView lblName1 = (TextView) findViewById(R.id.lblNameUserOne);
		TextView lblDistance1 = (TextView) findViewById(R.id.lblDistanceUserOne);
		TextView lblPhotoCount1 = (TextView) findViewById(R.id.lblImageCountUserOne);
		TextView lblLocation1 = (TextView) findViewById(R.id.lblLocationAgeInforUserOne);
		ImageView imgUserProfileImage1 = (ImageView)findViewById(R.id.imgProfileImageUserOne);
		Button btnNoCrush1 = (Button) findViewById(R.id.btnNoCrushUserOne);
		Button btnCrush1 = (Button) findViewById(R.id.btnCrushUserOne);
		Button btnInfo1 = (Button) findViewById(R.id.btnInfoUserOne);

		if(userDetailArr.size()>0){

			final UserDetailsData usd = userDetailArr.get(0);

			// Shown as "name,age"; String.valueOf turns a null field into the text "null".
			lblName1.setText(String.valueOf(usd.username)+","+String.valueOf(usd.age));
			lblDistance1.setText(usd.distance);
			lblPhotoCount1.setText(usd.photocount);
			lblLocation1.setText(usd.location);
			
			if(usd.userimages.split(",")[0].startsWith("130_")){
				userImage1	= usd.userimages.split(",")[0].replace("130_", "");
			}
			
			userImage1 = getString(R.string.image_host) + "/images/membersphotos/"+usd.userimages.split(",")[0];

			btnNoCrush1.setTag(usd.userid);
			btnCrush1.setTag(usd.userid);
			btnInfo1.setTag(usd.userid);
			lnrUserDetailsOne.setTag(usd.userid);
			
			// Listeners are set again on every draw, each replacing the previous one.
			btnNoCrush1.setOnClickListener(new OnClick());
			btnCrush1.setOnClickListener(new OnClick());
			btnInfo1.setOnClickListener(new OnClick());
			
			
			// For example, "b.jpg,Pending" has two items, so card one loads b.jpg, while a plain
			// "b.jpg" shows the avatar.
			if(usd.userimages.split(",").length>1) {
				imageLoader.displayImage(userImage1, imgUserProfileImage1, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								
								((ImageView) view).setImageResource(R.drawable.loadingimg);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								
								ImageView img = (ImageView)view;
								


								// Genders other than male or female leave the view showing the
								// loading image set in onLoadingStarted.
								if(usd.gender.equalsIgnoreCase("male")){
									img.setImageResource(R.drawable.no_image_male);
								} else if(usd.gender.equalsIgnoreCase("female")){
									img.setImageResource(R.drawable.no_image_female);
								}


							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView img = (ImageView)view;
								// Successful loads are shown with the rounded corners produced by
								// Utilities.getRoundedCornerImage.
								img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));
									
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
								ImageView img = (ImageView)view;


								if(usd.gender.equalsIgnoreCase("male")){
									img.setImageResource(R.drawable.no_image_male);
								} else if(usd.gender.equalsIgnoreCase("female")){
									img.setImageResource(R.drawable.no_image_female);
								}
							}
						});
			} else {				

				// Genders other than male or female leave whatever image the view already had.
				if(usd.gender.equalsIgnoreCase("male")){
					imgUserProfileImage1.setImageResource(R.drawable.male_avatar_new_pending_approval);
				} else if(usd.gender.equalsIgnoreCase("female")){
					imgUserProfileImage1.setImageResource(R.drawable.female_avatar_pending_approval);
				}

			}


		}
		
	}
	
	/**
	 * Draws card two from index 1, which needs at least two entries, in the same way as card one.
	 * The difference is that the remote photo loads only when the second item of userimages is
	 * exactly "Approved": "b.jpg,Approved" loads b.jpg, while "b.jpg,Pending" shows the gender
	 * avatar.
	 */
	private void setUser2DetailValues(){	
		Button btnNoCrush2 = (Button) findViewById(R.id.btnNoCrushUserTwo);
		Button btnCrush2 = (Button) findViewById(R.id.btnCrushUserTwo);
		Button btnInfo2 = (Button) findViewById(R.id.btnInfoUserTwo);
		
		TextView lblName2 = (TextView) findViewById(R.id.lblNameUserTwo);
		TextView lblDistance2 = (TextView) findViewById(R.id.lblDistanceUserTwo);
		TextView lblPhotoCount2 = (TextView) findViewById(R.id.lblImageCountUserTwo);
		TextView lblLocation2 = (TextView) findViewById(R.id.lblLocationAgeInforUserTwo);
		ImageView imgUserProfileImage2 = (ImageView)findViewById(R.id.imgProfileImageUserTwo);
		
		if(userDetailArr.size()>1){

			final UserDetailsData usd = userDetailArr.get(1);

			lblName2.setText(String.valueOf(usd.username)+","+String.valueOf(usd.age));
			lblDistance2.setText(usd.distance);
			lblPhotoCount2.setText(usd.photocount);
			lblLocation2.setText(usd.location);
			
			if(usd.userimages.split(",")[0].startsWith("130_")){
				userImage2	= usd.userimages.split(",")[0].replace("130_", "");
			}
			
			userImage2 = getString(R.string.image_host) + "/images/membersphotos/"+usd.userimages.split(",")[0];

			btnNoCrush2.setTag(usd.userid);
			btnCrush2.setTag(usd.userid);
			btnInfo2.setTag(usd.userid);
			lnrUserDetailsTwo.setTag(usd.userid);
			
			
			btnNoCrush2.setOnClickListener(new OnClick());
			btnCrush2.setOnClickListener(new OnClick());
			btnInfo2.setOnClickListener(new OnClick());

			
			if(usd.userimages.split(",").length>1&&usd.userimages.split(",")[1].equals("Approved")) {
				imageLoader.displayImage(userImage2, imgUserProfileImage2, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								
								((ImageView) view).setImageResource(R.drawable.loadingimg);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								
								ImageView img = (ImageView)view;
								
								if(usd.gender.equalsIgnoreCase("male")){
									img.setImageResource(R.drawable.no_image_male);
								} else if(usd.gender.equalsIgnoreCase("female")){
									img.setImageResource(R.drawable.no_image_female);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView img = (ImageView)view;
								img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));
							
								
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
								ImageView img = (ImageView)view;
								
								if(usd.gender.equalsIgnoreCase("male")){
									img.setImageResource(R.drawable.no_image_male);
								} else if(usd.gender.equalsIgnoreCase("female")){
									img.setImageResource(R.drawable.no_image_female);
								}
							}
						});
			} else {				
				
				if(usd.gender.equalsIgnoreCase("male")){
					imgUserProfileImage2.setImageResource(R.drawable.male_avatar_new_pending_approval);
				} else if(usd.gender.equalsIgnoreCase("female")){
					imgUserProfileImage2.setImageResource(R.drawable.female_avatar_pending_approval);
				}

			}

			
		}
		
	}
	
	/**
	 * Called from onDestroy. Cancelling the timer stops further runs, purge clears its queue, and
	 * the task is cancelled too; both fields are then nulled, so a later AlertRunnable would
	 * create a fresh pair.
	 */
	private void cancelTasks() {
        if (onlineTOkenInfoTimer != null) {
            onlineTOkenInfoTimer.cancel();
            onlineTOkenInfoTimer.purge();
            onlineTOkenInfoTimer = null;
        }
        if(schduler!=null){
        	schduler.cancel();
        	schduler = null;
        }
    }
}
