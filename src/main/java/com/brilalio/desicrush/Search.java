package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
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
 * Search form screen. It fills each filter from fixed arrays or local tables, shows the choices in
 * single-choice dialogs and passes the chosen labels to SearchResults as string extras. The same
 * activity also hosts the sliding menu.
 */
public class Search extends DesiCrushSlidingActivity {
	TextView lblProfileNameAndAge, lblMessagesCount, lblViewsCount,
			lblWinksCount, lblFavoritesCount, lblTopBarMessageCount;
	ImageView imgProfile;
	Button btnShowMe,btnUpgrade;
	RelativeLayout lnrActivityFeed, lnrMessages, lnrVisitors, lnrWinks,
			lnrSearch, lnrProfileDetails, lnrFavorites, lnrAccountSettings,
			lnrAboutDesiCrush, lnrContactUs, lnrLogout, lnrAnnouncements,
			lnrHelp, lnrFollowFb, lnrFollowTwitter, lnrInvite, lnrHomeDesiCrush, lnrEvents,
			lnrBlockList;
	CustomFont customFont;
	Activity thisActivity;
	Resources res;
	TextView lblIma, lblFrom, lblTo, lblReligion, lblCommunity, lblInterested,
			lblLocated, lblWithin, lblSortBy, lblShowProfilesWith;
	CharSequence[] imaArr, ageArr, religionArr, communityArr, interestedArr,
			locatedInnArr, withinArr, sortbyArr, showProfilesWithArr;

	LinearLayout lnrIma, lnrFrom, lnrTo, lnrReligion, lnrCommunity,
			lnrInterested, lnrLocated, lnrWithin, lnrSortBy, lnrShowProfilesWith,btnSlider;

	ImageView imgIma, imgFrom, imgTo, imgReligion, imgCommunity,
			imgInterested, imgLocated, imgWithin, imgSortBy, imgLocateMe,
			imgMyLocation, imgShowProfilesWith;
	String intentfrom = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	GetTokenTimerTask schduler;
	Timer onlineTOkenInfoTimer;
	String userid = "";
	String strLatitude = "";
	String strLongitude = "";
	/**
	 * Used as both the first delay and the repeat period of the token refresh timer, so counts
	 * refresh every 50 seconds.
	 */
	long delayInMilliseconds = 50000L;
	EditText txtLocationOf;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		thisActivity = this;
		res = getResources();
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);
		customFont = new CustomFont(thisActivity);
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		String SCREEN_LABEL = "Search";
		String APP_NAME = "DesiCrush";
			getGaTracker().set("&an", APP_NAME);
			getGaTracker().set("&aiid", userid);
			getGaTracker().set("&cd", SCREEN_LABEL);
		// The form is built only when the user has a profile picture. Otherwise initialize() waits
		// until UploadPhoto returns RESULT_OK in onActivityResult.
		if (Utilities.getProfilePicture(thisActivity)){
			initialize();
		}
		else
		{	
			Intent intentToUploadImage = new Intent(thisActivity, UploadPhoto.class);
			// The request code must match UPLOADIMAGE so onActivityResult can either build the
			// form or finish this screen.
			startActivityForResult(intentToUploadImage, UPLOADIMAGE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	        // Record app usage 
	        getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Binds every view and listener and fills the filters with their defaults. It runs once, from
	 * onCreate or after a successful photo upload.
	 */
	private void initialize() {
		lnrIma = (LinearLayout) findViewById(R.id.lnrIma);
		lnrFrom = (LinearLayout) findViewById(R.id.lnrFrom);
		lnrTo = (LinearLayout) findViewById(R.id.lnrTo);
		lnrReligion = (LinearLayout) findViewById(R.id.lnrReligion);
		lnrCommunity = (LinearLayout) findViewById(R.id.lnrCommunity);
		lnrInterested = (LinearLayout) findViewById(R.id.lnrInterestedIn);
		lnrLocated = (LinearLayout) findViewById(R.id.lnrLocatedIn);
		lnrWithin = (LinearLayout) findViewById(R.id.lnrWithIn);
		lnrSortBy = (LinearLayout) findViewById(R.id.lnrSortBy);
		lnrShowProfilesWith = (LinearLayout) findViewById(R.id.lnrShowProfilesWith);
		imgLocateMe = (ImageView) findViewById(R.id.imgLocateMe);
		imgLocateMe.setOnClickListener(new OnClick());
		txtLocationOf = (EditText)findViewById(R.id.txtLocationOf);
		// The field is read-only for the user. Only the location handler writes the resolved place
		// into it.
		txtLocationOf.setClickable(false);
		txtLocationOf.setEnabled(false);
		txtLocationOf.setFocusable(false);
		txtLocationOf.setText("Current Location");
		
		imgIma = (ImageView) findViewById(R.id.imgIma);
		imgFrom = (ImageView) findViewById(R.id.imgFrom);
		imgTo = (ImageView) findViewById(R.id.imgTo);
		imgReligion = (ImageView) findViewById(R.id.imgReligion);
		imgCommunity = (ImageView) findViewById(R.id.imgCommunity);
		imgInterested = (ImageView) findViewById(R.id.imgInterestedIn);
		imgLocated = (ImageView) findViewById(R.id.imgLocatedIn);
		imgWithin = (ImageView) findViewById(R.id.imgWithIn);
		imgSortBy = (ImageView) findViewById(R.id.imgSortBy);
		imgMyLocation = (ImageView) findViewById(R.id.imgLocateMe);
		imgShowProfilesWith = (ImageView) findViewById(R.id.imgShowProfilesWith);
		lblIma = (TextView) findViewById(R.id.lblIma);
		lblFrom = (TextView) findViewById(R.id.lblFrom);
		lblTo = (TextView) findViewById(R.id.lblTo);
		lblReligion = (TextView) findViewById(R.id.lblReligion);
		lblCommunity = (TextView) findViewById(R.id.lblCommuntiy);
		lblInterested = (TextView) findViewById(R.id.lblInterestedIn);
		lblLocated = (TextView) findViewById(R.id.lblLocatedIn);
		lblWithin = (TextView) findViewById(R.id.lblWithIn);
		lblSortBy = (TextView) findViewById(R.id.lblSortBy);
		lblShowProfilesWith = (TextView) findViewById(R.id.lblShowProfilesWith);
		btnShowMe = (Button) findViewById(R.id.btnShowMe);
		btnShowMe.setOnClickListener(new OnClick());
		btnSlider = (LinearLayout) findViewById(R.id.btnSlider);
		btnSlider.setOnClickListener(new OnClick());
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(new OnClick());
		// Swaps the upgrade button between its normal and pressed drawables while it is touched.
		btnUpgrade.setOnTouchListener(new OnTouchEvent(R.drawable.upgrade_normal, R.drawable.upgrade_over));
		customFont.set_font(btnUpgrade);
		
		lnrIma.setOnClickListener(new OnClick());
		lnrFrom.setOnClickListener(new OnClick());
		lnrTo.setOnClickListener(new OnClick());
		lnrReligion.setOnClickListener(new OnClick());
		lnrCommunity.setOnClickListener(new OnClick());
		lnrInterested.setOnClickListener(new OnClick());
		lnrLocated.setOnClickListener(new OnClick());
		lnrWithin.setOnClickListener(new OnClick());
		lnrSortBy.setOnClickListener(new OnClick());
		lnrShowProfilesWith.setOnClickListener(new OnClick());

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		btnShowMe.setOnClickListener(new OnClick());
		// The row and its arrow image share one MyOnTouch per row, so touching either one
		// highlights the same arrow.
		lnrIma.setOnTouchListener(new MyOnTouch(imgIma));
		lnrFrom.setOnTouchListener(new MyOnTouch(imgFrom));
		lnrTo.setOnTouchListener(new MyOnTouch(imgTo));
		lnrReligion.setOnTouchListener(new MyOnTouch(imgReligion));
		lnrCommunity.setOnTouchListener(new MyOnTouch(imgCommunity));
		lnrInterested.setOnTouchListener(new MyOnTouch(imgInterested));
		lnrLocated.setOnTouchListener(new MyOnTouch(imgLocated));
		lnrWithin.setOnTouchListener(new MyOnTouch(imgWithin));
		lnrSortBy.setOnTouchListener(new MyOnTouch(imgSortBy));
		lnrShowProfilesWith.setOnTouchListener(new MyOnTouch(imgShowProfilesWith));

		imgIma.setOnClickListener(new OnClick());
		imgFrom.setOnClickListener(new OnClick());
		imgTo.setOnClickListener(new OnClick());
		imgReligion.setOnClickListener(new OnClick());
		imgCommunity.setOnClickListener(new OnClick());
		imgInterested.setOnClickListener(new OnClick());
		imgLocated.setOnClickListener(new OnClick());
		imgWithin.setOnClickListener(new OnClick());
		imgSortBy.setOnClickListener(new OnClick());
		imgMyLocation.setOnClickListener(new OnClick());
		imgShowProfilesWith.setOnClickListener(new OnClick());

		imgIma.setOnTouchListener(new MyOnTouch(imgIma));
		imgFrom.setOnTouchListener(new MyOnTouch(imgFrom));
		imgTo.setOnTouchListener(new MyOnTouch(imgTo));
		imgReligion.setOnTouchListener(new MyOnTouch(imgReligion));
		imgCommunity.setOnTouchListener(new MyOnTouch(imgCommunity));
		imgInterested.setOnTouchListener(new MyOnTouch(imgInterested));
		imgLocated.setOnTouchListener(new MyOnTouch(imgLocated));
		imgWithin.setOnTouchListener(new MyOnTouch(imgWithin));
		imgSortBy.setOnTouchListener(new MyOnTouch(imgSortBy));
		imgShowProfilesWith.setOnTouchListener(new MyOnTouch(imgShowProfilesWith));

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
		lblTopBarMessageCount = (TextView)findViewById(R.id.lblTopBarMessageCount);
		
		lnrHomeDesiCrush = (RelativeLayout)findViewById(R.id.lnrHomeDesiCrush);
		lnrHomeDesiCrush.setOnClickListener(new OnClick());
		
		lblMessagesCount = (TextView) findViewById(R.id.lblMessageCount);
		lblViewsCount = (TextView) findViewById(R.id.lblVisitorsCount);
		lblWinksCount = (TextView) findViewById(R.id.lblWinksCount);
		lblFavoritesCount = (TextView) findViewById(R.id.lblFavoritesCount);
		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);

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
		
		RelativeLayout lnrLocalsDesiCrush = (RelativeLayout)findViewById(R.id.lnrLocalsDesiCrush);
		lnrLocalsDesiCrush.setOnClickListener(new OnClick());

		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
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
		
		lnrEvents = (RelativeLayout)findViewById(R.id.lnrEvents);
		customFont.set_font((TextView) findViewById(R.id.lblEvents));
		lnrEvents.setOnClickListener(new OnClick());

		// "intentfrom" names the menu entry that opened this screen. With no extra it stays "",
		// which highlights Search itself.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("intentfrom")) {
			intentfrom = extras.getString("intentfrom");
		}

		if (intentfrom.equals("")) {
			((ImageView) findViewById(R.id.imgSearch))
					.setBackgroundResource(R.drawable.search_over);
			((TextView) findViewById(R.id.lblSearch)).setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView2).setVisibility(View.VISIBLE);
		} else if (intentfrom.equals("activityfeed")) {
			((ImageView) findViewById(R.id.imgActivityFeed))
					.setBackgroundResource(R.drawable.feed_over);
			((TextView) findViewById(R.id.lblActivityFeed)).setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView1).setVisibility(View.VISIBLE);
		} else if (intentfrom.equals("visitors")) {
			((ImageView) findViewById(R.id.imgVisitors))
					.setBackgroundResource(R.drawable.visitor_over);
			((TextView) findViewById(R.id.lblVisitors)).setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView7).setVisibility(View.VISIBLE);
		} else if (intentfrom.equals("winks")) {
			((ImageView) findViewById(R.id.imgWinks))
					.setBackgroundResource(R.drawable.waves_over);
			((TextView) findViewById(R.id.lblWinks)).setTextColor(getResources().getColor(R.color.pink));
			findViewById(R.id.selectionView3).setVisibility(View.VISIBLE);
		}

		lblProfileNameAndAge = (TextView) findViewById(R.id.lblProfileNameAndAge);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);

		imaArr = res.getStringArray(R.array.im_a);
		interestedArr = res.getStringArray(R.array.looking_for_search);
		// Each filter starts on entry 0 of its array, so the order of those resource arrays
		// decides the defaults.
		lblInterested.setText(interestedArr[0].toString());
		if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male"))
			lblIma.setText(imaArr[0].toString());
		else
			lblIma.setText(imaArr[1].toString());
		
		sortbyArr = res.getStringArray(R.array.sort_by);
		lblSortBy.setText(sortbyArr[0].toString());
		withinArr = res.getStringArray(R.array.within);
		lblWithin.setText(withinArr[0].toString());
		showProfilesWithArr = res.getStringArray(R.array.show_profiles_with);
		lblShowProfilesWith.setText(showProfilesWithArr[0].toString());
		// This must run before a community can be picked, because loadCommunity reads the religion
		// label it sets.
		LoadReligionList();
		loadProfileDetails();

		// Ages 18 to 79: entry i holds i + 18, so index 0 is "18" and index 61 is "79".
		ageArr = new String[62];
		for (int i = 0; i < 62; i++) {
			int age = i + 18;
			ageArr[i] = String.valueOf(age);
		}
		lblFrom.setText(ageArr[0].toString());
		// "35" is at index 17 (35 - 18), so getPos finds it when the dialog opens.
		lblTo.setText("35");
		// Fills the "Located in" list; run here, on the UI thread, as it writes the labels.
		new LoadCountryList().run();
		
		// The location result arrives later through mHandler, which fills strLatitude,
		// strLongitude and the location text.
		Utilities.location(thisActivity, mHandler);
		
		
	}

	/**
	 * A single listener for every clickable view, dispatched on the view id. Form rows and their
	 * arrow images open the same dialogs.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the Events, Announcements, Help and follow entries use this intent. Each adds
			// the page title and a URL string resource.
			Intent intentToWeb = new Intent(thisActivity, WebviewActivity.class);
			switch (id) {
			case R.id.btnSlider:
				showSecondaryMenu();
				break;
			case R.id.lnrInterestedIn:
				showOptions(res.getString(R.string.interested), interestedArr,
						getPos(interestedArr, lblInterested.getText()
								.toString()), lblInterested);
				break;
			case R.id.lnrReligion:
				showOptions(res.getString(R.string.religion), religionArr,
						getPos(religionArr, lblReligion.getText().toString()),
						lblReligion);
				break;
			case R.id.lnrCommunity:
				// Communities depend on the chosen religion. They are loaded only when a real
				// religion is chosen, not the "Doesn't matter" placeholder or an empty label.
				if(!lblReligion.getText().toString().trim().equals("") && !lblReligion.getText().toString().trim().equalsIgnoreCase("Doesn't matter"))
				{
					// The list is reloaded on every open, so it always matches the current
					// religion.
					loadCommunity(lblReligion.getText().toString());
					showOptions(res.getString(R.string.community), communityArr,
							getPos(communityArr,
									lblCommunity.getText().toString()),
							lblCommunity);
				}
				else
				{
					Utilities.showAlert(thisActivity, res.getString(R.string.select_religion));
				}
				break;
			case R.id.lnrIma:
				showOptions(res.getString(R.string.gender), imaArr,
						getPos(imaArr, lblIma.getText().toString()), lblIma);
				break;
			case R.id.imgIma:
				showOptions(res.getString(R.string.gender), imaArr,
						getPos(imaArr, lblIma.getText().toString()), lblIma);
				break;
			case R.id.lnrFrom:
				showOptions(res.getString(R.string.age), ageArr, getPos(ageArr,
						lblFrom.getText().toString()), lblFrom);
				break;
			case R.id.imgFrom:
				showOptions(res.getString(R.string.age), ageArr, getPos(ageArr,
						lblFrom.getText().toString()), lblFrom);
				break;
			case R.id.lnrTo:
				showOptions(res.getString(R.string.age), ageArr, getPos(ageArr,
						lblTo.getText().toString()), lblTo);
				break;
			case R.id.imgTo:
				showOptions(res.getString(R.string.age), ageArr, getPos(ageArr,
						lblTo.getText().toString()), lblTo);
				break;
			case R.id.imgReligion:
				showOptions(res.getString(R.string.religion), religionArr,
						getPos(religionArr, lblReligion.getText().toString()),
						lblReligion);
				break;
			case R.id.imgCommunity:
				if(!lblReligion.getText().toString().trim().equals("") && !lblReligion.getText().toString().trim().equalsIgnoreCase("Doesn't matter"))
				{
					loadCommunity(lblReligion.getText().toString());
					showOptions(res.getString(R.string.community), communityArr,
							getPos(communityArr,
									lblCommunity.getText().toString()),
							lblCommunity);
				}
				else
				{
					Utilities.showAlert(thisActivity, res.getString(R.string.select_religion));
				}
				break;
			case R.id.imgInterestedIn:
				showOptions(res.getString(R.string.interested), interestedArr,
						getPos(interestedArr, lblInterested.getText()
								.toString()), lblInterested);
				break;
			case R.id.lnrLocatedIn:
				showOptions(res.getString(R.string.located_in), locatedInnArr,
						getPos(locatedInnArr, lblLocated.getText().toString()),
						lblLocated);
				break;
			case R.id.imgLocatedIn:
				showOptions(res.getString(R.string.located_in), locatedInnArr,
						getPos(locatedInnArr, lblLocated.getText().toString()),
						lblLocated);
				break;
			case R.id.lnrWithIn:
				showOptions(res.getString(R.string.within), withinArr,
						getPos(withinArr, lblWithin.getText().toString()),
						lblWithin);
				break;
			case R.id.imgWithIn:
				showOptions(res.getString(R.string.within), withinArr,
						getPos(withinArr, lblWithin.getText().toString()),
						lblWithin);
				break;
			case R.id.imgLocateMe:
				// This only shows a notice. The coordinates come from the handler, not from this
				// tap.
				Utilities.showAlert(thisActivity, "GPS Tracking based on current location");
				break;
			case R.id.lnrSortBy:
				showOptions(res.getString(R.string.sort_by), sortbyArr,
						getPos(sortbyArr, lblSortBy.getText().toString()),
						lblSortBy);
				break;
			case R.id.imgSortBy:
				showOptions(res.getString(R.string.sort_by), sortbyArr,
						getPos(sortbyArr, lblSortBy.getText().toString()),
						lblSortBy);
				break;
				
			case R.id.lnrShowProfilesWith:
				showOptions(res.getString(R.string.show_profiles_with), showProfilesWithArr,
						getPos(showProfilesWithArr, lblShowProfilesWith.getText().toString()),
						lblShowProfilesWith);
				break;
			case R.id.imgShowProfilesWith:
				showOptions(res.getString(R.string.show_profiles_with), showProfilesWithArr,
						getPos(showProfilesWithArr, lblShowProfilesWith.getText().toString()),
						lblShowProfilesWith);
				break;



			case R.id.btnShowMe:
				searchResults();
				break;

			
			case R.id.lnrHomeDesiCrush:
				Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				break;
			case R.id.lnrProfileDetails:
				Utilities.showActivity(thisActivity, MyProfileDetails.class);
				break;
				
			case R.id.btnUpgrade:
				Intent intentToUpgrade = new Intent(thisActivity, Subscriptions.class);
				startActivity(intentToUpgrade);
				break;
			case R.id.lnrActivityFeed:
				Utilities.showActivity(thisActivity, ActivityFeedList.class);
				break;
			case R.id.lnrWinks:
				Utilities.showActivity(thisActivity, Winks.class);
				break;
			// Quick local search with fixed filters and no coordinates: ages 18 to 60, within 30,
			// sorted by Distance, profiles with photos only. The first page is 20 results from
			// offset 0.
			case R.id.lnrLocalsDesiCrush :
				Intent intentToSearchRes = new Intent(thisActivity, SearchResults.class);
				if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male"))
				intentToSearchRes.putExtra("lookingfor", "Man looking for women");
				else
					intentToSearchRes .putExtra("lookingfor", "Woman looking for men");
				intentToSearchRes.putExtra("agefrom", "18");
				intentToSearchRes.putExtra("ageto", "60");
				intentToSearchRes.putExtra("religion", "");
				intentToSearchRes.putExtra("caste", "");
				intentToSearchRes.putExtra("milesaway", "30");
				intentToSearchRes.putExtra("interestedin","Friendship,Dating,Marriage");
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
				intentToWeb.putExtra("page", res.getString(R.string.events));
				intentToWeb.putExtra("loadingurl", res.getString(R.string.events_url));
				startActivity(intentToWeb);
				// These web pages replace this screen instead of stacking on top of it, so Back
				// does not return here.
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
	 * Shows the pressed arrow while a form row is touched. It returns false so the touch still
	 * reaches the click listener.
	 */
	class MyOnTouch implements View.OnTouchListener {
		ImageView img = null;

		public MyOnTouch(ImageView img) {
			this.img = img;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int touchAction = event.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN) {
				try {
					img.setImageResource(R.drawable.drop_down_arrow_over);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else if (touchAction == MotionEvent.ACTION_UP
					|| touchAction == MotionEvent.ACTION_CANCEL) {
				try {
					img.setImageResource(R.drawable.drop_down_arrow_normal);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			return false;
		}

	}

	/**
	 * Shows the user's name, photo and badge counts from local tables. It then starts the periodic
	 * token refresh and may schedule the rate alert.
	 */
	private void loadProfileDetails() {
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		String selectQuery = "select username,primaryphoto from tbl_userlogin where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity) + "'";
		Cursor records = dbConnect.executeQuery(selectQuery);
		if (records != null && records.getCount() > 0) {
			if (records.moveToNext()) {
				lblProfileNameAndAge.setText(records.getString(0));
				String imagurl = getString(R.string.image_host) + "/images/membersphotos/"
						+ records.getString(1).split(",")[0];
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
		if (records != null)
			records.close();

		String selectTokenQuery = "select * from tbl_tokens where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity) + "'";
		Cursor recordsToken = dbConnect.executeQuery(selectTokenQuery);
		if (recordsToken != null && recordsToken.getCount() > 0) {
			if (recordsToken.moveToNext()) {
				 // Each count follows the same rule: a null or empty value, or a value of 0 or
				 // less, hides its label; a positive value is shown. A non-numeric value makes
				 // parseInt throw.
				 if(recordsToken.getString(recordsToken.getColumnIndex("messages"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("messages")).equals(""))
				{
					int messagescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
					if (messagescount > 0)
					{
						lblMessagesCount.setText(messagescount+"");
						lblTopBarMessageCount.setText(messagescount+"");
						lblTopBarMessageCount.setVisibility(View.VISIBLE);
						// A positive message count also marks the menu button, so unread messages
						// show without opening the menu.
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
				if(recordsToken.getString(recordsToken.getColumnIndex("views"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("views")).equals(""))
				{
					int viewscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
					if (viewscount > 0)
						lblViewsCount.setText(viewscount+"");
					else
						lblViewsCount.setVisibility(View.GONE);
				}
				else
				{
					lblViewsCount.setVisibility(View.GONE);
				}
				
				if(recordsToken.getString(recordsToken.getColumnIndex("winks"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals(""))
				{
					int winkscount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
					if (winkscount > 0)
						lblWinksCount.setText(winkscount+"");
					else
						lblWinksCount.setVisibility(View.GONE);
				}
				else
				{
					 lblWinksCount.setVisibility(View.GONE);
				}
				
				if(recordsToken.getString(recordsToken.getColumnIndex("favorites"))!=null && !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals(""))
				{
					int favoritescount = Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
					if (favoritescount > 0)
						lblFavoritesCount.setText(favoritescount+"");
					else
						lblFavoritesCount.setVisibility(View.GONE);
				}
				else
				{
					lblFavoritesCount.setVisibility(View.GONE);
				}
				final String userstatus = recordsToken.getString(recordsToken.getColumnIndex("userstatus"));

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Only a "gold" status hides the upgrade button, and the comparison
						// ignores case.
						if (userstatus.equalsIgnoreCase("gold"))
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

		// The null check keeps a second timer from starting. cancelTasks in onDestroy stops this
		// timer.
		if (schduler == null) {
			schduler = new GetTokenTimerTask(thisActivity, lblMessagesCount,
					lblViewsCount, lblWinksCount, lblFavoritesCount, btnUpgrade, lblTopBarMessageCount,btnSlider,
					null);
			onlineTOkenInfoTimer = new Timer();
			onlineTOkenInfoTimer.schedule(schduler, delayInMilliseconds,
					delayInMilliseconds);
		}
		// The rate alert is offered only while the stored flag is empty or "logout". It shows 60
		// seconds later, if this activity is still running.
		if (DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || 
				DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) {
			if (mRateAlertHandler == null) {
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
			}
		}
	}

	/**
	 * Index 0 is always the "Doesn't matter" placeholder, followed by every religion name, so the
	 * array size is row count + 1.
	 */
	private void LoadReligionList() {
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		String selectQuery = "select religionname from tbl_religion";
		Cursor records = dbConnection.executeQuery(selectQuery);
		if (records != null)
			religionArr = new String[records.getCount() + 1];
		String religionName = "Doesn't matter";
		religionArr[0] = religionName;
		// moveToNext places the cursor on the first row before the loop. Each pass reads a row and
		// then advances.
		if (records != null && records.moveToNext() && records.getCount() > 0) {
			for (int len = 1; len <= records.getCount(); len++) {
				religionName = records.getString(0);
				religionArr[len] = religionName;
				records.moveToNext();
			}
		}
		if (records != null)
			records.close();
		if (dbConnection != null)
			dbConnection.close();
		lblReligion.setText(religionArr[0].toString());
		// Resetting the community keeps it from pointing at a religion that is no longer selected.
		lblCommunity.setText("Doesn't matter");
	}

	/**
	 * Fills communityArr for the religion given by name, with "Doesn't matter" at index 0. If no
	 * religion matches, religionId stays "" and only the placeholder is left.
	 */
	private void loadCommunity(String religionname) {
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		String selectQuery = "select religionid from tbl_religion where religionname = "
				+ DatabaseUtils.sqlEscapeString(religionname);
		Cursor records = dbConnection.executeQuery(selectQuery);
		String religionId = "";
		if (records != null && records.moveToNext() && records.getCount() > 0) {
			religionId = records.getString(0);
		}
		if (records != null)
			records.close();

		String selectCommunityQuery = "select communityname from tbl_community where religionid = '"
				+ religionId + "'";
		Cursor recordsCommunity = dbConnection.executeQuery(selectCommunityQuery);
		if (recordsCommunity != null)
			communityArr = new String[recordsCommunity.getCount() + 1];

		String communityName = "Doesn't matter";
		communityArr[0] = communityName;

		if (recordsCommunity != null && recordsCommunity.moveToNext() && recordsCommunity.getCount() > 0) {
			for (int len = 1; len <= recordsCommunity.getCount(); len++) {
				communityName = recordsCommunity.getString(0);
				communityArr[len] = communityName;
				recordsCommunity.moveToNext();
			}
		}
		if (recordsCommunity != null)
			recordsCommunity.close();
		if (dbConnection != null)
			dbConnection.close();
	}

	/**
	 * Loads the country names into locatedInnArr with no placeholder row, so index 0 is the first
	 * country. It also resets the age labels to 18 and 35.
	 */
	class LoadCountryList extends Thread {
		public void run() {
			DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
			dbConnection.openDatabase();
			String selectQuery = "select countrid,countryname from tbl_country";
			Cursor records = dbConnection.executeQuery(selectQuery);
			if (records != null)
				locatedInnArr = new String[records.getCount()];

			if (records != null && records.moveToNext() && records.getCount() > 0) {
				for (int len = 0; len < records.getCount(); len++) {
					locatedInnArr[len] = records.getString(1); 
					records.moveToNext();
				}
			}
			if (records != null)
				records.close();
			if (dbConnection != null)
				dbConnection.close();
			lblLocated.setText(locatedInnArr[0].toString());
			ageArr = new String[62];
			for (int i = 0; i < 62; i++) {
				int age = i + 18;
				ageArr[i] = String.valueOf(age);
			}
			lblFrom.setText(ageArr[0].toString());
			lblTo.setText("35");
		}
	}

	/**
	 * Opens a single-choice dialog. Picking an item closes it and writes that item's text into tv,
	 * and tv is where every later read gets the choice.
	 */
	private void showOptions(String title, CharSequence[] items, int Pos,
			final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, Pos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						tv.setText(items[which].toString());
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Index of value in arr, ignoring case and skipping null entries. With a null array or no
	 * match it returns 0, so the dialog preselects the first entry.
	 */
	private int getPos(CharSequence[] arr, String value) {
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null
						&& arr[i].toString().equalsIgnoreCase(value)) {
					return i;
				}
			}
		}
		return 0;
	}

	private void searchResults() {

		// A search needs a gender choice other than "Please Select". Without one, only an alert is
		// shown.
		if (lblIma.getText().toString().trim().length() >= 1
				&& !lblIma.getText().toString().trim()
						.equalsIgnoreCase("Please Select")) {
			Intent intentToSearchRes = new Intent(thisActivity,
					SearchResults.class);
			intentToSearchRes.putExtra("lookingfor", lblIma.getText()
					.toString());
			intentToSearchRes.putExtra("agefrom", lblFrom.getText().toString());
			intentToSearchRes.putExtra("ageto", lblTo.getText().toString());
			// "Doesn't matter" and an empty label both become "", which means no religion or caste
			// filter.
			if(!lblReligion.getText().toString().equals("") && !lblReligion.getText().toString().equalsIgnoreCase("Doesn't matter"))
				intentToSearchRes.putExtra("religion", lblReligion.getText()
					.toString());
			else
				intentToSearchRes.putExtra("religion","");
			if(!lblCommunity.getText().toString().equals("") && !lblCommunity.getText().toString().equalsIgnoreCase("Doesn't matter"))
				intentToSearchRes.putExtra("caste", lblCommunity.getText()
					.toString());
			else
				intentToSearchRes.putExtra("caste","");
			// "Any" or "Doesn't matter" is sent as a 15000 distance; any other label is sent
			// trimmed as it stands.
			if(lblWithin.getText().toString().trim().contains("Any") || lblWithin.getText().toString().trim().contains("Doesn't matter"))
				intentToSearchRes.putExtra("milesaway", "15000");
			else
				intentToSearchRes.putExtra("milesaway", lblWithin.getText()
					.toString().trim());
			// An exact "Any" expands to the list "Friendship,Dating,Networking".
			if(lblInterested.getText().toString().equals("Any"))
				intentToSearchRes.putExtra("interestedin","Friendship,Dating,Networking");
			else
				intentToSearchRes.putExtra("interestedin", lblInterested.getText()
					.toString());
			
			
			// The "Near by" label maps to the sort key "distancesearch"; other labels are passed
			// unchanged.
			if(lblSortBy.getText().toString().equalsIgnoreCase("Near by"))
				intentToSearchRes.putExtra("order", "distancesearch");
			else
				intentToSearchRes.putExtra("order", lblSortBy.getText()
						.toString());
			
			// Both stay "" until the location handler has run.
			intentToSearchRes.putExtra("longitude", strLongitude);
			intentToSearchRes.putExtra("latitude", strLatitude);
			intentToSearchRes.putExtra("locatedin", lblLocated.getText().toString());
			
			intentToSearchRes.putExtra("photosonly", lblShowProfilesWith.getText().toString().equals(showProfilesWithArr[0].toString()) ? "1" : "0");
			intentToSearchRes.putExtra("onlinenow", "0");
			intentToSearchRes.putExtra("savesearch","1");
			intentToSearchRes.putExtra("limit", "20");
			intentToSearchRes.putExtra("offset", "0");
			startActivity(intentToSearchRes);
		} else {
			Utilities.showAlert(thisActivity,
					res.getString(R.string.select_gender));
		}
	}

	/**
	 * Stops the refresh timer and its task and clears both fields, so a new timer can be created
	 * later.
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
	 * Request code for UploadPhoto; see onCreate.
	 */
	final int UPLOADIMAGE = 125;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPLOADIMAGE:
				initialize();
					break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case UPLOADIMAGE:
				thisActivity.finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		cancelTasks();
		if (mRateAlertHandler != null) {
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
		super.onDestroy();
	}

	Handler mRateAlertHandler;
	Runnable RateAlertRunnable = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The alert is shown only if this activity is still running when the delay
					// ends.
					if (Utilities.isActivityRunning(thisActivity.getClass(), thisActivity))
						Utilities.showRateAlert(thisActivity);
				}
			});
		}
	};

	@Override
	protected void onPause() {

		// Removes the pending rate alert. The handler stays non-null, so a later onResume does not
		// post it again.
		if (mRateAlertHandler != null) {
			mRateAlertHandler.removeCallbacks(RateAlertRunnable);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("") || 
				DesiCrushUserPreferences.getShowedUpgradeAlert(thisActivity).equals("logout")) {
			if (mRateAlertHandler == null) {
				mRateAlertHandler = new Handler();
				mRateAlertHandler.postDelayed(RateAlertRunnable, 60000);
			}
		}
		super.onResume();
	}
	
	@Override
	public void appBackButtonClicked() {
		Utilities.showAppExitAlert(thisActivity);
	}
	
	/**
	 * find current location
	 */
	private Handler mHandler = new Handler() {
		// Receives the location lookup result. Latitude and longitude are stored for the search,
		// and a "locality,area,country" text is built for display.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						strLatitude = bundle.getString("latitude");
						strLongitude = bundle.getString("longitude");
						String strAddrss = bundle.getString("address");
						String strLocality = bundle.getString("locality");
						String strCountryName = bundle.getString("country_name");
						String strAdminArea = bundle.getString("admin_area");
						if (strAddrss != null) {
							if (strAdminArea == null || strAdminArea.equals("")) {
								// Without an admin area, the second comma part of the address is
								// used with all non-letters removed. For example " Springfield
								// 62701" becomes "Springfield". An address with no second part leaves
								// the area empty.
								strAdminArea = strAddrss.split(",").length > 1 ? strAddrss.split(",")[1].replaceAll("[^a-zA-Z]+", "") : "";
							}
							if(strLocality == null || strLocality.equals("") || strLocality.equals("null"))
							{
								// The literal "null" is treated like a missing locality, and the
								// first comma part of the address takes its place.
								strLocality = strAddrss.split(",")[0];
							}
							if(strLocality!=null)
							txtLocationOf.setText(strLocality + "," + strAdminArea + "," + strCountryName);
						}
					}
				});
			}
			String currentLoc = DesiCrushUserPreferences
					.getCurrentLatLng(thisActivity);
			if (currentLoc != null) {
				String lat = currentLoc.split(",")[0];
				String lng = currentLoc.split(",")[1];
			}
		}
	};

}
