/*
 * Sends a first message to one member. onCreate reads the partner's id, name and photo from the
 * launching intent and fills the header. The Send button checks the text, fills paramsList and
 * starts SendMessageThread. That thread posts to the server off the UI thread and hands status and
 * message to AlertRunnable through runOnUiThread. AlertRunnable closes the progress dialog that
 * callSendMessage opened, then either finishes with RESULT_OK or shows the error.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The first message to a member, opened by PartnerProfileDetails for a result with partnerid,
 * partnername and partnerprofileimage ("file,status" or ""). The text goes out with composemessages
 * as ViewConversation sends it; RESULT_OK is set only after the server accepted it.
 */
public class ComposeMessage extends DesiCrush {

	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	/**
	 * Request parameters for the current send; they are cleared and refilled on each tap, then
	 * read by the background thread.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * The "" defaults remain when the intent carries no extras.
	 */
	String userid = "", partnerid = "", partnername = "", partnerprofileimage = "";
	TextView lblPageTitle;
	ImageView imgProfileImage;
	EditText txtMessage;
	Button btnSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the base class sets no content
		// view, so this request still takes effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compose_message);
		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Compose Message";
		String APP_NAME = "DesiCrush";
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			partnerid = extras.getString("partnerid");
			partnername = extras.getString("partnername");
			partnerprofileimage = extras.getString("partnerprofileimage");
		}
		lblPageTitle = (TextView)findViewById(R.id.lblPageTitle);
		imgProfileImage = (ImageView)findViewById(R.id.imgProfileImage);
		txtMessage = (EditText)findViewById(R.id.txtMessage);
		btnSend = (Button)findViewById(R.id.btnSend);
		lblPageTitle.setText(partnername);
		customFont.set_bold_font(lblPageTitle);
		customFont.set_font(btnSend);
		// Guards against both a missing extra and an empty one; in either case the layout's own
		// image stays.
		if (partnerprofileimage != null && !partnerprofileimage.equals("")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female).showImageOnFail(R.drawable.no_image_female)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
			// Only the file part of "file,status" is used, so "a.jpg,Approved" loads image_host +
			// "/images/membersphotos/a.jpg".
			ImageLoader.getInstance().displayImage(res.getString(R.string.image_host) + "/images/membersphotos/" + partnerprofileimage.split(",")[0], imgProfileImage, options);
		}
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callSendMessage();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void callSendMessage() {
		// Text made only of whitespace counts as empty, and the method stops here with an alert
		// before any request is made.
		if (txtMessage.getText().toString().trim().equals("")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.enter_message));
			return;
		}
		try {
			String md5key = Utilities.calcHmac();
			// Two characters at positions 5–6 of calcHmac's result, the fixed middle, then
			// positions 27–28, upper-cased as a whole; the result must be at least 29 characters
			// long or substring throws.
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			paramsList.clear();
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("fromuserid", userid);
			paramsList.put("touserid", partnerid);
			paramsList.put("subject", "android");
			paramsList.put("message", txtMessage.getText().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The progress dialog appears only when a request actually starts, and AlertRunnable is
		// what closes it.
		if (Utilities.haveInternet(thisActivity)) {
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new SendMessageThread().start();
		} else {
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}

	/**
	 * Android forbids network work on the UI thread, so it runs here; this thread touches no views
	 * and only passes its results on.
	 */
	class SendMessageThread extends Thread {
		String status = "", message = "";

		public void run() {
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.composemessages_api) + "&", paramsList);
			// Status 2 and 3 leave status empty, and AlertRunnable shows the connection problem.
			if (api_client.processAndFetchResponse() == 1) {
				try {
					// A response with neither key leaves status and message empty, which
					// AlertRunnable turns into the connection-problem alert.
					JSONObject respObj = new JSONObject(api_client.getResponse().trim());
					if (respObj.has("composemessages")) {
						JSONObject composeObj = respObj.getJSONObject("composemessages");
						status = composeObj.getString("status");
						message = Utilities.decode(composeObj.getString("message"));
					} else if (respObj.has("request_errors")) {
						// A request error leaves status empty, so the screen stays open and shows
						// the text of the first error.
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = "";
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Posted whatever the response was, so the progress dialog gets closed.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	class AlertRunnable implements Runnable {
		String status = "", message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		public void run() {
			// isShowing keeps this from cancelling a dialog that is not on screen.
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (message.equals(""))
				message = res.getString(R.string.internet_problem);
			// After a sent message the alert's OK closes the screen, and the caller shows "View
			// conversation".
			if (status.equalsIgnoreCase("success")) {
				// Set before the alert, so the result is already in place when the alert's OK
				// finishes the screen.
				setResult(RESULT_OK);
				Utilities.showAlertActivityFinished(thisActivity, message);
			} else
				Utilities.showAlert(thisActivity, message);
		}
	}
}
