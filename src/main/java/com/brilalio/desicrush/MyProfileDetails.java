/*
 * Shows the signed-in member's own profile screen, with a sliding side menu, and lets the member
 * upload or edit photos, details, essays and location. Startup runs onCreate, then initialize,
 * which binds views and calls slidingMEnuViews, which fills counters from cached SQLite rows; it
 * then calls callProfileThreadAPI. ProfileThread fetches the profile on a background thread and
 * hands it to loadInformation, which rewrites the local profile tables on the UI thread and calls
 * loadInformationFromDB to rebuild the views from them. The shared paramsList, the loading dialog,
 * lstUserImages and mCurrentPhotoPath carry state between click handlers, worker threads and
 * onActivityResult. After the first API reply, AlertRunnable starts a repeating token timer and a
 * delayed rate prompt, which onPause, onResume and onDestroy later cancel or re-post.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity behind the profile screen; the sliding menu comes from DesiCrushSlidingActivity through
 * setBehindContentView and getSlidingMenu.
 */
public class MyProfileDetails extends DesiCrushSlidingActivity
{
	/**
	 * Points at this instance, so anonymous listeners, inner runnables and worker threads can use
	 * it as a Context without writing MyProfileDetails.this.
	 */
	Activity thisActivity;
	CustomFont customFont;
	/**
	 * Request parameters shared by the profile call and the upload call. put only replaces values
	 * and nothing removes keys, so a "type" key set by an upload stays in the map for later
	 * profile requests. The LinkedHashMap keeps keys in first-insertion order.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	protected ImageLoader imageLoader;
	TextView lblPageTitle, lblStatusMessage, lblLocation,
			lblMessagesCount, lblViewsCount, lblWinksCount, lblFavoritesCount, lblTopBarMessageCount;
	ProgressDialog loading;
	Resources res;
	/**
	 * Timer and task that start together in AlertRunnable, once per activity. cancelTasks stops
	 * both and nulls them.
	 */
	Timer onlineTOkenInfoTimer;
	GetTokenTimerTask schduler;
	Button btnUploadPhotos, btnEdit, btnEditMyEssays;
	LinearLayout lnrOption1, lnrOption2, lnrContainer, lnrTheBasics, lnrMyEssays, lnrPartnerPrefernces;
	Button btnUpgrade;
	LinearLayout lnrAddBasicsContents, lnrAddMyLifeStyleContents,
			lnrAddMyEssaysContents, lnrAddEducationContents;
	/**
	 * Created on the UI thread in onResume or AlertRunnable to post RateAlertRunnable after a
	 * delay. onPause and onDestroy remove the pending post.
	 */
	Handler mRateAlertHandler;
	RelativeLayout lnrActivityFeed,
			lnrMessages,
			lnrVisitors,
			lnrWinks,
			lnrEvents,
			lnrSearch,
			lnrBlockList,
			lnrFavorites,
			lnrAccountSettings,
			lnrAboutDesiCrush,
			lnrContactUs,
			lnrLogout,
			lnrHelp,
			lnrFollowFb,
			lnrFollowTwitter,
			lnrInvite,lnrAnnouncements,
			lnrProfileDetails,
			lnrHomeDesiCrush;
	ImageView imgProfile;
	LinearLayout btnSlider;
	TextView lblProfileNameAndAge;
	private DisplayImageOptions options;
	ImageManager im;
	/**
	 * userid starts as the logged-in id in onCreate. initialize may replace it from the launching
	 * intent's extras before the profile request is built.
	 */
	String userid = "", username = "", intentFrom = "";
	/**
	 * Image entries in the form "name,status##type", sent as the "images" extra to EditPhoto.
	 * loadInformation replaces the list and PhotoAlertRunnable appends to it.
	 */
	ArrayList<String> lstUserImages = new ArrayList<String>();
	/**
	 * Request codes dispatched in onActivityResult. Each must differ from the others, or one
	 * result would run another branch.
	 */
	private final int SELECT_PICTURE = 1;
	private final int CAMERA_PIC_REQUEST = 1337; 
	private final int EDIT_PROFILE =123,  EDIT_ESSAYS=124, EDIT_LOCATION=125, EDIT_PHOTO=126,UPLOADIMAGE = 127;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Absolute path of the file the camera is told to write to. It is set just before the camera
	 * starts and cleared in handleBigCameraPhoto after the upload starts. It is null when the file
	 * could not be created.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Creates an empty JPEG file in the album folder. Its name is "IMG_" plus a yyyyMMdd_HHmmss
	 * stamp and "_", then createTempFile adds random digits and ".jpg". When getAlbumDir returns
	 * null, createTempFile falls back to the system temp directory.
	 */
	private File createImageFile() throws IOException 
	{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}

	/**
	 * Creates the capture file and records its path in mCurrentPhotoPath, which
	 * handleBigCameraPhoto reads once the camera returns.
	 */
	private File setUpPhotoFile() throws IOException 
	{
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/**
	 * Returns the album directory on external storage, or null when storage is not mounted or the
	 * directory can neither be created nor found. mkdirs returns false for a directory that
	 * already exists, so the exists check keeps an existing folder from being discarded.
	 */
	private File getAlbumDir() 
	{
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
			if (storageDir != null) 
			{
				if (! storageDir.mkdirs()) 
				{
					if (! storageDir.exists())
					{
						storageDir = null;
					}
				}
			}
		} 
		 
		return storageDir;
	}
	private String getAlbumName() 
	{
		return getString(R.string.album_name);
	} 
	/**
	 * Set in onCreate according to the platform level. It must be set before getAlbumDir runs,
	 * which is only reached from the take-photo button.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Order matters here. The window flag has to be requested before setContentView, and the
		// view hierarchy has to exist before any findViewById below.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_profile_view);
		thisActivity = this;
		res = getResources();
		// An ad is requested for every user. Only the visibility depends on the stored status, and
		// a case-insensitive "gold" hides the banner.
		AdView adView = (AdView) this.findViewById(R.id.adView);
    	adView.loadAd(new AdRequest());
		if(DesiCrushUserPreferences.getUserStatus(thisActivity) != null && DesiCrushUserPreferences.getUserStatus(thisActivity).equalsIgnoreCase("gold"))
		{
			adView.setVisibility(View.GONE);
		}
		else
		{
			adView.setVisibility(View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
		    mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
		    mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
		setBehindContentView(R.layout.slider_menu_new);
		
		// Sets the offset of the sliding menu to 100 so part of the main view stays visible when
		// the menu is open.
		getSlidingMenu().setBehindOffset(100);
		
		customFont = new CustomFont(thisActivity);
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		imageLoader = ImageLoader.getInstance();
		String SCREEN_LABEL = "My Profile Details";
		String APP_NAME = "DesiCrush";
		// The app name, the "&aiid" field (set to the user id) and the screen name stay on the
		// tracker, so every later hit sent in onStart carries them.
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.
		getGaTracker().set("&cd", SCREEN_LABEL);
		// When Utilities.getProfilePicture returns false, the screen is not built yet. UploadPhoto
		// runs first, and onActivityResult either calls initialize on RESULT_OK or finishes this
		// activity on RESULT_CANCELED.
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
	public void onStart() 
	{
		super.onStart();

		// Sends an app-view hit each time the activity becomes visible, tagged with the screen
		// name set in onCreate.
		getGaTracker().send(MapBuilder
				.createAppView().build());
	}
	/**
	 * Binds the main views, fonts and listeners, fills the sliding menu (which also loads cached
	 * counters), then starts the server request. It runs once, either from onCreate or from the
	 * UPLOADIMAGE result.
	 */
	private void initialize() 
	{
		lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);
		lblStatusMessage = (TextView) findViewById(R.id.lblStatusMessage);
		lblLocation = (TextView) findViewById(R.id.lblLocation);
		lnrTheBasics = (LinearLayout)findViewById(R.id.lnrTheBasics);
		lnrMyEssays = (LinearLayout)findViewById(R.id.lnrMyEssays);
		lnrContainer = (LinearLayout) findViewById(R.id.lnrContainer);
		
		lnrTheBasics = (LinearLayout)findViewById(R.id.lnrTheBasics);
		lnrMyEssays = (LinearLayout)findViewById(R.id.lnrMyEssays);
		lnrPartnerPrefernces = (LinearLayout)findViewById(R.id.lnrPartnerPrefrences);
		
		lnrAddBasicsContents = (LinearLayout) findViewById(R.id.lnrAddBasicContents);
		lnrAddMyEssaysContents = (LinearLayout) findViewById(R.id.lnrAddMyEssayContents);
		lnrAddMyLifeStyleContents = (LinearLayout) findViewById(R.id.lnrAddMyLifeStyleContents);
		lnrAddEducationContents = (LinearLayout) findViewById(R.id.lnrAddEducationContents);
		
		btnUploadPhotos = (Button) findViewById(R.id.btnUploadPhotos);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEditMyEssays = (Button) findViewById(R.id.btnMyEssayEdit);
		btnSlider = (LinearLayout)findViewById(R.id.btnSlider);
		lblTopBarMessageCount = (TextView)findViewById(R.id.lblTopBarMessageCount);
		lnrOption1 = (LinearLayout) findViewById(R.id.lnrOption1);
		lnrOption2 = (LinearLayout) findViewById(R.id.lnrOption2);
		customFont.set_bold_font(lblPageTitle);
		customFont.set_font(lblLocation);
		customFont.set_font(lblStatusMessage);
		customFont.set_font(btnUploadPhotos);
		customFont.set_font(btnEdit);
		customFont.set_font(btnEditMyEssays);
		customFont.set_bold_font(lblTopBarMessageCount);
		customFont.set_font((TextView) findViewById(R.id.lblOption1));
		customFont.set_font((TextView) findViewById(R.id.lblOption2));
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		// Every view gets its own OnClick instance, and so its own dialog builder and dialog
		// field. They share only the activity's fields.
		btnUpgrade.setOnClickListener(new MyProfileDetails.OnClick());
		// Each OnTouchEvent swaps the view background between the two drawables while a finger is
		// down.
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal,
				R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);
		// slidingMEnuViews must run before callProfileThreadAPI. Its views (count labels, upgrade
		// button, slider) are read again by loadProfileDetails and by the timer task created in
		// AlertRunnable.
		slidingMEnuViews();
		lnrOption1.setOnClickListener(new MyProfileDetails.OnClick());
		lnrOption2.setOnClickListener(new MyProfileDetails.OnClick());
		btnUploadPhotos.setOnClickListener(new MyProfileDetails.OnClick());
		btnEdit.setOnClickListener(new MyProfileDetails.OnClick());
		btnEditMyEssays.setOnClickListener(new MyProfileDetails.OnClick());
		btnSlider.setOnClickListener(new MyProfileDetails.OnClick());
		lnrOption1.setOnTouchListener(new OnTouchEvent(
				R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));
		lnrOption2.setOnTouchListener(new OnTouchEvent(
				R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));
		btnUploadPhotos.setOnTouchListener(new OnTouchEvent(
				R.drawable.green_bt_conver_normal, R.drawable.green_bt_conver_over));
		// Thumbnails show a loading stub while fetching and a placeholder when the URI is empty or
		// loading fails. They are cached in memory and on disk, and decoded as RGB_565 at 2 bytes
		// per pixel rather than 4, which halves bitmap memory.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Launch extras can override userid and intentFrom. Bundle.getString returns null for a
		// missing key, so extras without "userid" leave userid null for the request that follows.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid");
			intentFrom = extras.getString("intentfrom");
		}
		callProfileThreadAPI();
	}
	/**
	 * Builds the authenticated request for the current userid and starts ProfileThread. The
	 * apicode is characters 5 to 6 of Utilities.calcHmac's result, a fixed middle part, then
	 * characters 27 to 28, all upper-cased. A result shorter than 29 characters throws inside the
	 * try, so the map keeps whatever apicode it held before.
	 */
	public void callProfileThreadAPI() 
	{
		try 
		{
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5, 7) + "YOUR_API_SECRET" + md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// With no connection, no request is made, no dialog is shown and AlertRunnable never runs,
		// so the token timer is not started on this path.
		if (Utilities.haveInternet(thisActivity)) 
		{
			// This dialog is shared through the loading field. AlertRunnable closes it when
			// ProfileThread finishes, so every started thread has to end by posting that runnable.
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new ProfileThread().start();
		}
		else
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}
	
	/**
	 * Binds every side-menu row, applies fonts, registers the shared click handler and then fills
	 * the counters from the local database. The lblTopBarMessageCount and btnSlider fields used by
	 * loadProfileDetails are bound in initialize before this method is called.
	 */
	private void slidingMEnuViews()
	{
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
		lnrProfileDetails = (RelativeLayout)findViewById(R.id.lnrProfileDetails);
		lnrHomeDesiCrush = (RelativeLayout)findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new MyProfileDetails.OnClick());
		// This row is only needed for its click listener, so it stays a local and is not kept as a
		// field.
		RelativeLayout lnrLocalsDesiCrush = (RelativeLayout)findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new MyProfileDetails.OnClick());
		lblMessagesCount = (TextView)findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView)findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView)findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView)findViewById(R.id.lblFavoritesCount);
		lblProfileNameAndAge = (TextView)findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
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
		
		lnrEvents = (RelativeLayout)findViewById(R.id.lnrEvents);
		customFont.set_font((TextView) findViewById(R.id.lblEvents));
		lnrEvents.setOnClickListener(new MyProfileDetails.OnClick());
		lnrActivityFeed.setOnClickListener(new MyProfileDetails.OnClick());
		lnrMessages.setOnClickListener(new MyProfileDetails.OnClick());
		lnrVisitors.setOnClickListener(new MyProfileDetails.OnClick());
		lnrWinks.setOnClickListener(new MyProfileDetails.OnClick());
		lnrSearch.setOnClickListener(new MyProfileDetails.OnClick());
		lnrProfileDetails.setOnClickListener(new MyProfileDetails.OnClick());
		lnrBlockList.setOnClickListener(new MyProfileDetails.OnClick());
		lnrFavorites.setOnClickListener(new MyProfileDetails.OnClick());
		lnrAccountSettings.setOnClickListener(new MyProfileDetails.OnClick());
		lnrAboutDesiCrush.setOnClickListener(new MyProfileDetails.OnClick());
		lnrContactUs.setOnClickListener(new MyProfileDetails.OnClick());
		lnrLogout.setOnClickListener(new MyProfileDetails.OnClick());
		lnrAnnouncements.setOnClickListener(new MyProfileDetails.OnClick());
		lnrHelp.setOnClickListener(new MyProfileDetails.OnClick());
		lnrFollowFb.setOnClickListener(new MyProfileDetails.OnClick());
		lnrFollowTwitter.setOnClickListener(new MyProfileDetails.OnClick());
		lnrInvite.setOnClickListener(new MyProfileDetails.OnClick());
		// Has to come last, because it writes into the count labels and the profile image bound
		// above.
		loadProfileDetails();
	}
	/**
	 * Fills the menu header and counters from cached rows for the id stored in preferences, not
	 * the possibly overridden userid. It reads the first row of tbl_userlogin for name and photo,
	 * and the first row of tbl_tokens for the counters and the upgrade button.
	 */
	private void loadProfileDetails() 
	{
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity) +"'";
		Cursor records = dbConnect.executeQuery(selectQuery);
		if(records != null && records.getCount() > 0)
		{
			if(records.moveToNext())
			{
				lblProfileNameAndAge.setText(records.getString(0));
				// The primaryphoto column may hold several names separated by commas, and only the
				// first is used. For example "a.jpg,b.jpg" gives image_host +
				// "/images/membersphotos/a.jpg".
				String imagurl = getString(R.string.image_host) + "/images/membersphotos/" + records.getString(1).split(",")[0];
				// The URL is stored in preferences before loading starts, so it is saved even if
				// the download later fails.
				DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
				imageLoader.displayImage(imagurl, imgProfile,options, new ImageLoadingListener() 
				{
			        
			        @Override
			        public void onLoadingStarted(String imageUri, View view) 
			        {
			           
			        }
			        @Override
			        public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
			        {
			            
			        }
			 
			        @Override
			        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			        {
			        	// Only the success callback does anything. The loaded bitmap is passed to
			        	// Utilities.loadImage together with the profile ImageView.
			        	Utilities.loadImage(imageUri, imgProfile, loadedImage);
			        }
			 
			        @Override
			        public void onLoadingCancelled(String imageUri, View view) 
			        {
			           
			        }
			    });
			}
		}
		if(records != null)records.close();
		String selectTokenQuery = "select * from tbl_tokens where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity) +"'";
		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
		if(recordsToken != null && recordsToken.getCount() > 0)
		{
			if(recordsToken.moveToNext())
			{
				
				// Each counter follows the same rule. A null or empty column hides the label, and
				// a positive number is shown as text. Zero or a negative number hides it too.
				// Integer.parseInt throws NumberFormatException for non-numeric text, and nothing
				// here catches it.
				if(recordsToken.getString(recordsToken.getColumnIndex("messages")) != null && !recordsToken.getString(recordsToken.getColumnIndex("messages")).equals(""))
				{
					int messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
					if(messagescount > 0)
					{	
						lblMessagesCount.setText(""+messagescount);
						lblTopBarMessageCount.setText(""+messagescount);
						lblTopBarMessageCount.setVisibility(View.VISIBLE);
						// Unread messages also show the top-bar badge and switch the slider button
						// to its highlighted background. The other branches restore the plain
						// background.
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
				if(recordsToken.getString(recordsToken.getColumnIndex("views")) != null && !recordsToken.getString(recordsToken.getColumnIndex("views")).equals(""))
				{	
					int viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
					if(viewscount > 0)
					{	
						lblViewsCount.setText(""+viewscount);
					}
					else
					{
						lblViewsCount.setVisibility(View.GONE);
					}
				}
				else
				{
					lblViewsCount.setVisibility(View.GONE);
				}
				if(recordsToken.getString(recordsToken.getColumnIndex("winks")) != null && !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals(""))
				{	
					int winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
					if(winkscount > 0)
					{	
						lblWinksCount.setText(""+winkscount);
					}
					else
					{
						lblWinksCount.setVisibility(View.GONE);
					}
				}
				else
				{
					lblWinksCount.setVisibility(View.GONE);
				}
				if(recordsToken.getString(recordsToken.getColumnIndex("favorites")) != null && !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals(""))
				{	
					int favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
					if(favoritescount > 0)
					{	
						lblFavoritesCount.setText(""+favoritescount);
					}
					else
					{
						lblFavoritesCount.setVisibility(View.GONE);
					}
				}
				else
				{
					lblFavoritesCount.setVisibility(View.GONE);
				}
				final String userstatus = recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
				
				// This method is called on the UI thread, and runOnUiThread then runs the runnable
				// at once. A "gold" status, ignoring case, hides the upgrade button.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						if(userstatus.equalsIgnoreCase("gold"))
						{
							btnUpgrade.setVisibility(View.GONE);
						}
						else
						{
							btnUpgrade.setVisibility(View.VISIBLE);
						}
						
					}
				});
			}
		}
		// Both cursors are closed before the connection. Nothing is closed if an exception escapes
		// above.
		if(recordsToken != null)recordsToken.close();
		
		if(dbConnect != null)dbConnect.close();
	}

	/**
	 * Called from ProfileThread, so all the work is posted to the UI thread: labels, the four
	 * cache tables and then the rebuilt views. Each table is emptied and refilled from usd, so the
	 * local copy reflects only the latest server reply.
	 */
	private void loadInformation(final UserDetailsData usd)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lblPageTitle.setText(usd.username);
				username = usd.username;
				lblStatusMessage.setText(usd.profheadline);
				// Picks the first non-empty of location, then live, and otherwise uses a fixed
				// default. For example, location "" and live "Toronto" give "Current Location:
				// <b>Toronto</b>", which Html.fromHtml renders with the city in bold.
				String strLocation = "";
				if(!usd.location.equals(""))
				{
					strLocation = usd.location;
				}
				else if(!usd.live.equals(""))
				{
					strLocation = usd.live;
				}
				else
				{
					strLocation = "United States";
				}
				String htmlLocation = "Current Location: <b>"+strLocation+"</b>";
				lblLocation.setText(Html.fromHtml(htmlLocation));
				
				// Keeps the reply's image list for EditPhoto launches. It is the same list object
				// as usd.lstuserimages, so later appends change both.
				lstUserImages = usd.lstuserimages;
				DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
				dbConnect.openDatabase();
				SQLiteDatabase getDatabase = dbConnect.getWritableDatabase();
				
				String deleteImagesQuery = "delete from tbl_profileimages";
				SQLiteStatement delete_image_statement = getDatabase.compileStatement(deleteImagesQuery);
				delete_image_statement.execute();
				delete_image_statement.close();
				if(usd.lstuserimages.size() > 0)
				{	
					for(int i=0;i<usd.lstuserimages.size();i++)
					{
						// An entry may pack several images separated by "|"; each image reads
						// "name[,status][##type]". For example "a.jpg,Approved|b.jpg##primary"
						// gives two rows: a.jpg/Approved/public and b.jpg/"Pending
						// Approval"/primary. Missing parts fall back to those defaults.
						String[] images = usd.lstuserimages.get(i).split("\\|");
						for(int j=0;j<images.length;j++)
						{
							// Images named "No image" are not stored, so the thumbnail strip only
							// gets real files.
							if(!images[j].trim().split("##")[0].split(",")[0].equals("No image"))
							{
								
								String insertImageQuery = "INSERT INTO tbl_profileimages";
								insertImageQuery += "(imagename"; 
								insertImageQuery += ",imagestatus";
								insertImageQuery += ",type";
								insertImageQuery += ") values(?,?,?)";
								
								SQLiteStatement insertImageStatement = getDatabase.compileStatement(insertImageQuery);
								if(images[j].trim().split("##")[0].split(",").length > 0)insertImageStatement.bindString(1, images[j].trim().split("##")[0].split(",")[0]);
								if(images[j].trim().split("##")[0].split(",").length > 1)insertImageStatement.bindString(2, images[j].trim().split("##")[0].split(",")[1]);
								else insertImageStatement.bindString(2, "Pending Approval");
								if(images[j].trim().split("##").length > 1)insertImageStatement.bindString(3, images[j].trim().split("##")[1]);
								else insertImageStatement.bindString(3, "public");
								
								insertImageStatement.executeInsert();
								insertImageStatement.close();
							}
						}	
					}
				}
				
				// tbl_profile is emptied first, so the count check below passes whenever the
				// cursor is not null, and the row is always inserted fresh.
				String deleteUserdetailQuery = "delete from tbl_profile";
				SQLiteStatement delete_userdetail_statement = getDatabase.compileStatement(deleteUserdetailQuery);
				delete_userdetail_statement.execute();
				delete_userdetail_statement.close();
				

				String selectQuery = "SELECT userid FROM tbl_profile WHERE userid = '"
							+ userid + "'";
				Cursor RecordSet = dbConnect.executeQuery(selectQuery);
				if (RecordSet != null && RecordSet.getCount() == 0)
				{
					String insertAddressQuery = "INSERT INTO tbl_profile";
					insertAddressQuery += "(userid";
					insertAddressQuery += ",username";
					insertAddressQuery += ",lookingfor";
					insertAddressQuery += ",maritalstatus";
					insertAddressQuery += ",interestedin";
					insertAddressQuery += ",havechild";
					insertAddressQuery += ",height";
					insertAddressQuery += ",bodytype";
					insertAddressQuery += ",religion";
					insertAddressQuery += ",caste";
					insertAddressQuery += ",mothertongue";
					insertAddressQuery += ",language";
					insertAddressQuery += ",education";
					insertAddressQuery += ",annualincome"; 
					insertAddressQuery += ",diet";
					insertAddressQuery += ",smoke"; 
					insertAddressQuery += ",drink"; 
					insertAddressQuery += ",occupation";
					insertAddressQuery += ",aboutme";
					insertAddressQuery += ",dateofbirth";
					insertAddressQuery += ",live";
					insertAddressQuery += ",location";
					insertAddressQuery += ",zipcode";
					insertAddressQuery += ",residentialstatus";
					insertAddressQuery += ",profileheadline";
					insertAddressQuery += ",gender";
					insertAddressQuery += ",cityid";
					insertAddressQuery += ",regionid";
					insertAddressQuery += ",countryid";
					insertAddressQuery += ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					// Binds the 29 placeholders in column order, so adding a column means changing
					// the column list, the "?" count and these indexes together.
					// SQLiteStatement.bindString throws IllegalArgumentException on null, so every
					// usd field used here must hold a non-null string.
					SQLiteStatement insertAddressStatement = getDatabase
							.compileStatement(insertAddressQuery);
						insertAddressStatement.bindString(1, userid);
						insertAddressStatement.bindString(2, usd.username);
						
						insertAddressStatement.bindString(3, usd.looking);
						insertAddressStatement.bindString(4, usd.marital);
						insertAddressStatement.bindString(5, usd.interested);
						insertAddressStatement.bindString(6, usd.child);
						insertAddressStatement.bindString(7, usd.height);
						insertAddressStatement.bindString(8, usd.body);
						insertAddressStatement.bindString(9, usd.religion);
						insertAddressStatement.bindString(10, usd.caste);
						insertAddressStatement.bindString(11, usd.mothertongue);
						insertAddressStatement.bindString(12, usd.language);
						insertAddressStatement.bindString(13, usd.education);
						insertAddressStatement.bindString(14, usd.annualinc);
						insertAddressStatement.bindString(15, usd.diet);
						insertAddressStatement.bindString(16, usd.smoke);
						insertAddressStatement.bindString(17, usd.drink);
						insertAddressStatement.bindString(18, usd.occupation);
						insertAddressStatement.bindString(19,usd.aboutme);
						insertAddressStatement.bindString(20,usd.dob);
						insertAddressStatement.bindString(21,usd.live);
						insertAddressStatement.bindString(22, usd.location);
						insertAddressStatement.bindString(23, usd.zipcode);
						insertAddressStatement.bindString(24, usd.resstatus);
						insertAddressStatement.bindString(25, usd.profheadline);
						insertAddressStatement.bindString(26, usd.gender);
						insertAddressStatement.bindString(27, usd.cityid);
						insertAddressStatement.bindString(28, usd.regionid);
						insertAddressStatement.bindString(29, usd.countryid);
						insertAddressStatement.executeInsert();		
						insertAddressStatement.close();
						
				}
				if(RecordSet != null)RecordSet.close();
				
				// The essays table keeps one row. The spirituality column is always written as an
				// empty string.
				String deleteEssayQuery = "delete from tbl_myessays";
				SQLiteStatement delete_essay_statement = getDatabase.compileStatement(deleteEssayQuery);
				delete_essay_statement.execute();
				delete_essay_statement.close();
				
				
				String insertEssayQuery = "INSERT INTO tbl_myessays";
				insertEssayQuery += "(headline";
				insertEssayQuery += ",summ";
				insertEssayQuery += ",ideal";
				
				insertEssayQuery += ",happy";
				insertEssayQuery += ",career";
				insertEssayQuery += ",spirtuality";
				insertEssayQuery += ",star";
				
				insertEssayQuery += ",find";
				insertEssayQuery += ",nightstand";
				insertEssayQuery += ",player";
				insertEssayQuery += ",dvr";
				insertEssayQuery += ") values(?,?,?,?,?,?,?,?,?,?,?)";

				
				SQLiteStatement insertEssaysStatement = getDatabase.compileStatement(insertEssayQuery);

				insertEssaysStatement.bindString(1, usd.profheadline);
				insertEssaysStatement.bindString(2, usd.selfsumm);
				insertEssaysStatement.bindString(3, usd.idealpartner);
				
				insertEssaysStatement.bindString(4, usd.makehappy);
				insertEssaysStatement.bindString(5,usd.career);
				insertEssaysStatement.bindString(6, "");
				
				insertEssaysStatement.bindString(7, usd.rockstar);
				insertEssaysStatement.bindString(8, usd.findme);
				insertEssaysStatement.bindString(9, usd.nightstand);
				insertEssaysStatement.bindString(10, usd.mp3player);
				insertEssaysStatement.bindString(11, usd.dvr);
				
				insertEssaysStatement.executeInsert();		
				insertEssaysStatement.close();
				
				
				// The location table also keeps one row. countryid and zipcode fall back to ""
				// when null, because bindString does not accept null. The other values are bound
				// as they are.
				String deleteQuery = "delete from tbl_userlocation";
				
				SQLiteStatement delete_statement = getDatabase.compileStatement(deleteQuery);
				delete_statement.execute();
				delete_statement.close();
				
				
				String insertLocationQuery = "INSERT INTO tbl_userlocation";
				insertLocationQuery += "(countryid";
				insertLocationQuery += ",countryname";
				insertLocationQuery += ",stateid";
				
				insertLocationQuery += ",statename";
				insertLocationQuery += ",cityid";
				insertLocationQuery += ",cityname";
				insertLocationQuery += ",zipcode";
				insertLocationQuery += ") values(?,?,?,?,?,?,?)";

				
				SQLiteStatement insertLocationStatement = getDatabase.compileStatement(insertLocationQuery);

				if(usd.countryid != null)
					insertLocationStatement.bindString(1, usd.countryid);
				else
					insertLocationStatement.bindString(1,"");
				insertLocationStatement.bindString(2, usd.country);
				insertLocationStatement.bindString(3,usd.regionid);
				
				insertLocationStatement.bindString(4, usd.region);
				insertLocationStatement.bindString(5, usd.cityid);
				insertLocationStatement.bindString(6, usd.city);
				
				if(usd.zipcode!=null)
					insertLocationStatement.bindString(7, usd.zipcode);
				else
					insertLocationStatement.bindString(7, "");
					
				insertLocationStatement.executeInsert();		
				insertLocationStatement.close();
							
				// The connection is closed before loadInformationFromDB, which opens its own to
				// read back the rows just written.
				if(dbConnect != null)dbConnect.close();
				loadInformationFromDB();
			}
		});
		
		
	}
	
	/**
	 * Rebuilds the photo strip and the detail sections from whatever rows are in the local tables
	 * right now. That is why the edit screens' results only need to call this and not a server
	 * request. All containers are cleared first, so calling it again does not duplicate rows.
	 */
	private void loadInformationFromDB()
	{
		lnrAddBasicsContents.removeAllViews();
		lnrAddMyLifeStyleContents.removeAllViews();
		lnrAddMyEssaysContents.removeAllViews();
		lnrAddEducationContents.removeAllViews();
		lnrContainer.removeAllViews();
		ArrayList<String> lstImages = new ArrayList<String>();
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		lnrContainer.removeAllViews();
		String selectQuery = "select * from tbl_profileimages";
		Cursor recordsImages = dbConnect.executeQuery(selectQuery);
		if(recordsImages != null && recordsImages.moveToNext() && recordsImages.getCount() > 0){
			int len =recordsImages.getCount();
			for(int i=0;i<recordsImages.getCount();i++)
			{		
					// Rebuilds each image string in the "name,status##type" shape that
					// loadInformation split apart, so the parsing below can use the same rules.
					lstImages.add(recordsImages.getString(recordsImages.getColumnIndex("imagename")) + "," 
							+ recordsImages.getString(recordsImages.getColumnIndex("imagestatus"))+ "##" 
								+ recordsImages.getString(recordsImages.getColumnIndex("type")));
					recordsImages.moveToNext();
			}
		}
		if(recordsImages != null)recordsImages.close();
		if(lstImages.size() > 0)
		{	
			for(int i=0;i<lstImages.size();i++)
			{
				String[] images = lstImages.get(i).split("\\|");
				for(int j=0;j<images.length;j++)
				{
					LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,
							R.layout.profile_image_inflate, null);
					ImageView imgProfilePicture = (ImageView) lnrInflate.findViewById(R.id.imgProfileImage);
					if(!images[j].trim().split("##")[0].split(",")[0].equals("No image"))
					{
						String imgaeUrl ="";
						String splitimage;
						// A leading "130_" is removed so the full-size file is requested. For
						// example "130_abc.jpg" becomes image_host +
						// "/images/membersphotos/abc.jpg".
						if(images[j].trim().split("##")[0].split(",")[0].startsWith("130_"))
							splitimage = images[j].trim().split("##")[0].split(",")[0].replaceFirst("130_","");
					   else
						   splitimage =images[j].trim().split("##")[0].split(",")[0];
						imgaeUrl =getString(R.string.image_host) + "/images/membersphotos/"+ splitimage;
						if(imgaeUrl != null)
						{
							imageLoader.displayImage(imgaeUrl, imgProfilePicture, options);
							lnrContainer.addView(lnrInflate);
						}
					}
					// Tapping any thumbnail opens EditPhoto with the whole image list. The
					// EDIT_PHOTO result then re-reads the tables.
					imgProfilePicture.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intentToViewPhoto = new Intent(thisActivity, EditPhoto.class);
							intentToViewPhoto.putExtra("images", lstUserImages);
							intentToViewPhoto.putExtra("username", username);
							startActivityForResult(intentToViewPhoto,EDIT_PHOTO);
						}
					});
					
				}	
			}
		}
		else
		{
			// No stored images: a single male placeholder is shown and it gets no click handler.
			LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,
					R.layout.profile_image_inflate, null);
			ImageView imgProfilePicture = (ImageView) lnrInflate.findViewById(R.id.imgProfileImage);
			imgProfilePicture.setImageResource(R.drawable.no_image_male);
			lnrContainer.addView(lnrInflate);
		}
		
		String selectionQuery = "select * from tbl_profile";
		Cursor records = dbConnect.executeQuery(selectionQuery);
		if(records != null && records.getCount() > 0)
		{	
			if(records.moveToNext())
			{
				// Each row is added only when its value is non-empty, so blank profile fields
				// leave no gap. The age row is passed an empty value, so addDetailsIntoView never
				// adds it.
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.dob) + res.getString(R.string.colon), records.getString(records.getColumnIndex("dateofbirth")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.age) + res.getString(R.string.colon), "");
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.marital_status) + res.getString(R.string.colon), records.getString(records.getColumnIndex("maritalstatus")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.interested_in) + res.getString(R.string.colon), records.getString(records.getColumnIndex("interestedin")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.have_kid) + res.getString(R.string.colon), records.getString(records.getColumnIndex("havechild")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.height) + res.getString(R.string.colon), records.getString(records.getColumnIndex("height")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.body_type) + res.getString(R.string.colon),  records.getString(records.getColumnIndex("bodytype")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.languages) + res.getString(R.string.colon), records.getString(records.getColumnIndex("language")));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.religion) + res.getString(R.string.colon), records.getString(records.getColumnIndex("religion")));
				
				addDetailsIntoView(lnrAddEducationContents, res.getString(R.string.education) + res.getString(R.string.colon), records.getString(records.getColumnIndex("education")));
				addDetailsIntoView(lnrAddEducationContents, res.getString(R.string.occupation) + res.getString(R.string.colon), records.getString(records.getColumnIndex("occupation")));
				addDetailsIntoView(lnrAddEducationContents, res.getString(R.string.income) + res.getString(R.string.colon), records.getString(records.getColumnIndex("annualincome")));
				
				addDetailsIntoView(lnrAddMyLifeStyleContents, res.getString(R.string.smoke) + res.getString(R.string.colon), records.getString(records.getColumnIndex("smoke")));
				addDetailsIntoView(lnrAddMyLifeStyleContents, res.getString(R.string.drink) + res.getString(R.string.colon), records.getString(records.getColumnIndex("drink")));
				addDetailsIntoView(lnrAddMyLifeStyleContents, res.getString(R.string.diet) + res.getString(R.string.colon), records.getString(records.getColumnIndex("diet")));
			}
		}
		if(records != null)records.close();
		
		String selectionEssayQuery = "select * from tbl_myessays";
		Cursor recordsEssay = dbConnect.executeQuery(selectionEssayQuery);
		if(recordsEssay != null && recordsEssay.getCount() > 0)
		{	
			if(recordsEssay.moveToNext())
			{
				// The cached headline overwrites the status text that loadInformation set a moment
				// earlier, so both read the same essay value.
				lblStatusMessage.setText(recordsEssay.getString(recordsEssay.getColumnIndex("headline")));
				addEssayDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.profheadline) + res.getString(R.string.colon), recordsEssay.getString(recordsEssay.getColumnIndex("headline")));
				addEssayDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.selfsumm) + res.getString(R.string.colon), recordsEssay.getString(recordsEssay.getColumnIndex("summ")));
				addEssayDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.idealpartner) + res.getString(R.string.colon), recordsEssay.getString(recordsEssay.getColumnIndex("ideal")));
			}
		}
		if(recordsEssay != null) recordsEssay.close();

		
		String selectionLocationQuery = "select * from tbl_userlocation";
		Cursor recordsLocation = dbConnect.executeQuery(selectionLocationQuery);
		String strLocation = "";
		if(recordsLocation != null && recordsLocation.getCount() > 0)
		{	
			if(recordsLocation.moveToNext())
			{
				if(!recordsLocation.getString(recordsLocation.getColumnIndex("cityname")).equals(""))
					strLocation = strLocation + recordsLocation.getString(recordsLocation.getColumnIndex("cityname")) + ", ";
				if(!recordsLocation.getString(recordsLocation.getColumnIndex("statename")).equals(""))
					strLocation = strLocation + recordsLocation.getString(recordsLocation.getColumnIndex("statename")) + ", ";
				if(!recordsLocation.getString(recordsLocation.getColumnIndex("countryname")).equals(""))
					strLocation = strLocation + recordsLocation.getString(recordsLocation.getColumnIndex("countryname"));
			}
		}
		
		if(recordsLocation != null)recordsLocation.close();
		if(dbConnect != null)dbConnect.close();
	
	}
	
	/**
	 * Adds one "header: value" line from profile_information_inflate, with the header in the
	 * normal font and the value in bold. A null or empty value adds nothing.
	 */
	private void addDetailsIntoView(LinearLayout lnrParent, String headerValue,
			String value) 
	{
		if (value != null && !value.equals(""))
		{	
			LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,
					R.layout.profile_information_inflate, null);
			TextView lblInfoHeader = (TextView) lnrInflate.findViewById(R.id.lblInfoHeader);
			TextView lblInfo = (TextView) lnrInflate.findViewById(R.id.lblInfo);
			customFont.set_font(lblInfoHeader);
			customFont.set_bold_font(lblInfo);
			lblInfoHeader.setText(headerValue);
			lblInfo.setText(value);
			lnrParent.addView(lnrInflate);
		}
	}

	private void addDetailsIntoEssayView(LinearLayout lnrParent, String headerValue,
			String value) 
	{
		if (value != null && !value.equals(""))
		{	
			LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,
					R.layout.profile_information_inflate, null);
			TextView lblInfoHeader = (TextView) lnrInflate.findViewById(R.id.lblInfoHeader);
			TextView lblInfo = (TextView) lnrInflate.findViewById(R.id.lblInfo);
			lblInfo.setSingleLine(false);
			customFont.set_font(lblInfoHeader);
			customFont.set_bold_font(lblInfo);
			lblInfoHeader.setText(headerValue);
			lblInfo.setText(value);
			lnrParent.addView(lnrInflate);
		}
	}
	
	/**
	 * Like addDetailsIntoView but uses the essay layout, allows the value to wrap over several
	 * lines and swaps the fonts (bold header, normal value) for long text.
	 */
	private void addEssayDetailsIntoView(LinearLayout lnrParent, String headerValue,
			String value) 
	{
		if (value != null && !value.equals(""))
		{	
			LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,
					R.layout.profile_essays_information_inflate, null);
			TextView lblInfoHeader = (TextView) lnrInflate.findViewById(R.id.lblInfoHeader);
			TextView lblInfo = (TextView) lnrInflate.findViewById(R.id.lblInfo);
			lblInfo.setSingleLine(false);
			customFont.set_font(lblInfo);
			customFont.set_bold_font(lblInfoHeader);
			lblInfoHeader.setText(headerValue);
			lblInfo.setText(value);
			lnrParent.addView(lnrInflate);
		}
	}
	
	/**
	 * Runs after the camera returns RESULT_OK. Nothing happens when the capture file could not be
	 * created, because the path is null then. The upload and the media scan both read
	 * mCurrentPhotoPath, so it is cleared only after both have run.
	 */
	private void handleBigCameraPhoto() 
	{
		if (mCurrentPhotoPath != null) 
		{
			setPic();
			galleryAddPic();
			mCurrentPhotoPath = null;
		}
	}
	/**
	 * Camera photos are always uploaded with type "public".
	 */
	private void setPic()
	{
		uploadPhotos("public",mCurrentPhotoPath);
	}
	/**
	 * Asks the media scanner to index the captured file so it shows up in the device gallery.
	 */
	private void galleryAddPic() 
	{
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK and RESULT_CANCELED are handled. Any other result code is ignored.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
				case SELECT_PICTURE:
					// Resolves the picked content URI to a file path through the DATA column,
					// because the upload thread reads the image from a filesystem path.
					Uri selectedImageUri = data.getData();
					
					String[] projection = { MediaStore.MediaColumns.DATA };
		            Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
		                    null);
		            int column_index = cursor
		                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		            cursor.moveToFirst(); 
		            String selectedImagePath = cursor.getString(column_index);
		            uploadPhotos("public",selectedImagePath);
					break;
				case CAMERA_PIC_REQUEST:
					handleBigCameraPhoto();
					break;
				case EDIT_PROFILE:
					loadInformationFromDB();
					break;
					
				case EDIT_ESSAYS:
					loadInformationFromDB();
					break;
					
				// A location edit triggers a full refetch from the server, while profile, essay
				// and photo edits only re-read the local tables.
				case EDIT_LOCATION:
					callProfileThreadAPI();
					break;
					
				case EDIT_PHOTO:
					loadInformationFromDB();
					break;
					
				// The member finished the required upload from onCreate, so the screen is built
				// now. Canceling that screen at 1014 closes this activity instead.
				case UPLOADIMAGE:
					initialize();
					break;
				default:
					break;
			}
		}
		else if(resultCode == RESULT_CANCELED)
		{
			switch(requestCode)
			{
				case UPLOADIMAGE:
					thisActivity.finish();
					break;
				default:
					break;
			}
		}
			
	}

	/**
	 * Adds the upload "type" to the shared parameters, using the same apicode derivation as
	 * callProfileThreadAPI, and starts UploadPhotosThread with the file path. The shared loading
	 * dialog is closed later by PhotoAlertRunnable.
	 */
	private void uploadPhotos(String type, String path)
	{
		try 
		{
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5, 7) + "YOUR_API_SECRET" + md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("type", type);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if (Utilities.haveInternet(thisActivity)) 
		{
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new UploadPhotosThread(path).start();
		}
		else
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}

	/**
	 * One click handler for every button and menu row, chosen by view id. The builder is created
	 * when the handler is constructed. alertDialog is kept as a field so the buttons inside the
	 * photo dialog can dismiss it.
	 */
	class OnClick implements android.view.View.OnClickListener 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		AlertDialog alertDialog = null;
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			// Built on every click but used only by the web-page cases. Those cases also finish
			// this activity after starting WebviewActivity.
			Intent intentToWeb = new Intent(thisActivity, WebviewActivity.class);
			switch (id) 
			{
				case R.id.btnSlider:
					showSecondaryMenu();
					break;
				case R.id.btnEdit:
					Intent intentToEditProfile = new Intent(thisActivity, EditProfile.class);
					startActivityForResult(intentToEditProfile,EDIT_PROFILE);
					break;
				case R.id.lnrOption1:
					Intent intentToViewPhoto = new Intent(thisActivity, EditPhoto.class);
					intentToViewPhoto.putExtra("images", lstUserImages);
					intentToViewPhoto.putExtra("username", username);
					startActivityForResult(intentToViewPhoto,EDIT_PHOTO);
					break;
				case R.id.lnrOption2:
					Intent intentToEditLocation = new Intent(thisActivity, EditLocation.class);
					startActivityForResult(intentToEditLocation,EDIT_LOCATION);
					break;
				case R.id.btnUploadPhotos:
					// Shows a three-button dialog: pick from the gallery, take a photo, or cancel.
					// Each button dismisses the dialog first. alertDialog is assigned before show,
					// so it is set before any of these clicks can happen.
					LayoutInflater inflater = getLayoutInflater();
					View dialoglayout = inflater.inflate(	R.layout.add_photo_menu, null);
					Button btnChooseExistingPhoto = (Button)dialoglayout.findViewById(R.id.btnChooseExistingPhoto);
					btnChooseExistingPhoto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
					        startActivityForResult(intent, SELECT_PICTURE);
						}
					});
					Button btnTakePhotoo = (Button)dialoglayout.findViewById(R.id.btnTakePhoto);
					btnTakePhotoo.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							alertDialog.dismiss();
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							try 
					    	{
								// setUpPhotoFile already stores the path, so assigning it again
								// has no further effect. If creating the file fails, the path is
								// cleared and the camera still starts without EXTRA_OUTPUT, and
								// handleBigCameraPhoto then uploads nothing.
								File f = setUpPhotoFile();
								mCurrentPhotoPath = f.getAbsolutePath();
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					    	} 
							catch (IOException e)
							{
								e.printStackTrace();
								mCurrentPhotoPath = null;
					    	}
							startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
						}
					});
					Button buttonDialogNo = (Button) dialoglayout.findViewById(R.id.btnCancel);
					buttonDialogNo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							alertDialog.dismiss();
						}
					});
					builder.setView(dialoglayout);
				    alertDialog = builder.create();
				    alertDialog.show();
					break;
				case R.id.btnMyEssayEdit:
					Intent intentToEditMyEssays = new Intent(thisActivity, EditMyEssays.class);
					
					startActivityForResult(intentToEditMyEssays,EDIT_ESSAYS);
					break;
				case R.id.lnrHomeDesiCrush:
					Utilities.showActivity(thisActivity, HomeDesiCrush.class);
					break;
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
					
					
					Intent intentToSearchRes = new Intent(thisActivity, SearchResults.class);
					// Starts a fixed "locals" search: the opposite gender by the stored gender,
					// ages 18 to 60, within 30 miles, all three interests, sorted by distance.
					// Only profiles with photos are included, online status is not required, the
					// search is saved, and the first page holds 20 results.
					if( DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male"))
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
					intentToSearchRes.putExtra("onlinenow", "0");
					intentToSearchRes.putExtra("savesearch", "1");
					intentToSearchRes.putExtra("limit", "20");
					intentToSearchRes.putExtra("offset", "0");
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
			}
		}
	}

	/**
	 * Touch feedback for buttons. ACTION_DOWN shows the pressed drawable, and UP or CANCEL
	 * restores the normal one. It returns false so the event still reaches the click listener.
	 */
	class OnTouchEvent implements View.OnTouchListener 
	{
		int normal;
		int select;
		public OnTouchEvent(int normal, int select) 
		{
			this.normal = normal;
			this.select = select;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			int touchAction = event.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN) 
			{
				v.setBackgroundResource(select);
			} 
			else if (touchAction == MotionEvent.ACTION_UP
					|| touchAction == MotionEvent.ACTION_CANCEL) 
			{
				v.setBackgroundResource(normal);
			}
			return false;
		}
	}
	/**
	 * Keeps bitmaps by id so they can all be released together. recycleBitmaps recycles each
	 * stored bitmap and then empties the map.
	 */
	private class ImageManager
	{
		private boolean mActive = true;
		private HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();

		public ImageManager()
		{
		}

		public void putBitmap(int id, Bitmap bitmap)
		{
			mBitmaps.put(id, bitmap);
		}

		public void recycleBitmaps()
		{
			Iterator<Map.Entry<Integer, Bitmap>> itr = mBitmaps.entrySet()
					.iterator();

			while (itr.hasNext())
			{
				Map.Entry<Integer, Bitmap> e = itr.next();
				e.getValue().recycle();
			}
			mBitmaps.clear();
		}

		public ImageManager setActive(boolean b)
		{
			mActive = b;
			return this;
		}
	}
	@Override
	protected void onDestroy() 
	{
		// Teardown: stop the token timer and task, release stored bitmaps, delete the upload image
		// through FileUtils, detach drawable callbacks from the whole view tree, and drop any
		// pending rate prompt.
		super.onDestroy();
		cancelTasks();
		if(im != null)im.recycleBitmaps();
		FileUtils.deleteUploadImage(thisActivity);
		unbindDrawables(findViewById(R.id.RootView));
		if(mRateAlertHandler != null)mRateAlertHandler.removeCallbacks(RateAlertRunnable);
	}
	@Override
	protected void onPause() 
	{
		// Removes the pending rate prompt so it cannot fire while the activity is paused. onResume
		// posts a new one if the preference still allows it.
		if(mRateAlertHandler != null)mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		super.onPause();
	}
	/**
	 * Posted through a Handler created on the UI thread, so runOnUiThread runs the inner block at
	 * once. The prompt appears only if Utilities.isActivityRunning still reports this activity
	 * when the delay ends.
	 */
	Runnable RateAlertRunnable = new Runnable()
	{		
		@Override
		public void run() 
		{
			runOnUiThread(new Runnable() 
			{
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
	 * 50000 ms (50 s) is both the first delay and the repeat period of the token timer scheduled
	 * in AlertRunnable.
	 */
	long delayInMilliseconds = 50000;
	@Override
	protected void onResume() 
	{
		
		// The rate prompt is posted 60000 ms (60 s) after resuming, but only when the stored
		// upgrade-alert value is "" or "logout". Each resume creates a new Handler, and the
		// earlier post was removed in onPause.
		if(DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout"))
		{
			mRateAlertHandler = new Handler();
			mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
		}
		super.onResume();
		
	}
	
	/**
	 * Walks the view tree, clears each background drawable's callback and empties every ViewGroup
	 * after visiting its children. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) 
	{
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Passes the app cache directory and the day count to clearCacheFolder.
	 */
	private void clearcache(Context thisActivity, int numDays)
	{
		clearCacheFolder(thisActivity.getCacheDir(), numDays);
	}

	/**
	 * Cancels and purges the timer and cancels the task, then nulls both. AlertRunnable only
	 * creates a new pair while schduler is null.
	 */
	private void cancelTasks() 
	{
		if (onlineTOkenInfoTimer != null)
		{
			onlineTOkenInfoTimer.cancel();
			onlineTOkenInfoTimer.purge();
			onlineTOkenInfoTimer = null;
		}
		if (schduler != null)
		{
			schduler.cancel();
			schduler = null;
		}
	}

	@Override
	public void appBackButtonClicked() {
		// On the app's back action, clearcache is called with 10 days before the exit alert is
		// shown.
		clearcache(thisActivity, 10);
		Utilities.showAppExitAlert(thisActivity);
	}
	/**
	 * Runs the profile request off the UI thread. APIClient1 reports 3 for an error, 2 for a
	 * failure and 1 for a response. Only a response whose get_profile status is "success" reaches
	 * loadInformation. Every path ends by posting AlertRunnable with the final status and message.
	 */
	class ProfileThread extends Thread
	{
		int api_status = 0;
		String status = "", message = "", response = "";
		@Override
		public void run() 
		{
			UserDetailsData usd = new UserDetailsData();
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.profile_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			// The error and failure texts are only printed. status and message stay "", so
			// AlertRunnable shows the internet_problem string. For example, api_status 2 gives
			// status "" and message "", which produces that alert.
			if (api_status == 3)
			{
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========" + response);
			} 
			else if (api_status == 2)
			{
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
			} 
			else if (api_status == 1) 
			{
				String server_response = api_client.getResponse();
				try 
				{
					JSONObject respObj = new JSONObject(server_response);
					if (respObj.has("get_profile")) 
					{
						JSONObject profObj = respObj.getJSONObject("get_profile");
						status = profObj.getString("status");
						if (status.equalsIgnoreCase("success"))
						{
							usd.username = Utilities.decode(profObj.getString("username"));
							//getting user images
							JSONObject imageObj = profObj.getJSONObject("userimages");
							usd.photocount = Utilities.decode(imageObj.getString("imagecount"));
							// Each image group is kept only when it is present and neither empty
							// nor "No image". Its group name is appended after "##", which
							// loadInformation later reads as the image type.
							if(imageObj.has("primary") && !Utilities.decode(imageObj.getString("primary")).equals("") && !Utilities.decode(imageObj.getString("primary")).equals("No image"))
								usd.lstuserimages.add(Utilities.decode(imageObj.getString("primary"))+"##" + "primary");
							if(imageObj.has("public") && !Utilities.decode(imageObj.getString("public")).equals("") && !Utilities.decode(imageObj.getString("public")).equals("No image"))
								usd.lstuserimages.add(Utilities.decode(imageObj.getString("public"))+"##" + "public");
							if(imageObj.has("private") && !Utilities.decode(imageObj.getString("private")).equals("") && !Utilities.decode(imageObj.getString("private")).equals("No image"))
								usd.lstuserimages.add(Utilities.decode(imageObj.getString("private"))+"##" + "private");
							
							//getting basic info
							JSONObject infoObj = profObj.getJSONObject("Basicinfo");
							// getString throws JSONException for a missing key, and the catch
							// below turns that into API_PROBLEM, so loadInformation is skipped. An
							// empty decoded value leaves the field at its UserDetailsData starting
							// value.
							if(Utilities.decode(infoObj.getString("aboutme"))!=null && !Utilities.decode(infoObj.getString("aboutme")).equals(""))
								usd.aboutme = Utilities.decode(infoObj.getString("aboutme"));
							if(Utilities.decode(infoObj.getString("dob"))!=null && !Utilities.decode(infoObj.getString("dob")).equals(""))
								usd.dob = Utilities.decode(infoObj.getString("dob"));
							if(Utilities.decode(infoObj.getString("live"))!=null && !Utilities.decode(infoObj.getString("live")).equals(""))
								usd.live = Utilities.decode(infoObj.getString("live"));
							if(Utilities.decode(infoObj.getString("location"))!=null && !Utilities.decode(infoObj.getString("location")).equals(""))
								usd.location = Utilities.decode(infoObj.getString("location"));
							if(Utilities.decode(infoObj.getString("child"))!=null && !Utilities.decode(infoObj.getString("child")).equals(""))
								usd.child = Utilities.decode(infoObj.getString("child"));
							if(Utilities.decode(infoObj.getString("zipcode"))!=null && !Utilities.decode(infoObj.getString("zipcode")).equals(""))
								usd.zipcode = Utilities.decode(infoObj.getString("zipcode"));
							if(Utilities.decode(infoObj.getString("resstatus"))!=null && !Utilities.decode(infoObj.getString("resstatus")).equals(""))
								usd.resstatus = Utilities.decode(infoObj.getString("resstatus"));
							
							//getting mydetails info
							JSONObject detailsObj = profObj.getJSONObject("Mydetails");
							if(Utilities.decode(detailsObj.getString("looking"))!=null && !Utilities.decode(detailsObj.getString("looking")).equals(""))
								usd.looking = Utilities.decode(detailsObj.getString("looking"));
							if(Utilities.decode(detailsObj.getString("marital"))!=null && !Utilities.decode(detailsObj.getString("marital")).equals(""))
								usd.marital = Utilities.decode(detailsObj.getString("marital"));
							if(Utilities.decode(detailsObj.getString("interested"))!=null && !Utilities.decode(detailsObj.getString("interested")).equals(""))
								usd.interested = Utilities.decode(detailsObj.getString("interested"));
							if(Utilities.decode(detailsObj.getString("height"))!=null && !Utilities.decode(detailsObj.getString("height")).equals(""))
								usd.height = Utilities.decode(detailsObj.getString("height"));
							if(Utilities.decode(detailsObj.getString("body"))!=null && !Utilities.decode(detailsObj.getString("body")).equals(""))
								usd.body = Utilities.decode(detailsObj.getString("body"));
							if(Utilities.decode(detailsObj.getString("religion"))!=null && !Utilities.decode(detailsObj.getString("religion")).equals(""))
								usd.religion = Utilities.decode(detailsObj.getString("religion"));
							if(Utilities.decode(detailsObj.getString("caste"))!=null && !Utilities.decode(detailsObj.getString("caste")).equals(""))
								usd.caste = Utilities.decode(detailsObj.getString("caste"));
							if(Utilities.decode(detailsObj.getString("mothertongue"))!=null && !Utilities.decode(detailsObj.getString("mothertongue")).equals(""))
								usd.mothertongue = Utilities.decode(detailsObj.getString("mothertongue"));
							if(Utilities.decode(detailsObj.getString("language"))!=null && !Utilities.decode(detailsObj.getString("language")).equals(""))
								usd.language = Utilities.decode(detailsObj.getString("language"));
							if(Utilities.decode(detailsObj.getString("education"))!=null && !Utilities.decode(detailsObj.getString("education")).equals(""))
								usd.education= Utilities.decode(detailsObj.getString("education"));
							if(Utilities.decode(detailsObj.getString("annualinc"))!=null && !Utilities.decode(detailsObj.getString("annualinc")).equals(""))
								usd.annualinc= Utilities.decode(detailsObj.getString("annualinc"));
							if(Utilities.decode(detailsObj.getString("diet"))!=null && !Utilities.decode(detailsObj.getString("diet")).equals(""))
								usd.diet = Utilities.decode(detailsObj.getString("diet"));
							if(Utilities.decode(detailsObj.getString("smoke"))!=null && !Utilities.decode(detailsObj.getString("smoke")).equals(""))
								usd.smoke = Utilities.decode(detailsObj.getString("smoke"));
							if(Utilities.decode(detailsObj.getString("drink"))!=null && !Utilities.decode(detailsObj.getString("drink")).equals(""))
								usd.drink = Utilities.decode(detailsObj.getString("drink"));
							if(Utilities.decode(detailsObj.getString("occupation"))!=null && !Utilities.decode(detailsObj.getString("occupation")).equals(""))
								usd.occupation = Utilities.decode(detailsObj.getString("occupation"));
							if(Utilities.decode(detailsObj.getString("countryid"))!=null && !Utilities.decode(detailsObj.getString("countryid")).equals(""))
								usd.countryid= Utilities.decode(detailsObj.getString("countryid"));
							if(Utilities.decode(detailsObj.getString("country"))!=null && !Utilities.decode(detailsObj.getString("country")).equals(""))
								usd.country= Utilities.decode(detailsObj.getString("country"));
							if(Utilities.decode(detailsObj.getString("cityid"))!=null && !Utilities.decode(detailsObj.getString("cityid")).equals(""))
								usd.cityid= Utilities.decode(detailsObj.getString("cityid"));
							if(Utilities.decode(detailsObj.getString("city"))!=null && !Utilities.decode(detailsObj.getString("city")).equals(""))
								usd.city= Utilities.decode(detailsObj.getString("city"));
							if(Utilities.decode(detailsObj.getString("regionid"))!=null && !Utilities.decode(detailsObj.getString("regionid")).equals(""))
								usd.regionid= Utilities.decode(detailsObj.getString("regionid"));
							if(Utilities.decode(detailsObj.getString("region"))!=null && !Utilities.decode(detailsObj.getString("region")).equals(""))
								usd.region= Utilities.decode(detailsObj.getString("region"));
							
							
							//getting MyEssays info
							JSONObject essaysObj = profObj.getJSONObject("MyEssays");
							// Essay fields are assigned without the empty check, so an empty essay
							// from the server replaces the field's starting value with "".
							usd.profheadline = Utilities.decode(essaysObj.getString("profheadline"));
							usd.selfsumm = Utilities.decode(essaysObj.getString("selfsumm"));
							usd.idealpartner = Utilities.decode(essaysObj.getString("idealpartner"));
							usd.makehappy = Utilities.decode(essaysObj.getString("makehappy"));
							usd.career = Utilities.decode(essaysObj.getString("career"));
							usd.rockstar = Utilities.decode(essaysObj.getString("rockstar"));
							
							usd.findme = Utilities.decode(essaysObj.getString("findme"));
							usd.nightstand = Utilities.decode(essaysObj.getString("nightstand"));
							usd.mp3player = Utilities.decode(essaysObj.getString("mp3player"));
							usd.dvr = Utilities.decode(essaysObj.getString("dvr"));
							
							// loadInformation posts its work to the UI thread before AlertRunnable
							// is posted at the end of run. Both go through runOnUiThread from this
							// thread, so the tables and views are rebuilt before the dialog
							// closes.
							loadInformation(usd);
						}
					} 
					else if (respObj.has("request_errors"))
					{
						// Only the first entry's message from request_errors is shown.
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// Any parsing or decoding exception resets status, so AlertRunnable always
					// shows the API_PROBLEM text in this case.
					status = "";
					message = getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new AlertRunnable(status, message));
		}
	}
	/**
	 * Uploads one local image file, then records the image the server returns in tbl_profileimages
	 * and reports through PhotoAlertRunnable. The parameters come from the shared paramsList that
	 * uploadPhotos just filled.
	 */
	private class UploadPhotosThread extends Thread 
	{
		int api_status = 0;
		String status = "", message = "", response = "",user_photo_path="";

		public UploadPhotosThread(String photopath) 
		{
			user_photo_path = photopath;
		}

		@Override
		public void run() 
		{
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.uploadphoto_api) + "&",
					paramsList);
							// Sends the file under the form field "imgname" with the name userid +
							// "_" + current millis + ".jpg". For example, user "42" at millis
							// 123456 gives "42_123456.jpg".
							api_status = api_client.PostMethodAPI(user_photo_path,"imgname",userid + "_"+System.currentTimeMillis()+".jpg");
							if (api_status == 3) 
							{
								String error_msg = api_client.getErrorMessage();
								response = error_msg;
								Utilities.print("error_msg========" + response);
							} 
							else if (api_status == 2) 
							{
								String failed_msg = api_client.getFailedMessage();
								response = failed_msg;
								Utilities.print("failed_msg========");
							} 
							else if (api_status == 1) {
								String server_response = api_client.getResponse();
								response = Html.fromHtml(server_response).toString();
								response = server_response.trim();
								try {
							
										JSONObject respObj = new JSONObject(response);
										if (respObj.has("upload_photos")) 
										{
											JSONObject uploadObj = respObj.getJSONObject("upload_photos");
											status = uploadObj.getString("status");
											if (status.equalsIgnoreCase("success")) 
											{
													// The returned imagename is read as "name,status".
													// The row is inserted with type "public", the same
													// type the upload requested.
													String imagename = Utilities.decode(uploadObj.getString("imagename"));
													DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
														dbConnect.openDatabase();
															SQLiteDatabase getDatabase = dbConnect.getWritableDatabase();
																
															String insertImageQuery = "INSERT INTO tbl_profileimages";
															insertImageQuery += "(imagename"; 
															insertImageQuery += ",imagestatus";
															insertImageQuery += ",type";
															insertImageQuery += ") values(?,?,?)";

															SQLiteStatement insertImageStatement = getDatabase.compileStatement(insertImageQuery);
															insertImageStatement.bindString(1, imagename.split(",")[0]);
															insertImageStatement.bindString(2, imagename.split(",")[1]);
															insertImageStatement.bindString(3, "public");
															
															insertImageStatement.executeInsert();
															insertImageStatement.close();
															
															if(dbConnect != null)dbConnect.close();
														}
														// The server's message, when present, is shown only
														// on failure, because the success branch of
														// PhotoAlertRunnable does not use it.
														if(uploadObj.has("message")) message = Utilities.decode(uploadObj.getString("message"));	
										} 
										else if (respObj.has("request_errors")) 
										{
											JSONArray errorArr = respObj.getJSONArray("request_errors");
										JSONObject errorObj = errorArr.getJSONObject(0);
										message = errorObj.getString("message");
									}
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
									message = getString(R.string.API_PROBLEM);
								}
							}
							runOnUiThread(new PhotoAlertRunnable(status,message,user_photo_path));
				}
				}
	/**
	 * Closes the loading dialog and then either alerts or continues to photo editing. On failure,
	 * an empty message falls back to the API_PROBLEM string.
	 */
	class PhotoAlertRunnable implements Runnable
	{
							String status = "", message = "",path="";
							public PhotoAlertRunnable(String status,String message, String imagePath) 
							{
								this.status = status;
								this.message = message;
								this.path = imagePath;
							}

							@Override
							public void run() {
								if (loading != null && loading.isShowing()) 
								{
									loading.cancel();
								}
								if (status.equals("")|| !status.equalsIgnoreCase("success")) 
								{
									message = (message.equals("") ? 	(getString(R.string.API_PROBLEM)) : message);
								
									Utilities.showAlert(thisActivity, message);
								}
								else
								{
									lstUserImages.add("file:///"+path+", Pending Approval##Public");
									Intent intentToViewPhoto = new Intent(thisActivity, EditPhoto.class);
									intentToViewPhoto.putExtra("images", lstUserImages);
									intentToViewPhoto.putExtra("username", username);
									startActivityForResult(intentToViewPhoto,EDIT_PHOTO);
								}
							}
				}
	/**
	 * Runs on the UI thread after each ProfileThread. It closes the dialog, alerts on any
	 * non-success result and then starts the background jobs that depend on the screen being
	 * built.
	 */
	class AlertRunnable implements Runnable
	{
		String status = "", message = "";
		public AlertRunnable(String status, String message) 
		{
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() 
		{
			if (loading != null && loading.isShowing()) 
			{
				loading.cancel();
			}
			if (status.equals("") || !status.equalsIgnoreCase("success")) 
			{
				// An empty message here means no server text came back, so the internet_problem
				// string is shown instead.
				message = (message.equals("") ? 	(res.getString(R.string.internet_problem)) : message);
				Utilities.showAlert(thisActivity, message);
			}
			// The token timer starts only once, even if the profile is fetched again after
			// EDIT_LOCATION. It receives the same count labels, upgrade button and slider that
			// loadProfileDetails fills.
			if(schduler == null)
			{
				schduler = new GetTokenTimerTask(thisActivity, lblMessagesCount, lblViewsCount, lblWinksCount, lblFavoritesCount, btnUpgrade, lblTopBarMessageCount, btnSlider,null);
				onlineTOkenInfoTimer = new Timer();
				onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds, delayInMilliseconds);
			}
			// The rate prompt is scheduled only if none was created yet, so a Handler already made
			// in onResume is not doubled.
			if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) && mRateAlertHandler == null)
			{	
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
			}
		}
	}
}
