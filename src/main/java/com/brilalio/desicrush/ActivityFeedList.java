/*
 * Shows a paged feed of other members' recent actions, loaded from a web API, with crush, message
 * and favorite actions on each row and a side menu of navigation entries. onCreate either builds
 * the screen through initialize() or first sends the user to UploadPhoto, and onActivityResult
 * then builds the screen or closes it. callActivityThread styles the filter buttons, fills the
 * shared paramsList and starts ActivityThread, whose result reaches the UI through AlertRunnable;
 * row actions go through OptionsThread and MessageAlertRunnable the same way. The fields offset,
 * limit, totalCount, paged and runOnce carry the paging state between the scroll listener, the
 * worker thread and the UI runnables, and AlertRunnable also starts the repeating counter timer
 * and the delayed rate prompt.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.Fields;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen showing the activity feed for the logged-in user, with a sliding side menu. The feed is
 * fetched page by page on a background thread, and per-user counters are refreshed by a timer.
 * The content view is built only once the user has a profile picture; otherwise UploadPhoto runs
 * first, and initialize() waits for its result.
 */
public class ActivityFeedList extends DesiCrushSlidingActivity {

	/**
	 * Side menu entries. In initialize() each one gets its own instance of the shared OnClick
	 * listener, which dispatches on the view id.
	 */
	RelativeLayout lnrActivityFeed, lnrMessages, lnrVisitors, lnrWinks,
			lnrSearch, lnrProfileDetails, lnrBlockList, lnrAccountSettings,
			lnrFavorites, lnrContactUs, lnrLogout, lnrFollowFb,
			lnrFollowTwitter, lnrHelp, lnrInvite, lnrHomeDesiCrush,
			lnrAboutDesiCrush, lnrAnnouncements, lnrLocalsDesiCrush, lnrEvents;

	/**
	 * lnrUpgrade is hidden in initialize(). btnSlider opens the menu, and loadProfileDetails()
	 * switches its background according to the unread message count.
	 */
	LinearLayout lnrUpgrade, btnSlider;
	/**
	 * Request parameters reused by every API call on this screen. The feed request, the crush
	 * request and the favorite requests all put keys into this one map, so keys put by an earlier
	 * request stay in it for later ones. ActivityThread also reads "offset" back from it to decide
	 * how many existing rows to keep.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * Holds the favorites API name chosen when the favorite row action is tapped; the confirm
	 * button of the dialog that follows reads it when it starts OptionsThread.
	 */
	String userid = "", command = "";
	/**
	 * Created on the first successful non-empty load and reused afterwards; later loads hand it
	 * the new list through setSearchList.
	 */
	ActivityFeedAdapter activityAdapter;
	/**
	 * Rows shown in the feed. ActivityThread replaces this reference with a new list on each
	 * non-empty reply, so the adapter sees new rows only after AlertRunnable passes the list on.
	 */
	ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
	Activity thisActivity;
	/**
	 * Progress dialog for whichever request is running. Feed requests and row-action requests
	 * reuse this field, and both UI runnables cancel whatever dialog it holds.
	 */
	ProgressDialog loading;
	Resources res;
	CustomFont customFont;
	Button btnAllActivity, btnNearMe, btnFavorites, btnMutual, btnDelete,
			btnUpgrade;
	TextView lblMessagesCount, lblViewsCount, lblWinksCount, lblFavoritesCount,
			lblProfileNameAndAge, lblNoRecordsFound, lblTopBarMessageCount;
	ImageView imgProfile;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Feed type sent as "type": "everyone", "nearme" or "favorites". callActivityThread also uses
	 * it to pick the highlighted filter button.
	 */
	String filter = "";
	/**
	 * Paging window sent with each feed request. The first load asks for offset 0 and limit 30, a
	 * filter button resets them to 0 and 10, and each paging step adds 10 to both, so 0/30 becomes
	 * 10/40 after one step. totalCount comes from the reply's "totalcount", and paging happens
	 * only while it exceeds limit.
	 */
	int offset = 0, limit = 30, totalCount = 0;
	/**
	 * Set while the load under way follows a paging step; a failed load takes that step back.
	 */
	boolean paged = false;
	/**
	 * Set when the list is scrolled to its end, so that the repeated onScroll calls at the bottom
	 * start at most one request. Only a successful non-empty load clears it. After a failed or
	 * empty load, or when no further page exists, further scrolling does nothing.
	 */
	boolean runOnce = false;
	ListView listRefresh;
	/**
	 * Status read from the local tokens table. "gold" lets the message action open a conversation
	 * with any member.
	 */
	String userStatus = "";
	/**
	 * Created the first time the rate prompt is scheduled; while it is non-null, no further prompt
	 * is scheduled.
	 */
	Handler mRateAlertHandler;
	/**
	 * Used as both the first delay and the period of the counter timer: 50 seconds.
	 */
	long delayInMilliseconds = 50000;
	Timer onlineTOkenInfoTimer;
	/**
	 * Set when AlertRunnable schedules the counter task and cleared by cancelTasks(). A null value
	 * is what lets the next finished feed load schedule a fresh task.
	 */
	GetTokenTimerTask schduler;
	/**
	 * Image options, rebuilt on each successful feed load and used for the row photos and the
	 * profile picture.
	 */
	private DisplayImageOptions options;
	private AdView adView;
	/**
	 * Request code for UploadPhoto, matched in onActivityResult.
	 */
	final int UPLOADIMAGE = 125;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both layouts are set before anything else so that the views looked up in initialize()
		// exist. initialize() runs only once a profile picture is known, either here or after
		// UploadPhoto returns RESULT_OK.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_list);
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);
		thisActivity = ActivityFeedList.this;
		res = getResources();
		// The banner is hidden only when the stored user status equals "gold", ignoring case; a
		// missing status or any other value keeps it visible.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		if (DesiCrushUserPreferences.getUserStatus(thisActivity) != null) {
			if (DesiCrushUserPreferences.getUserStatus(thisActivity)
					.equalsIgnoreCase("gold")) {
				adView.setVisibility(View.GONE);
			} else {
				adView.setVisibility(View.VISIBLE);
			}
		} else {
			adView.setVisibility(View.VISIBLE);
		}

		customFont = new CustomFont(thisActivity);
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		final String SCREEN_LABEL = "Activity Feed";
		final String APP_NAME = "DesiCrush";
		getGaTracker().set(Fields.APP_NAME, APP_NAME);
		getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
		// Without a profile picture, the views are left unbound and no feed is requested until
		// onActivityResult calls initialize().
		if (Utilities.getProfilePicture(thisActivity)) {
			initialize();
		} else {
			Intent intentToUploadImage = new Intent(thisActivity,
					UploadPhoto.class);
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
		}
	}

	@Override
	public void onStart() {
		// Sends one screen-view hit each time the activity starts, using the app and screen names
		// set on the tracker in onCreate.
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void initialize() {
		// Binds the views, attaches listeners and fonts, and marks the activity-feed entry as the
		// selected menu item. It then starts the first feed load with the "everyone" filter and
		// reads the local profile and counters. Each call attaches new listeners and starts
		// another request.
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		btnSlider.setOnClickListener(new OnClick());
		btnAllActivity = (Button) findViewById(R.id.btnAllActivity);
		btnNearMe = (Button) findViewById(R.id.btnNearMeActivity);
		btnFavorites = (Button) findViewById(R.id.btnFavoriteActivity);
		btnMutual = (Button) findViewById(R.id.btnMutualActivity);
		lblTopBarMessageCount = (TextView) findViewById(R.id.lblTopBarMessageCount);

		btnAllActivity.setOnClickListener(new OnClick());
		btnNearMe.setOnClickListener(new OnClick());
		btnFavorites.setOnClickListener(new OnClick());
		btnMutual.setOnClickListener(new OnClick());

		// The clear button is hidden here, and no listener is attached to it.
		btnDelete = (Button) findViewById(R.id.btnClear);
		btnDelete.setVisibility(View.GONE);

		listRefresh = (ListView) findViewById(R.id.listView1);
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
		lnrEvents = (RelativeLayout) findViewById(R.id.lnrEvents);
		lnrProfileDetails = (RelativeLayout) findViewById(R.id.lnrProfileDetails);
		lnrHomeDesiCrush = (RelativeLayout) findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());
		lnrLocalsDesiCrush = (RelativeLayout) findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());

		// Highlights the activity-feed entry in the side menu with the feed_over icon, a pink
		// label and a visible selection marker.
		final ImageView imgActivity = (ImageView) findViewById(R.id.imgActivityFeed);
		imgActivity.setBackgroundResource(R.drawable.feed_over);
		final TextView lblActivity = (TextView) findViewById(R.id.lblActivityFeed);
		lblActivity.setTextColor(getResources().getColor(R.color.pink));
		findViewById(R.id.selectionView1).setVisibility(View.VISIBLE);

		lnrUpgrade = (LinearLayout) findViewById(R.id.lnrUpgrade);
		lnrUpgrade.setVisibility(View.GONE);
		lblMessagesCount = (TextView) findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView) findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView) findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView) findViewById(R.id.lblFavoritesCount);
		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		lblNoRecordsFound = (TextView) findViewById(R.id.lblNoRecordsFound);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		// While the button is pressed, its background switches between the normal and over
		// drawables; the click itself still goes to OnClick.
		btnUpgrade.setOnTouchListener(new OnTouchEvent(
				R.drawable.upgrade_normal, R.drawable.upgrade_over));

		customFont.set_font(btnUpgrade);
		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
		customFont.set_bold_font(btnAllActivity);
		customFont.set_bold_font(btnNearMe);
		customFont.set_bold_font(btnFavorites);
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
		customFont.set_font((TextView) findViewById(R.id.lblEvents));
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
		lnrEvents.setOnClickListener(new OnClick());

		// Pages in more rows when the last item becomes visible. Example: with 30 rows loaded and
		// totalCount 45, reaching the last row sets offset to 10 and limit to 40, marks the
		// request as paged and reloads. With totalCount 30 or 0, nothing is requested and runOnce
		// stays set.
		listRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The check on visibleItemCount skips a callback that arrives before any row is
				// laid out; there, 0 + 0 >= 0 would otherwise count as reaching the end.
				if (visibleItemCount != 0
						&& (firstVisibleItem + visibleItemCount) >= totalItemCount) {
					if (!runOnce) {
						runOnce = true;
						if (totalCount != 0 && totalCount > limit) {
							offset = offset + 10;
							limit = limit + 10;
							paged = true;
							callActivityThread(filter);
						}
					}
				}
			}

		});

		// The first load uses the initial window of 0/30 rather than the 0/10 that the filter
		// buttons set.
		filter = "everyone";
		callActivityThread(filter);
		// Runs on the UI thread without waiting for the feed reply that the thread just started.
		loadProfileDetails();
	}

	private void loadProfileDetails() {
		// Reads the logged-in user's name and photo from tbl_userlogin, and the unread counters
		// and status from tbl_tokens, both in the local database, and shows them in the side menu.
		// The connection is opened here and closed at the end, and only the first row of each
		// query is used.
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity) + "'";
		Cursor records = dbConnect.executeQuery(selectQuery);
		if (records != null && records.getCount() > 0) {
			if (records.moveToNext()) {
				lblProfileNameAndAge.setText(records.getString(0));
				// primaryphoto holds a comma-separated value whose first part is the file name;
				// for "a.jpg,Approved" the URL ends in /images/membersphotos/a.jpg. The URL is
				// also stored in the preferences as the profile image.
				String imagurl = getString(R.string.image_host) + "/images/membersphotos/"
						+ records.getString(1).split(",")[0];
				DesiCrushUserPreferences
						.setProfileImage(thisActivity, imagurl);
				imageLoader.displayImage(imagurl, imgProfile, options,
						new ImageLoadingListener() {

							public void onLoadingStarted(String imageUri,
									View view) {
							}

							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							// A loaded bitmap goes through Utilities.loadImage; failures and
							// cancellations leave the view as the loader set it.
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Utilities.loadImage(imageUri, imgProfile,
										loadedImage);
							}

							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		}
		if (records != null) {
			records.close();
		}

		// The tokens row holds four counters as strings, and each follows the same rule. A null or
		// empty value hides the label, a value above 0 is shown, and 0 or less hides it. A value
		// that is not an integer makes Integer.parseInt throw NumberFormatException out of this
		// method.
		String selectTokenQuery = "select * from tbl_tokens where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity)
				+ "'";
		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
		if (recordsToken != null && recordsToken.getCount() > 0) {
			if (recordsToken.moveToNext()) {
				if (recordsToken.getString(recordsToken
						.getColumnIndex("messages")) != null
						&& !recordsToken.getString(
								recordsToken.getColumnIndex("messages"))
								.equals("")) {
					int messagescount = Integer
							.parseInt(recordsToken.getString(recordsToken
									.getColumnIndex("messages")));
					// An unread count above zero also shows the top-bar badge and gives the slider
					// button its selected background; otherwise both badges are hidden and the
					// plain background is restored.
					if (messagescount > 0) {
						lblMessagesCount.setText("" + messagescount);
						lblTopBarMessageCount.setText("" + messagescount);
						lblTopBarMessageCount.setVisibility(View.VISIBLE);
						btnSlider
								.setBackgroundResource(R.drawable.list_bg_selceted);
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
				if (recordsToken.getString(recordsToken
						.getColumnIndex("views")) != null
						&& !recordsToken.getString(
								recordsToken.getColumnIndex("views")).equals("")) {
					int viewscount = Integer.parseInt(recordsToken
							.getString(recordsToken.getColumnIndex("views")));
					if (viewscount > 0) {
						lblViewsCount.setText("" + viewscount);
					} else {
						lblViewsCount.setVisibility(View.GONE);
					}
				} else {
					lblViewsCount.setVisibility(View.GONE);
				}
				if (recordsToken.getString(recordsToken
						.getColumnIndex("winks")) != null
						&& !recordsToken.getString(
								recordsToken.getColumnIndex("winks")).equals("")) {
					int winkscount = Integer.parseInt(recordsToken
							.getString(recordsToken.getColumnIndex("winks")));
					if (winkscount > 0) {
						lblWinksCount.setText("" + winkscount);
					} else {
						lblWinksCount.setVisibility(View.GONE);
					}
				} else {
					lblWinksCount.setVisibility(View.GONE);
				}
				if (recordsToken.getString(recordsToken
						.getColumnIndex("favorites")) != null
						&& !recordsToken.getString(
								recordsToken.getColumnIndex("favorites"))
								.equals("")) {
					int favoritescount = Integer.parseInt(recordsToken
							.getString(recordsToken
									.getColumnIndex("favorites")));
					if (favoritescount > 0) {
						lblFavoritesCount.setText("" + favoritescount);
					} else {
						lblFavoritesCount.setVisibility(View.GONE);
					}
				} else {
					lblFavoritesCount.setVisibility(View.GONE);
				}
				// The status is kept in userStatus for the message action. It also decides the
				// upgrade button: hidden for "gold" in any letter case, visible otherwise.
				final String userstatus = recordsToken.getString(recordsToken
						.getColumnIndex("userstatus"));
				userStatus = userstatus;
				// This method already runs on the UI thread here, so runOnUiThread executes the
				// runnable straight away.
				runOnUiThread(new Runnable() {
					public void run() {
						if (userstatus.equalsIgnoreCase("gold")) {
							btnUpgrade.setVisibility(View.GONE);
						} else {
							btnUpgrade.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
		if (recordsToken != null) {
			recordsToken.close();
		}
		if (dbConnect != null) {
			dbConnect.close();
		}

	}

	private void callActivityThread(String filter) {
		// Starts a feed request for the given filter with the current offset and limit. It
		// highlights the matching filter button, fills paramsList, cancels the counter timer and
		// shows the progress dialog, then starts ActivityThread. An unknown filter string leaves
		// the buttons unchanged but is still sent. Without a connection, only an alert is shown,
		// and offset, limit and paged keep any paging step already applied.
		if (filter.equals("everyone")) {
			btnAllActivity.setBackgroundResource(R.drawable.filter_left_over);
			btnNearMe
					.setBackgroundResource(R.drawable.filter_middle_normal);
			btnFavorites
					.setBackgroundResource(R.drawable.filter_middle_normal);
			btnMutual
					.setBackgroundResource(R.drawable.filter_right_normal);
			btnAllActivity.setTextColor(res.getColor(R.color.white));
			btnNearMe.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnFavorites.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnMutual.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
		} else if (filter.equals("nearme")) {
			btnAllActivity.setBackgroundResource(R.drawable.filter_left_normal);
			btnNearMe
					.setBackgroundResource(R.drawable.filter_middle_select);
			btnFavorites
					.setBackgroundResource(R.drawable.filter_middle_normal);
			btnMutual.setBackgroundResource(R.drawable.filter_right_normal);
			btnAllActivity.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnNearMe.setTextColor(res.getColor(R.color.white));
			btnFavorites.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnMutual.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
		} else if (filter.equals("favorites")) {
			btnAllActivity.setBackgroundResource(R.drawable.filter_left_normal);
			btnNearMe
					.setBackgroundResource(R.drawable.filter_middle_normal);
			btnFavorites
					.setBackgroundResource(R.drawable.filter_middle_select);
			btnMutual.setBackgroundResource(R.drawable.filter_right_normal);
			btnAllActivity.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnNearMe.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnFavorites.setTextColor(res.getColor(R.color.white));
			btnMutual.setTextColor(res
					.getColor(R.color.filter_label_normal_color));

		} else if (filter.equals("mutual")) {
			btnAllActivity.setBackgroundResource(R.drawable.filter_left_normal);
			btnNearMe
					.setBackgroundResource(R.drawable.filter_middle_normal);
			btnFavorites
					.setBackgroundResource(R.drawable.filter_middle_normal);
			btnMutual.setBackgroundResource(R.drawable.filter_right_over);
			btnAllActivity.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnNearMe.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnFavorites.setTextColor(res
					.getColor(R.color.filter_label_normal_color));
			btnMutual.setTextColor(res.getColor(R.color.white));
		}
		try {
			// The API code is built from characters 5–6 and 27–28 of Utilities.calcHmac()'s result
			// around a fixed middle part, then upper-cased. Any exception is only printed, and the
			// request still goes out with whatever the map already held.
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5, 7) + "IPH0N3"
					+ md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("type", filter);
			paramsList.put("offset", "" + offset);
			paramsList.put("limit", "" + limit);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Utilities.haveInternet(thisActivity)) {
			// Cancelling the counter timer before each load means AlertRunnable finds schduler
			// null once this load finishes and schedules a new timer, which restarts the 50-second
			// period.
			cancelTasks();
			loading = ProgressDialog.show(thisActivity, "",
					res.getString(R.string.loading));
			new ActivityThread().start();
		} else {
			Utilities.showAlert(thisActivity,
					res.getString(R.string.internet_problem));
		}
	}

	/**
	 * Pull-to-refresh handler. When more rows exist it takes the same paging step as the scroll
	 * listener, then reloads the current filter. When totalCount is 0 or not above limit, it
	 * reloads the same window. Without a connection it shows a one-button alert instead.
	 */
	class OnRefresh implements PullToRefreshListView.OnRefreshListener {

		public void onRefresh() {
			if (Utilities.haveInternet(thisActivity)) {
				if (totalCount != 0 && totalCount > limit) {
					offset = offset + 10;
					limit = limit + 10;
					paged = true;
				}
				callActivityThread(filter);
			} else {
				new AlertDialog.Builder(thisActivity)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								})
						.setMessage(
								getResources().getString(
										R.string.internet_problem)).create()
						.show();
			}
		}
	}

	/**
	 * Stops the counter timer and its task and sets both fields to null; it does nothing when
	 * neither is set. Both callActivityThread and onDestroy use it.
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

	/**
	 * Runs the feed request off the UI thread with the contents of paramsList at the time it
	 * starts. It parses the reply into lstUserDetails and totalCount and hands status and message
	 * to AlertRunnable on the UI thread.
	 */
	class ActivityThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "";

		public void run() {
			APIClient1 api_client = new APIClient1(thisActivity,
					res.getString(R.string.activity_feed_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();

			// Only status 1 carries a reply to parse. Statuses 2, 3 and any other value leave
			// status and message empty, and AlertRunnable then shows the internet-problem alert.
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
					// A successful reply looks like {"activityfeed": {"status", "totalcount",
					// "userdetails": [...]}}; when status is not success, its "message" is shown
					// instead. A top-level "request_errors" array supplies its first error's
					// message. A reply with neither key leaves status and message empty.
					JSONObject respObj = new JSONObject(response);

					if (respObj.has("activityfeed")) {
						JSONObject actObj = respObj
								.getJSONObject("activityfeed");
						status = actObj.getString("status");
						if (status.equalsIgnoreCase("success")) {
							// totalcount is read through Utilities.decode and must parse as an int
							// before any rows are read.
							totalCount = Integer.parseInt(Utilities
									.decode(actObj.getString("totalcount")));
							JSONArray userArr = actObj
									.getJSONArray("userdetails");
							// An empty userdetails array leaves lstUserDetails as it was. A
							// successful reply with no rows therefore keeps the rows already
							// shown, or shows the no-records label when there were none.
							if (userArr.length() > 0) {
								// The reply holds the rows from the requested offset up to limit, so
								// the rows shown before that offset are kept ahead of them. The
								// adapter gets the new list reference in AlertRunnable.
								lstUserDetails = new ArrayList<UserDetailsData>(lstUserDetails.subList(0,
										Math.min(lstUserDetails.size(), Integer.parseInt(paramsList.get("offset")))));
								for (int i = 0; i < userArr.length(); i++) {
									// Each field is read with getString, so a row missing any of
									// these keys throws into the catch below. The rows added
									// before it stay in the new list.
									JSONObject userObj = userArr.getJSONObject(i);
									UserDetailsData usd = new UserDetailsData();
									usd.userid = Utilities.decode(userObj
											.getString("userid"));
									usd.username = Utilities.decode(userObj
											.getString("username"));
									usd.userimages = Utilities.decode(userObj
											.getString("userimages"));
									usd.photocount = Utilities.decode(userObj
											.getString("photocount"));
									usd.userstatus = Utilities.decode(userObj
											.getString("userstatus"));
									usd.age = Utilities.decode(userObj
											.getString("age"));

									usd.gender = Utilities.decode(userObj
											.getString("gender"));
									usd.country = Utilities.decode(userObj
											.getString("country"));
									usd.location = Utilities.decode(userObj
											.getString("location"));
									usd.city = Utilities.decode(userObj
											.getString("city"));
									usd.recentactivity = Utilities
											.decode(userObj
													.getString("recentactivity"));
									usd.time = Utilities.decode(userObj
											.getString("time"));
									usd.activitydate = Utilities.decode(userObj
											.getString("activitydate"));
									usd.lastactive = Utilities.decode(userObj
											.getString("lastactive"));
									usd.isFavorite = Utilities.decode(userObj
											.getString("isfavorite"));
									// The reply key is "crushedinpast" while the bean field is
									// winkedinpast; the adapter uses this field for the crush
									// action's label.
									usd.winkedinpast = Utilities
											.decode(userObj
													.getString("crushedinpast"));
									usd.sentmessageinpast = Utilities
											.decode(userObj
													.getString("sentmessageinpast"));
									// mutualcrush and membershipstatus are trimmed after decoding
									// because the adapter compares them with "yes" and "gold",
									// ignoring only letter case.
									usd.mutualcrush = Utilities.decode(
											userObj.getString("mutualcrush"))
											.trim();
									usd.membershipstatus = Utilities
											.decode(userObj
													.getString("membershipstatus"))
											.trim();
									lstUserDetails.add(usd);
								}
							}
						} else {
							message = Utilities.decode(actObj
									.getString("message"));
						}
					} else if (respObj.has("request_errors")) {
						message = respObj.getJSONArray("request_errors")
								.getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Posted after every status branch, so the UI runnable dismisses the dialog and
			// reschedules the counter timer whatever the outcome.
			runOnUiThread(new AlertRunnable(status, message));

		}
	}

	class AlertRunnable implements Runnable {
		String status = "", message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;

		}

		/**
		 * Applies a finished feed load on the UI thread. On success it shows the rows or the
		 * no-records label. On failure it shows the message, takes back the paging step and hides
		 * the list. In both cases it then clears paged, schedules the counter timer if none runs,
		 * and may schedule the rate prompt.
		 */
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				// Stub and failure images default to the female placeholder; the row listeners in
				// the adapter then replace failures according to gender.
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.loadingimg)
						.showImageForEmptyUri(R.drawable.no_image_female)
						.showImageOnFail(R.drawable.no_image_female)
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				if (lstUserDetails.size() > 0) {
					lblNoRecordsFound.setVisibility(View.GONE);
					listRefresh.setVisibility(View.VISIBLE);
					// Both branches clear runOnce, so scroll paging is re-enabled only after rows
					// are actually shown.
					if (activityAdapter != null) {
						activityAdapter.setSearchList(lstUserDetails);
						activityAdapter.notifyDataSetChanged();
						runOnce = false;
					} else {
						activityAdapter = new ActivityFeedAdapter(thisActivity,
								lstUserDetails);
						listRefresh.setAdapter(activityAdapter);
						runOnce = false;
					}
				} else {
					// A success with an empty list shows the no-records label and hides the list;
					// runOnce keeps its value.
					lblNoRecordsFound.setVisibility(View.VISIBLE);
					listRefresh.setVisibility(View.GONE);
				}
			} else {
				if (message.equals("")) {
					message = res.getString(R.string.internet_problem);
				}
				// Subtracts the 10 that a paging step added, only when this request paged.
				if (paged) {
					offset = offset - 10;
					limit = limit - 10;
				}
				Utilities.showAlert(thisActivity, message);
				// This runnable already runs on the UI thread, so the nested runnable runs
				// straight away.
				runOnUiThread(new Runnable() {
					public void run() {
						lblNoRecordsFound.setVisibility(View.VISIBLE);
						listRefresh.setVisibility(View.GONE);
					}
				});
			}
			paged = false;
			// Because callActivityThread empties schduler before each load, each finished load
			// starts a new timer. GetTokenTimerTask receives the counter labels, upgrade button,
			// top-bar badge and slider, first after 50 s and then every 50 s.
			if (schduler == null) {
				schduler = new GetTokenTimerTask(thisActivity,
						lblMessagesCount, lblViewsCount, lblWinksCount,
						lblFavoritesCount, btnUpgrade, lblTopBarMessageCount,
						btnSlider, null);
				onlineTOkenInfoTimer = new Timer();
				onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds,
						delayInMilliseconds);
			}
			// The rate prompt is scheduled 60 seconds out only when the stored upgrade-alert flag
			// is empty or "logout", and only while no handler exists yet.
			if (DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity)
					.equals("")
					|| DesiCrushUserPreferences
							.getShowedUpgradeAlert(thisActivity)
							.equals("logout")) {
				if (mRateAlertHandler == null) {
					mRateAlertHandler = new Handler();
					mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
				}
			}
		}
	}

	class OnTouchEvent implements View.OnTouchListener {
		/**
		 * Switches a view's background between two drawables during a touch: the select drawable
		 * on ACTION_DOWN, the normal one on ACTION_UP or ACTION_CANCEL. Returning false leaves the
		 * event unconsumed, so the view still performs its click.
		 */
		int normal, select;

		public OnTouchEvent(int normal, int select) {
			this.normal = normal;
			this.select = select;
		}

		public boolean onTouch(View v, MotionEvent event) {
			int touchAction = event.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(select);
			} else if (touchAction == MotionEvent.ACTION_UP
					|| touchAction == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(normal);
			}
			return false;
		}
	}

	class OnClick implements View.OnClickListener {
		/**
		 * One listener class for the slider, the filter buttons, the upgrade button and the side
		 * menu entries, dispatching on the view id. The web entries and the locals search call
		 * finish() on this activity after starting the next one.
		 */
		public void onClick(View v) {
			int viewID = v.getId();
			// This WebviewActivity intent is built on every click, but only the web entries start
			// it, after setting "page" and "loadingurl" from string resources.
			final Intent intentToWeb = new Intent(thisActivity,
					WebviewActivity.class);
			switch (viewID) {
			case R.id.btnSlider:
				showSecondaryMenu();
				break;
			case R.id.btnAllActivity:
				// Clears the list in place and refreshes the adapter so that old rows disappear at
				// once. It then resets paging to offset 0, limit 10 and totalCount 0 before
				// loading the new filter. The near-me and favorites buttons below repeat these
				// steps.
				lstUserDetails.clear();
				if (activityAdapter != null) {
					activityAdapter.setSearchList(lstUserDetails);
					activityAdapter.notifyDataSetChanged();
				}
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = "everyone";
				callActivityThread(filter);
				break;
			case R.id.btnNearMeActivity:
				lstUserDetails.clear();
				if (activityAdapter != null) {
					activityAdapter.setSearchList(lstUserDetails);
					activityAdapter.notifyDataSetChanged();
				}
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = "nearme";
				callActivityThread(filter);
				break;
			case R.id.btnFavoriteActivity:
				lstUserDetails.clear();
				if (activityAdapter != null) {
					activityAdapter.setSearchList(lstUserDetails);
					activityAdapter.notifyDataSetChanged();
				}
				offset = 0;
				limit = 10;
				totalCount = 0;
				filter = "favorites";
				callActivityThread(filter);
				break;
			// The mutual button loads no feed; it opens Search with intentfrom "activityfeed", and
			// no path here passes "mutual" to callActivityThread.
			case R.id.btnMutualActivity:
				Intent toSearch = new Intent(thisActivity, Search.class);
				toSearch.putExtra("intentfrom", "activityfeed");
				startActivity(toSearch);
				break;

			case R.id.lnrHomeDesiCrush:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;

			case R.id.lnrProfileDetails:
				Utilities.showActivity(thisActivity, MyProfileDetails.class);
				break;

			case R.id.btnUpgrade:
				Intent intentToUpgrade = new Intent(thisActivity,
						Subscriptions.class);
				startActivity(intentToUpgrade);
				break;

			case R.id.lnrActivityFeed:
				showSecondaryMenu();
				break;

			case R.id.lnrSearch:
				Utilities.showActivity(thisActivity, Search.class);
				break;

			case R.id.lnrWinks:
				Utilities.showActivity(thisActivity, Winks.class);
				break;

			case R.id.lnrLocalsDesiCrush:
				// Opens search results for the opposite gender of the logged-in user with fixed
				// criteria: ages 18 to 60, within 30 miles, ordered by distance, photos only, the
				// first 20 results, and marked as a locals search.
				Intent intentToSearchRes = new Intent(thisActivity,
						SearchResults.class);
				if (DesiCrushUserPreferences
						.getLoggedInGender(thisActivity)
						.equalsIgnoreCase("male")) {
					intentToSearchRes.putExtra("lookingfor",
							"Man looking for women");
				} else {
					intentToSearchRes.putExtra("lookingfor",
							"Woman looking for men");
				}
				intentToSearchRes.putExtra("agefrom", "18");
				intentToSearchRes.putExtra("ageto", "60");
				intentToSearchRes.putExtra("religion", "");
				intentToSearchRes.putExtra("caste", "");
				intentToSearchRes.putExtra("milesaway", "30");
				intentToSearchRes.putExtra("interestedin",
						"Friendship,Dating,Marriage");
				intentToSearchRes.putExtra("order", "Distance");
				intentToSearchRes.putExtra("photosonly", "1");
				intentToSearchRes.putExtra("onlinenow", "0");
				intentToSearchRes.putExtra("savesearch", "1");
				intentToSearchRes.putExtra("limit", "20");
				intentToSearchRes.putExtra("offset", "0");
				intentToSearchRes.putExtra("locals", "locals");
				startActivity(intentToSearchRes);
				finish();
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
				// Each web entry opens WebviewActivity with a page title and URL taken from string
				// resources, then closes this screen.
				intentToWeb.putExtra("page", res.getString(R.string.events));
				intentToWeb.putExtra("loadingurl",
						res.getString(R.string.events_url));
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
				intentToWeb.putExtra("page",
						res.getString(R.string.announcements));
				intentToWeb.putExtra("loadingurl",
						res.getString(R.string.announcement_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;

			case R.id.lnrContactUs:
				Utilities.showActivity(thisActivity, ContactDesicrush.class);
				break;

			case R.id.lnrAboutDesiCrush:
				// The about entry calls Utilities.callRateIntent rather than opening a page.
				Utilities.callRateIntent(thisActivity);
				break;

			case R.id.lnrHelp:
				intentToWeb.putExtra("page", res.getString(R.string.help));
				intentToWeb.putExtra("loadingurl",
						res.getString(R.string.help_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;

			case R.id.lnrInvite:
				Utilities.showActivity(thisActivity, TellYourFriends.class);
				break;

			case R.id.lnrFollowUsOnFB:
				intentToWeb.putExtra("page",
						res.getString(R.string.follow_fb));
				intentToWeb.putExtra("loadingurl",
						res.getString(R.string.follow_fb_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;

			case R.id.lnrFollowUsOnTwitter:
				intentToWeb.putExtra("page",
						res.getString(R.string.follow_twitter));
				intentToWeb.putExtra("loadingurl",
						res.getString(R.string.follow_twitter_url));
				startActivity(intentToWeb);
				thisActivity.finish();
				break;
			}
		}
	}

	/**
	 * Binds feed rows to the row layout. It keeps the list reference it is given, so list changes
	 * reach it through setSearchList followed by notifyDataSetChanged, as AlertRunnable and the
	 * filter buttons do. Row actions start requests using the activity's shared fields.
	 */
	public class ActivityFeedAdapter extends BaseAdapter {

		Activity context;
		List<UserDetailsData> ActivityList;

		LayoutInflater inflater;

		public ActivityFeedAdapter(Activity context,
				List<UserDetailsData> requestsList) {

			this.ActivityList = requestsList;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return ActivityList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the row data; getView reads each row from
			// the list directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSearchList(List<UserDetailsData> selectedList) {
			ActivityList = selectedList;
		}

		/**
		 * Takes a recycled row's ActivityHolder from its tag, or inflates a row and stores a new
		 * holder. It then fills every field from the row's UserDetailsData and attaches fresh
		 * click listeners that capture that row, so a recycled view never keeps the previous row's
		 * actions.
		 */
		public View getView(final int position, View vi, ViewGroup parent) {

			ActivityHolder viewHolder;
			if (vi == null) {
				vi = inflater.inflate(R.layout.activity_results_inflate_list,
						null);

				viewHolder = new ActivityHolder();
				viewHolder.lnr = (LinearLayout) vi.findViewById(R.id.lnrInflater);
				viewHolder.imgProfileImage = (ImageView) vi
						.findViewById(R.id.imgProfileImage);
				viewHolder.imgOnlineStatus = (ImageView) vi
						.findViewById(R.id.imgOnlineStatus);
				viewHolder.lblImageCount = (TextView) vi
						.findViewById(R.id.lblImageCount);
				viewHolder.imgStatus = (ImageView) vi.findViewById(R.id.imgStatus);
				viewHolder.lblStatus = (TextView) vi.findViewById(R.id.lblStatus);
				viewHolder.lblStatusTime = (TextView) vi
						.findViewById(R.id.lblStatusTime);
				viewHolder.lblOnlineStatus = (TextView) vi
						.findViewById(R.id.lblOnlineStatus);
				viewHolder.lblName = (TextView) vi.findViewById(R.id.lblName);
				viewHolder.lblOtherDetails = (TextView) vi
						.findViewById(R.id.lblOtherDetails);
				viewHolder.lnrSendMessage = (LinearLayout) vi
						.findViewById(R.id.lnrSendMessage);
				viewHolder.lnrSendCrush = (LinearLayout) vi
						.findViewById(R.id.lnrSendCrush);
				viewHolder.lnrAddToFav = (LinearLayout) vi
						.findViewById(R.id.lnrAddtoFavorites);
				viewHolder.lblAddToFav = (TextView) vi
						.findViewById(R.id.lblAddToFavorites);
				viewHolder.lblSendCrush = (TextView) vi
						.findViewById(R.id.lblSendCrush);
				viewHolder.lblSendMessage = (TextView) vi
						.findViewById(R.id.lblSendMessage);
				viewHolder.imgMessage = (ImageView) vi
						.findViewById(R.id.imgMessage);
				viewHolder.imgSendCrush = (ImageView) vi
						.findViewById(R.id.imgSendCrush);
				viewHolder.imgAddtoFavorites = (ImageView) vi
						.findViewById(R.id.imgAddFav);
				vi.setTag(viewHolder);
			} else {
				viewHolder = (ActivityHolder) vi.getTag();
			}

			final UserDetailsData usd = ActivityList.get(position);
			customFont.set_font(viewHolder.lblImageCount);
			customFont.set_bold_font(viewHolder.lblStatus);
			customFont.set_font(viewHolder.lblStatusTime);
			// The online-status text label is always hidden; only the dot image below shows online
			// state.
			viewHolder.lblOnlineStatus.setVisibility(View.GONE);
			customFont.set_bold_font(viewHolder.lblName);
			customFont.set_font(viewHolder.lblOtherDetails);
			customFont.set_bold_font((TextView) vi
					.findViewById(R.id.lblSendMessage));
			customFont.set_bold_font((TextView) vi
					.findViewById(R.id.lblSendCrush));
			customFont.set_bold_font((TextView) vi
					.findViewById(R.id.lblAddToFavorites));

			viewHolder.lblImageCount.setText(usd.photocount);
			viewHolder.lblStatus.setText(usd.recentactivity);
			// The status icon comes from the first keyword found in the activity text, checked in
			// this order: visited, winked, near, favorite, photo, joined, location. Anything else
			// gets the just-joined icon. For example, "added a photo to favorites" matches
			// favorite before photo.
			if (usd.recentactivity.contains("visited")) {
				viewHolder.imgStatus.setImageResource(R.drawable.viewed_profile);
			} else if (usd.recentactivity.contains("winked")) {
				viewHolder.imgStatus.setImageResource(R.drawable.winks_icon);
			} else if (usd.recentactivity.contains("near")) {
				viewHolder.imgStatus.setImageResource(R.drawable.near_me);
			} else if (usd.recentactivity.contains("favorite")) {
				viewHolder.imgStatus
						.setImageResource(R.drawable.updatefavorites);
			} else if (usd.recentactivity.contains("photo")) {
				viewHolder.imgStatus
						.setImageResource(R.drawable.uploadedphoto);
			} else if (usd.recentactivity.contains("joined")) {
				viewHolder.imgStatus
						.setImageResource(R.drawable.justjoined);
			} else if (usd.recentactivity.contains("location")) {
				viewHolder.imgStatus.setImageResource(R.drawable.update_profile);
			} else {
				viewHolder.imgStatus.setImageResource(R.drawable.justjoined);
			}
			viewHolder.lblStatusTime.setText(usd.time);
			// Only the exact lowercase "online" shows the online dot.
			if (!usd.userstatus.equals("online")) {
				viewHolder.imgOnlineStatus.setVisibility(View.GONE);
			} else {
				viewHolder.imgOnlineStatus.setVisibility(View.VISIBLE);
			}
			viewHolder.lblOnlineStatus.setText(usd.userstatus);
			viewHolder.lblName.setText(usd.username);
			// Produces text such as "25,Female-Pune,India" from age, gender, city and country.
			viewHolder.lblOtherDetails.setText(usd.age + "," + usd.gender + "-"
					+ usd.city + "," + usd.country);
			// The favorites action's label and icon follow isFavorite: "yes" in any letter case
			// offers removal, anything else offers adding.
			if (usd.isFavorite.equalsIgnoreCase("yes")) {
				viewHolder.lblAddToFav
						.setText(res.getString(R.string.remove_from_favorites));
				viewHolder.imgAddtoFavorites
						.setImageResource(R.drawable.remove_favorites);
			} else {
				viewHolder.lblAddToFav.setText(res
						.getString(R.string.add_to_favorites));
				viewHolder.imgAddtoFavorites
						.setImageResource(R.drawable.add_favorites);
			}
			// A past crush shows "Crush Sent", or the mutual-crush label when mutualcrush is
			// "yes"; both cases use the crush-sent icon.
			if (usd.winkedinpast.equalsIgnoreCase("yes")) {
				if (usd.mutualcrush != null
						&& usd.mutualcrush.equalsIgnoreCase("yes")) {
					viewHolder.lblSendCrush
							.setText(getString(R.string.mutual_crush));
				} else {
					viewHolder.lblSendCrush.setText("Crush Sent");
				}
				viewHolder.imgSendCrush.setImageResource(R.drawable.crush_sent);
			} else {
				viewHolder.lblSendCrush
						.setText(res.getString(R.string.send_crush));
				viewHolder.imgSendCrush.setImageResource(R.drawable.send_crush);
			}
			// A past message turns the action label into view conversation; the action itself is
			// decided by the click listener below.
			if (usd.sentmessageinpast.equalsIgnoreCase("yes")) {
				viewHolder.lblSendMessage
						.setText(res.getString(R.string.view_conversation));
			} else {
				viewHolder.lblSendMessage
						.setText(res.getString(R.string.send_message));
			}

			viewHolder.lnr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intentToViewProfile = new Intent(thisActivity,
							PartnerProfileDetails.class);
					intentToViewProfile.putExtra("userid", usd.userid);
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);
				}
			});

			// Sends a crush through OptionsThread with the composewink API, adding fromuserid and
			// touserid to the shared parameters. MessageAlertRunnable shows the reply, and its OK
			// button reloads the feed on success.
			viewHolder.lnrSendCrush.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String md5key = Utilities.calcHmac();
						String apiCode = md5key.substring(5, 7) + "IPH0N3"
								+ md5key.substring(27, 29);
						paramsList.put("apicode", apiCode.toUpperCase());
						paramsList.put("fromuserid", userid);
						paramsList.put("touserid", usd.userid);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Utilities.haveInternet(thisActivity)) {
						loading = ProgressDialog.show(thisActivity, "",
								res.getString(R.string.loading));
						new OptionsThread(res
								.getString(R.string.composewink_api)).start();
					} else {
						Utilities.showAlert(thisActivity,
								res.getString(R.string.internet_problem));
					}

				}
			});

			viewHolder.lnrSendMessage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Gold users open the conversation directly. Other users may open it only when
					// the crush is mutual or the other member is gold; otherwise an alert offers
					// the subscription plans.
					if (userStatus.equalsIgnoreCase("gold")) {
						Intent intentToConversation = new Intent(thisActivity,
								ViewConversation.class);
						intentToConversation.putExtra("partnerid", usd.userid);
						startActivity(intentToConversation);
					} else {
						if ((usd.mutualcrush != null && usd.mutualcrush
								.equalsIgnoreCase("yes"))
								|| (usd.membershipstatus != null && usd.membershipstatus
										.equalsIgnoreCase("gold"))) {
							Intent intentToConversation = new Intent(
									thisActivity, ViewConversation.class);
							intentToConversation.putExtra("partnerid",
									usd.userid);
							startActivity(intentToConversation);
						} else {
							new AlertDialog.Builder(thisActivity)
									.setPositiveButton(
											res.getString(R.string.view_plans),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
													Intent intentToUpgrade = new Intent(
															thisActivity,
															Subscriptions.class);
													startActivity(intentToUpgrade);
												}
											})
									.setNegativeButton(
											res.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											})
									.setMessage(thisActivity.getResources().getString(
											R.string.send_message_upgrade_alert))
									.create().show();
						}
					}
				}
			});

			// Builds the confirmation from the row's current favorite flag: "yes" picks the remove
			// API, anything else the add API. The chosen name goes into the activity's command
			// field and is read again when the confirm button starts OptionsThread.
			viewHolder.lnrAddToFav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = "", alertmessage = "";
					if (usd.isFavorite.equalsIgnoreCase("yes")) {
						title = res.getString(R.string.remove_from_favorites);
						alertmessage = "Are you sure you want to remove '"
								+ usd.username + "' in your favorites list?";
						command = res.getString(R.string.removefavorites_api);
					} else {
						title = res.getString(R.string.add_to_favorites);
						alertmessage = "Are you sure you want to add '"
								+ usd.username + "' in your favorites list?";
						command = res.getString(R.string.addfavorites_api);
					}
					new AlertDialog.Builder(thisActivity)
							.setPositiveButton(title,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
											try {
												String md5key = Utilities
														.calcHmac();
												String apiCode = md5key
														.substring(5, 7)
														+ "IPH0N3"
														+ md5key.substring(27,
																29);
												paramsList.put("apicode",
														apiCode.toUpperCase());
												paramsList.put("userid",
														userid);
												paramsList.put("favoriteid",
														usd.userid);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (Utilities
													.haveInternet(thisActivity)) {
												loading = ProgressDialog.show(
														thisActivity,
														"",
														res.getString(R.string.loading));
												new OptionsThread(command)
														.start();
											} else {
												Utilities
														.showAlert(
																thisActivity,
																res.getString(R.string.internet_problem));
											}
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).setMessage(alertmessage).create()
							.show();
				}
			});

			// userimages is a comma-separated value: the file name, then an approval word. The
			// photo loads only when a second part exists and equals "Approved" exactly. For
			// "b.jpg,Pending" or a plain "b.jpg", the gender's pending-approval avatar is shown
			// instead.
			String imagurl = getString(R.string.image_host) + "/images/membersphotos/"
					+ usd.userimages.split(",")[0];

			if (usd.userimages.split(",").length > 1
					&& usd.userimages.split(",")[1].equals("Approved")) {
				imageLoader.displayImage(imagurl, viewHolder.imgProfileImage,
						options, new ImageLoadingListener() {

							public void onLoadingStarted(String imageUri,
									View view) {
								((ImageView) view)
										.setImageResource(R.drawable.loadingimg);
							}

							// Failures and cancellations show the gender's no-image placeholder; a
							// gender other than male or female leaves the view as the loader left
							// it.
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								ImageView img = (ImageView) view;
								if (usd.gender.equalsIgnoreCase("male")) {
									img.setImageResource(R.drawable.no_image_male);
								} else if (usd.gender
										.equalsIgnoreCase("female")) {
									img.setImageResource(R.drawable.no_image_female);
								}
							}

							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView img = (ImageView) view;
								// Successful loads are shown with rounded corners produced by
								// Utilities.getRoundedCornerImage.
								loadedImage = Utilities
										.getRoundedCornerImage(loadedImage);
								img.setImageBitmap(loadedImage);
							}

							public void onLoadingCancelled(String imageUri,
									View view) {
								ImageView img = (ImageView) view;
								if (usd.gender.equalsIgnoreCase("male")) {
									img.setImageResource(R.drawable.no_image_male);
								} else if (usd.gender
										.equalsIgnoreCase("female")) {
									img.setImageResource(R.drawable.no_image_female);
								}
							}
						});
			} else {
				// For a gender other than male or female nothing is set, so a recycled row keeps
				// its previous image.
				if (usd.gender.equalsIgnoreCase("male")) {
					viewHolder.imgProfileImage
							.setImageResource(R.drawable.male_avatar_new_pending_approval);
				} else if (usd.gender.equalsIgnoreCase("female")) {
					viewHolder.imgProfileImage
							.setImageResource(R.drawable.female_avatar_pending_approval);
				}
			}
			return vi;
		}

		/**
		 * Caches a row's child views so that getView looks them up once per inflated row.
		 */
		public class ActivityHolder {
			LinearLayout lnr;
			ImageView imgProfileImage, imgOnlineStatus, imgStatus, imgMessage,
					imgSendCrush, imgAddtoFavorites;
			TextView lblImageCount, lblName, lblStatus, lblStatusTime,
					lblOnlineStatus, lblOtherDetails, lblAddToFav, lblSendCrush,
					lblSendMessage;
			LinearLayout lnrAddToFav, lnrSendMessage, lnrSendCrush;

		}
	}

	/**
	 * Shows the result of a row action on the UI thread. A success gets a non-cancelable dialog
	 * whose OK reloads the current filter with offset "0" and the current limit, so ActivityThread
	 * keeps none of the old rows and rebuilds the list from the reply. The offset field and the
	 * filter buttons are left as they were. A failure shows the message, or the internet-problem
	 * text when it is empty.
	 */
	class MessageAlertRunnable implements Runnable {
		String status = "", message = "";

		public MessageAlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;

		}

		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				try {
					new AlertDialog.Builder(thisActivity)
							.setTitle("DesiCrush")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												String md5key = Utilities
														.calcHmac();
												String apiCode = md5key
														.substring(5, 7)
														+ "IPH0N3"
														+ md5key.substring(27,
																29);
												paramsList.put("apicode",
														apiCode.toUpperCase());
												paramsList.put("userid", userid);
												paramsList.put("type", filter);
												paramsList.put("offset", "0");
												paramsList.put("limit", ""
														+ limit);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (Utilities
													.haveInternet(thisActivity)) {
												cancelTasks();
												loading = ProgressDialog.show(
														thisActivity,
														"",
														res.getString(R.string.loading));
												new ActivityThread().start();
											} else {
												Utilities
														.showAlert(
																thisActivity,
																res.getString(R.string.internet_problem));
											}
										}
									}).setCancelable(false).setMessage(message)
							.create().show();
				} catch (Exception e) {
					System.out.println("Alert Err: " + e.toString());
				}
			} else {
				message = message.equals("") ? getString(R.string.internet_problem)
						: message;
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

	/**
	 * Runs one row-action request for the given API name with the shared paramsList. As in
	 * ActivityThread, statuses 2 and 3 leave status and message empty, which MessageAlertRunnable
	 * turns into the internet-problem alert.
	 */
	private class OptionsThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "", command = "";

		public OptionsThread(String command) {
			this.command = command;
		}

		public void run() {

			APIClient1 api_client = new APIClient1(thisActivity, command + "&",
					paramsList);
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
				try {
					JSONObject respObj = new JSONObject(server_response);
					// The reply nests its result under a key equal to the API name this thread was
					// given, for example the composewink name for a crush.
					if (respObj.has(command)) {
						JSONObject commandObj = respObj.getJSONObject(command);
						status = commandObj.getString("status");
						message = Utilities.decode(commandObj
								.getString("message"));
					} else if (respObj.has("request_errors")) {
						message = respObj.getJSONArray("request_errors")
								.getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new MessageAlertRunnable(status, message));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes what onCreate started: RESULT_OK from UploadPhoto builds the screen, and
		// RESULT_CANCELED closes it. Any other result code or request code does nothing, leaving
		// the content view without listeners or data.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPLOADIMAGE:
				initialize();
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case UPLOADIMAGE:
				thisActivity.finish();
				break;
			}
		}
	}

	/**
	 * Posted with a 60-second delay. It shows the rate alert only if Utilities.isActivityRunning
	 * reports this activity's class as running at that moment.
	 */
	Runnable RateAlertRunnable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (Utilities.isActivityRunning(thisActivity.getClass(),
							thisActivity)) {
						Utilities.showRateAlert(thisActivity);
					}
				}
			});

		}

	};

	@Override
	protected void onDestroy() {
		// Stops the counter timer and drops a pending rate prompt when the activity is destroyed.
		super.onDestroy();
		cancelTasks();
		if (mRateAlertHandler != null) {
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
	}

	@Override
	protected void onPause() {
		// Removes a pending rate prompt. mRateAlertHandler stays non-null, so neither onResume nor
		// AlertRunnable schedules another one afterwards.
		if (mRateAlertHandler != null) {
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Schedules the rate prompt 60 seconds out under the same preference check and handler
		// guard as AlertRunnable.
		if ((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity)
				.equals("") || DesiCrushUserPreferences
				.getShowedUpgradeAlert(thisActivity).equals("logout"))) {
			if (mRateAlertHandler == null) {
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
			}
		}
		super.onResume();
	}

	@Override
	public void appBackButtonClicked() {
		// The app's own back button asks for exit confirmation through Utilities.showAppExitAlert.
		Utilities.showAppExitAlert(thisActivity);
	}
}
