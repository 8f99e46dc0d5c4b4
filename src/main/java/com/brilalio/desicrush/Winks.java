/*
 * Lists the crushes received by the logged-in user. onCreate sets the screen and slide-menu
 * layouts. If Utilities reports no profile picture, it sends the user to UploadPhoto, and
 * initialize runs only once a picture exists. initialize wires the shared visitors layout, builds
 * SlideMenu and starts the first fetch, which pull-to-refresh repeats. Each fetch shows a progress
 * dialog, runs WinksThread off the UI thread and ends in AlertRunnable, which replaces the adapter
 * with the new rows; onDestroy cancels the menu's timer.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.UserDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.brilalio.desicrush.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The crushes other members sent the user, newest first as the server lists them. A row opens the
 * member's profile; the Search button opens Search with this screen's menu entry highlighted.
 */
public class Winks extends DesiCrushSlidingActivity{

	Activity thisActivity;
	Resources res;
	PullToRefreshListView pull_refresh;
	TextView lblNoRecordsFound;
	WinksListAdapter activityAdapter;
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "";
	/**
	 * Replaced, not added to, by each successful fetch.
	 */
	ArrayList<UserDetailsData> lstUserDetails = new ArrayList<UserDetailsData>();
	/**
	 * Built in AlertRunnable on the first success; the adapter reads it, and no adapter exists
	 * before then.
	 */
	private DisplayImageOptions options;
	/**
	 * Request code for UploadPhoto, matched in onActivityResult.
	 */
	final int UPLOADIMAGE = 125;
	ProgressDialog loading;

	/**
	 * Null until initialize runs, which never happens if the photo upload is cancelled.
	 */
	SlideMenu slideMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitors);
		// The behind view holds the slide menu, so it must be set before SlideMenu looks up its
		// views.
		setBehindContentView(R.layout.slider_menu_new);
		getSlidingMenu().setBehindOffset(100);

		thisActivity = this;
		res = getResources();

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		// A null status keeps the ad visible; only "gold", in any letter case, hides it.
		if(DesiCrushUserPreferences.getUserStatus(thisActivity)!= null && DesiCrushUserPreferences.getUserStatus(thisActivity).equalsIgnoreCase("gold"))
			adView.setVisibility(View.GONE);

		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		getGaTracker().set("&an", "DesiCrush");
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", "Crushes");

		// Without a profile picture the list is not loaded until UploadPhoto returns.
		if(Utilities.getProfilePicture(thisActivity))
			initialize();
		else
			startActivityForResult(new Intent(thisActivity, UploadPhoto.class), UPLOADIMAGE);
	}

	@Override
	public void onStart() {
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void initialize()
	{
		((TextView) findViewById(R.id.lblPageTitle)).setText(res.getString(R.string.winks_title));
		// The visitors layout is shared with other lists, so buttons that do not apply here are
		// hidden.
		findViewById(R.id.btnClear).setVisibility(View.GONE);
		findViewById(R.id.btnWhoViewedMe).setVisibility(View.GONE);
		findViewById(R.id.btnWhoIViewed).setVisibility(View.GONE);

		pull_refresh = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		pull_refresh.setDivider(null);
		pull_refresh.setDividerHeight(0);

		lblNoRecordsFound = (TextView) findViewById(R.id.lblNoRecordsFound);
		lblNoRecordsFound.setText("No Crushes Found");

		((ImageView) findViewById(R.id.imgWinks)).setBackgroundResource(R.drawable.waves_over);
		((TextView) findViewById(R.id.lblWinks)).setTextColor(res.getColor(R.color.pink));
		// Highlights the Crushes tab with the pressed icon, the pink label and its selection bar.
		findViewById(R.id.selectionView3).setVisibility(View.VISIBLE);

		findViewById(R.id.btnSearch).setOnClickListener(new OnClick());
		// Each pull starts a complete new request, and the rows are fetched again from scratch.
		pull_refresh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				callWinksThread();
			}
		});
		slideMenu = new SlideMenu(this);

		callWinksThread();
	}

	private void callWinksThread()
	{
		try {
			String md5key = Utilities.calcHmac();
			// Same apicode as the other screens: characters 5–6 and 27–28 of calcHmac's result
			// around a fixed middle, upper-cased.
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			// The map is not cleared; each call overwrites the same two keys.
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(Utilities.haveInternet(thisActivity))
		{
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new WinksThread().start();
		}
		else
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result is ignored; cancelling the upload closes this screen.
		if(requestCode == UPLOADIMAGE && resultCode == Activity.RESULT_OK)
			initialize();
		else if(requestCode == UPLOADIMAGE && resultCode == Activity.RESULT_CANCELED)
			thisActivity.finish();
	}

	/**
	 * Fetches the crushes on a background thread into a new list, which AlertRunnable hands to the
	 * adapter on the UI thread.
	 */
	class WinksThread extends Thread {
		String status = "", message = "";
		ArrayList<UserDetailsData> rows = new ArrayList<UserDetailsData>();

		public void run() {
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.mycrushes_api)+"&", paramsList);
			if(api_client.processAndFetchResponse() == 1)
			{
				try {
					JSONObject respObj = new JSONObject(api_client.getResponse().trim());
					// The response object is keyed by the same string as the endpoint resource.
					if(respObj.has(res.getString(R.string.mycrushes_api)))
					{
						JSONObject winksObj = respObj.getJSONObject(res.getString(R.string.mycrushes_api));
						status = winksObj.getString("status");
						if(status.equalsIgnoreCase("success"))
						{
							// Rows are read only when status is success; otherwise the server's
							// message is kept.
							JSONArray userArr = winksObj.getJSONArray("userdetails");
							for(int detail_i = 0; detail_i < userArr.length(); detail_i++)
							{
								JSONObject userObj = userArr.getJSONObject(detail_i);
								UserDetailsData usd = new UserDetailsData();
								// optString gives "" for a missing field, so each field is a
								// string, possibly empty, before decode.
								usd.userid = Utilities.decode(userObj.optString("userid"));
								usd.username = Utilities.decode(userObj.optString("username"));
								usd.userimages = Utilities.decode(userObj.optString("userimages"));
								usd.photocount = Utilities.decode(userObj.optString("imagecount"));
								usd.userstatus = Utilities.decode(userObj.optString("userstatus"));
								usd.age = Utilities.decode(userObj.optString("age"));
								usd.gender = Utilities.decode(userObj.optString("gender"));
								usd.location = Utilities.decode(userObj.optString("location"));
								usd.lastactive = Utilities.decode(userObj.optString("lastactive"));
								usd.timeduration = Utilities.decode(userObj.optString("timeduration"));
								rows.add(usd);
							}
						}
						else
							message = Utilities.decode(winksObj.getString("message"));
					}
					else if(respObj.has("request_errors"))
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
				} catch(Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// rows is a list this thread created; the UI thread takes it over in AlertRunnable, so
			// no shared list is changed in the background.
			runOnUiThread(new AlertRunnable(status, message, rows));
		}
	}

	/** Shows the fetched rows, the empty label, or the failure. */
	class AlertRunnable implements Runnable {
		String status = "", message = "";
		ArrayList<UserDetailsData> rows;

		public AlertRunnable(String status, String message, ArrayList<UserDetailsData> rows) {
			this.status = status;
			this.message = message;
			this.rows = rows;
		}

		public void run() {
			if(loading != null && loading.isShowing())
				loading.cancel();
			// Called on every outcome, so the pull-to-refresh view learns the refresh has ended.
			pull_refresh.onRefreshComplete();
			if(status.equalsIgnoreCase("success"))
			{
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				lstUserDetails = rows;
				activityAdapter = new WinksListAdapter(thisActivity, lstUserDetails);
				pull_refresh.setAdapter(activityAdapter);
				// An empty successful list shows "No Crushes Found" in place of the list.
				lblNoRecordsFound.setVisibility(lstUserDetails.size() > 0 ? View.GONE : View.VISIBLE);
				pull_refresh.setVisibility(lstUserDetails.size() > 0 ? View.VISIBLE : View.GONE);
			}
			else
			{
				// A failed fetch with no server message falls back to the connection-problem text.
				if(message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
				lblNoRecordsFound.setVisibility(View.VISIBLE);
				// The previous list is hidden as well, not left behind the alert.
				pull_refresh.setVisibility(View.GONE);
			}
		}
	}

	public class WinksListAdapter extends BaseAdapter {
		List<UserDetailsData> ActivityList;
		LayoutInflater inflater;

		public WinksListAdapter(Activity context, List<UserDetailsData> requestsList) {
			ActivityList = requestsList;
			inflater = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
		}

		public int getCount(){return ActivityList.size();}
		public Object getItem(int position){return ActivityList.get(position);}
		public long getItemId(int position){return position;}

		public View getView(int position, View vi, ViewGroup parent) {
			final UserDetailsData usd = ActivityList.get(position);
			// Recycled row views are reused; every field is set again below, so no value from an
			// earlier row survives.
			if(vi == null)
				vi = inflater.inflate(R.layout.winks_inflate, null);

			((TextView) vi.findViewById(R.id.lblImageCount)).setText(usd.photocount);
			TextView lblOnlineStatus = (TextView) vi.findViewById(R.id.lblOnlineStatus);
			// INVISIBLE keeps the label's space, so rows line up whether or not the member is
			// online.
			lblOnlineStatus.setVisibility(usd.userstatus.equalsIgnoreCase("offline") ? View.INVISIBLE : View.VISIBLE);
			lblOnlineStatus.setText(usd.userstatus);
			((TextView) vi.findViewById(R.id.lblUserName)).setText(usd.username);
			((TextView) vi.findViewById(R.id.lblWinkedTime)).setText("Sent you a crush " + usd.timeduration);
			((TextView) vi.findViewById(R.id.lblWinkedStatus)).setText(usd.age + (usd.location.equals("") ? "" : "," + usd.location));
			((TextView) vi.findViewById(R.id.lblAlertTime)).setText(usd.lastactive);
			vi.findViewById(R.id.imgNewCrush).setVisibility(View.GONE);

			ImageView imgProfileImage = (ImageView) vi.findViewById(R.id.imgProfileImage);
			// Only an approved photo is loaded; otherwise the gender's placeholder shows.
			if(usd.userimages.split(",").length > 1 && usd.userimages.split(",")[1].equals("Approved"))
				ImageLoader.getInstance().displayImage(Utilities.getImageUrl(usd.userimages), imgProfileImage, options);
			else
				imgProfileImage.setImageResource(usd.gender.equalsIgnoreCase("male") ? R.drawable.no_image_male : R.drawable.no_image_female);

			((LinearLayout) vi.findViewById(R.id.lnrInflater)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentToViewProfile = new Intent(thisActivity, PartnerProfileDetails.class);
					intentToViewProfile.putExtra("userid", usd.userid);
					intentToViewProfile.putExtra("intentfrom", "viewprofile");
					startActivity(intentToViewProfile);
				}
			});
			return vi;
		}
	}

	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent toSearch = new Intent(thisActivity, Search.class);
			toSearch.putExtra("intentfrom", "winks");
			startActivity(toSearch);
		}
	}

	@Override
	protected void onDestroy() {
		// slideMenu is null when initialize never ran. It is cancelled before super so its timer
		// stops before the screen is torn down.
		if(slideMenu != null)
			slideMenu.cancel();
		super.onDestroy();
	}

	@Override
	public void appBackButtonClicked() {
		// Here the back key leads to Utilities' app exit alert.
		Utilities.showAppExitAlert(thisActivity);
	}
}
