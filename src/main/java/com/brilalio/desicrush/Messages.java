package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inbox: one row per member the user exchanged messages with, the last message first. A row
 * opens ViewConversation for a result, and the list is loaded again when it returns RESULT_OK. The
 * top bar's Menu button shows the sliding menu.
 */
public class Messages extends DesiCrushSlidingActivity {

	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "";
	ArrayList<ConversationData> lstConversations = new ArrayList<ConversationData>();
	ListView lstMessages;
	TextView lblNoRecordsFound;
	MessagesAdapter messagesAdapter;
	private DisplayImageOptions options;
	/**
	 * Request code that tells ViewConversation's result apart in onActivityResult.
	 */
	final int VIEWCONVERSATION = 1;
	SlideMenu slideMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages);
		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Messages";
		String APP_NAME = "DesiCrush";
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg)
			.showImageForEmptyUri(R.drawable.no_image_female).showImageOnFail(R.drawable.no_image_female)
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		lstMessages = (ListView)findViewById(R.id.lstMessages);
		lblNoRecordsFound = (TextView)findViewById(R.id.lblNoRecordsFound);
		lstMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter's list, which is the list on screen, so position always
				// matches the row tapped.
				ConversationData row = messagesAdapter.conversations.get(position);
				Intent intentToConversation = new Intent(thisActivity, ViewConversation.class);
				intentToConversation.putExtra("partnerid", row.partnerid);
				// The unread count is passed on as the string it was parsed as.
				intentToConversation.putExtra("msg_count", row.unreadcount);
				startActivityForResult(intentToConversation, VIEWCONVERSATION);
			}
		});
		// Must follow setContentView, because the menu looks up its views at once, and its counter
		// refresh starts right away.
		slideMenu = new SlideMenu(this);
		callInboxThread();
	}

	@Override
	protected void onDestroy() {
		// Stops the menu's timer; otherwise the counters keep refreshing after the screen is gone.
		slideMenu.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * ViewConversation returns RESULT_OK when it has read messages of the row, so the counts change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves the list as it is, without a reload.
		if (requestCode == VIEWCONVERSATION && resultCode == RESULT_OK)
			callInboxThread();
	}

	@Override
	public void appBackButtonClicked() {
		// Back asks whether to leave the app instead of closing only the inbox.
		Utilities.showAppExitAlert(thisActivity);
	}

	private void callInboxThread() {
		try {
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			// Cleared because every reload reuses the same map.
			paramsList.clear();
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (Utilities.haveInternet(thisActivity)) {
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new InboxThread().start();
		} else {
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}

	class InboxThread extends Thread {
		String status = "", message = "";
		/**
		 * Rows go into a fresh list on the worker thread; the list on screen is only replaced on
		 * the UI thread in AlertRunnable.
		 */
		ArrayList<ConversationData> conversations = new ArrayList<ConversationData>();

		public void run() {
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.inbox_api) + "&", paramsList);
			// Status 2 and 3 leave status empty, and AlertRunnable shows the connection problem.
			if (api_client.processAndFetchResponse() == 1) {
				try {
					JSONObject respObj = new JSONObject(api_client.getResponse().trim());
					if (respObj.has("inbox")) {
						JSONObject inboxObj = respObj.getJSONObject("inbox");
						status = inboxObj.getString("status");
						// Rows are read only on success; otherwise the server's message is kept.
						if (status.equalsIgnoreCase("success")) {
							JSONArray rowArr = inboxObj.getJSONArray("conversations");
							for (int row_i = 0; row_i < rowArr.length(); row_i++) {
								JSONObject rowObj = rowArr.getJSONObject(row_i);
								ConversationData row = new ConversationData();
								row.partnerid = Utilities.decode(rowObj.getString("partnerid"));
								row.username = Utilities.decode(rowObj.getString("username"));
								row.userimages = Utilities.decode(rowObj.getString("userimages"));
								row.message = Utilities.decode(rowObj.getString("message"));
								row.timedifference = Utilities.decode(rowObj.getString("timedifference"));
								row.unreadcount = Utilities.decode(rowObj.getString("unreadcount"));
								conversations.add(row);
							}
						} else
							message = Utilities.decode(inboxObj.getString("message"));
					} else if (respObj.has("request_errors")) {
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Resetting status drops any rows parsed before the failure, and the previous
					// list stays on screen.
					status = "";
					message = getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new AlertRunnable(status, message, conversations));
		}
	}

	class AlertRunnable implements Runnable {
		String status = "", message = "";
		ArrayList<ConversationData> conversations;

		public AlertRunnable(String status, String message, ArrayList<ConversationData> conversations) {
			this.status = status;
			this.message = message;
			this.conversations = conversations;
		}

		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (status.equalsIgnoreCase("success")) {
				// The adapter and lstConversations share one list, so notifyDataSetChanged is
				// enough after a reload.
				lstConversations = conversations;
				if (messagesAdapter == null) {
					messagesAdapter = new MessagesAdapter(thisActivity, lstConversations);
					lstMessages.setAdapter(messagesAdapter);
				} else {
					messagesAdapter.conversations = lstConversations;
					messagesAdapter.notifyDataSetChanged();
				}
				// An empty inbox hides the list and shows the "no records" label.
				lblNoRecordsFound.setVisibility(lstConversations.size() > 0 ? View.GONE : View.VISIBLE);
				lstMessages.setVisibility(lstConversations.size() > 0 ? View.VISIBLE : View.GONE);
			} else {
				// On failure the rows already shown are kept.
				if (message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

	/**
	 * One row of the inbox: the other member, the last message and how many of theirs are unread.
	 */
	static class ConversationData {
		/**
		 * unreadcount starts at "0", so the badge stays hidden when no count is set.
		 */
		String partnerid = "", username = "", userimages = "", message = "", timedifference = "", unreadcount = "0";
	}

	class MessagesAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<ConversationData> conversations;
		ImageLoader imageLoader = ImageLoader.getInstance();

		public MessagesAdapter(Activity context, ArrayList<ConversationData> conversations) {
			this.conversations = conversations;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return conversations.size();
		}

		public Object getItem(int position) {
			return conversations.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View vi, ViewGroup parent) {
			// Rows are recycled, so every field and the image are set each time; otherwise a
			// reused row would show another member's data.
			if (vi == null)
				vi = inflater.inflate(R.layout.messages_inflate, null);
			ConversationData row = conversations.get(position);
			((TextView)vi.findViewById(R.id.lblUserName)).setText(row.username);
			((TextView)vi.findViewById(R.id.lblMessage)).setText(row.message);
			((TextView)vi.findViewById(R.id.lblTime)).setText(row.timedifference);
			TextView lblMessageCount = (TextView)vi.findViewById(R.id.lblMessageCount);
			lblMessageCount.setText(row.unreadcount);
			// Only the exact text "0" hides the badge.
			lblMessageCount.setVisibility(row.unreadcount.equals("0") ? View.GONE : View.VISIBLE);
			ImageView imgProfileImage = (ImageView)vi.findViewById(R.id.imgProfileImage);
			// A photo shows only once it is approved ("file,Approved").
			if (row.userimages.split(",").length > 1 && row.userimages.split(",")[1].equals("Approved"))
				imageLoader.displayImage(res.getString(R.string.image_host) + "/images/membersphotos/" + row.userimages.split(",")[0], imgProfileImage, options);
			else
				imgProfileImage.setImageResource(R.drawable.no_image_female);
			return vi;
		}
	}
}
