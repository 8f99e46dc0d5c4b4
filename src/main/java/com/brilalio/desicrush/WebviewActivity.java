/*
 * Shows one web page in a WebView under a title, with both taken from the "page" and "loadingurl"
 * intent extras, next to a sliding side menu that opens the other screens. onCreate checks for a
 * profile picture first; without one it opens the upload screen and builds the UI only after that
 * screen returns RESULT_OK, finishing if it is cancelled. initalize wires the WebView, marks the
 * menu entry for the current page, sets analytics fields and calls loadProfileDetails, which fills
 * the menu header and counters from local SQLite tables. On the follow-Facebook page a connect
 * button runs a login chain: LoginDialogListener, then ParseFbUser, then FBLoginThread, then
 * FBAlertRunnable back on the UI thread. The two threads share paramsList, which the first fills
 * before it starts the second.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.brilalio.desicrush.facebook.SessionEvents;
import com.brilalio.desicrush.facebookupdated.SessionStore;
import com.facebook.android.Util;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.CustomFont;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited base class supplies setBehindContentView, getSlidingMenu, showSecondaryMenu and
 * getGaTracker, and declares the appBackButtonClicked hook overridden below.
 */
public class WebviewActivity extends DesiCrushSlidingActivity {
	Activity thisActivity;
	Resources res;
	/**
	 * Read once in onCreate and used only for the analytics "&aiid" field; loadProfileDetails
	 * reads the logged-in ID from preferences again on its own.
	 */
	String userid="";
	/**
	 * The loader is a process-wide singleton, but the display options it uses here are built in
	 * initalize, so loadProfileDetails must run after that point.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	ImageView imgProfile;
	TextView lblProfileNameAndAge,lblViewsCount,lblMessagesCount,lblWinksCount,lblFavoritesCount,lblTopBarMessageCount;
	RelativeLayout lnrVisitors,lnrMessages,lnrWinks,lnrFavorites;
	RelativeLayout lnrActivityFeed,lnrSearch,lnrProfileDetails,lnrBlockList,lnrAccountSettings,lnrAboutDesiCrush;
	RelativeLayout lnrContactUs,lnrLogout,lnrAnnouncements,lnrHelp,lnrFollowFb,lnrFollowTwitter,lnrInvite;
	CustomFont customFont;
	/**
	 * Both are filled from the intent extras in initalize. Without extras they stay empty, and
	 * none of the page branches there matches.
	 */
	String page = "",loadingurl="";
	/**
	 * Both listeners exist for every page, but they are registered with SessionEvents only on the
	 * follow-Facebook page. onDestroy removes them on every page.
	 */
	SampleAuthListener authListener = new SampleAuthListener();
	SampleLogoutListener logoutListener = new SampleLogoutListener();
	ProgressBar progressWebPageLoad;
	LinearLayout btnSlider;
	RelativeLayout lnrHomeDesiCrush;
	Button btnUpgrade;
	
	// Login Controls
    LinearLayout lnrConnectFacebook;
    FrameLayout lnrBtnConnectFB;
    public static final String APP_ID = "\tYOUR_FACEBOOK_APP_ID";
    /**
     * Built only in the follow-Facebook branch of initalize, so on the other pages this stays
     * null.
     */
    private Facebook mFacebook;
    AsyncFacebookRunner mAsyncRunner;
    /**
     * Shown when the Facebook dialog completes. It is closed either by FBAlertRunnable or by the
     * final step of ParseFbUser, whichever runs first.
     */
    ProgressDialog loading;
    Handler mHandler = new Handler();
    TextView lblNoRecordsFound;
    /**
     * Passed to every authorize call, from the connect button and from the logout listener.
     */
    String PERMISSIONS[] = new String[] { "publish_stream", "read_stream", "offline_access", "email",
			"user_about_me", "user_birthday", "user_interests", "user_likes" };
    /**
     * Request parameters for the server login. ParseFbUser puts them in and FBLoginThread hands
     * them to APIClient1. Because they are keyed, a repeat login replaces the earlier values
     * instead of adding new ones.
     */
    LinkedHashMap<String,String> paramsList = new LinkedHashMap<String,String>();
    /**
     * Request code for the photo upload screen; onActivityResult acts only on this code.
     */
    final int UPLOADIMAGE = 125;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this line
		// has to stay ahead of the content layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webactivity);
		thisActivity = this;
		res = getResources();
		
		customFont =new CustomFont(thisActivity);
		
		// The slider menu layout is the view behind the page. The offset leaves 100 pixels of this
		// screen showing when the menu is open.
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);
		
		userid =DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		// With a picture the UI is built now. Otherwise nothing is wired until onActivityResult
		// sees the upload result, so no view field may be used before then.
		if(Utilities.getProfilePicture(thisActivity)){
			initalize();
		}else{
			Intent intentToUploadImage = new Intent(thisActivity,UploadPhoto.class);
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onDestroy() {
		// SessionEvents holds the listeners until they are removed, so they are dropped here to
		// stop its callbacks reaching this activity after it is destroyed.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		super.onDestroy();
	}
	
	/**
	 * Order matters here: the WebView gets its settings and clients before loadUrl, and the image
	 * options are built before loadProfileDetails uses them at the end.
	 */
	private void initalize() {
		
		WebView web = (WebView) findViewById(R.id.webView1);
		progressWebPageLoad = (ProgressBar) findViewById(R.id.progressWebPageLoad);
		// The settings and both clients are attached before the first loadUrl, so the first page
		// already runs with them and drives the progress bar.
		WebviewSettings(web);
		web.setWebChromeClient(new MyWebChromeClient());
		web.setWebViewClient(new MyWebViewClient());
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		     page = extras.getString("page");
		     loadingurl = extras.getString("loadingurl");
		}
	
		
		// A stub image shows while loading, and a fallback shows for an empty URI or a failed
		// load. Results are cached in memory and on disk. RGB_565 takes 2 bytes per pixel instead
		// of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadingimg)
		.showImageForEmptyUri(R.drawable.no_image_female)
		.showImageOnFail(R.drawable.no_image_female)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		TextView lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);
		lblPageTitle.setText(page);
		web.loadUrl(loadingurl);
		
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		// Every control gets its own OnClick instance; they all dispatch on the view ID, so one
		// class serves the whole screen.
		btnSlider.setOnClickListener(new OnClick());
		
		lnrActivityFeed= (RelativeLayout) findViewById(R.id.lnrActivityFeed);
		lnrMessages = (RelativeLayout) findViewById(R.id.lnrMessages);
		lnrVisitors = (RelativeLayout) findViewById(R.id.lnrVisitors);
		lnrWinks = (RelativeLayout) findViewById(R.id.lnrWinks);
		lnrSearch =(RelativeLayout) findViewById(R.id.lnrSearch);
		lnrBlockList =(RelativeLayout) findViewById(R.id.lnrBlockList);
		lnrFavorites = (RelativeLayout) findViewById(R.id.lnrFavorites);
		lnrAccountSettings = (RelativeLayout) findViewById(R.id.lnrAccountSettings);
		lnrAboutDesiCrush=(RelativeLayout) findViewById(R.id.lnrAboutDesiCrush);
		lnrContactUs = (RelativeLayout) findViewById(R.id.lnrContactUs);
		lnrLogout=  (RelativeLayout) findViewById(R.id.lnrLogout);
		lnrAnnouncements=  (RelativeLayout) findViewById(R.id.lnrAnnouncements);
		lnrHelp=  (RelativeLayout) findViewById(R.id.lnrHelp);
		lnrFollowFb=  (RelativeLayout) findViewById(R.id.lnrFollowUsOnFB);
		lnrFollowTwitter=  (RelativeLayout) findViewById(R.id.lnrFollowUsOnTwitter);
		lnrInvite=(RelativeLayout) findViewById(R.id.lnrInvite);
		
		lblTopBarMessageCount = (TextView) findViewById(R.id.lblTopBarMessageCount);
		
		
		lnrProfileDetails =(RelativeLayout) findViewById(R.id.lnrProfileDetails);
		
		lnrHomeDesiCrush = (RelativeLayout) findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());
		RelativeLayout lnrLocalsDesiCrush=(RelativeLayout) findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());
		
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal, R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);
		
		// Facebook  
        lnrConnectFacebook = (LinearLayout) findViewById(R.id.lnrConnectFacebookHead);
        lnrBtnConnectFB = (FrameLayout) findViewById(R.id.frameFB);

        // The Facebook connect header stays hidden unless the follow-Facebook branch below makes
        // it visible.
        lnrConnectFacebook.setVisibility(View.GONE);
        lnrBtnConnectFB.setOnClickListener(new OnClick());
       
		// These are analytics labels; SCREEN_LABEL keeps the announcements value when page matches
		// none of the four branches.
		String SCREEN_LABEL = "Announcements";
    	String APP_NAME 	= "DesiCrush";
		
    	// Each of the four branches listens on the other three web-page menu entries but not its
    	// own, so tapping the current page's entry does nothing. It then marks that entry with its
    	// "over" icon, pink text and a selection view.
    	if(page.equals(res.getString(R.string.announcements))){
			SCREEN_LABEL = "Announcements";
			lnrHelp.setOnClickListener(new OnClick());
			lnrFollowFb.setOnClickListener(new OnClick());
			lnrFollowTwitter.setOnClickListener(new OnClick());
			ImageView imgAnnouncements= (ImageView) findViewById(R.id.imgAnnounceMents);
			imgAnnouncements.setBackgroundResource(R.drawable.announcement_over);
			TextView lblAnnouncements = (TextView) findViewById(R.id.lblAnnouncements);
			lblAnnouncements.setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView11).setVisibility(View.VISIBLE);
			
		}else if(page.equals(res.getString(R.string.help))){
			SCREEN_LABEL = "Help";
			lnrAnnouncements.setOnClickListener(new OnClick());
			lnrFollowFb.setOnClickListener(new OnClick());
			lnrFollowTwitter.setOnClickListener(new OnClick());
			ImageView imgHelp= (ImageView) findViewById(R.id.imgHelp);
			imgHelp.setBackgroundResource(R.drawable.help_over);
			TextView lblHelp = (TextView) findViewById(R.id.lblHelp);
			lblHelp.setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView14).setVisibility(View.VISIBLE);
		}else if(page.equals(res.getString(R.string.follow_fb))){
			SCREEN_LABEL = "Follow Us On FaceBook";
			lnrConnectFacebook.setVisibility(View.VISIBLE);

			//Create the Facebook Object using the app id.
	        mFacebook = new Facebook(APP_ID,"","");
	        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	        SessionStore.restore(mFacebook, thisActivity);
	        
	        // Listeners are added on every visit to this page and removed in onDestroy.
	        SessionEvents.addAuthListener(authListener);
	        SessionEvents.addLogoutListener(logoutListener);
			lnrAnnouncements.setOnClickListener(new OnClick());
			lnrHelp.setOnClickListener(new OnClick());
			lnrFollowTwitter.setOnClickListener(new OnClick());
			ImageView imgFollowFb= (ImageView) findViewById(R.id.imgFollowFb);
			imgFollowFb.setBackgroundResource(R.drawable.fbicon_over);
			TextView lblFollowFb = (TextView) findViewById(R.id.lblFollowFB);
			lblFollowFb.setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView16).setVisibility(View.VISIBLE);
		}else if(page.equals(res.getString(R.string.follow_twitter))){
			SCREEN_LABEL = "Follow Us On Twitter";
			lnrAnnouncements.setOnClickListener(new OnClick());
			lnrHelp.setOnClickListener(new OnClick());
			lnrFollowFb.setOnClickListener(new OnClick());
			ImageView imgFollowTwitter= (ImageView) findViewById(R.id.imgFOllowTwitter);
			imgFollowTwitter.setBackgroundResource(R.drawable.twiticon_over);
			TextView lblFollowTwitter = (TextView) findViewById(R.id.lblFollowTwitter);
			lblFollowTwitter.setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView17).setVisibility(View.VISIBLE);
		}
    	
    	// When initalize runs from onCreate, these fields are on the tracker before onStart sends
    	// the app-view hit.
    	getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);
		
		lblMessagesCount =(TextView) findViewById(R.id.lblMessageCount);
		lblViewsCount =(TextView) findViewById(R.id.lblVisitorsCount );
		lblWinksCount =(TextView) findViewById(R.id.lblWinksCount );
		lblFavoritesCount =(TextView) findViewById(R.id.lblFavoritesCount);
		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		lblNoRecordsFound=(TextView) findViewById(R.id.lblNoRecordsFound);

		imgProfile =(ImageView) findViewById(R.id.imgProfile);
		
		customFont.set_bold_font((TextView)findViewById(R.id.lblPageTitle));
		customFont.set_font(lblProfileNameAndAge);
		customFont.set_font(lblMessagesCount);
		customFont.set_font(lblViewsCount);
		customFont.set_font(lblWinksCount);
		customFont.set_font(lblFavoritesCount);
		customFont.set_font(((TextView) findViewById(R.id.lblActivityFeed)));
		customFont.set_font(((TextView) findViewById(R.id.lblMessages)));
		customFont.set_font(((TextView) findViewById(R.id.lblVisitors)));
		customFont.set_font(((TextView) findViewById(R.id.lblWinks)));
		customFont.set_font(((TextView) findViewById(R.id.lblSearch)));
		customFont.set_font(((TextView) findViewById(R.id.lblBlock)));
		customFont.set_font(((TextView) findViewById(R.id.lblFavorites)));
		customFont.set_font(((TextView) findViewById(R.id.lblSettings)));
		customFont.set_font(((TextView) findViewById(R.id.lblAboutDesiCrush)));
		customFont.set_font(((TextView) findViewById(R.id.lblMessages)));
		customFont.set_font(((TextView) findViewById(R.id.lblContactUs)));
		customFont.set_font(((TextView) findViewById(R.id.lblLogout)));
		customFont.set_font(((TextView) findViewById(R.id.lblAnnouncements)));
		customFont.set_font(((TextView) findViewById(R.id.lblHelp)));
		customFont.set_font(((TextView) findViewById(R.id.lblFollowFB)));
		customFont.set_font(((TextView) findViewById(R.id.lblFollowTwitter)));
		customFont.set_bold_font(lblTopBarMessageCount);
		
		// Only the entries wired here and in the branches above respond; the page entries were
		// already handled per branch.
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
		lnrInvite.setOnClickListener(new OnClick());
		loadProfileDetails();
	}
	
	/**
	 * Fills the menu header and badges from two local tables for the logged-in user. Only the
	 * first matching row of each table is read, and every cursor and the connection are closed
	 * before returning.
	 */
	private void loadProfileDetails(){
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = ?";
		// The user ID is bound through the ? placeholder, not spliced into the SQL text.
		Cursor records = dbConnect.getWritableDatabase().rawQuery(selectQuery, new String[] { DesiCrushUserPreferences.getLoggedInUserID(thisActivity) });
		// On a new cursor, moveToNext lands on the first row. A user with no row leaves the name,
		// the photo and the stored profile-image preference untouched.
		if(records!=null && records.getCount() >0 && records.moveToNext()){
			
			lblProfileNameAndAge.setText(records.getString(0));
			// Only the text before the first comma names the file. For a stored value "a.jpg,1"
			// the URL is image_host + "/images/membersphotos/a.jpg"; a value with no comma is used
			// whole.
			String imagurl = getString(R.string.image_host) + "/images/membersphotos/" + records.getString(1).split(",")[0];
			// The URL is stored in preferences so other screens can show the same photo.
			DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
			
			// Only a completed load does anything, by handing the bitmap to Utilities.loadImage.
			// On start, failure or cancel the stub and fallback images from options stay in place.
			imageLoader.displayImage(imagurl, imgProfile, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Utilities.loadImage(imageUri, imgProfile, loadedImage);	
					
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		// The first cursor is closed before the token query opens a second one on the same
		// connection.
		if(records!=null){
			records.close();
			records=null;
		}
		
		String selectTokenQuery = "select * from tbl_tokens where userid = ?";
		Cursor recordsToken = dbConnect.getWritableDatabase().rawQuery(selectTokenQuery, new String[] { DesiCrushUserPreferences.getLoggedInUserID(thisActivity) });
		if(recordsToken!=null && recordsToken.getCount() >0 && recordsToken.moveToNext()){
			int messagescount=0;
			// The four counters follow one rule. A null or empty column hides the label; otherwise
			// the value is parsed, shown when above zero and hidden at zero. For example "3" shows
			// 3, while "0" hides it. A non-integer value makes parseInt throw
			// NumberFormatException, which is not caught here.
			if(recordsToken.getString(recordsToken.getColumnIndex("messages"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("messages")).equals("")){
				messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));	
				// The messages count alone also drives the top-bar badge and the slider button's
				// background.
				if(messagescount > 0){
					lblMessagesCount.setText(messagescount+"");
					lblTopBarMessageCount.setText(messagescount+"");
					lblTopBarMessageCount.setVisibility(View.VISIBLE);
					btnSlider.setBackgroundResource(R.drawable.list_bg_selceted);
				}
				else{
					lblMessagesCount.setVisibility(View.GONE);
					lblTopBarMessageCount.setVisibility(View.GONE);
					btnSlider.setBackgroundResource(R.drawable.list_bg);
				}
			}else{
				lblMessagesCount.setVisibility(View.GONE);
				lblTopBarMessageCount.setVisibility(View.GONE);
				btnSlider.setBackgroundResource(R.drawable.list_bg);
			}
			
			int viewscount=0;
			if(recordsToken.getString(recordsToken.getColumnIndex("views"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("views")).equals("")){
				viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));	
				if(viewscount > 0)
					lblViewsCount.setText(viewscount+"");
				else
					lblViewsCount.setVisibility(View.GONE);
			}else{
				lblViewsCount.setVisibility(View.GONE);
			}
			
			int winkscount =0;
			if(recordsToken.getString(recordsToken.getColumnIndex("winks"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals("")){
				winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));	
				if(winkscount > 0)
					lblWinksCount.setText(winkscount+"");
				else
					lblWinksCount.setVisibility(View.GONE);
			}else{
				lblWinksCount.setVisibility(View.GONE);
			}
			
			int favoritescount =0;
			if(recordsToken.getString(recordsToken.getColumnIndex("favorites"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals("")){
				favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));	
				if(favoritescount > 0)
					lblFavoritesCount.setText(favoritescount+"");
				else
					lblFavoritesCount.setVisibility(View.GONE);
			}else{
				lblFavoritesCount.setVisibility(View.GONE);
			}
			
			final String userstatus =recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
			// loadProfileDetails runs on the UI thread, so runOnUiThread runs this at once. Only
			// "gold", in any case, hides the upgrade button; every other value shows it.
			runOnUiThread(new Runnable(){
				public void run(){
					if(userstatus.equalsIgnoreCase("gold")){
						btnUpgrade.setVisibility(View.GONE);
					}else{
						btnUpgrade.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		if(recordsToken!=null){
			recordsToken.close();
			recordsToken=null;
		}
		
		// The connection is closed last, after both cursors are closed.
		if(dbConnect!=null){
			dbConnect.close();
			dbConnect=null;
		}
	}
	
	/**
	 * Shared WebView setup that initalize applies before the first load.
	 */
	private void WebviewSettings(WebView webview) {
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setSaveEnabled(true);
		
		WebSettings myWebSettings = webview.getSettings();
		myWebSettings.setSupportZoom(true);
		myWebSettings.setBuiltInZoomControls(true);
		// Together with the wide viewport below, pages are laid out at their own width and then
		// zoomed out to fit the screen.
		myWebSettings.setLoadWithOverviewMode(true);
		myWebSettings.setUseWideViewPort(true);
		myWebSettings.setDomStorageEnabled(true);
		// The app cache is off and LOAD_NO_CACHE fetches every load from the network, so the page
		// always reflects the server's current content.
		myWebSettings.setAppCacheEnabled(false);
		myWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only UPLOADIMAGE results matter. RESULT_OK builds the UI that onCreate skipped, and
		// RESULT_CANCELED closes this screen, so it never stays up without a profile picture.
		// Other result codes and request codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPLOADIMAGE:
				initalize();
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case UPLOADIMAGE:
				thisActivity.finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The progress bar shows from each page start to its finish, and that includes links followed
	 * inside the view. Returning the base result keeps link navigation inside this WebView.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressWebPageLoad.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressWebPageLoad.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	/**
	 * Script dialogs never block the page. An alert is confirmed and consumed by returning true,
	 * so no dialog appears, and every confirm() is answered as OK.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,	JsResult result) {
			result.confirm();
			return true;
		}
	}
	
	@Override
	public void appBackButtonClicked() {
			// The back button asks to exit the app instead of going back a screen.
			Utilities.showAppExitAlert(thisActivity);
	}
	
	/**
	 * A web-page intent is made for every click but sent only by the four web-page entries. Those
	 * entries start a fresh copy of this activity with a new page and URL and finish this one, so
	 * only one web screen stays on the stack.
	 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			Intent intentToWeb = new Intent(thisActivity,WebviewActivity.class);
			switch (viewID) {
			case R.id.btnSlider:
				showSecondaryMenu();
				break;
				
			case R.id.lnrHomeDesiCrush:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;
				
			case R.id.lnrProfileDetails:
				Utilities.showActivity(thisActivity, MyProfileDetails.class);
				break;
				
			case R.id.btnUpgrade:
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
				
			case R.id.lnrLocalsDesiCrush:
				Intent intentToSearchRes = new Intent(thisActivity,SearchResults.class);
				// The locals search uses fixed criteria. The logged-in gender picks the
				// looking-for text, and the search covers ages 18 to 60 within 30 miles, ordered
				// by distance, photos only, with 20 results from offset 0, saved as a search.
				if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male")){
					intentToSearchRes.putExtra("lookingfor","Man looking for women");
				}else{
					intentToSearchRes.putExtra("lookingfor",	"Woman looking for men");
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
				
			case R.id.lnrMessages:
				Utilities.showActivity(thisActivity, Messages.class);
				break;
								
			case R.id.lnrFavorites:
				Utilities.showActivity(thisActivity, Favorites.class);
				break;				
			
			case R.id.lnrVisitors:
				Utilities.showActivity(thisActivity, Visitors.class);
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
				// The About entry opens the rate intent rather than an about screen.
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
				
		    // Facebook Connect
	        case R.id.frameFB:
	        	// The button works only when connected. A valid session is logged out first and
	        	// then authorized again, so the login dialog is always shown. Called from a click
	        	// handler, runOnUiThread runs this at once.
	        	if(Utilities.haveInternet(thisActivity))
					 runOnUiThread(new Runnable() {
					    public void run() {
					    	if (mFacebook!= null && mFacebook.isSessionValid()) {
								try {
									mFacebook.logout(thisActivity);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								mFacebook.authorize(thisActivity,PERMISSIONS,	new LoginDialogListener());
							}else{
								 mFacebook.authorize(thisActivity,PERMISSIONS,new LoginDialogListener());
							}
					    }
					    });
				else
					Utilities.showAlert(thisActivity, getResources().getString(R.string.internet_problem));
	        	break;
			}
		}
	}
	
	 /*
     * The Callback for notifying the application when authorization
     * succeeds or fails.
     */
	public class SampleAuthListener implements SessionEvents.AuthListener {
	  	/**
	  	 * Nothing happens here; the work after a login starts in LoginDialogListener.onComplete.
	  	 */
	  	public void onAuthSucceed() {
	  	     
	    }
	  
	    public void onAuthFail(String error) {
	    	// An empty error shows no dialog. Any exception while building or showing the dialog
	    	// is printed and dropped.
	    	if(!error.equals("")){
		    	try{
		    		AlertDialog.Builder dlg = new AlertDialog.Builder(thisActivity);
		    		dlg.setTitle("Connection Failed...");
		    		dlg.setPositiveButton("OK", 
		    		  new DialogInterface.OnClickListener() {
		    		      public void onClick(DialogInterface dialog, int whichButton) {
		    		          dialog.cancel();
		    		      }
		    		});
		    		dlg.setMessage(error);
		    		dlg.create().show();
		    	}catch(Exception e){
		    		System.out.println("Alert Err: "+e.toString());
		    	}
	    	}
	    }
	}
	
	/*
     * The Callback for notifying the application when log out
     * starts and finishes.
     */
    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        }
        
        public void onLogoutFinish() {
           // A finished logout goes straight into a new authorization with the same permissions.
           mFacebook.authorize(thisActivity,PERMISSIONS,new LoginDialogListener());
        }
    }
    
    private final class LoginDialogListener implements Facebook.DialogListener {
    	/**
    	 * SessionEvents is notified before the "Fetching..." dialog appears. ParseFbUser then runs
    	 * on its own thread because its Graph request blocks on the network.
    	 */
    	public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();  
            loading = ProgressDialog.show(thisActivity, null, "Fetching...");
            new ParseFbUser().start();
		}
	  
		public void onFacebookError(FacebookError error) {
			// Facebook errors, dialog errors and a cancel are all reported through
			// SessionEvents.onLoginError; a cancel sends a fixed text.
			SessionEvents.onLoginError(error.getMessage());
		}
	    
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}
	
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
    
	/**
	 * Runs on the UI thread at the end of a login attempt. It closes the loading dialog if that is
	 * still open. A "success" status in any case sets RESULT_OK and opens the home screen, and any
	 * other status shows message in an alert.
	 */
	class FBAlertRunnable implements Runnable {
		String status = "";
		String message = "";
		String facebookID="";
		
		
		public FBAlertRunnable(String status,String message ,String facebookID){
			super();
			this.status = status;	
			this.message = message;
			this.facebookID=facebookID;
		}	
		public void run() 
		{
			if(loading!=null && loading.isShowing())
				loading.cancel();
			
			if(!status.equals("") && status.equalsIgnoreCase("success")){
				
				setResult(Activity.RESULT_OK);
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
			}else{
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
	/**
	 * Sends paramsList to the fbconnect API, stores a successful login locally and always hands
	 * status and message to FBAlertRunnable. Status stays empty unless the response carries
	 * fbconnect.
	 */
	class FBLoginThread extends Thread {
		int api_status=0;
		String status="";
		String message="";
		String response="";
		String facebookID="";
		public FBLoginThread(String facebookID){
			this.facebookID=facebookID;
		}
		public void run(){
			APIClient1 api_client = new APIClient1(thisActivity,res.getString(R.string.fbconnect_api)+ "&",paramsList);
			// The result codes are 3 for an error, 2 for a failure and 1 for a server response;
			// only 1 goes on to JSON parsing.
			api_status = api_client.processAndFetchResponse();
			if (api_status == 3){
				String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" +	response);
				
			}else if (api_status == 2){
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
				Utilities.print("failed_msg========");
			} else if (api_status == 1){
				String server_response = api_client.getResponse();
				response =Html.fromHtml(server_response).toString();
				// The trimmed raw response is what gets parsed as JSON.
				response = server_response.trim();
				try{
					JSONObject respObj = new JSONObject(response);
					// Expected shapes are
					// {"fbconnect":{"status":...,"message":...,"userid":...,"username":...,"memberstatus":...,"primaryphoto":...}}
					// or {"request_errors":[{"message":...}]}.
					if (respObj.has("fbconnect")){
						JSONObject fbObj = respObj.getJSONObject("fbconnect");
						status = fbObj.getString("status");
						// On success every field is decoded. A user row is inserted only when none
						// exists, an image row is added, and the ID and name become the logged-in
						// user.
						if (status.equalsIgnoreCase("success")){
							message = Utilities.decode(fbObj.getString("message"));
							
							String user_id = Utilities.decode(fbObj.getString("userid"));
							String username = Utilities.decode(fbObj.getString("username"));
							
							String memberstatus =Utilities.decode( fbObj.getString("memberstatus"));
							String primaryphoto = Utilities.decode(fbObj.getString("primaryphoto"));
							
							DatabaseConnection connection = new DatabaseConnection(thisActivity);
							connection.openDatabase();
							SQLiteDatabase getDatabase = connection.getWritableDatabase();
							Cursor RecordSet =null;
							String selectQuery = "SELECT userid FROM tbl_userlogin WHERE userid = ?";
							RecordSet = getDatabase.rawQuery(selectQuery, new String[] { user_id });
							// The existence check keeps a repeat login from adding a second row
							// for the same user ID.
							if ((RecordSet != null && RecordSet.getCount() == 0)){
								selectQuery = "INSERT INTO tbl_userlogin";
								selectQuery += "(userid";
								selectQuery += ",status";
								selectQuery += ",username";
								selectQuery += ",primaryphoto";
								selectQuery += ",loginway";
								selectQuery += ") values(?,?,?,?,?)";
								SQLiteStatement insertAddressStatement = getDatabase.compileStatement(selectQuery);
								insertAddressStatement.bindString(1,user_id);
								insertAddressStatement.bindString(2,memberstatus);
								insertAddressStatement.bindString(3,username);
								insertAddressStatement.bindString(4,primaryphoto);
								insertAddressStatement.bindString(5,"facebook");
								insertAddressStatement.executeInsert();
								insertAddressStatement.close();
							}
							
							if(RecordSet!=null)
										RecordSet.close();
										
							// This image insert has no existence check, so each successful login
							// with a photo adds another row.
							selectQuery = "INSERT INTO tbl_profileimages";
							selectQuery += "(imagename";
							selectQuery += ",imagestatus";
							selectQuery += ",type";
							selectQuery += ") values(?,?,?)";
							// primaryphoto holds "imagename,imagestatus"; a member with no photo
							// has none, and no image row is stored for it.
							if (primaryphoto.split(",").length > 1) {
							SQLiteStatement insertImageStatement = getDatabase.compileStatement(selectQuery);
							insertImageStatement.bindString(1,primaryphoto.split(",")[0]);
							insertImageStatement.bindString(2,primaryphoto.split(",")[1]);
							insertImageStatement.bindString(3,"primary");
							insertImageStatement.executeInsert();
							insertImageStatement.close();
							}
							
							if(connection!=null){
								connection.close();
								connection = null;
							}
							
							DesiCrushUserPreferences.setLoggedInUserID(thisActivity,user_id);
							DesiCrushUserPreferences.setLoggedInUserName(thisActivity,username);
						}else if (status.equalsIgnoreCase("failure")) {
							// On failure, message and userid are optional. Whatever user ID comes
							// back, empty included, replaces the stored logged-in ID.
							String user_id="";
							if (fbObj.has("message")) {
								message = Utilities.decode(fbObj.getString("message"));
							}
							if (fbObj.has("userid")) {
								user_id= Utilities.decode(fbObj.getString("userid"));
							}
							DesiCrushUserPreferences.setLoggedInUserID(thisActivity,user_id);
						}
					}else if (respObj.has("request_errors")){
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						// Only the first error's message reaches the alert.
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				}catch (Exception e){
					e.printStackTrace();
					// Any parse or database exception shows the generic API problem text, but
					// status keeps whatever value was read before the exception.
					message=getString(R.string.API_PROBLEM);
				}
			}
			// Every path, failed calls included, ends by posting the result to the UI thread.
			runOnUiThread(new FBAlertRunnable(status, message,facebookID));
		}
	}
	
	/**
	 * Reads the logged-in user's Graph "me" object, builds the server login parameters and starts
	 * FBLoginThread. On every path it ends by closing the loading dialog.
	 */
	class ParseFbUser extends Thread{
		String photo_id="";
		public void run(){
			
				Bundle b=new Bundle();
				
				try {
				
				// This is a blocking network call, which is why it runs on this thread and not on
				// the UI thread.
				String response = mFacebook.request("me",b);
				try {
					JSONObject json = Util.parseJson(response);
					// getString throws when a field is missing, for example when email was not
					// granted, and the login then stops with an alert that names it.
					final String facebookID = json.getString("id");
					final String facebookEmail = json.getString("email");
					final String last_name = json.getString("last_name");
					final String first_name = json.getString("first_name");
					final String screen_name = json.getString("username");
					try {
						// The API code is two characters at indices 5 and 6 of this value, then a
						// fixed middle part, then the characters at indices 27 and 28, all
						// upper-cased. For example "ab" and "cd" give "AB" + middle + "CD". A
						// value shorter than 29 characters throws in substring; the catch below
						// prints it, and none of the four parameters is added.
						String md5key = Utilities.calcHmac();
						final String apiCode = md5key.substring(5,7) + "IPH0N3"+ md5key.substring(27,29);
						paramsList.put("apicode", apiCode.toUpperCase());
						paramsList.put("token",DesiCrushUserPreferences.getDeviceRegID(thisActivity));
						paramsList.put("email", facebookEmail);
						paramsList.put("facebookid", facebookID);
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
						 // The server login starts only when connected. It runs on its own thread
						 // while this one goes on to the final dismiss.
						 if(Utilities.haveInternet(thisActivity))
							 new FBLoginThread(facebookID).start();
						 else
							 Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
				} catch (JSONException e) {
					runOnUiThread(new FBAlertRunnable("", e.getMessage(), ""));
				} catch (FacebookError e) {
					runOnUiThread(new FBAlertRunnable("", e.getMessage(), ""));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 // This runs on every path, even right after FBLoginThread starts, so the
			 // "Fetching..." dialog can close before the server replies. FBAlertRunnable's
			 // isShowing check then skips its cancel.
			 runOnUiThread(new  Runnable() {
				    public void run() {
				    	if(loading!=null && loading.isShowing())
							 loading.dismiss();
				    }
			 });
		}
	}
}
