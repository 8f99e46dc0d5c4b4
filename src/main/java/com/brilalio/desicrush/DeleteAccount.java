/*
 * Deletes the logged-in user's account. The button opens a confirmation dialog, and only its
 * positive choice calls deleteAccount. That method fills paramsList and, when a connection exists,
 * starts DeleteAccountThread. The thread posts to the delete endpoint and hands status and message
 * to AlertRunnable on the UI thread, which closes the progress dialog and either signs the user
 * out or shows the reason.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Screen, opened from Settings, that deletes the logged-in user's account after a confirmation,
 * then forgets the user on this device and opens Home.
 */
public class DeleteAccount extends DesiCrush {

	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	String userid = "";
	Button btnDeleteAccount;
	/**
	 * Not cleared between attempts; a retry overwrites the same two keys, so it holds just apicode
	 * and userid.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_account);
		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Delete Account";
		String APP_NAME = "DesiCrush";
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);
		initialize();
	}

	@Override
	public void onStart() {
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	private void initialize() {
		btnDeleteAccount = (Button) findViewById(R.id.btnDeleteAccount);
		// The touch listener returns false, so the press still reaches the click listener while
		// the background swaps between the normal and over images.
		btnDeleteAccount.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));
		btnDeleteAccount.setOnClickListener(new OnClick());
		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
		customFont.set_font(btnDeleteAccount);
	}

	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only this button gets this listener here, so the default branch does nothing.
			switch (v.getId()) {
			case R.id.btnDeleteAccount:
				new AlertDialog.Builder(thisActivity)
						.setMessage(res.getString(R.string.delete_account_confirm))
						.setPositiveButton(res.getString(R.string.delete_account),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The confirmation is closed before deleteAccount may open
										// the progress dialog.
										dialog.cancel();
										deleteAccount();
									}
								})
						.setNegativeButton(res.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								})
						.create().show();
				break;
			default:
				break;
			}
		}
	}

	private void deleteAccount() {
		try {
			String md5key = Utilities.calcHmac();
			// Built as in ComposeMessage: characters 5–6 and 27–28 of calcHmac's result around a
			// fixed middle, upper-cased.
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Without a connection nothing is sent and the account stays; the user can tap again.
		if (Utilities.haveInternet(thisActivity)) {
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new DeleteAccountThread().start();
		} else {
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}

	class DeleteAccountThread extends Thread {
		String status = "", message = "";

		@Override
		public void run() {
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.deleteaccount_api) + "&", paramsList);
			// Only 1 counts as a fetched response; any other value becomes the connection-problem
			// message, with status left empty.
			int api_status = api_client.processAndFetchResponse();
			if (api_status == 1) {
				try {
					JSONObject respObj = new JSONObject(api_client.getResponse());
					if (respObj.has("deleteaccount")) {
						JSONObject deleteObj = respObj.getJSONObject("deleteaccount");
						status = deleteObj.getString("status");
						// AlertRunnable compares status without regard to case, so "Success" also
						// signs the user out on this device.
						message = Utilities.decode(deleteObj.getString("message"));
					} else if (respObj.has("request_errors")) {
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure before status is read leaves status empty, so the failure
					// alert appears and nothing is cleared.
					message = getString(R.string.API_PROBLEM);
				}
			} else {
				message = res.getString(R.string.internet_problem);
			}
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	/**
	 * On success forgets the user and closes the screens kept in lstActivity, as logging out does,
	 * then opens Home; otherwise shows the message.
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
			if (status.equalsIgnoreCase("success")) {
				// Storing an empty id forgets the user on this device before Home opens.
				DesiCrushUserPreferences.setLoggedInUserID(thisActivity, "");
				for (Activity screen : Utilities.lstActivity) {
					screen.finish();
				}
				// Cleared after finishing, so the list keeps no finished screens.
				Utilities.lstActivity.clear();
				Utilities.showActivity(thisActivity, Home.class);
			} else {
				// On failure the user stays logged in and this screen stays open.
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
}
