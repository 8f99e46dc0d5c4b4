/*
 * Shows another member's profile. It reads the partner id from the launching Intent, fetches the
 * profile on a background ProfileThread and rebuilds the screen on the UI thread through
 * loadInformation. Parsed flags (favorite, block, alert, crush, membership) are written both into
 * a PartnerDetailsData and into activity fields that the click handlers read later. The favorite
 * and crush options start an OptionsThread with an API command name. Each thread ends by posting
 * an AlertRunnable, which closes the progress dialog and updates the option buttons according to
 * the activity's command field.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.PartnerDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one partner's profile, built from views in partner_profile_view. Fields set on the
 * background threads are read by the click handlers on the UI thread.
 */
public class PartnerProfileDetails extends DesiCrush {

	Activity thisActivity;
	Resources res;
	/**
	 * Request parameters shared by every API call from this screen. The map is never cleared, so
	 * keys put for one request, such as partnerid, are still sent with later favorite and crush
	 * requests.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	TextView lblPageTitle, lblAddress, lblDistance, lblOnlineStatus,
			lblStatusMessage, lblOption1, lblOption2;
	LinearLayout lnrContainer,lnrTheBasics, lnrMyEssays, lnrPartnerPrefernces,
			lnrAddBasicsContents, lnrAddMyEssaysContents,
			lnrAddPartnerPreferenceContents,lnrOption1,lnrOption2;
	ProgressDialog loading;
	/**
	 * Filled from the profile response: blockStatus and alertStatus are forwarded to More, and
	 * favoritestatus decides whether option 1 adds or removes. Until the profile arrives they stay
	 * "", so option 1 then takes its remove branch.
	 */
	String userid = "",username = "", partnerid = "", blockStatus = "", favoritestatus = "",alertStatus = "",
			favoritecommand = "",partnername = "",partnerimageurl = "",intentFrom = "";
	/**
	 * title and message build the favorites confirmation dialog. command names the last API
	 * started from a click; AlertRunnable compares it to choose how to update the screen.
	 */
	String title = "",message = "",command = "";
	/**
	 * Timer that starts the online-status animation once, 500 ms after initialize.
	 */
	Timer time;
	ImageView imgOnlineStatus,imgOption1,imgOption2;
	AnimationDrawable requestAnimation;
	Button btnMore, btnViewConversation;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * True once a message to this partner exists, either reported by the profile or set after
	 * ComposeMessage returns RESULT_OK. It chooses between composing and viewing a conversation.
	 */
	boolean sentMessageInPast = false;
	/**
	 * mutualcrush and membershipstatus are the partner's trimmed values from the profile.
	 * partnerImage ends up holding the URL of the last image shown in the gallery, and that URL is
	 * passed to MutualCrush.
	 */
	String mutualcrush = "",membershipstatus = "",partnerImage = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * Hides the window title
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partner_profile_view);
		thisActivity = this;
		res = getResources();
		
		// The ad is requested for every user. Gold users only have it hidden, and the status
		// comparison ignores case.
		AdView adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(new AdRequest()); 
        
        if(DesiCrushUserPreferences.getUserStatus(thisActivity) != null && DesiCrushUserPreferences.getUserStatus(thisActivity).equalsIgnoreCase("gold")){
        	adView.setVisibility(View.GONE);
        }else{
        	adView.setVisibility(View.VISIBLE);
        }
        
        // The logged-in user's id is sent as userid with each request and also set as the
        // analytics app-instance field.
        userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
        imageLoader = ImageLoader.getInstance();
        
        String SCREEN_LABEL = "Partner Profile Details";
		String APP_NAME = "DesiCrush";
		// These tracker fields are set before onStart, which sends the app-view hit that carries
		// them.
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);
		
		// Called last, after setContentView and userid are ready, because initialize looks up
		// views and puts userid into the request parameters.
		initialize();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Sends a screen view every time the activity becomes visible, including on return from
	    // screens it opened.
	    getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Initially assigns controls
	 */
	private void initialize() {

		lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);
		lblAddress = (TextView) findViewById(R.id.lblAddress);
		lblDistance = (TextView) findViewById(R.id.lblDistance);
		lblOnlineStatus = (TextView) findViewById(R.id.lblLastOnlineStatus);
		lblStatusMessage = (TextView) findViewById(R.id.lblStatusMessage);
		lnrTheBasics = (LinearLayout) findViewById(R.id.lnrTheBasics);
		lnrMyEssays = (LinearLayout) findViewById(R.id.lnrMyEssays);
		lnrPartnerPrefernces = (LinearLayout) findViewById(R.id.lnrPartnerPrefrences);
		lnrAddBasicsContents = (LinearLayout) findViewById(R.id.lnrAddBasicContents);
		lnrAddMyEssaysContents = (LinearLayout) findViewById(R.id.lnrAddMyEssayContents);
		lnrAddPartnerPreferenceContents = (LinearLayout) findViewById(R.id.lnrAddPartnerPreferenceContents);
		lnrContainer = (LinearLayout) findViewById(R.id.lnrContainer);
		btnMore = (Button) findViewById(R.id.btnBlock);
		btnViewConversation = (Button)findViewById(R.id.btnViewConversation);
		btnViewConversation.setOnClickListener(new OnClick());
		lnrOption1 = (LinearLayout)findViewById(R.id.lnrOption1);
		lnrOption2 = (LinearLayout)findViewById(R.id.lnrOption2);
		lblOption1 = (TextView)findViewById(R.id.lblOption1);
		lblOption2 = (TextView)findViewById(R.id.lblOption2);
		imgOption1 = (ImageView)findViewById(R.id.imgOption1);
		imgOption2 = (ImageView)findViewById(R.id.imgOption2);
		imgOnlineStatus = (ImageView)findViewById(R.id.imgOnlineStatus);
		// The animation drawable is set as the background here and started later by
		// AnimationThread, which reads it back with getBackground.
		imgOnlineStatus.setBackgroundResource(R.drawable.online_animation);
		
		// Timer(false) runs the task on a non-daemon thread. The 500 ms delay postpones the start
		// until after initialize has finished setting up the layout.
		AnimationThread animate = new AnimationThread();
        time = new Timer(false);
	    time.schedule(animate,500);
	    
	    lnrOption1.setOnClickListener(new OnClick());
	    lnrOption2.setOnClickListener(new OnClick());

		customFont.set_bold_font(lblPageTitle);
		customFont.set_bold_font(lblAddress);
		customFont.set_font(lblDistance);
		customFont.set_font(lblStatusMessage);
		customFont.set_font(btnViewConversation);
		customFont.set_font((TextView)findViewById(R.id.lblOption1));
		customFont.set_font((TextView)findViewById(R.id.lblOption2));
		btnMore.setOnClickListener(new OnClick());
		// Image options for the gallery: a loading stub while fetching, the female placeholder for
		// an empty URI or a failed load, and caching in memory and on disk in RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg).showImageForEmptyUri(R.drawable.no_image_female)
		.showImageOnFail(R.drawable.no_image_female).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The partner to show comes from the "userid" extra. Without extras, partnerid stays ""
		// and is sent as such.
		Bundle extras = getIntent().getExtras();
		if(null != extras){
			partnerid = extras.getString("userid");
			intentFrom = extras.getString("intentfrom");
		}
       
		try {
			// The apicode is built from characters 5–6 and 27–28 of the calcHmac result around a
			// fixed literal, then upper-cased. A key shorter than 29 characters throws, the
			// exception is only printed, and the request goes ahead without the apicode entry.
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
			
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("partnerid", partnerid);
			paramsList.put("userid", userid);
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a connection no thread starts and no progress dialog is shown. Only the alert
		// appears and the profile fields stay empty.
		if (Utilities.haveInternet(thisActivity)) {
			loading = ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
			ProfileThread profileThread = new ProfileThread();
			profileThread.start();
		} else {
			Utilities.showAlert(thisActivity,
					res.getString(R.string.internet_problem));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1234 is the request code used when ComposeMessage is started from the conversation
		// button. A successful return switches the button to "view conversation" without reloading
		// the profile.
		if (resultCode == RESULT_OK && requestCode == 1234) {
			sentMessageInPast = true;
			btnViewConversation.setText(res.getString(R.string.view_conversation));
		}
	}
	
	/**
	 * One-shot TimerTask that starts the online-status animation. It runs on the Timer's thread,
	 * not the UI thread.
	 */
	class AnimationThread extends TimerTask{

		public void run() {
			requestAnimation = (AnimationDrawable) imgOnlineStatus.getBackground();
			requestAnimation.start();
		  }
	 } 
	
	/**
	 * Action Listener
	 *
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves the More button, the conversation button and both option
			// rows, dispatching on the clicked view's id.
			int id = v.getId();

			switch (id) {
			case R.id.btnBlock:
				
				// More receives the partner's block and online-alert flags as strings, exactly as
				// the profile returned them, plus the display name.
				Intent intentToMore = new Intent(thisActivity,More.class);
				intentToMore.putExtra("partnerid", partnerid);
				intentToMore.putExtra("blockstatus", blockStatus);
				intentToMore.putExtra("alertstatus", alertStatus);
				intentToMore.putExtra("username", username);
				startActivity(intentToMore);
				break;
			case R.id.btnViewConversation:
				
				// The branches are checked in order. With no message yet, the compose screen opens
				// for result 1234. A gold current user can always view the conversation. Otherwise
				// viewing needs a partner whose membership is "Gold" or a mutual crush of "yes",
				// ignoring case and surrounding spaces. Failing all of these shows the upgrade
				// dialog.
				if(sentMessageInPast == false){
					Intent intentToCompose = new Intent(thisActivity,ComposeMessage.class);
					intentToCompose.putExtra("partnerid", partnerid);
					intentToCompose.putExtra("partnername", partnername);
					intentToCompose.putExtra("partnerprofileimage", partnerimageurl);
					startActivityForResult(intentToCompose,1234);
				}else if( sentMessageInPast == true && "gold".equalsIgnoreCase(DesiCrushUserPreferences.getUserStatus(thisActivity))){
					Intent intentToConversation = new Intent(thisActivity,ViewConversation.class);
					intentToConversation.putExtra("partnerid", partnerid);
					startActivity(intentToConversation);
				}else if(
						(membershipstatus != null && !membershipstatus.equals("") && membershipstatus.trim().equalsIgnoreCase("Gold"))
						|| (mutualcrush != null && !mutualcrush.equals("") && mutualcrush.trim().equalsIgnoreCase("yes"))
					){
					Intent intentToConversation = new Intent(thisActivity,ViewConversation.class);
					intentToConversation.putExtra("partnerid", partnerid);
					startActivity(intentToConversation);
				}
				else{
					// Upgrade prompt: the positive button closes the dialog and opens
					// Subscriptions, and the negative button only closes it.
					AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
			    	builder.setPositiveButton(res.getString(R.string.view_plans),new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog,int whichButton) {
		                	  dialog.cancel(); 
		                	  Intent intentToUpgrade = new Intent(thisActivity,Subscriptions.class);
		                	  startActivity(intentToUpgrade);
		                   }
		              });
			    	builder.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			dialog.cancel();
			    		}
			    	});
			    	AlertDialog alert = builder.create();
			    	alert.setMessage(""+thisActivity.getResources().getString(R.string.send_message_upgrade_alert));
			    	alert.show();
				}
				
				break;
			case R.id.lnrOption1:
				// Only the exact value "no" selects adding. Any other value, including "" before
				// the profile loads, selects removing. Title, message and command are set now,
				// before the user confirms.
				if(favoritestatus.equals("no")){
					title = res.getString(R.string.add_to_favorites);
					message = "Are you sure you want to add '"+username+"' in your favorites list?";
					command = res.getString(R.string.addfavorites_api);
				}else{
					title = res.getString(R.string.remove_from_favorites);
					message = "Are you sure you want to remove '"+username+"' in your favorites list?";
					command = res.getString(R.string.removefavorites_api);
				}
				AlertDialog.Builder removeFavoritesBuilder = new AlertDialog.Builder(thisActivity);
		    	// The request runs only if the user confirms. It adds favoriteid to the shared
		    	// parameters and passes the command chosen above to OptionsThread.
		    	removeFavoritesBuilder.setPositiveButton(title,new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog,int whichButton) {
	                	  dialog.cancel(); 
	                	  try {
				  			String md5key = Utilities.calcHmac();
				  			String apiCode = md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
				  			paramsList.put("apicode", apiCode.toUpperCase());
				  			paramsList.put("userid", userid);
				  			paramsList.put("favoriteid", partnerid);
				  			
				  		} catch (UnsupportedEncodingException e) {
				  			e.printStackTrace();
				  		} catch (Exception e) {
				  			e.printStackTrace();
				  		}
	                	  if (Utilities.haveInternet(thisActivity)) {
	              			loading = ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
	              			OptionsThread optionsThread = new OptionsThread(command);
	              			optionsThread.start();
	              		} else {
	              			Utilities.showAlert(thisActivity,
	              					res.getString(R.string.internet_problem));
	              		}
	                   }
	              });
		    	removeFavoritesBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			dialog.cancel();
		    		}
		    	});
		    	AlertDialog removeFavoriteAlert = removeFavoritesBuilder.create();
		    	removeFavoriteAlert.setMessage(message);
		    	removeFavoriteAlert.show();
				break;
			case R.id.lnrOption2:
				// A mutual crush of "yes", after trimming and matched exactly, opens the
				// mutual-crush screen instead of sending another crush. The screen receives the
				// last gallery image URL and the partner's display name.
				if(mutualcrush != null && mutualcrush.trim().equals("yes")){
					//opens the animation for the crush
					if(partnerid != null && !partnerid.equals("")){
						Intent i = new Intent(thisActivity, MutualCrush.class);
						i.putExtra("otherUrl", partnerImage);
						i.putExtra("partnerid", partnerid);
						i.putExtra("partnername", username);
						startActivity(i);
					}else{
						Utilities.showAlert(superActivity, "There is no profile picture for this partner.");
					}
				}else{
					// Otherwise a crush is sent. command is set inside the try block, so
					// AlertRunnable can match it when the reply arrives. The thread receives the
					// composewink name directly.
					try {
						String md5key = Utilities.calcHmac();
						String apiCode = md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
						paramsList.put("apicode", apiCode.toUpperCase());
						paramsList.put("fromuserid", userid);
						paramsList.put("touserid", partnerid);
						command = res.getString(R.string.composewink_api);
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Utilities.haveInternet(thisActivity)) {
						loading = ProgressDialog.show(thisActivity, "",res.getString(R.string.loading));
						OptionsThread optionsThread = new OptionsThread(res.getString(R.string.composewink_api));
						optionsThread.start();
					} else {
						Utilities.showAlert(thisActivity,
								res.getString(R.string.internet_problem));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Thread which gets the partner profile information from the server
	 *
	 */
	class ProfileThread extends Thread {

		/**
		 * Per-request results: status from the response object, message from request_errors or the
		 * fallback text. response only holds the client's error or failure text and is used just
		 * for logging.
		 */
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		public void run() {
			PartnerDetailsData psd = new PartnerDetailsData();
			// The partner_profile API name with "&" appended is passed to APIClient1 along with
			// the shared parameters.
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.partner_profile_api)+ "&", paramsList);
			api_status = api_client.processAndFetchResponse();

			// Only status 1 leads to JSON parsing. For 2 and 3 the client's message goes to
			// response and is logged, while status and message stay "". AlertRunnable then shows
			// its fallback text.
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

					// A successful reply is wrapped in a get_partner_profile object. A rejected
					// request instead carries a request_errors array.
					if (respObj.has("get_partner_profile")) {

						JSONObject partnerObj = respObj.getJSONObject("get_partner_profile");
						
						// getString throws on any missing key. The catch below then sets the
						// fallback message, and the fields read before the missing key stay set.
						status = partnerObj.getString("status");

						if(status.equalsIgnoreCase("success")) {
						
							psd.username = Utilities.decode(partnerObj.getString("username"));
							psd.onlinealert = Utilities.decode(partnerObj.getString("onlinealert"));
							// Some values are copied into activity fields as well as into psd,
							// because the click handlers and AlertRunnable read those fields after
							// this thread has ended.
							alertStatus = Utilities.decode(partnerObj.getString("onlinealert"));
							psd.lastonline = Utilities.decode(partnerObj.getString("lastonline"));
							psd.country = Utilities.decode(partnerObj.getString("country"));
							psd.statusmessage = Utilities.decode(partnerObj.getString("statusmessage"));
							psd.userstatus = Utilities.decode(partnerObj.getString("userstatus"));
							psd.location = Utilities.decode(partnerObj.getString("location"));
							psd.distance = Utilities.decode(partnerObj.getString("distance"));
							psd.isfavorite = Utilities.decode(partnerObj.getString("isfavorite"));
							favoritestatus = Utilities.decode(partnerObj.getString("isfavorite"));
							psd.isblocked = Utilities.decode(partnerObj.getString("isblocked"));
							blockStatus = Utilities.decode(partnerObj.getString("isblocked"));
							psd.isbuddylist = Utilities.decode(partnerObj.getString("isbuddylist"));
							psd.winkedinpast = Utilities.decode(partnerObj.getString("crushedinpast"));
							psd.sentmessageinpast = Utilities.decode(partnerObj.getString("sentmessageinpast"));
							// The crush and membership values are trimmed here, so later
							// comparisons of these fields see no surrounding spaces.
							psd.mutualcrush = Utilities.decode(partnerObj.getString("mutualcrush")).trim();
							mutualcrush = psd.mutualcrush;
							psd.membershipstatus = Utilities.decode(partnerObj.getString("membershipstatus")).trim();
							membershipstatus = psd.membershipstatus;
							
							
							// Images are kept as "path##kind" strings with kind set to primary,
							// public or private. A value of "" or "No image" is skipped.
							// partnerimageurl takes the primary path and is sent to
							// ComposeMessage.
							JSONObject imagesObj = partnerObj.getJSONObject("userimages");
							psd.imagecount = Utilities.decode(imagesObj.getString("imagecount"));
							if(imagesObj.has("primary") && !Utilities.decode(imagesObj.getString("primary")).equals("") && !Utilities.decode(imagesObj.getString("primary")).equals("No image")){
								if(psd.lstuserimages.size() > 0){
									for (int p_i = 0; p_i < psd.lstuserimages.size(); p_i++) {
										if(!psd.lstuserimages.get(p_i).split("##")[0].equals(Utilities.decode(imagesObj.getString("primary")))){
											psd.lstuserimages.add(Utilities.decode(imagesObj.getString("primary")) + "##" + "primary");
											partnerimageurl = Utilities.decode(imagesObj.getString("primary"));
										}
									}
								}else{
									psd.lstuserimages.add(Utilities.decode(imagesObj.getString("primary")) + "##" + "primary");
									partnerimageurl = Utilities.decode(imagesObj.getString("primary"));
								}
							}
							if(imagesObj.has("public") && !Utilities.decode(imagesObj.getString("public")).equals("") && !Utilities.decode(imagesObj.getString("public")).equals("No image")){
								if(psd.lstuserimages.size() > 0){
									for (int p_i = 0; p_i < psd.lstuserimages.size(); p_i++) {
										if(!psd.lstuserimages.get(p_i).split("##")[0].equals(Utilities.decode(imagesObj.getString("public")))){
											psd.lstuserimages.add(Utilities.decode(imagesObj.getString("public")) + "##" + "public");
										}
									}
								}else{
									psd.lstuserimages.add(Utilities.decode(imagesObj.getString("public")) + "##" + "public");
								}
							}
							if(imagesObj.has("private") && !Utilities.decode(imagesObj.getString("private")).equals("") && !Utilities.decode(imagesObj.getString("private")).equals("No image")){
								if(psd.lstuserimages.size() > 0){
									for (int p_i = 0; p_i < psd.lstuserimages.size(); p_i++) {
										if(!psd.lstuserimages.get(p_i).split("##")[0].equals(Utilities.decode(imagesObj.getString("private")))){
											psd.lstuserimages.add(Utilities.decode(imagesObj.getString("private")) + "##" + "private");
											break;
										}
									}
								}else{
									psd.lstuserimages.add(Utilities.decode(imagesObj.getString("private")) + "##" + "private");
								}
							}
							
							
							// Basic info, hobbies and partner preferences come from three nested
							// objects. Each value passes through Utilities.decode before it is
							// stored in psd.
							JSONObject infoObj = partnerObj.getJSONObject("userbasicinfo");
							psd.gender = Utilities.decode(infoObj.getString("gender"));
							psd.dob = Utilities.decode(infoObj.getString("dob"));
							psd.age = Utilities.decode(infoObj.getString("age"));
							psd.child = Utilities.decode(infoObj.getString("child"));
							psd.interested = Utilities.decode(infoObj.getString("interested"));
							psd.body = Utilities.decode(infoObj.getString("body"));
							psd.religion = Utilities.decode(infoObj.getString("religion"));
							psd.caste = Utilities.decode(infoObj.getString("caste"));
							psd.language = Utilities.decode(infoObj.getString("language"));
							psd.education = Utilities.decode(infoObj.getString("education"));
							psd.occupation = Utilities.decode(infoObj.getString("occupation"));
							psd.annualinc = Utilities.decode(infoObj.getString("annualinc"));
							psd.diet = Utilities.decode(infoObj.getString("diet"));
							psd.smoke = Utilities.decode(infoObj.getString("smoke"));
							psd.drink = Utilities.decode(infoObj.getString("drink"));
							psd.selfsumm = Utilities.decode(infoObj.getString("selfsumm"));
							psd.idealpartner = Utilities.decode(infoObj.getString("idealpartner"));
							psd.height = Utilities.decode(infoObj.getString("height"));
							
							JSONObject hobbyObj = partnerObj.getJSONObject("userhobbies");
							psd.myhobbies = Utilities.decode(hobbyObj.getString("myhobbies"));
							psd.myinterest = Utilities.decode(hobbyObj.getString("myinterest"));
							psd.myfavmusic = Utilities.decode(hobbyObj.getString("myfavmusic"));
							psd.myfavreads = Utilities.decode(hobbyObj.getString("myfavreads"));
							psd.mymovies = Utilities.decode(hobbyObj.getString("mymovies"));
							psd.mysports = Utilities.decode(hobbyObj.getString("mysports"));
							psd.mycuisine = Utilities.decode(hobbyObj.getString("mycuisine"));
							psd.mydresstyle = Utilities.decode(hobbyObj.getString("mydresstyle"));
							
							JSONObject partPrefObj = partnerObj.getJSONObject("partnerpreference");
							psd.pgender = Utilities.decode(partPrefObj.getString("gender"));
							psd.agefrom = Utilities.decode(partPrefObj.getString("agefrom"));
							psd.ageto = Utilities.decode(partPrefObj.getString("ageto"));
							psd.havechildren = Utilities.decode(partPrefObj.getString("havechildren"));
							psd.heightfrom = Utilities.decode(partPrefObj.getString("heightfrom"));
							psd.heightto = Utilities.decode(partPrefObj.getString("heightto"));
							psd.pbody = Utilities.decode(partPrefObj.getString("body"));
							psd.preligions = Utilities.decode(partPrefObj.getString("religions"));
							psd.pcastes = Utilities.decode(partPrefObj.getString("castes"));
							psd.pmothertongue = Utilities.decode(partPrefObj.getString("mothertongue"));
							psd.peducation = Utilities.decode(partPrefObj.getString("education"));
							psd.poccupation = Utilities.decode(partPrefObj.getString("occupation"));
							psd.pincome = Utilities.decode(partPrefObj.getString("income"));
							psd.pdiet = Utilities.decode(partPrefObj.getString("diet"));
							psd.psmoke = Utilities.decode(partPrefObj.getString("smoke"));
							psd.pdrink = Utilities.decode(partPrefObj.getString("drink"));
							psd.planguages = Utilities.decode(partPrefObj.getString("languages"));
							psd.pmaritalstatus = Utilities.decode(partPrefObj.getString("maritalstatus"));
							psd.presidencystatus = Utilities.decode(partPrefObj.getString("residencystatus"));
							psd.pinterested = Utilities.decode(partPrefObj.getString("interested"));
						}
						
					} else if(respObj.has("request_errors")){
						// Only the first error's message is kept. It is shown as is, without
						// decode.
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure reports the generic API problem text. Fields already copied
					// to psd and to the activity keep their values.
					message = getString(R.string.API_PROBLEM);
				}

			}
			// loadInformation runs whatever api_status was, so a failed request still clears and
			// rebuilds the screen from an unfilled psd. Both posts come from this thread, so the
			// UI thread runs the rebuild before the alert.
			loadInformation(psd);
			runOnUiThread(new AlertRunnable(status, message));
		}
	}
	
	private void loadInformation(final PartnerDetailsData psd){
		// All view changes are posted to the UI thread because this method is called from
		// ProfileThread.
		runOnUiThread(new Runnable(){

			public void run() {
				// The essays section is hidden and every container is emptied first. A reload
				// therefore doesn't duplicate rows, and essays reappear only if
				// addMyEssaysDetailsIntoView adds one.
				lnrAddMyEssaysContents.setVisibility(View.GONE);
				lnrAddBasicsContents.removeAllViews();
				lnrAddMyEssaysContents.removeAllViews();
				lnrAddPartnerPreferenceContents.removeAllViews();
				lnrContainer.removeAllViews();
				lblPageTitle.setText(psd.username);
				partnername = psd.username;
				
				lblAddress.setText(psd.location);
				// A distance of "12" is shown as "12 miles away". A value already containing
				// "miles away" is shown unchanged.
				if(psd.distance != null && psd.distance.contains("miles away")){
					lblDistance.setText(psd.distance);
				}else{
					lblDistance.setText(psd.distance + " miles away");
				}
				
				// The animated online indicator is visible only for the exact status "online".
				if(psd.userstatus != null && psd.userstatus.equals("online")){
					imgOnlineStatus.setVisibility(View.VISIBLE);
				}else{
					imgOnlineStatus.setVisibility(View.GONE);
				}
				lblOnlineStatus.setText("Last online: " + psd.lastonline);
				lblStatusMessage.setText(psd.statusmessage);
				username = psd.username;
				// The option 1 label and icon come from psd.isfavorite ("no" ignoring case means
				// not yet a favorite). favoritecommand records the matching API name, but the
				// click handler decides again from favoritestatus.
				if(psd.isfavorite != null && psd.isfavorite.equalsIgnoreCase("no")){
					lblOption1.setText(res.getString(R.string.add_to_favorites));
					favoritecommand = res.getString(R.string.addfavorites_api);
					imgOption1.setImageResource(R.drawable.favorite_profile);
				}else{
					lblOption1.setText(res.getString(R.string.remove_from_favorites));
					favoritecommand = res.getString(R.string.removefavorites_api);
					imgOption1.setImageResource(R.drawable.favorites_over);
				}
				
				// Only "no" (ignoring case) counts as no past message. Any other value, including
				// null, enables viewing the conversation.
				if(psd.sentmessageinpast != null && psd.sentmessageinpast.equalsIgnoreCase("no")){
					sentMessageInPast = false;
					btnViewConversation.setText(res.getString(R.string.send_message));
				}else{
					sentMessageInPast = true;
					btnViewConversation.setText(res.getString(R.string.view_conversation));
				}
				// A past crush shows "mutual crush" or "Crush Sent", both with the sent icon.
				// Otherwise the send-crush label and white icon are shown.
				if(psd.winkedinpast != null && psd.winkedinpast.equalsIgnoreCase("yes")){
					if(psd.mutualcrush != null && psd.mutualcrush.equalsIgnoreCase("yes")){
						lblOption2.setText(getString(R.string.mutual_crush));
					}else{
						lblOption2.setText("Crush Sent");
					}
					imgOption2.setImageResource(R.drawable.crush_sent);
				}else{
					lblOption2.setText(res.getString(R.string.send_crush));
					imgOption2.setImageResource(R.drawable.crush_white);
				}
				// Paths collected in the order the images are added. UserImagePreview receives
				// this list and opens at the tapped image's index.
				final ArrayList<String> lstNewImages = new ArrayList<String>();
				if(psd.lstuserimages.size() > 0){
					for(int i = 0; i < psd.lstuserimages.size(); i++){
						// Each stored entry may hold several images separated by "|". Each image
						// keeps only the text before "##" and before the first ",". For example
						// "a.jpg,b.jpg##public" yields "a.jpg".
						String[] images = psd.lstuserimages.get(i).split("\\|");
						for (int j = 0; j < images.length; j++) {
							LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,R.layout.profile_image_inflate, null);
							ImageView imgProfilePicture = (ImageView)lnrInflate.findViewById(R.id.imgProfileImage);
							// The tag is the index the image gets in lstNewImages, where the
							// preview screen opens.
							imgProfilePicture.setTag(lstNewImages.size()+"");
							// A "No image" path adds no view and no list entry. Its inflated
							// layout is dropped, so the tags stay aligned with lstNewImages.
							if(!images[j].trim().split("##")[0].split(",")[0].equals("No image")){
								// Full URL: the image_host string, then "/images/membersphotos/",
								// then the path. The last image added leaves its URL in
								// partnerImage.
								partnerImage = getString(R.string.image_host) + "/images/membersphotos/" + images[j].trim().split("##")[0].split(",")[0];
								lstNewImages.add(images[j].trim().split("##")[0].split(",")[0]);
								if(partnerImage != null ){
									imageLoader.displayImage(partnerImage, imgProfilePicture, options);
									lnrContainer.addView(lnrInflate);
								}
							}
							// The index comes from the tag set before the path was added. With
							// entries a.jpg and b.jpg, tapping the second image sends position 1
							// and the list [a.jpg, b.jpg].
							imgProfilePicture.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									ImageView imgTag = (ImageView)v;
									Intent toUserPreview = new Intent(thisActivity,UserImagePreview.class);
									toUserPreview.putStringArrayListExtra("user_preview_image", lstNewImages);
									toUserPreview.putExtra("image_position", Integer.parseInt(imgTag.getTag().toString()));
									toUserPreview.putExtra("user_name", psd.username);
									startActivity(toUserPreview);
								}
							});
						}
					}
				}else{
					// With no stored images, a single placeholder appears: the male image when
					// gender is "male" ignoring case, otherwise the female image. It gets no click
					// listener.
					LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,R.layout.profile_image_inflate, null);
					ImageView imgProfilePicture = (ImageView)lnrInflate.findViewById(R.id.imgProfileImage);
					if(psd.gender != null && psd.gender.equalsIgnoreCase("male")){
						imgProfilePicture.setImageResource(R.drawable.no_image_male);
					}else{
						imgProfilePicture.setImageResource(R.drawable.no_image_female);
					}
					lnrContainer.addView(lnrInflate);
				}
				
				// The date of birth is rewritten as month/day, so "1990-04-12" becomes "04/12". If
				// parsing fails, the original string is shown.
				if(psd.dob != null){
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				    Date parsedDate;
					try {
						parsedDate = sdf.parse(psd.dob);
						 SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd");
						 psd.dob = outputFormat.format(parsedDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				ArrayList<String> lstInterested = new ArrayList<String>();
				if(psd.interested != null){
					// The comma-separated ids are mapped to labels by Utilities.getFavorite,
					// skipping empty and "null" parts. For example "1,3,null" gives two labels,
					// which are joined back with commas.
					for (int i = 0; i < psd.interested.split(",").length; i++) {
						if(psd.interested.split(",")[i] != null && !psd.interested.split(",")[i].equals("") && !psd.interested.split(",")[i].equalsIgnoreCase("null")){
							lstInterested.add(Utilities.getFavorite(Integer.parseInt(psd.interested.split(",")[i])));
						}
					}
				}
				
				// Basic rows are added in this fixed order. addDetailsIntoView drops any row whose
				// value is null or empty, so the two rows given "" never appear.
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.about_me)+ res.getString(R.string.colon), psd.age + " / " + psd.gender);
				if(psd.dob != null)
					addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.dob)+ res.getString(R.string.colon), psd.dob);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.marital_status)+ res.getString(R.string.colon), "");
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.interested_in)+ res.getString(R.string.colon), Utilities.getArrylistValues(lstInterested, ","));
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.have_kid)+ res.getString(R.string.colon), psd.child);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.height)+ res.getString(R.string.colon), psd.height);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.body_type)+ res.getString(R.string.colon), psd.body);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.age)+ res.getString(R.string.colon), psd.age);
				
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.religion)+ res.getString(R.string.colon), psd.religion);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.community)+ res.getString(R.string.colon), "");
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.smoke)+ res.getString(R.string.colon), psd.smoke);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.drink)+ res.getString(R.string.colon), psd.drink);
				
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.languages)+ res.getString(R.string.colon), psd.language);
				addDetailsIntoView(lnrAddBasicsContents, res.getString(R.string.income)+ res.getString(R.string.colon), psd.annualinc);
				
				// Essay rows are added only for non-empty text. Each one added also makes the
				// essays section visible.
				if(psd.myhobbies != null && !psd.myhobbies.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.myhobbies)+ res.getString(R.string.colon), psd.myhobbies);
				}
				if(psd.mycuisine != null && !psd.mycuisine.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.mycuisine)+ res.getString(R.string.colon), psd.mycuisine);
				}
				if(psd.mydresstyle != null && !psd.mydresstyle.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.mydresstyle)+ res.getString(R.string.colon), psd.mydresstyle);
				}
				if(psd.myfavmusic != null && !psd.myfavmusic.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.myfavmusic)+ res.getString(R.string.colon), psd.myfavmusic);
				}
				if(psd.myfavreads != null && !psd.myfavreads.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.myfavreads)+ res.getString(R.string.colon), psd.myfavreads);
				}
				if(psd.myinterest != null && !psd.myinterest.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.myinterest)+ res.getString(R.string.colon), psd.myinterest);
				}
				if(psd.mymovies != null && !psd.mymovies.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.mymovies)+ res.getString(R.string.colon), psd.mymovies);
				}
				if(psd.mysports != null && !psd.mysports.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.mysports)+ res.getString(R.string.colon), psd.mysports);
				}
				if(psd.selfsumm != null && !psd.selfsumm.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.selfsumm)+ res.getString(R.string.colon), psd.selfsumm);
				}
				if(psd.idealpartner != null && !psd.idealpartner.equals("")){
					addMyEssaysDetailsIntoView(lnrAddMyEssaysContents, res.getString(R.string.idealpartner)+ res.getString(R.string.colon), psd.idealpartner);
				}
				
				// Preference rows are checked on their first value only. For an age range the text
				// reads "from <agefrom> to <ageto>", even when ageto is empty.
				if(psd.pgender != null && !psd.pgender.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.gender)+ res.getString(R.string.colon), psd.pgender);
				if(psd.agefrom != null && !psd.agefrom.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.age)+ res.getString(R.string.colon), "from " +psd.agefrom + " to " + psd.ageto);
				if(psd.havechildren != null && !psd.havechildren.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.have_kid)+ res.getString(R.string.colon), psd.havechildren);
				if(psd.heightfrom != null && !psd.heightfrom.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.height)+ res.getString(R.string.colon), "from " + psd.heightfrom + " to " + psd.heightto);
				if(psd.pbody != null && !psd.pbody.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.body_type)+ res.getString(R.string.colon), psd.pbody);
				if(psd.preligions != null && !psd.preligions.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.religion)+ res.getString(R.string.colon), psd.preligions);
				if(psd.pcastes != null && !psd.pcastes.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.casets)+ res.getString(R.string.colon), psd.pcastes);
				if(psd.pmothertongue != null && !psd.pmothertongue.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.mothertounge)+ res.getString(R.string.colon), psd.pmothertongue);
				if(psd.peducation != null && !psd.peducation.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.education)+ res.getString(R.string.colon), psd.peducation);
				if(psd.poccupation != null && !psd.poccupation.equals(""))
					addDetailsIntoView(lnrAddPartnerPreferenceContents, res.getString(R.string.occupation)+ res.getString(R.string.colon), psd.poccupation);
			}
			
		});
	}
	
	/**
	 * Inflates one header/value row into the parent, with the header in the regular font and the
	 * value in bold. Nothing is added for a null or empty value.
	 */
	private void addDetailsIntoView(LinearLayout lnrParent, String headerValue, String value){
		if (value != null && value.length() > 0) {
			LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,R.layout.profile_information_inflate, null);
			TextView lblInfoHeader = (TextView) lnrInflate.findViewById(R.id.lblInfoHeader);
			TextView lblInfo = (TextView) lnrInflate.findViewById(R.id.lblInfo);
			customFont.set_font(lblInfoHeader);
			customFont.set_bold_font(lblInfo);
			lblInfoHeader.setText(headerValue);
			lblInfo.setText(value);
			lnrParent.addView(lnrInflate);
		}
	}
	
	/**
	 * Same as addDetailsIntoView but with the essay layout, a bold header and a regular body. It
	 * also shows the essays container, which loadInformation hides before rebuilding.
	 */
	private void addMyEssaysDetailsIntoView(LinearLayout lnrParent, String headerValue, String value){
		if (value != null && value.length() > 0) {
			LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity,R.layout.profile_essays_information_inflate, null);
			TextView lblInfoHeader = (TextView) lnrInflate.findViewById(R.id.lblInfoHeader);
			TextView lblInfo = (TextView) lnrInflate.findViewById(R.id.lblInfo);
			customFont.set_bold_font(lblInfoHeader);
			customFont.set_font(lblInfo);
			lblInfoHeader.setText(headerValue);
			lblInfo.setText(value);
			lnrParent.addView(lnrInflate);
			lnrAddMyEssaysContents.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void appBackButtonClicked() {
			// The screen always reports RESULT_OK to its caller on back, before the superclass
			// handles the button.
			setResult(RESULT_OK);
			super.appBackButtonClicked();
	}
	
	/**
	 * Finishes any request on the UI thread: it closes the progress dialog and then shows the
	 * outcome. It compares against the activity's command field, not OptionsThread's copy.
	 */
	class AlertRunnable implements Runnable {

		String status = "",message = "";

		public AlertRunnable(String status,String message) {
			this.status = status;
			this.message = message;
		}
		public void run() {
			// The dialog is closed first, so that it is gone whichever branch below runs.
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			// An empty message is replaced by the generic API problem text. That text appears only
			// in the failure branch or after a matched command.
			if (message.equals(""))
			message = res.getString(R.string.API_PROBLEM);

			// On success the screen is updated to match the command last set by a click. After the
			// profile load, command is unset unless a click already set it, so a successful load
			// normally updates nothing and shows no alert.
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				// After a crush succeeds, the label depends on the mutualcrush value from the last
				// profile load, not on the crush reply.
				if(command.equals(res.getString(R.string.composewink_api))){
					Log.e("","mutualcrush: " + mutualcrush);
					if(mutualcrush != null && mutualcrush.equalsIgnoreCase("yes")){
						lblOption2.setText(getString(R.string.mutual_crush));
					}else{
						lblOption2.setText("Crush Sent");
					}
					imgOption2.setImageResource(R.drawable.crush_sent);
					Utilities.showAlert(thisActivity, message);
				}else if(command.equals(res.getString(R.string.addfavorites_api))){
					// favoritestatus is flipped here, so the next tap on option 1 offers the
					// opposite action without reloading the profile.
					favoritestatus = "yes";
					lblOption1.setText(res.getString(R.string.remove_from_favorites));
					favoritecommand = res.getString(R.string.removefavorites_api);
					imgOption1.setImageResource(R.drawable.remove_favorites);
					Utilities.showAlert(thisActivity, message);
				}else if(command.equals(res.getString(R.string.removefavorites_api))){
					favoritestatus = "no";
					lblOption1.setText(res.getString(R.string.add_to_favorites));
					favoritecommand = res.getString(R.string.addfavorites_api);
					imgOption1.setImageResource(R.drawable.favorite_profile);
					Utilities.showAlert(thisActivity, message);
				}
			} else {
				// Any non-success status, including "" after a transport failure, shows the
				// message or its fallback.
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
	
	/**
	 * Background request for the favorite and crush actions, using the shared parameters as they
	 * stand when it starts.
	 */
	private class OptionsThread extends Thread {
		int api_status = 0;
		String status = "",message = "",response = "";
		/**
		 * The API name, used both to build the request and as the key of the reply object.
		 */
		String command = "";

		public OptionsThread(String command) {
			this.command = command;
		}

		public void run() {

			// As in ProfileThread, "&" is appended to the command name, and status 1 is the only
			// case that parses JSON.
			APIClient1 api_client = new APIClient1(thisActivity, command + "&",paramsList);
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

					// The reply's status and decoded message sit inside an object named after the
					// command itself.
					if (respObj.has(command)) {
						JSONObject commandObj = respObj.getJSONObject(command);
						status = commandObj.getString("status");
						message = Utilities.decode(commandObj.getString("message"));

					} else if(respObj.has("request_errors")){
						// For rejected requests only the first error message is used, without
						// decode.
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}


				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}

			}
			
			// Posted to the UI thread even when the request failed, so the progress dialog is
			// always closed.
			runOnUiThread(new AlertRunnable(status, message));
			
		}
	}

}
