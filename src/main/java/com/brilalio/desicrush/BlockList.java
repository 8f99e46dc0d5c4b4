/*
 * Shows the logged-in user's blocked members in a pull-to-refresh list inside a sliding-menu
 * screen, lets the user unblock them, and routes menu taps to other screens. onCreate either calls
 * initialize directly or first requires a profile photo through UploadPhoto, and onActivityResult
 * then continues or finishes. initialize binds the views and calls callBlockListThread, which
 * fills the shared paramsList and starts BlockListThread; that thread parses the JSON reply into
 * lstUserDetails and posts AlertRunnable, which sorts and binds the list and starts the token
 * timer and the delayed rate alert. An unblock tap reuses paramsList, starts UnBlockThread, drops
 * the row at once and later shows the server message through MessageAlertRunnable.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockList extends DesiCrushSlidingActivity {
	/**
	 * Paging counters. onRefresh raises offset and limit together by 10 while totalCount exceeds
	 * limit, and a failed fetch lowers both by 10 in AlertRunnable.
	 */
	int offset = 0;
	int limit = 10;
	/**
	 * Set from the server's blocklistcount on each successful fetch. Zero means no count has been
	 * received, which stops onRefresh from paging.
	 */
	int totalCount = 0;
	/**
	 * True while the unblock buttons are shown. Only the Edit button (btnClear) flips it.
	 */
	boolean editMode = false;
	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	CustomFont customFont;
	/**
	 * Logged-in user's id, read once in onCreate. It is sent as userid for the list request and as
	 * fromuserid for unblock requests.
	 */
	String userid = "";
	
	/**
	 * Rows on screen. BlockListThread assigns a fresh list on every fetch, the adapter is pointed
	 * at it in AlertRunnable, and the unblock handler removes rows from it by position.
	 */
	ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
	BlockListAdapter activityAdapter;
	/**
	 * Stays null until the first successful fetch builds it in AlertRunnable; both the header
	 * photo and the row photos pass it to the image loader.
	 */
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	RelativeLayout lnrActivityFeed,lnrMessages,lnrVisitors,lnrWinks,
	lnrSearch,lnrBlockList,lnrFavorites,lnrAccountSettings,lnrAboutDesiCrush,
	lnrContactUs,lnrLogout,lnrAnnouncements,lnrHelp,lnrFollowFb,
	lnrFollowTwitter,lnrInvite,lnrProfileDetails,lnrEvents;
	PullToRefreshListView pull_refresh;
	TextView lblPageTitle,lblMessagesCount,lblViewsCount,
	lblWinksCount,lblFavoritesCount,lblProfileNameAndAge,lblNoRecordsFound,lblTopBarMessageCount;
	Button btnClear,btnUpgrade;
	Handler mRateAlertHandler;
	RelativeLayout lnrHomeDesiCrush;
	ImageView imgProfile;
	String filter = "";
	LinearLayout btnSlider,lnrFilters;
	/**
	 * Repeating timer that runs schduler. cancelTasks stops it before each list fetch, and
	 * AlertRunnable creates it again.
	 */
	Timer onlineTOkenInfoTimer;
	GetTokenTimerTask schduler;
	/**
	 * Used as both the first delay and the period of the token timer, so the token task runs every
	 * 50 seconds.
	 */
	long delayInMilliseconds = 50000;
	/**
	 * Request code that ties the UploadPhoto result back to onActivityResult.
	 */
	final int UPLOADIMAGE = 125;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitors);
		// The slider menu layout sits behind the main content. The behind offset of 100 controls
		// how much of the front view stays visible when the menu is open.
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);
		thisActivity = this;
		res = getResources();
		AdView adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		// The ad request is always made; users whose stored status is "gold" in any letter case
		// only get the view hidden. The null check comes first because equalsIgnoreCase is called
		// on the stored value.
		if(DesiCrushUserPreferences.getUserStatus(this)!= null && DesiCrushUserPreferences.getUserStatus(this).equalsIgnoreCase("gold")){
			adView.setVisibility(View.GONE);
		}else{
			adView.setVisibility(View.VISIBLE);
		}
		customFont = new CustomFont(this);
		userid = DesiCrushUserPreferences.getLoggedInUserID(this);
		String SCREEN_LABEL = "Block List";
		String APP_NAME = "DesiCrush";
		// Analytics parameters "&an" (application name) and "&cd" (screen name) are set on the
		// tracker so that the app-view hit sent in onStart carries them.
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&cd", SCREEN_LABEL);
		// Without a profile picture the screen is not built here. UploadPhoto is started, and
		// onActivityResult either calls initialize on RESULT_OK or finishes this activity on
		// RESULT_CANCELED.
		if(Utilities.getProfilePicture(this)){
			initialize();
		}else{
			Intent intentToUploadImage = new Intent(this,UploadPhoto.class);
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends one app-view hit each time the activity becomes visible, using the screen name set
		// in onCreate.
		getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Binds every view and listener, then starts the list fetch and fills the menu header. It runs
	 * once, from onCreate or from onActivityResult after the photo upload.
	 */
	private void initialize() {
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		// One new OnClick instance per view. Its switch on the view id decides what each tap does.
		btnSlider.setOnClickListener(new OnClick());
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setText(res.getString(R.string.edit));
		lblPageTitle = (TextView)findViewById(R.id.lblPageTitle);
		lblPageTitle.setText(res.getString(R.string.blocklist));
		// Clearing the divider and giving it zero height removes the separators between rows.
		pull_refresh = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);pull_refresh.setDivider(null);pull_refresh.setDividerHeight(0);
		btnClear.setOnClickListener(new OnClick());
		pull_refresh.setOnRefreshListener(new OnRefresh());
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
		lnrFilters = (LinearLayout) findViewById(R.id.lnrFIlters);
		lnrAnnouncements = (RelativeLayout) findViewById(R.id.lnrAnnouncements);
		lnrHelp = (RelativeLayout) findViewById(R.id.lnrHelp);
		lnrFollowFb = (RelativeLayout) findViewById(R.id.lnrFollowUsOnFB);
		lnrFollowTwitter = (RelativeLayout) findViewById(R.id.lnrFollowUsOnTwitter);
		lnrInvite = (RelativeLayout) findViewById(R.id.lnrInvite);
		lnrProfileDetails = (RelativeLayout) findViewById(R.id.lnrProfileDetails);
		lblTopBarMessageCount = (TextView)findViewById(R.id.lblTopBarMessageCount);
		lnrHomeDesiCrush = (RelativeLayout) findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());
		RelativeLayout lnrLocalsDesiCrush = (RelativeLayout) findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());
		lblMessagesCount = (TextView)findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView)findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView)findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView)findViewById(R.id.lblFavoritesCount);
		lblProfileNameAndAge = (TextView)findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
		// The filter bar from the shared layout is not used on this screen.
		lnrFilters.setVisibility(View.GONE);
		btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		// Swaps the upgrade button's background between the normal and pressed drawables while a
		// finger is down.
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal,R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);
		// Marks the block-list entry in the slider menu as the current screen: pressed icon, pink
		// label and its selection bar.
		ImageView imgBlockListTitle = (ImageView)findViewById(R.id.imgBlock);
		imgBlockListTitle.setBackgroundResource(R.drawable.block_over);
		TextView lblBlockList = (TextView)findViewById(R.id.lblBlock);
		lblBlockList.setTextColor(getResources().getColor(R.color.pink));
		View v = findViewById(R.id.selectionView8); v.setVisibility(View.VISIBLE);
		lblProfileNameAndAge = (TextView)findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
		lblNoRecordsFound = (TextView)findViewById(R.id.lblNoRecordsFound);
		// Shown instead of the list whenever the fetch fails or returns no rows.
		lblNoRecordsFound.setText("No Block List Found");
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
		lnrFollowFb.setOnClickListener(new OnClick());
		lnrFollowTwitter.setOnClickListener(new OnClick());
		lnrHelp.setOnClickListener(new OnClick());
		lnrInvite.setOnClickListener(new OnClick());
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
		lnrEvents = (RelativeLayout)findViewById(R.id.lnrEvents);
		customFont.set_font((TextView)findViewById(R.id.lblEvents));
		lnrEvents.setOnClickListener(new OnClick());
		customFont.set_bold_font(lblTopBarMessageCount);
		// The network fetch starts first on its own thread, then the header is filled from the
		// local database on the UI thread while the fetch is running.
		callBlockListThread();
		loadProfileDetails();
	}
	
	/**
	 * Fills the slider header from two local tables for the logged-in user: the name and first
	 * photo from tbl_userlogin, then the message, view, wink and favorite counters plus the
	 * upgrade button from tbl_tokens. Only the first row of each query is read.
	 */
	private void loadProfileDetails() {
		int messagescount = 0;int viewscount=0;int winkscount = 0;int favoritescount = 0;
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"+DesiCrushUserPreferences.getLoggedInUserID(thisActivity)+"'";
		Cursor records = dbConnect.executeQuery(selectQuery);
		if(records != null && records.getCount() > 0 && records.moveToNext()){
			lblProfileNameAndAge.setText(records.getString(0));
			// primaryphoto is a comma-separated value and only the part before the first comma is
			// used. For example, "a.jpg,x" gives image_host + "/images/membersphotos/a.jpg".
			String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+records.getString(1).split(",")[0];
			// The built URL is stored in preferences as well as shown here.
			DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
			imageLoader.displayImage(imagurl, imgProfile, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri,View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// On success, the loaded bitmap is handed to Utilities.loadImage for the
					// header view instead of being set directly.
					Utilities.loadImage(imageUri, imgProfile, loadedImage);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		// The first cursor is closed before the second query runs on the same connection.
		if(records != null)records.close();
		
		String selectTokenQuery = "select * from tbl_tokens where userid = '"+DesiCrushUserPreferences.getLoggedInUserID(thisActivity)+"'";
		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
		if(recordsToken != null && recordsToken.getCount() > 0 && recordsToken.moveToNext()){
			// Each counter follows the same rule. A null or empty column hides the label, a value
			// above 0 is shown as text, and 0 or below hides it. parseInt is not guarded, so the
			// column must hold a decimal integer.
			if(recordsToken.getString(recordsToken.getColumnIndex("messages")) != null && !recordsToken.getString(recordsToken.getColumnIndex("messages")).equals("")){
				messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
				if(messagescount > 0){
					lblMessagesCount.setText(""+messagescount);
					lblTopBarMessageCount.setText(""+messagescount);
					lblTopBarMessageCount.setVisibility(View.VISIBLE);
					// Only the message count also drives the top-bar badge and the slider button's
					// highlighted background.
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
			if(recordsToken.getString(recordsToken.getColumnIndex("views")) != null && !recordsToken.getString(recordsToken.getColumnIndex("views")).equals("")){
				viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
				if(viewscount > 0){
					lblViewsCount.setText(""+viewscount);
				}else{
					lblViewsCount.setVisibility(View.GONE);
				}
			}else{
				lblViewsCount.setVisibility(View.GONE);
			}
			if(recordsToken.getString(recordsToken.getColumnIndex("winks")) != null && !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals("")){
				winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
				if(winkscount > 0){
					lblWinksCount.setText(""+winkscount);
				}else{
					lblWinksCount.setVisibility(View.GONE);
				}
			}else{
				lblWinksCount.setVisibility(View.GONE);
			}
			if(recordsToken.getString(recordsToken.getColumnIndex("favorites")) != null && !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals("")){
				favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
				if(favoritescount > 0){
					lblFavoritesCount.setText(""+favoritescount);
				}else{
					lblFavoritesCount.setVisibility(View.GONE);
				}
			}else{
				lblFavoritesCount.setVisibility(View.GONE);
			}
			final String userstatus =   recordsToken.getString(recordsToken.getColumnIndex("userstatus"));
			// This method is already called on the UI thread, and runOnUiThread runs the task at
			// once in that case. The value is captured in a final local because the cursor is
			// closed before the method returns.
			runOnUiThread(new Runnable() {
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
		if(recordsToken != null)recordsToken.close();
		// Closing the connection ends the database work for this screen; the cursors were already
		// closed above.
		if(dbConnect != null) dbConnect.close();
	}

	/**
	 * Prepares the request parameters and starts BlockListThread behind a progress dialog, or
	 * shows an alert if there is no connection.
	 */
	private void callBlockListThread() {
		try {
			String md5key = Utilities.calcHmac();
			// apicode is built from characters 5 and 6 of the HMAC string, a fixed literal, and
			// characters 27 and 28, and the whole string is then uppercased. The HMAC string must
			// be at least 29 characters; a shorter one throws, the generic catch prints it, and
			// the previous entries stay in the map.
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			// paramsList is shared with the unblock path. put replaces values by key, but keys
			// added there, such as fromuserid and touserid, stay in the map for later list
			// requests.
			paramsList.put("apicode",apiCode.toUpperCase());
			paramsList.put("userid", userid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Utilities.haveInternet(thisActivity)) {
			// Stops the token timer and clears schduler, so AlertRunnable starts a new timer after
			// this fetch ends.
			cancelTasks();
			// Kept in the shared loading field so that AlertRunnable can dismiss it on the UI
			// thread.
			loading = ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
			new BlockListThread().start();
		} else {
			Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPLOADIMAGE:
				initialize();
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
	 * List adapter for blocked members. It draws from ActivityList, but the unblock handler reads
	 * and edits the outer lstUserDetails by position, so both must refer to the same list for
	 * positions to match.
	 */
	public class BlockListAdapter extends BaseAdapter {
		List<UserDetailsData> ActivityList;
		Activity context;
		LayoutInflater inflater;ImageLoader imageLoader;
		public BlockListAdapter(Activity context,List<UserDetailsData> requestsList) {
			ActivityList = requestsList;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return ActivityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's data object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Replaces the backing list only; the caller must call notifyDataSetChanged afterwards, as
		 * AlertRunnable does.
		 */
		public void setSearchList(List<UserDetailsData> selectedList) {
			ActivityList = selectedList;
		}
		@Override
		public View getView(int position, View vi, ViewGroup parent) {
			// Rows are recycled through the holder stored in the view's tag. Every view that any
			// row can change is set again below, so no state from a previous row shows through.
			final UserDetailsData usd = ActivityList.get(position);
			ActivityHolder viewHolder;
			if (vi == null) {
				vi = inflater.inflate(R.layout.winks_inflate, null);
				viewHolder = new ActivityHolder();
				viewHolder.lnr = (LinearLayout) vi.findViewById(R.id.lnrInflater);
				viewHolder.imgProfileImage = (ImageView) vi.findViewById(R.id.imgProfileImage);
				viewHolder.lblImageCount = (TextView) vi.findViewById(R.id.lblImageCount);
				viewHolder.lblOnlineStatus = (TextView) vi.findViewById(R.id.lblOnlineStatus);
				viewHolder.lblName = (TextView) vi.findViewById(R.id.lblUserName);
				viewHolder.lblOtherDetails = (TextView) vi.findViewById(R.id.lblWinkedStatus);
				viewHolder.lblDistance = (TextView) vi.findViewById(R.id.lblDistance);
				viewHolder.lbltime = (TextView) vi.findViewById(R.id.lblWinkedTime);
				viewHolder.lblAlerttime = (TextView) vi.findViewById(R.id.lblAlertTime);
				viewHolder.btnDelete = (Button) vi.findViewById(R.id.btnDelete);
				viewHolder.imgNewCrush = (ImageView) vi.findViewById(R.id.imgNewCrush);
				vi.setTag(viewHolder);
			} else {
				viewHolder = (ActivityHolder) vi.getTag();
			}
			viewHolder.imgNewCrush.setVisibility(View.GONE);
			viewHolder.lblAlerttime.setVisibility(View.INVISIBLE);
			viewHolder.lblImageCount.setText(usd.photocount);
			// "offline" hides the status label in any letter case. Any other status text is shown
			// as it is.
			if (usd.userstatus.equalsIgnoreCase("offline")) {
				viewHolder.lblOnlineStatus.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.lblOnlineStatus.setText(usd.userstatus);
				viewHolder.lblOnlineStatus.setVisibility(View.VISIBLE);
			}
			viewHolder.lblName.setText(usd.username);
			viewHolder.lbltime.setVisibility(View.INVISIBLE);
			viewHolder.lblDistance.setText(usd.distance);
			// Builds "age,location", or falls back to a fixed country when location is empty. For
			// example, age "25" with location "" gives "25, United States", and age "" with
			// location "L" gives ",L".
			String str = "";
			if (!usd.age.equals("")) {
				str = str + usd.age;
			}
			if (!usd.location.equals("")) {
				str = str + "," + usd.location;
			} else {
				str = str + ", " + "United States";
			}
			viewHolder.lblOtherDetails.setText(str);
			viewHolder.btnDelete.setText("Unblock");
			// "1" is written to every row by the Edit toggle, and every fetch resets it to "0".
			if (usd.wink_delete_btn_visibility.equals("1")) {
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.btnDelete.setVisibility(View.GONE);
			}
			// The position is stored on the button because the listener reads it back from the
			// clicked view rather than from the getView argument.
			viewHolder.btnDelete.setTag(position);
			viewHolder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is started before the row is removed, and the row is removed
					// whatever happens to the request, including when there is no connection. Only
					// the server reply shown later by MessageAlertRunnable reports the result.
					int position = Integer.parseInt(v.getTag().toString().trim());
					final UserDetailsData datas = lstUserDetails.get(position);
					try {
						String md5key = Utilities.calcHmac();
						String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
						paramsList.put("apicode",apiCode.toUpperCase());
						paramsList.put("fromuserid", userid);
		     			paramsList.put("touserid", datas.userid);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Utilities.haveInternet(thisActivity)) {
						loading = ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
						new UnBlockThread().start();
					} else {
						Utilities.showAlert(thisActivity,res.getString(R.string.internet_problem));
					}
					lstUserDetails.remove(datas);
					// Removing the last row swaps the list for the empty-state label instead of
					// refreshing the adapter.
					if (lstUserDetails.size() > 0) {
						activityAdapter.notifyDataSetChanged();
					}else{
						pull_refresh.setVisibility(View.GONE);
						lblNoRecordsFound.setVisibility(View.VISIBLE);
					}
				}
			});
			viewHolder.lnr.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row opens the member's profile with the "viewprofile" origin
					// marker.
					Intent intentToViewProfile = new Intent(thisActivity,PartnerProfileDetails.class);
					intentToViewProfile.putExtra("userid", usd.userid);
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);
				}
			});
			// userimages is "file,state". The photo is loaded only when a second element exists
			// and equals "Approved"; another state shows a pending-approval avatar and a single
			// element shows the no-image avatar. For a gender other than male or female, the
			// recycled image is left unchanged.
			String imagurl = getString(R.string.image_host) + "/images/membersphotos/"+ usd.userimages.split(",")[0];
			if (usd.userimages.split(",").length > 1) {
				if (usd.userimages.split(",")[1].equals("Approved")) {
					// The listener first shows a loading image, shows the gendered placeholder on
					// failure or cancellation, and rounds the corners of the bitmap on success.
					imageLoader.displayImage(imagurl, viewHolder.imgProfileImage,options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,View view) {
							((ImageView) view).setImageResource(R.drawable.loadingimg);
						}
						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							ImageView img = (ImageView) view;
							if (usd.gender.equalsIgnoreCase("male")) {
								img.setImageResource(R.drawable.no_image_male);
							} else if (usd.gender.equalsIgnoreCase("female")) {
								img.setImageResource(R.drawable.no_image_female);
							}
						}
						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							ImageView img = (ImageView) view;
							img.setImageBitmap(Utilities.getRoundedCornerImage(loadedImage));
						}
						@Override
						public void onLoadingCancelled(String imageUri,View view) {
							ImageView img = (ImageView) view;
							if (usd.gender.equalsIgnoreCase("male")) {
								img.setImageResource(R.drawable.no_image_male);
							} else if (usd.gender.equalsIgnoreCase("female")) {
								img.setImageResource(R.drawable.no_image_female);
							}
						}
					});
				} else {
					if (usd.gender.equalsIgnoreCase("male")) {
						viewHolder.imgProfileImage.setImageResource(R.drawable.male_avatar_new_pending_approval);
					} else if (usd.gender.equalsIgnoreCase("female")) {
						viewHolder.imgProfileImage.setImageResource(R.drawable.female_avatar_pending_approval);
					}
				}
			} else {
				if (usd.gender.equalsIgnoreCase("male")) {
					viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_male);
				} else if (usd.gender.equalsIgnoreCase("female")) {
					viewHolder.imgProfileImage.setImageResource(R.drawable.no_image_female);
				}
			}
			return vi;
		}

		/**
		 * Holds the row's child views so a recycled row can be rebound without findViewById.
		 */
		public class ActivityHolder {
			LinearLayout lnr;
			TextView lblName, lbltime, lblOtherDetails,lblDistance,lblOnlineStatus,lblImageCount;
			TextView lblAlerttime; ImageView imgProfileImage,imgNewCrush; Button btnDelete;
		}
	}
	
	/**
	 * Orders rows by numeric blockid, larger first. It returns -1 when o1's blockid is larger and
	 * 0 otherwise, never a positive value; with blockids 12 and 7, compare(12, 7) is -1 and
	 * compare(7, 12) is 0. A null or non-numeric blockid throws from parseLong.
	 */
	public class CustomComparator implements Comparator<UserDetailsData> {
        @Override
        public int compare(UserDetailsData o1, UserDetailsData o2) {
    		return Long.parseLong(o1.blockid) > Long.parseLong(o2.blockid) ? -1 : 0;
        }
    }
	
	/**
	 * Request parameters shared by both threads and rewritten before each request. LinkedHashMap
	 * keeps the keys in insertion order.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * Runs the block-list request off the UI thread and parses the reply into a new
	 * lstUserDetails. The outcome is always handed to AlertRunnable, through status (empty unless
	 * the server sent one) and message.
	 */
	class BlockListThread extends Thread {
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		public BlockListThread() {}

		@Override
		public void run() {
			// APIClient1 returns a status code: 3 reads getErrorMessage, 2 reads getFailedMessage,
			// and 1 parses getResponse. Any other code leaves status and message empty.
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.myblocklist_api)+"&",paramsList);
			api_status = api_client.processAndFetchResponse();

			// The field gets its new list before parsing starts, while the adapter still holds the
			// old one until AlertRunnable calls setSearchList.
			lstUserDetails = new ArrayList<UserDetailsData>();
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========"+ response);
			} else if (api_status == 2) {
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
			} else if (api_status == 1) {
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				try {
					// The reply is either
					// {"myblocklist":{"status","blocklistcount","userdetails":[...]}} or
					// {"request_errors":[{"message"}]}; only the first error message is kept.
					JSONObject respObj = new JSONObject(response);
					if (respObj.has("myblocklist")) {
						JSONObject blockObj = respObj.getJSONObject("myblocklist");
						status = blockObj.getString("status");
						if (status.equalsIgnoreCase("success")) {
							// The count goes through Utilities.decode before parseInt, like every
							// other field, and feeds the paging check in onRefresh.
							totalCount = Integer.parseInt(Utilities.decode(blockObj.getString("blocklistcount")));
							JSONArray userArr = blockObj.getJSONArray("userdetails");
							if (userArr.length() > 0) {
								for (int i = 0; i < userArr.length(); i++) {
									JSONObject userObj = userArr.getJSONObject(i);
									UserDetailsData usd = new UserDetailsData();
									// A field is copied only when its key is present, so an absent
									// key keeps the default that UserDetailsData gives it.
									if (userObj.has("userid")) {usd.userid = Utilities.decode(userObj.getString("userid"));}
									if (userObj.has("username")) {usd.username = Utilities.decode(userObj.getString("username"));}
									if (userObj.has("userimages")) {usd.userimages = Utilities.decode(userObj.getString("userimages"));}
									if (userObj.has("imagecount")) {usd.photocount = Utilities.decode(userObj.getString("imagecount"));}
									if (userObj.has("userstatus")) {usd.userstatus = Utilities.decode(userObj.getString("userstatus"));}
									if (userObj.has("age")) {usd.age = Utilities.decode(userObj.getString("age"));}
									if (userObj.has("gender")) {usd.gender = Utilities.decode(userObj.getString("gender"));}
									if (userObj.has("country")) {usd.country = Utilities.decode(userObj.getString("country"));}
									if (userObj.has("location")) {usd.location = Utilities.decode(userObj.getString("location"));}
									if (userObj.has("city")) {usd.city = Utilities.decode(userObj.getString("city"));}
									if (userObj.has("recentactivity")) {usd.recentactivity = Utilities.decode(userObj.getString("recentactivity"));}
									if (userObj.has("time")) {usd.time = Utilities.decode(userObj.getString("time"));}
									if (userObj.has("activitydate")) {usd.activitydate = Utilities.decode(userObj.getString("activitydate"));}
									if (userObj.has("lastactive")) {usd.lastactive = Utilities.decode(userObj.getString("lastactive"));}
									if (userObj.has("timeduration")) {usd.timeduration = Utilities.decode(userObj.getString("timeduration"));}
									if (userObj.has("blockid")) {usd.blockid = Utilities.decode(userObj.getString("blockid"));}
									if (userObj.has("distance")) {usd.distance = Utilities.decode(userObj.getString("distance"));}
									// Delete buttons start hidden on every reload. editMode
									// is not reset, so the next Edit tap may toggle in the
									// opposite direction from what is on screen.
									usd.wink_delete_btn_visibility = "0";
									lstUserDetails.add(usd);
								}
							}
						} else {
							message = Utilities.decode(blockObj.getString("message"));
						}

					} else if (respObj.has("request_errors")) {
						JSONArray respArray = respObj.getJSONArray("request_errors");
						JSONObject errorObj = respArray.getJSONObject(0);
						message = errorObj.getString("message");
					}

				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// An empty status, as after api_status 2 or 3, sends AlertRunnable down its failure
			// branch, where an empty message becomes the internet-problem text.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	/**
	 * Runs on the UI thread after each list fetch. It closes the dialog, shows the rows or an
	 * error, ends the pull animation, and starts the token timer and the rate alert when they are
	 * not already set up.
	 */
	class AlertRunnable implements Runnable {
		String status = "", message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				// The image options are built again on every successful fetch, with RGB_565
				// bitmaps and both memory and disk caching.
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
				// Sorting happens here on the UI thread, just before the adapter is bound.
				Collections.sort(lstUserDetails, new CustomComparator());
				if (lstUserDetails.size() > 0) {
					lblNoRecordsFound.setVisibility(View.GONE);
					pull_refresh.setVisibility(View.VISIBLE);
					
					// The first success creates and attaches the adapter; later fetches point the
					// same adapter at the new list.
					if (activityAdapter != null) {
						activityAdapter.setSearchList(lstUserDetails);
						activityAdapter.notifyDataSetChanged();	
					} else {
						activityAdapter = new BlockListAdapter(thisActivity,lstUserDetails);
						pull_refresh.setAdapter(activityAdapter);
					}
				} else {
					lblNoRecordsFound.setVisibility(View.VISIBLE);
					pull_refresh.setVisibility(View.GONE);
				}
			} else {
				// Undoes a paging step. For example, offset 10 and limit 20 become 0 and 10; from
				// the starting 0 and 10 they become -10 and 0.
				offset = offset -10;
				limit = limit - 10;
				if (message.equals("")) {
					message = res.getString(R.string.internet_problem);
				}
				Utilities.showAlert(thisActivity, message);
				lblNoRecordsFound.setVisibility(View.VISIBLE);
				pull_refresh.setVisibility(View.GONE);
			}
			// Ends the pull-to-refresh animation on both branches.
			pull_refresh.onRefreshComplete();
			// schduler is null after every cancelTasks call, so each fetch starts a new timer
			// whose first run is 50 seconds later.
			if(schduler == null){
				schduler = new GetTokenTimerTask(thisActivity,lblMessagesCount,lblViewsCount,lblWinksCount,
						lblFavoritesCount,btnUpgrade,lblTopBarMessageCount,btnSlider,null);
				onlineTOkenInfoTimer = new Timer();
				onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds, delayInMilliseconds);
			}
			// The rate alert is scheduled 60 seconds ahead when the stored flag is empty or
			// "logout". This happens only while no handler exists yet.
			if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals(""))||DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")){
				if(mRateAlertHandler == null){
					mRateAlertHandler = new Handler();
					mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
				}
			}
		} 
	}
	
	/**
	 * Runs on the UI thread after an unblock request. It closes the dialog and shows the message
	 * whatever the status, even when the message is empty.
	 */
	class MessageAlertRunnable implements Runnable {
		String status = "", message = "";

		public MessageAlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				Utilities.showAlert(thisActivity, message);
			} else {
				Utilities.showAlert(thisActivity, message);
			}
			
		}
	}

	/**
	 * On pull, the page window grows by 10 while the server count is larger than limit. With
	 * totalCount 25, limit goes 10 to 20 to 30 and then stops, since 25 > 30 is false. The list is
	 * then fetched again.
	 */
	class OnRefresh implements PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			if (Utilities.haveInternet(thisActivity)) {
				if(totalCount != 0 && totalCount > limit){
					offset = offset + 10;limit = limit + 10;
				}
				callBlockListThread();
			} else {
				// Offline, a dialog is shown instead. Its OK button closes it and ends the refresh
				// animation one second later.
				new AlertDialog.Builder(thisActivity).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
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
	 * Sends the unblock request from paramsList off the UI thread and posts the resulting status
	 * and message to MessageAlertRunnable.
	 */
	class UnBlockThread extends Thread{
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		public UnBlockThread() {
		}

		@Override
		public void run() {
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.unblock_api)+"&",paramsList);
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
					// The reply object is keyed by the same string resource used as the endpoint
					// name in the request above.
					if (respObj.has(res.getString(R.string.unblock_api))) {
						JSONObject deleteObj = respObj.getJSONObject(res.getString(R.string.unblock_api));
						status = deleteObj.getString("status");
						message = Utilities.decode(deleteObj.getString("message"));
						
					} else if (respObj.has("request_errors")) {
						JSONArray respArray = respObj.getJSONArray("request_errors");
						JSONObject errorObj = respArray.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new MessageAlertRunnable(status, message));
		}
	}
	/**
	 * One listener class serves every menu entry and button, dispatching on the clicked view's id.
	 */
	class OnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			// Created on every click but used only by the web-page cases, which put the page title
			// and URL extras into it.
			Intent intentToWeb = new Intent(thisActivity,WebviewActivity.class);
			switch (viewID) {
			case R.id.btnSlider:
				showSecondaryMenu();
				break;
			// Flips editMode and sets every row's button flag to match. It then builds and
			// attaches a new adapter rather than reusing the old one, which replaces
			// activityAdapter.
			case R.id.btnClear:
				if (!editMode) {
					editMode = true;
					for (int i = 0; i < lstUserDetails.size(); i++) {
						UserDetailsData data = lstUserDetails.get(i);
						data.wink_delete_btn_visibility = "1";
						// set writes back the same object that get returned, so the list keeps its
						// contents and order.
						lstUserDetails.set(i, data);
					}
				} else {
					editMode = false;
					for (int i = 0; i < lstUserDetails.size(); i++) {
						UserDetailsData data = lstUserDetails.get(i);
						data.wink_delete_btn_visibility = "0";
						lstUserDetails.set(i, data);
					}
				}
				activityAdapter = new BlockListAdapter(thisActivity,lstUserDetails);
				pull_refresh.setAdapter(activityAdapter);
				activityAdapter.notifyDataSetChanged();
				break;
			case R.id.lnrHomeDesiCrush:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;
			case R.id.lnrProfileDetails:
				Utilities.showActivity(thisActivity,MyProfileDetails.class);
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
				// Starts a fixed nearby search. The looking-for text follows the stored gender,
				// and ages 18 to 60, 30 miles, photos only, 20 results from offset 0 and the
				// "locals" marker are always sent. This activity then finishes.
				Intent intentToSearchRes = new Intent(thisActivity,SearchResults.class);
				if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male")){
					intentToSearchRes.putExtra("lookingfor", "Man looking for women");
				}else{
					intentToSearchRes.putExtra("lookingfor", "Woman looking for men");
				}
				intentToSearchRes.putExtra("agefrom", "18");intentToSearchRes.putExtra("ageto", "60");
				intentToSearchRes.putExtra("religion", "");intentToSearchRes.putExtra("caste", "");
				intentToSearchRes.putExtra("milesaway", "30");intentToSearchRes.putExtra("interestedin", "Friendship,Dating,Marriage");intentToSearchRes.putExtra("order", "Distance");
				intentToSearchRes.putExtra("photosonly", "1");intentToSearchRes.putExtra("onlinenow", "0");
				intentToSearchRes.putExtra("savesearch", "1");
				intentToSearchRes.putExtra("limit", "20");intentToSearchRes.putExtra("offset", "0");intentToSearchRes.putExtra("locals", "locals");
				startActivity(intentToSearchRes);
				thisActivity.finish();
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
				// Each web-page entry opens WebviewActivity with a title and URL from resources
				// and then finishes this activity.
				intentToWeb.putExtra("page",res.getString(R.string.events));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.events_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrAccountSettings:
				Utilities.showActivity(thisActivity, Settings.class);
				break;
			case R.id.lnrLogout:
				// Logout goes through a confirmation alert rather than leaving directly.
				Utilities.showAppLogoutAlert(thisActivity);
				break;
			case R.id.lnrAnnouncements:
				intentToWeb.putExtra("page",res.getString(R.string.announcements));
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
				intentToWeb.putExtra("page",res.getString(R.string.help));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.help_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrInvite:
				Utilities.showActivity(thisActivity,TellYourFriends.class);
				break;
			case R.id.lnrFollowUsOnFB:
				intentToWeb.putExtra("page",res.getString(R.string.follow_fb));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.follow_fb_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			case R.id.lnrFollowUsOnTwitter:
				intentToWeb.putExtra("page",res.getString(R.string.follow_twitter));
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
	 * Posted on mRateAlertHandler after 60 seconds. It shows the rate alert only when
	 * Utilities.isActivityRunning returns true for the given class.
	 */
	Runnable RateAlertRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if(Utilities.isActivityRunning(this.getClass(), thisActivity)){
						Utilities.showRateAlert(thisActivity);
					}
				}
			});
		}
	};
	
	/**
	 * Stops the token timer, purges its queue and cancels the task. Both fields are nulled so that
	 * AlertRunnable can start them again.
	 */
	private void cancelTasks() {
		if(onlineTOkenInfoTimer != null){
			onlineTOkenInfoTimer.cancel();
			onlineTOkenInfoTimer.purge();
			onlineTOkenInfoTimer = null;
		}
		if(schduler != null){
			schduler.cancel();
			schduler = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		cancelTasks();
		if(mRateAlertHandler != null){
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if(mRateAlertHandler != null){
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Posts only when no handler exists yet, using the same flag test as AlertRunnable. This
		// class never clears mRateAlertHandler.
		if((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals(""))||DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")){
			if(mRateAlertHandler == null){
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
			}
		}
		super.onResume();
	}
	
	/**
	 * Shows the pressed drawable on ACTION_DOWN and the normal one on ACTION_UP or ACTION_CANCEL.
	 * It returns false so that the click listener still receives the tap.
	 */
	class OnTouchEvent implements OnTouchListener{
		int normal;int select;
		public OnTouchEvent(int normal, int select) {
			this.normal = normal;this.select = select;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int touchAction = event.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(select);
			} else if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(normal);
			} return false;
		}
	}
	
	@Override
	public void appBackButtonClicked() {
		Utilities.showAppExitAlert(thisActivity);
	}
}
