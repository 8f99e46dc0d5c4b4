/*
 * Shows the account settings screen of a sliding-menu activity: onCreate sets up the layout, the
 * analytics fields and the view references, then loadProfileDetails reads the logged-in user's
 * name, photo and counters from the local database and fills in the header and badge labels. After
 * that load, a Timer runs GetTokenTimerTask every 50 seconds with the same views, and a Handler
 * may post a rate alert after 60 seconds. onPause and onDestroy remove the pending alert, and
 * onDestroy also stops the timer. Every row and button uses the same listener type, OnClick, which
 * switches on the view id to open another screen or a web page, show a dialog, or log out.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.facebookupdated.SessionStore;
import com.brilalio.desicrush.utilities.CustomFont;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Timer;

/**
 * Class for displaying and handling settings options of DesiCrush.
 */
public class Settings extends DesiCrushSlidingActivity {

	/**
	 * Same object as this; kept so inner classes and anonymous listeners can pass the activity as
	 * a Context without writing Settings.this.
	 */
	Activity thisActivity;
	TextView lblViewsCount, lblWinksCount, lblMessagesCount,
			lblProfileNameAndAge, lblFavoritesCount, lblTopBarMessageCount;
	ImageView imgProfile;
	LinearLayout btnSlider, lnrNotifications, lnrChangePassword, lnrSetFilters,
			lnrChangeEmail, lnrManageSubscription, lnrManageAlertsList,
			lnrProfileVisibility, lnrDeleteAccount;
	CustomFont customFont;
	Resources res;
	RelativeLayout lnrAccountSettings, lnrFavorites, lnrBlockList, lnrSearch,
			lnrHomeDesiCrush, lnrActivityFeed, lnrVisitors, lnrWinks,
			lnrMessages, lnrAboutDesiCrush, lnrContactUs, lnrLogout,
			lnrAnnouncements, lnrFollowFb, lnrFollowTwitter, lnrInvite,
			lnrEvents, lnrProfileDetails;
	/**
	 * Created once, by loadProfileDetails or onResume, and never reset to null, so the rate alert
	 * is posted at most once per activity instance; a non-null value is the only guard against
	 * posting it twice.
	 */
	Handler mRateAlertHandler;
	RelativeLayout lnrHelp;
	Button btnUpgrade, btnLogout;
	/**
	 * Value of the userstatus column from tbl_tokens; "gold", in any case, hides the upgrade
	 * button and lets Manage Subscriptions open directly.
	 */
	String userStatus;
	/**
	 * Built in initialize before loadProfileDetails uses it for the profile photo.
	 */
	private DisplayImageOptions options;

	/**
	 * getInstance returns the process-wide loader; displayImage needs it to have been initialised
	 * with a configuration first.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Timer and task are created together in loadProfileDetails and torn down together in
	 * cancelTasks; a null schduler means no timer is running.
	 */
	Timer onlineTOkenInfoTimer;
	GetTokenTimerTask schduler;
	/**
	 * Used as both the first delay and the period: 50000 ms gives the first run 50 s after the
	 * load and one every 50 s after that.
	 */
	long delayInMilliseconds = 50000;
	/**
	 * Read once here for analytics; loadProfileDetails reads the preference again for its queries.
	 */
	String userid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// turn off the window's title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before this call; Android throws if a window feature is
		// requested after content has been added.
		setContentView(R.layout.settings);

		// Layout shown behind the main content when the sliding menu opens; 100 is the behind
		// offset handed to the menu.
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);

		// Save reference of current class in thisActivity

		thisActivity = this;
		res = getResources();
		customFont = new CustomFont(thisActivity);
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		String SCREEN_LABEL = "Settings";
		String APP_NAME = "DesiCrush";
		// Set App name and user id
		getGaTracker().set("&an", APP_NAME);
		// &aiid is filled with the logged-in user id and &cd with the screen name; values set on
		// the tracker go out with every later hit, including the app view sent from onStart.
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);
		// Add activity to the activity list.
		Utilities.lstActivity.add(thisActivity);

		// initialize finds views, attaches listeners and then loads profile data, so it must run
		// after setContentView has inflated the settings layout.
		initialize();
	}

	@Override
	public void onStart() {

		super.onStart();
		// Sent on every onStart, so coming back to this screen from another activity counts as a
		// new app view.
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Looks up the views, marks Settings as selected, applies fonts, wires a new OnClick to each
	 * clickable view, builds the image options and only then calls loadProfileDetails, which
	 * writes to these views and hands them to the timer task.
	 */
	private void initialize() {

		lnrChangePassword = (LinearLayout) findViewById(R.id.lnrChangePassword);
		lnrNotifications = (LinearLayout) findViewById(R.id.lnrNotifications);
		lnrSetFilters = (LinearLayout) findViewById(R.id.lnrSetFilters);
		lnrChangeEmail = (LinearLayout) findViewById(R.id.lnrChangeEmailAddresses);
		lnrManageSubscription = (LinearLayout) findViewById(R.id.lnrManageSubscriptions);
		lnrManageAlertsList = (LinearLayout) findViewById(R.id.lnrManageAlertsList);
		lnrProfileVisibility = (LinearLayout) findViewById(R.id.lnrProfileVisibility);
		lnrDeleteAccount = (LinearLayout) findViewById(R.id.lnrDeleteAccount);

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

		((ImageView) findViewById(R.id.imgSettings)).setBackgroundResource(R.drawable.setting_over);
		((TextView) findViewById(R.id.lblSettings)).setTextColor(getResources()
				.getColor(R.color.pink));

		// imgSettings, lblSettings and selectionView9 together mark Settings as the current menu
		// entry: the over image, pink text and a visible selection marker.
		findViewById(R.id.selectionView9).setVisibility(View.VISIBLE);

		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);

		lblMessagesCount = (TextView) findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView) findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView) findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView) findViewById(R.id.lblFavoritesCount);
		lblTopBarMessageCount = (TextView) findViewById(R.id.lblTopBarMessageCount);

		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		// Each listener is a separate OnClick instance; they hold no state and all dispatch on the
		// clicked view's id.
		btnSlider.setOnClickListener(new OnClick());
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new OnClick());

		customFont.set_font(lblFavoritesCount);
		customFont.set_font(lblMessagesCount);
		customFont.set_font(lblWinksCount);
		customFont.set_font(lblViewsCount);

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

		lnrHomeDesiCrush = (RelativeLayout) findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());

		// Kept only as a local: it needs a click listener, but nothing else in the class refers to
		// it.
		RelativeLayout lnrLocalsDesiCrush = (RelativeLayout) findViewById(R.id.lnrLocalsDesiCrush);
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
		lnrEvents.setOnClickListener(new OnClick());

		lnrChangePassword.setOnClickListener(new OnClick());
		lnrNotifications.setOnClickListener(new OnClick());
		lnrChangeEmail.setOnClickListener(new OnClick());
		lnrSetFilters.setOnClickListener(new OnClick());
		lnrManageSubscription.setOnClickListener(new OnClick());

		lnrManageAlertsList.setOnClickListener(new OnClick());
		lnrProfileVisibility.setOnClickListener(new OnClick());
		lnrDeleteAccount.setOnClickListener(new OnClick());

		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		// btnUpgrade has both listeners: OnTouchEvent swaps its image on press and release and
		// returns false, so the click still reaches OnClick.
		btnUpgrade.setOnTouchListener(new OnTouchEvent(
				R.drawable.upgrade_normal, R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);

		// The stub image shows while loading; an empty URI or a failed load shows no_image_female.
		// Results are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of
		// the 4 of ARGB_8888, with no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must come last: it uses options and the view fields set above.
		loadProfileDetails();
	}

	/**
	 * Method to load profile details of logged in user.
	 **/
	private void loadProfileDetails() {

		// One connection serves both queries below and is closed at the end of the method, after
		// both cursors.
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);

		dbConnect.openDatabase();

		// The user id is placed inside single quotes in the SQL text itself; only the username and
		// primaryphoto columns of the first row are used.
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity)
				+ "'";
		Cursor records = dbConnect.executeQuery(selectQuery);

		if (records != null && records.getCount() > 0) {

			// On a fresh cursor moveToNext moves to the first row; any further rows are ignored.
			if (records.moveToNext()) {

				lblProfileNameAndAge.setText(records.getString(0));

				// primaryphoto may hold several file names separated by commas, and only the first
				// is used: "a.jpg,b.jpg" gives image_host + "/images/membersphotos/a.jpg".
				final String imagurl = getString(R.string.image_host) + "/images/membersphotos/"
						+ records.getString(1).split(",")[0];

				// The URL is stored in preferences before loading starts, whether or not the image
				// later loads.
				DesiCrushUserPreferences.setProfileImage(thisActivity, imagurl);
				// Loads asynchronously; the options supply the stub and fallback images, so the
				// empty callbacks below leave the view to them.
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
								// On success the bitmap is handed to Utilities.loadImage together
								// with the same ImageView.
								Utilities.loadImage(imageUri, imgProfile,
										loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								
							}
						});

			}
		}
		// Closed before the second query, so only one cursor from this connection is open at a
		// time.
		if (records != null)
			records.close();

		// select * is used because the columns below are read by name through getColumnIndex.
		String selectTokenQuery = "select * from tbl_tokens where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity)
				+ "'";

		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);

		if (recordsToken != null && recordsToken.getCount() > 0) {
			if (recordsToken.moveToNext()) {
				// Each counter column follows one rule: null or empty hides the label, a positive
				// parsed int is shown as text, and zero or a negative value hides it.
				// Integer.parseInt throws NumberFormatException for non-numeric text, and nothing
				// here catches it.
				if (recordsToken.getString(recordsToken
						.getColumnIndex("messages")) != null
						&& !recordsToken.getString(
								recordsToken
										.getColumnIndex("messages"))
								.equals("")) {
					// Messages also drive the top bar badge and the slider button: "3" puts "3" in
					// both labels, makes the badge visible and gives btnSlider list_bg_selceted;
					// "0" hides both labels and sets list_bg.
					int messagescount = Integer
							.parseInt(recordsToken
									.getString(recordsToken
											.getColumnIndex("messages")));

					if (messagescount > 0) {
						lblMessagesCount.setText(messagescount + "");
						lblTopBarMessageCount.setText(messagescount + "");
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
								recordsToken
										.getColumnIndex("views"))
								.equals("")) {
					int viewscount = Integer
							.parseInt(recordsToken
									.getString(recordsToken
											.getColumnIndex("views")));
					// Only the text is set in the positive branch; the label's visibility is left
					// as it is.
					if (viewscount > 0) {
						lblViewsCount.setText(viewscount + "");
					} else {
						lblViewsCount.setVisibility(View.GONE);
					}
				} else {
					lblViewsCount.setVisibility(View.GONE);
				}

				if (recordsToken.getString(recordsToken
						.getColumnIndex("winks")) != null
						&& !recordsToken.getString(
								recordsToken
										.getColumnIndex("winks"))
								.equals("")) {
					int winkscount = Integer
							.parseInt(recordsToken
									.getString(recordsToken
											.getColumnIndex("winks")));
					if (winkscount > 0) {
						lblWinksCount.setText(winkscount + "");
					} else {
						lblWinksCount.setVisibility(View.GONE);
					}
				} else {
					lblWinksCount.setVisibility(View.GONE);
				}

				if (recordsToken.getString(recordsToken
						.getColumnIndex("favorites")) != null
						&& !recordsToken
								.getString(
										recordsToken
												.getColumnIndex("favorites"))
								.equals("")) {
					int favoritescount = Integer
							.parseInt(recordsToken
									.getString(recordsToken
											.getColumnIndex("favorites")));
					if (favoritescount > 0) {
						lblFavoritesCount.setText(favoritescount + "");
					} else {
						lblFavoritesCount.setVisibility(View.GONE);
					}
				} else {
					lblFavoritesCount.setVisibility(View.GONE);

				}

				// Read from the same first row and kept in the field, because the Manage
				// Subscriptions click reads it later.
				userStatus = recordsToken.getString(recordsToken
						.getColumnIndex("userstatus"));

				// Reached on the main thread, where runOnUiThread runs its action at once, so the
				// button state is set before this method returns.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only "gold", in any case, hides the upgrade button; every other status
						// shows it.
						if (userStatus.equalsIgnoreCase("gold"))
							btnUpgrade.setVisibility(View.GONE);
						else
							btnUpgrade.setVisibility(View.VISIBLE);
					}
				});
			}

		}
		if (recordsToken != null)
			recordsToken.close();

		if (dbConnect != null)
			dbConnect.close();

		// The null check keeps a second call from starting another timer; GetTokenTimerTask gets
		// the labels, upgrade button and slider button this method just set, with null as its last
		// argument.
		if (schduler == null) {
			schduler = new GetTokenTimerTask(thisActivity, lblMessagesCount,
					lblViewsCount, lblWinksCount, lblFavoritesCount,
					btnUpgrade, lblTopBarMessageCount, btnSlider, null);
			onlineTOkenInfoTimer = new Timer();
			// Timer runs the task on its own background thread, not on the main thread.
			onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds,
					delayInMilliseconds);
		}

		// The rate alert is scheduled only when the stored upgrade-alert value is empty or
		// "logout" and no handler exists yet; the handler is created on the main thread, so
		// RateAlertRunnable runs there 60000 ms (60 s) later.
		if ((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity)
				.equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(
				thisActivity).equals("logout"))
				&& mRateAlertHandler == null) {
			mRateAlertHandler = new Handler();
			mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
		}

	}

	/**
	 * Timer.cancel stops further runs and purge drops cancelled tasks from its queue; the task is
	 * cancelled too and both fields are nulled, so a later loadProfileDetails call would build a
	 * new pair.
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
	protected void onDestroy() {
		// Stops the repeating task first, since it holds references to this activity's views.
		cancelTasks();

		// A pending rate alert is removed so it cannot fire for a destroyed activity.
		if (mRateAlertHandler != null)
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Removes the pending alert but leaves mRateAlertHandler set, so onResume's null check
		// keeps it from being posted again for this instance.
		if (mRateAlertHandler != null)
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);

		super.onPause();
	}

	/**
	 * Posted with a 60 s delay; it shows the rate alert only if Utilities.isActivityRunning still
	 * reports this class as running for thisActivity.
	 */
	Runnable RateAlertRunnable = new Runnable() {

		@Override
		public void run() {
			// The handler already runs on the main thread, where runOnUiThread executes the action
			// immediately.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (Utilities.isActivityRunning(
							thisActivity.getClass(), thisActivity))
						Utilities.showRateAlert(thisActivity);
				}
			});

		}
	};

	@Override
	protected void onResume() {

		// Same condition as in loadProfileDetails; since that method sets mRateAlertHandler during
		// onCreate, this branch only posts when it did not, for example when the stored value has
		// become empty or "logout" since then.
		if ((DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity)
				.equals("") || DesiCrushUserPreferences.getShowedUpgradeAlert(
				thisActivity).equals("logout"))
				&& mRateAlertHandler == null) {
			mRateAlertHandler = new Handler();
			mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
		}
		super.onResume();
	}

	@Override
	public void appBackButtonClicked() {

		// Overrides the base class hook so it shows the exit alert from Utilities.
		Utilities.showAppExitAlert(thisActivity);
	}

	/**
	 * Stateless listener shared by all clickable views; it picks the action from v.getId(), so a
	 * view wired to it with an id not listed below does nothing.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			// Built on every click but used only by the web page cases: events, announcements,
			// help, Facebook and Twitter.
			Intent intentToWeb = new Intent(thisActivity, WebviewActivity.class);

			switch (id) {

			case R.id.btnSlider:
				// Opens the menu through showSecondaryMenu from the sliding activity base class.
				showSecondaryMenu();
				break;

			case R.id.btnLogout:
				// Logout clears the stored user id and the saved Facebook session and opens Home,
				// without the confirmation dialog that lnrLogout shows.
				DesiCrushUserPreferences.setLoggedInUserID(thisActivity, "");
				SessionStore.clear(thisActivity);
				Utilities.showActivity(thisActivity, Home.class);

				break;

			case R.id.lnrChangePassword:

				// Plain startActivity keeps Settings on the back stack below the new screen.
				Intent toChangePassword = new Intent(thisActivity,
						ChangePassword.class);
				startActivity(toChangePassword);

				break;

			case R.id.lnrNotifications:

				Intent toNotifications = new Intent(thisActivity,
						Notifications.class);
				startActivity(toNotifications);

				break;

			case R.id.lnrSetFilters:

				Intent toSetFilters = new Intent(thisActivity, SetFilters.class);
				startActivity(toSetFilters);

				break;

			case R.id.lnrChangeEmailAddresses:

				Intent toChangeEmail = new Intent(thisActivity,
						ChangeEmailAddresses.class);
				startActivity(toChangeEmail);

				break;

			case R.id.lnrManageSubscriptions:

				// userStatus is only set when a tbl_tokens row exists for the logged-in user; with
				// no row it stays null and the upgrade alert shows.
				if ("gold".equalsIgnoreCase(userStatus)) {

				Intent toManageSubscriptions = new Intent(thisActivity,
						ManageSubscriptions.class);
				startActivity(toManageSubscriptions);
				} else {

					// Users who are not gold get a dialog instead: View plans opens Subscriptions,
					// and Cancel only closes the dialog.
					new AlertDialog.Builder(thisActivity)
							.setPositiveButton(
									res.getString(R.string.view_plans),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.cancel();

											Intent intentToUpgrade = new Intent(
													thisActivity,
													Subscriptions.class);
											startActivity(intentToUpgrade);
										}
									})
							.setNegativeButton(res.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									})
							.setMessage(
									""
											+ thisActivity
													.getResources()
													.getString(
															R.string.send_message_upgrade_alert))
							.create().show();
				}

				break;

			case R.id.lnrManageAlertsList:

				Intent toManageAlertsList = new Intent(thisActivity,
						ManageAlertsList.class);
				startActivity(toManageAlertsList);

				break;

			case R.id.lnrProfileVisibility:

				Intent toProfileVisibility = new Intent(thisActivity,
						ProfileVisibility.class);
				startActivity(toProfileVisibility);

				break;

			case R.id.lnrDeleteAccount:

				Intent toDeleteAccount = new Intent(thisActivity,
						DeleteAccount.class);
				startActivity(toDeleteAccount);

				break;

			case R.id.lnrHomeDesiCrush:

				Utilities.showActivity(thisActivity, HomeDesiCrush.class);

				break;

			case R.id.lnrProfileDetails:

				Utilities.showActivity(thisActivity, MyProfileDetails.class);

				break;

			case R.id.btnUpgrade:

				// Opens Subscriptions with no status check; for gold users the button has already
				// been hidden.
				Intent intentToUpgrade = new Intent(thisActivity,
						Subscriptions.class);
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

				// Starts a fixed local search with all extras as Strings; the logged-in gender
				// picks the lookingfor text, "male" in any case giving "Man looking for women" and
				// anything else "Woman looking for men".
				Intent intentToSearchRes = new Intent(thisActivity,
						SearchResults.class);

				if (DesiCrushUserPreferences.getLoggedInGender(thisActivity)
						.equalsIgnoreCase("male")) {
					intentToSearchRes.putExtra("lookingfor",
							"Man looking for women");
				} else {
					intentToSearchRes.putExtra("lookingfor",
							"Woman looking for men");
				}

				// Ages 18 to 60 within 30 miles, photos only, ordered by distance, with limit "20"
				// and offset "0".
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

				// Web page entries pass a title as page and a URL as loadingurl, both from string
				// resources, then finish Settings, so backing out of WebviewActivity does not
				// return here.
				intentToWeb.putExtra("page",
						res.getString(R.string.events));
				intentToWeb.putExtra("loadingurl",
						res.getString(R.string.events_url));
				startActivity(intentToWeb);
				thisActivity.finish();

				break;

			case R.id.lnrBlockList:

				Utilities.showActivity(thisActivity, BlockList.class);
				break;

			case R.id.lnrLogout:

				// Unlike btnLogout, this entry goes through the logout alert from Utilities.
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

				// This entry runs Utilities.callRateIntent.
				Utilities.callRateIntent(thisActivity);
				break;

			case R.id.lnrHelp:

				intentToWeb.putExtra("page",
						res.getString(R.string.help));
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
	 * Swaps a view's background between two drawables: select on ACTION_DOWN, normal on ACTION_UP
	 * or ACTION_CANCEL; moves leave it as it is.
	 */
	class OnTouchEvent implements View.OnTouchListener {

		int normal, select;

		public OnTouchEvent(int normal, int select) {
			this.normal = normal;
			this.select = select;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			final int finalAction = event.getAction();
			if (finalAction == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(select);
			} else if (finalAction == MotionEvent.ACTION_UP
					|| finalAction == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(normal);
			}
			// Returning false leaves the event unconsumed, so the view's own handling still
			// produces the click that reaches OnClick.
			return false;
		}
	}
}
