/*
 * Gives one sliding screen its menu behaviour. The constructor sets this object as the click
 * listener on every menu view, fills the header from the local tbl_userlogin row, and starts a
 * Timer running GetTokenTimerTask. onClick picks the action by view id, first through explicit
 * cases and then through the parallel id tables. The owning screen must call cancel when it is
 * destroyed so the timer thread stops.
 */
package com.brilalio.desicrush;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;

/**
 * The sliding menu of the inbox and Crushes screens, as their neighbours wire it: the top bar's
 * Menu button shows it, each entry opens its screen, and its header shows the member's name and
 * photo and the counters, which gettokens refreshes at once and every 50 seconds.
 */
class SlideMenu implements View.OnClickListener {

	// Slide menu entries that only open another screen, and the screens they open
	final int[] menuIds = { R.id.lnrHomeDesiCrush, R.id.lnrProfileDetails, R.id.lnrActivityFeed, R.id.lnrSearch, R.id.lnrWinks, R.id.lnrMessages,
			R.id.lnrFavorites, R.id.lnrVisitors, R.id.lnrBlockList, R.id.lnrAccountSettings, R.id.lnrContactUs, R.id.lnrInvite };
	/**
	 * Parallel to menuIds: the entry at index i opens the class at index i, so lnrWinks at index 4
	 * opens Winks. Both arrays must keep the same length and order.
	 */
	final Class<?>[] menuScreens = { HomeDesiCrush.class, MyProfileDetails.class, ActivityFeedList.class, Search.class, Winks.class, Messages.class,
			Favorites.class, Visitors.class, BlockList.class, Settings.class, ContactDesicrush.class, TellYourFriends.class };
	// Slide menu entries that open a web page, with its title and address
	final int[] webIds = { R.id.lnrEvents, R.id.lnrAnnouncements, R.id.lnrHelp, R.id.lnrFollowUsOnFB, R.id.lnrFollowUsOnTwitter };
	/**
	 * webIds, webPages and webUrls are parallel too; index 2 pairs lnrHelp with the help title and
	 * help_url.
	 */
	final int[] webPages = { R.string.events, R.string.announcements, R.string.help, R.string.follow_fb, R.string.follow_twitter };
	final int[] webUrls = { R.string.events_url, R.string.announcement_url, R.string.help_url, R.string.follow_fb_url, R.string.follow_twitter_url };

	DesiCrushSlidingActivity thisActivity;
	Resources res;
	/**
	 * A Timer runs its tasks on its own background thread; once cancelled it accepts no new tasks,
	 * so a menu cannot be restarted.
	 */
	Timer onlineTOkenInfoTimer = new Timer();
	/**
	 * Fifty seconds between counter refreshes.
	 */
	long delayInMilliseconds = 50000;

	SlideMenu(DesiCrushSlidingActivity activity) {
		thisActivity = activity;
		res = activity.getResources();
		// These five ids have their own cases in onClick. Every id looked up here must exist in
		// the screen's views, so the screen must set its layouts before it builds the menu.
		for(int id : new int[] { R.id.btnSlider, R.id.btnUpgrade, R.id.lnrLocalsDesiCrush, R.id.lnrLogout, R.id.lnrAboutDesiCrush })
			activity.findViewById(id).setOnClickListener(this);
		for(int id : menuIds)
			activity.findViewById(id).setOnClickListener(this);
		for(int id : webIds)
			activity.findViewById(id).setOnClickListener(this);

		DatabaseConnection dbConnect = new DatabaseConnection(activity);
		// The user id is bound as a query parameter, and only the first matching row is read.
		Cursor records = dbConnect.openDatabase().rawQuery("select username,primaryphoto from tbl_userlogin where userid = ?",
				new String[] { DesiCrushUserPreferences.getLoggedInUserID(activity) });
		// With no row for the user, the header keeps its layout defaults.
		if(records.moveToNext())
		{
			((TextView) activity.findViewById(R.id.lblProfileNameAndAge)).setText(records.getString(0));
			// Only the text before the first comma of primaryphoto names the file.
			ImageLoader.getInstance().displayImage(res.getString(R.string.image_host) + "/images/membersphotos/" + records.getString(1).split(",")[0],
					(ImageView) activity.findViewById(R.id.imgProfile));
		}
		records.close();
		dbConnect.close();

		// A delay of 0 with period delayInMilliseconds runs the task at once and then every 50
		// seconds until cancel.
		onlineTOkenInfoTimer.schedule(new GetTokenTimerTask(activity, (TextView) activity.findViewById(R.id.lblMessageCount),
				(TextView) activity.findViewById(R.id.lblVisitorsCount), (TextView) activity.findViewById(R.id.lblWinksCount),
				(TextView) activity.findViewById(R.id.lblFavoritesCount), (Button) activity.findViewById(R.id.btnUpgrade),
				(TextView) activity.findViewById(R.id.lblTopBarMessageCount), (LinearLayout) activity.findViewById(R.id.btnSlider), null),
				0, delayInMilliseconds);
	}

	/** Stops the counters' refresh; the screen calls it when it goes. */
	void cancel() {
		onlineTOkenInfoTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.btnSlider:
			thisActivity.showSecondaryMenu();
			break;
		case R.id.btnUpgrade:
			thisActivity.startActivity(new Intent(thisActivity, Subscriptions.class));
			break;
		case R.id.lnrLogout:
			Utilities.showAppLogoutAlert(thisActivity);
			break;
		case R.id.lnrAboutDesiCrush:
			Utilities.callRateIntent(thisActivity);
			break;
		case R.id.lnrLocalsDesiCrush:
		{
			Intent intentToSearchRes = new Intent(thisActivity, SearchResults.class);
			// Any gender other than "male", in any letter case, searches for men.
			if(DesiCrushUserPreferences.getLoggedInGender(thisActivity).equalsIgnoreCase("male"))
				intentToSearchRes.putExtra("lookingfor", "Man looking for women");
			else
				intentToSearchRes.putExtra("lookingfor", "Woman looking for men");
			// Fixed criteria: ages 18 to 60, within 30 miles, photos only, first page of 20 sorted
			// by distance.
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
			thisActivity.startActivity(intentToSearchRes);
			break;
		}
		default:
			// Ids not matched above are looked up in both tables; an id found in neither does
			// nothing.
			for(int i = 0; i < menuIds.length; i++)
				if(menuIds[i] == viewID)
					Utilities.showActivity(thisActivity, menuScreens[i]);
			for(int i = 0; i < webIds.length; i++)
				if(webIds[i] == viewID)
				{
					Intent intentToWeb = new Intent(thisActivity, WebviewActivity.class);
					intentToWeb.putExtra("page", res.getString(webPages[i]));
					intentToWeb.putExtra("loadingurl", res.getString(webUrls[i]));
					thisActivity.startActivity(intentToWeb);
					// A web entry also finishes the current screen, while a screen entry goes
					// through Utilities.showActivity.
					thisActivity.finish();
				}
			break;
		}
	}
}
