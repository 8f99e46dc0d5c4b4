/*
 * Lets the logged-in user browse their photos under three tabs (primary, private, public) and move
 * a photo to primary, switch it between private and public, or delete it. The photo list arrives
 * as the "images" string-list extra, and loadImages parses it afresh on every tab change,
 * inflating one row per photo and wiring its buttons to OnCLick. Each confirmed action goes
 * through uploadPhotos, which fills the shared paramsList and user_photo_path fields and then
 * starts UploadPhotosThread. The thread reads those fields, calls the server and posts an
 * AlertRunnable to the UI thread with the outcome. lstImages is never changed after a call, so the
 * rows keep showing the old category.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Logger;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class UploadPhotos extends DesiCrush {

	/************ Defining Objects ******************/
	Activity thisActivity;

	/************ Defining Variable & Class Objects ******************/
	Resources res;
	/**
	 * Each entry is one category record: photo parts separated by "|", followed by "##" and the
	 * category name. An empty list shows no rows. The whole list is replaced by the intent extra
	 * in initialize.
	 */
	ArrayList<String> lstImages = new ArrayList<String>();
	ProgressDialog loading;

	/************ Defining Local variables Objects ******************/
	LinearLayout lnrContainer;
	Button btnPrimary, btnPrivate, btnPublic, btnAddPhotos;
	/************ Image Loading Variables ******************/
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/************ Request parameters sent to the server ******************/
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * Read once in onCreate and sent as "userid" with every request.
	 */
	String userid = "";

	/************** path Pass to Server **********/
	String user_photo_path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_photos);

		/** Defining Activity Object */
		thisActivity = this;

		/** Defining Variable and Class Object Object */
		res = getResources();
		imageLoader = ImageLoader.getInstance();

		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		/** Calling initialize method */
		initialize();
	}

	/** Initialize all element */
	private void initialize() {
		/** Initialize all button and layout */
		lnrContainer = (LinearLayout) findViewById(R.id.lnrContainer);
		btnPrimary = (Button) findViewById(R.id.btnPrimary);
		btnPrivate = (Button) findViewById(R.id.btnPrivate);
		btnPublic = (Button) findViewById(R.id.btnPublic);
		btnAddPhotos = (Button) findViewById(R.id.btnAddPhoto);
		customFont.set_font(btnPrimary);
		customFont.set_font(btnAddPhotos);
		customFont.set_font(btnPrivate);
		customFont.set_font(btnPublic);

		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));

		// One listener class serves the tab and add buttons and dispatches on the view id, so a
		// separate instance per button carries no state beyond its empty type.
		btnPrimary.setOnClickListener(new OnCLick());
		btnPrivate.setOnClickListener(new OnCLick());
		btnPublic.setOnClickListener(new OnCLick());
		btnAddPhotos.setOnClickListener(new OnCLick());

		/** Image display options */
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg)
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must run before loadImages below, which reads lstImages. Without extras the list stays
		// empty and no rows appear.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			lstImages = extra.getStringArrayList("images");
		}
		// =========================== Loading Images ==========================//
		loadImages("primary");

	}

	/**
	 * Shows the images of the given category
	 * 
	 * @param filter_type
	 */
	private void loadImages(String filter_type) {
		// Cleared first so that switching tabs replaces the rows instead of appending to them.
		lnrContainer.removeAllViews();
		// =========================== Loading Images ==========================//
		if (lstImages.size() > 0) {
			for (int i = 0; i < lstImages.size(); i++) {
				// The text after the first "##" is the entry's category, compared without regard
				// to case. For "a.jpg,approved|b.jpg,pending##public", index 1 is "public", so
				// this entry is shown only under the Public tab.
				if (lstImages.get(i).split("##")[1].equalsIgnoreCase(filter_type)) {

					// Splitting on "|" gives one part per photo. The last part still carries the
					// "##public" suffix, which each later split("##")[0] strips, leaving
					// "a.jpg,approved" and "b.jpg,pending".
					String[] images = lstImages.get(i).split("\\|");
					for (int j = 0; j < images.length; j++) {

						LinearLayout lnrInflate = (LinearLayout) View.inflate(
								thisActivity, R.layout.upload_photos_inflate,
								null);

						ImageView imgProfilePicture = (ImageView) lnrInflate
								.findViewById(R.id.imgPrimaryImage);
						Button btnMakePrimary = (Button) lnrInflate
								.findViewById(R.id.btnMakePrimary);
						Button btnMakePrivate = (Button) lnrInflate
								.findViewById(R.id.btnMakePrivate);
						Button btnDelete = (Button) lnrInflate
								.findViewById(R.id.btnDelete);
						TextView lblPhotoStatus = (TextView) lnrInflate
								.findViewById(R.id.lblPhotoStatus);

						customFont.set_font(btnMakePrimary);
						customFont.set_font(btnMakePrivate);
						customFont.set_font(btnDelete);
						customFont.set_font(lblPhotoStatus);

						String imgaeUrl = "";
						// The text before the first comma is the file name, appended to the image
						// host path. For "b.jpg,pending" the URL ends in
						// "/images/membersphotos/b.jpg".
						imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"
								+ images[j].trim().split("##")[0].split(",")[0];

						// The text after the comma is the moderation status shown under the photo.
						// Each part must contain a comma, since index 1 is read directly.
						if (images[j].trim().split("##")[0].split(",")[1] != null) {

							// Only "approved", in any case, gets the online colour. Every other
							// status, such as "pending", is shown in orange.
							if (images[j].trim().split("##")[0].split(",")[1]
									.equalsIgnoreCase("approved")) {
								lblPhotoStatus
										.setTextColor(res
												.getColor(R.color.online));

							} else {
								lblPhotoStatus
										.setTextColor(res
												.getColor(R.color.orange));

							}

							lblPhotoStatus
									.setText(images[j].trim().split("##")[0]
											.split(",")[1]);
						}
						if (lstImages.get(i).split("##")[1]
								.equalsIgnoreCase("primary")) {

							// A primary photo can only be deleted, so both change buttons are
							// hidden.
							btnMakePrimary.setVisibility(View.GONE);
							btnMakePrivate.setVisibility(View.GONE);

						} else if (lstImages.get(i).split("##")[1]
								.equalsIgnoreCase("public")) {

							btnMakePrimary.setVisibility(View.VISIBLE);
							btnMakePrivate.setVisibility(View.VISIBLE);

							btnMakePrimary.setText(res
									.getString(R.string.make_primary));
							btnMakePrivate.setText(res
									.getString(R.string.make_private));

							if (imgaeUrl != null) {
								// The full URL is stored as the tag and is later sent as "imgname"
								// by uploadPhotos.
								btnMakePrimary.setTag(imgaeUrl);
								btnMakePrivate.setTag(imgaeUrl);
								btnMakePrimary.setOnClickListener(new OnCLick());
								// This listener carries the target visibility, "private", which
								// onClick uses both for the confirmation text and as the request
								// type.
								btnMakePrivate
										.setOnClickListener(new OnCLick("private"));
							}

						} else if (lstImages.get(i).split("##")[1]
								.equalsIgnoreCase("private")) {
							btnMakePrimary.setVisibility(View.VISIBLE);
							btnMakePrivate.setVisibility(View.VISIBLE);

							btnMakePrimary.setText(res
									.getString(R.string.make_primary));
							btnMakePrivate.setText(res
									.getString(R.string.make_public));

							if (imgaeUrl != null) {
								btnMakePrimary.setTag(imgaeUrl);
								btnMakePrivate.setTag(imgaeUrl);
								btnMakePrimary.setOnClickListener(new OnCLick());
								// For a private photo the same button targets "public" instead.
								btnMakePrivate
										.setOnClickListener(new OnCLick("public"));
							}

						}

						if (imgaeUrl != null) {

							// Unlike the move buttons, the delete button is tagged with the bare
							// file name, not the full URL.
							btnDelete.setTag(images[j].trim().split("##")[0]
									.split(",")[0]);
							btnDelete.setOnClickListener(new OnCLick());

							/** Load Library function to load the image */
							imageLoader.displayImage(imgaeUrl, imgProfilePicture,
									options);

							// Rows are added in list order, so photos appear in the order of the
							// entries and of the parts within them.
							lnrContainer.addView(lnrInflate);
						}

					}

				}
			}
		}

	}

	/** Button Click Listener */
	class OnCLick implements View.OnClickListener {
		/**
		 * Stays empty for listeners built without an argument. Only the btnMakePrivate listeners
		 * set it, to the category the photo moves to.
		 */
		String type = "";

		public OnCLick() {
		}

		public OnCLick(String type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			// =============== Make the photo the primary one ==================//

			case R.id.btnMakePrimary:

				new AlertDialog.Builder(thisActivity)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										dialog.cancel();
										// Sends the row button's tag, the photo URL, with request
										// type "primary".
										uploadPhotos("primary", v.getTag()
												.toString().trim());

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								})
						.setMessage(
								res.getString(R.string.make_primary_photo_alert))
						.create().show();
				break;

			// =============== Switch the photo between private and public ==================//

			case R.id.btnMakePrivate:

				String message = "";

				// type picks the confirmation text. With neither value the message stays empty.
				if (type.equals("private")) {
					message = res.getString(R.string.make_private_photo_alert);

				} else if (type.equals("public")) {
					message = res.getString(R.string.make_public_photo_alert);

				}

				new AlertDialog.Builder(thisActivity)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										dialog.cancel();
										// The same type becomes the request type, so a public
										// photo's button sends "private", and a private photo's
										// button sends "public".
										uploadPhotos(type, v.getTag()
												.toString().trim());

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).setMessage(message).create().show();
				break;

			// =============== Delete the photo ==================//

			case R.id.btnDelete:

				new AlertDialog.Builder(thisActivity)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										dialog.cancel();

										// The tag here is the file name, and "delete" routes both
										// uploadPhotos and the thread to the delete endpoint.
										uploadPhotos("delete", v.getTag()
												.toString().trim());

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								})
						.setMessage(
								res.getString(R.string.delete_photo_alert))
						.create().show();

				break;

			case R.id.btnPrimary:

				// The three tab buttons act as one segmented control. The chosen tab gets its
				// selected background and white text, the other two get their normal look, and
				// then the list is reloaded for that category.
				btnPrimary.setBackgroundResource(R.drawable.filter_left_over);
				btnPrivate.setBackgroundResource(R.drawable.filter_middle_normal);
				btnPublic.setBackgroundResource(R.drawable.filter_right_normal);

				btnPrimary.setTextColor(res.getColor(R.color.white));
				btnPrivate
						.setTextColor(res
								.getColor(R.color.filter_label_normal_color));
				btnPublic.setTextColor(res
						.getColor(R.color.filter_label_normal_color));

				loadImages("primary");

				break;

			case R.id.btnPrivate:

				btnPrimary.setBackgroundResource(R.drawable.filter_left_normal);
				btnPrivate
						.setBackgroundResource(R.drawable.filter_middle_select);
				btnPublic.setBackgroundResource(R.drawable.filter_right_normal);

				btnPrimary.setTextColor(res
						.getColor(R.color.filter_label_normal_color));
				btnPrivate.setTextColor(res.getColor(R.color.white));
				btnPublic.setTextColor(res
						.getColor(R.color.filter_label_normal_color));

				loadImages("private");
				break;

			case R.id.btnPublic:

				btnPrimary.setBackgroundResource(R.drawable.filter_left_normal);
				btnPrivate
						.setBackgroundResource(R.drawable.filter_middle_normal);
				btnPublic.setBackgroundResource(R.drawable.filter_right_over);

				btnPrimary.setTextColor(res
						.getColor(R.color.filter_label_normal_color));
				btnPrivate
						.setTextColor(res
								.getColor(R.color.filter_label_normal_color));
				btnPublic.setTextColor(res.getColor(R.color.white));

				loadImages("public");

				break;

			// =============== Upload button Click method
			// ==================//
			case R.id.btnAddPhoto:
				Intent intentUploadPhoto = new Intent(thisActivity,
						ViewPhoto.class);
				// Forwards the unchanged list to ViewPhoto under the same "images" key that this
				// activity reads.
				intentUploadPhoto.putStringArrayListExtra("images", lstImages);
				startActivity(intentUploadPhoto);
				break;

			default:
				break;
			}

		}

	}

	/** Send a photo change to the server */
	private void uploadPhotos(String function, String image) {
		/** Building the API code */
		try {
			// The apicode is two-character slices of the calcHmac string around a fixed middle, so
			// that string must be at least 29 characters long. Otherwise substring throws, the
			// catch below only logs it, and the request is still sent.
			String md5key = Utilities.calcHmac();
			String key = md5key.substring(5, 7) + "API_CODE_PLACEHOLDER"
					+ md5key.substring(27, 29);
			// paramsList is a field that is reused between requests, so a delete request drops the
			// "type" put by an earlier primary or visibility change.
			paramsList.put("apicode", key.toUpperCase());
			paramsList.put("userid", userid);

			// For moves, user_photo_path records the image so that UploadPhotosThread can post it.
			// A delete only sends the name in paramsList.
			if (!function.equals("delete")) {
				paramsList.put("type", function);
				paramsList.put("imgname", image);
				user_photo_path = image;
			} else {
				paramsList.remove("type");
				paramsList.put("imgname", image);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a connection nothing is sent and only the alert is shown. The parameters stay in
		// paramsList until the next call.
		if (Utilities.haveInternet(thisActivity)) {
			/** Calling Thread Class */
			new UploadPhotosThread(function).start();
		} else {
			/** Alert to User with appropriate message */
			Utilities.showAlert(thisActivity,
					res.getString(R.string.internet_problem));
		}

	}

	/**
	 * Thread Class that sends the photo change to the server.
	 */
	private class UploadPhotosThread extends Thread {

		/**
		 * Set from the APIClient1 call. The value 1 leads to parsing the response, 2 to
		 * getFailedMessage and 3 to getErrorMessage. Any other value leaves status and message
		 * empty, which AlertRunnable shows as the internet-problem text.
		 */
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		String function = "";

		public UploadPhotosThread(String function) {
			this.function = function;

		}

		@Override
		public void run() {
			APIClient1 api_client;
			// A delete calls processAndFetchResponse on the delete endpoint. Every other function
			// calls PostMethodAPI on the upload endpoint, using user_photo_path.
			if (function.equals("delete")) {
				api_client = new APIClient1(thisActivity, res
						.getString(R.string.deletephoto_api) + "&", paramsList);
				api_status = api_client.processAndFetchResponse();
			} else {

				api_client = new APIClient1(thisActivity, res
						.getString(R.string.uploadphoto_api) + "&", paramsList);
				// PostMethodAPI gets the path plus its last "/"-separated segment as the file
				// name. For ".../membersphotos/b.jpg" that segment is "b.jpg".
				String[] imageName = user_photo_path.split("\\/");
				api_status = api_client.PostMethodAPI(user_photo_path,
						"imgname", imageName[imageName.length - 1]);
			}

			if (api_status == 3) {
				final String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" + response);

			} else if (api_status == 2) {

				final String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
				Utilities.print("failed_msg========");

			} else if (api_status == 1) {
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				Logger.e("strResponseMessage==>>" + response);
				try {
					JSONObject respObj = new JSONObject(response);
					// The result object is keyed by the command name, so
					// {"upload_photos":{"status":"success"}} yields status "success". A
					// request_errors array gives only the first error's message and leaves status
					// empty.
					String command = function.equals("delete") ? "delete_photo" : "upload_photos";
					if (respObj.has(command)) {
						status = respObj.getJSONObject(command).getString("status");
						message = Utilities.decode(respObj.getJSONObject(command).optString("message"));
					} else if (respObj.has("request_errors")) {
						message = respObj.getJSONArray("request_errors").getJSONObject(0).getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Unparseable JSON, or a command object with no "status" key, ends up here
					// with the generic API-problem text.
					message = getString(R.string.API_PROBLEM);
				}
			}
			// The result goes back through runOnUiThread because dialogs must be shown on the UI
			// thread.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	/**
	 * Runnable that shows the result alert
	 */
	class AlertRunnable implements Runnable {
		String status = "";
		String message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			// Only cancels the progress dialog if it exists and is showing. When it is null, this
			// step is skipped.
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			// Any case of "success" counts; otherwise the message is shown, or the internet-problem
			// text when there is none.
			if (!status.equals("")
					&& status.equalsIgnoreCase("success")) {
				Utilities.showAlert(thisActivity,
						"Photo updated successfully");

			} else {
				if (message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

}
