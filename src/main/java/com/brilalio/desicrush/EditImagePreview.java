/*
 * Shows one of the user's photos and lets the user delete it or make it the primary profile photo.
 * initialize reads the image URL, username and type from the intent, loads the full-size image
 * into both image views and wires the two buttons. Each button asks for confirmation, then
 * uploadPhotos fills the shared paramsList and starts UploadPhotosThread, which calls the matching
 * API, updates the local tbl_profileimages table on success and hands status and message to
 * AlertRunnable on the UI thread. AlertRunnable closes the progress dialog and, on success,
 * finishes with RESULT_OK.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditImagePreview extends DesiCrush implements View.OnClickListener {
	DisplayImageOptions options;
	ImageView imgBigImage, imgSmall;
	Bundle extras;

	Button btnDelete, btnMakeProfilePic;

	TextView lblCount, lblPageTitle;

	Activity thisActivity;
	ProgressDialog loading;
	Resources res;

	String IMAGE_ATTACHMENT_PATH = "";
	String UserImageURL = "";
	String strUserName = "";

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Request parameters filled by uploadPhotos and read by UploadPhotosThread; one map is reused
	 * for every request, so a later put replaces an earlier value under the same key.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "";
	int file_length;
	String type = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_user_image_preview);

		thisActivity = EditImagePreview.this;
		res = getResources();

		// The logged-in user's id, sent as the userid parameter of each request.
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		initialize();
	}

	/**
	 * Initializes the views
	 */
	private void initialize() {

		lblCount = (TextView) findViewById(R.id.lblCount);
		imgBigImage = (ImageView) findViewById(R.id.imgBigView);
		imgSmall = (ImageView) findViewById(R.id.imgSmall);

		lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);

		customFont.set_bold_font(lblPageTitle);

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnMakeProfilePic = (Button) findViewById(R.id.btnMakeProfilePicture);
		btnDelete.setOnClickListener(this);
		btnMakeProfilePic.setOnClickListener(this);

		extras = getIntent().getExtras();

		// Empty URIs show the add_photo placeholder, the view is cleared before each load, images
		// are cached on disk, downsampled by an integer factor, decoded as RGB_565 (2 bytes per
		// pixel, no alpha) and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.add_photo).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();

		// Without extras the three fields keep their empty-string defaults.
		if (extras != null) {
			UserImageURL = extras.getString("user_preview_image");
			strUserName = extras.getString("username");
			type = extras.getString("type");
		}

		btnDelete.setOnTouchListener(new OnTouchEvent(
				R.drawable.red_bt_normal, R.drawable.red_bt_over));

		btnMakeProfilePic.setOnTouchListener(new OnTouchEvent(
				R.drawable.profile_option_bt_normal,
				R.drawable.profile_option_bt_over));



		// For type "public" the title reads the username followed by " public image".
		lblPageTitle
				.setText(strUserName +
						" " + type +
						" image");

		String splitimage;

		// show the full-size image instead of the 130px thumbnail
		if (UserImageURL.contains("130_")) {
			// Only the first "130_" is removed, so "dir/130_pic.jpg" becomes "dir/pic.jpg";
			// UserImageURL itself keeps the prefix for the database lookups after a request.
			splitimage = UserImageURL.replaceFirst("130_", "");
		} else {
			splitimage = UserImageURL;
		}
		imageLoader.displayImage(splitimage, imgBigImage,
				options);

		imageLoader.displayImage(splitimage, imgSmall,
				options);


	}

	/**
	 * Sends a delete or make-primary request for a user photo to the server
	 * 
	 * @param function "delete" or the photo type to set
	 * @param image the image name or url
	 */
	private void uploadPhotos(String function, String image) {
		try {
			String md5key = Utilities.calcHmac();
			// Takes the characters at positions 5–6 and 27–28 of the calcHmac result around a
			// fixed literal; a result shorter than 29 characters throws, the generic catch prints
			// it, and the code below still runs.
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);

			paramsList.put("apicode", apiCode.toUpperCase());

			paramsList.put("userid", userid);

			// Make-primary sends the type and the image exactly as given, the full URL from
			// onClick; delete sends only the last path segment, so "a/b/pic.jpg" gives "pic.jpg".
			if (!function.equals("delete")) {
				paramsList.put("type", function);
				paramsList.put("imgname", image);
			} else {
				String[] imageName = image.split("\\/");
				paramsList.put("imgname", imageName[imageName.length - 1]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}



		if (Utilities.haveInternet(thisActivity)) {

			// The dialog is shown here on the UI thread and dismissed by AlertRunnable once the
			// thread has finished.
			loading = ProgressDialog.show(thisActivity, "",
					res.getString(R.string.loading));

			new UploadPhotosThread(function, image).start();

		} else {
			Utilities.showAlert(thisActivity,
					res.getString(R.string.internet_problem));
		}
	}

	/**
	 * Thread that sends the photo request and handles the server response
	 */
	private class UploadPhotosThread extends Thread {
		/**
		 * Results written on this worker thread and handed to AlertRunnable; status stays empty
		 * unless a parsed response carries one.
		 */
		int api_status = 0;
		String status = "", message = "", response = "";
		String function = "";

		String imgName = "";

		public UploadPhotosThread(String function, String img) {
			this.function = function;
			imgName = img;
		}

		@Override
		public void run() {
			APIClient1 api_client;

			// The function picks the endpoint string from resources, and a trailing "&" is
			// appended before the shared paramsList is handed to APIClient1.
			if (function.equals("delete")) {
				api_client = new APIClient1(
						thisActivity,
						res.getString(R.string.deletephoto_api) + "&",
						paramsList);
				api_status = api_client.processAndFetchResponse();
			} else {
				api_client = new APIClient1(
						thisActivity,
						res.getString(R.string.makeprimary_api) + "&",
						paramsList);

				api_status = api_client.processAndFetchResponse();
			}

			// 3: error, 2: failed, 1: success
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				// For codes 3 and 2 only response is set, so status stays empty and AlertRunnable
				// takes its non-success branch.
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
					JSONObject respObj = new JSONObject(response);

					String command = "";

					// The result is looked up under delete_photo or makeprimary with a status and,
					// on failure, a message; failing that, a request_errors array is read and only
					// its first message is used.
					if (function.equals("delete")) {
						command = "delete_photo";
					} else {
						command = "makeprimary";
					}
					if (respObj.has(command)) {

						JSONObject photoObject = respObj.getJSONObject(command);

						// Get status
						status = photoObject.getString("status");

						if (status.equalsIgnoreCase("success")) {
							DatabaseConnection dbConnect = new DatabaseConnection(
									thisActivity);
							dbConnect.openDatabase();

							SQLiteDatabase getDatabase = dbConnect
									.getWritableDatabase();

							SQLiteStatement delete_image_statement;
							SQLiteStatement update_image_statement;

							// Rows are matched by the last path segment of the original URL, which
							// still carries any 130_ prefix.
							String[] imageName = UserImageURL.split("\\/");

							if (function.equals("delete")) {
								String deleteImagesQuery = "delete from tbl_profileimages where imagename = ? and type = ?";

								message = "Image deleted successfully.";

								delete_image_statement = getDatabase
										.compileStatement(deleteImagesQuery);
								delete_image_statement.bindString(1, imageName[imageName.length - 1]);
								delete_image_statement.bindString(2, String.valueOf(type));

								// Removes the local row only after the server reports success,
								// matching both the file name and the type received from the
								// intent.
								delete_image_statement.execute();

								delete_image_statement.close();
							} else {

								String imagepath = Utilities
										.decode(photoObject
												.getString("imagename"));
								message = "Primary image updated successfully.";

								// imagename holds "<name>,<status>"; the old primary becomes public
								getDatabase.execSQL("update tbl_profileimages set type = 'public' where type = 'primary'");
								String updateQuery = "update tbl_profileimages set imagename = ?, imagestatus = ?, type = 'primary' where imagename = ?1";

								update_image_statement = getDatabase
										.compileStatement(updateQuery);
								update_image_statement.bindString(1, imagepath.split(",")[0]);
								update_image_statement.bindString(2, imagepath.split(",")[1]);
								update_image_statement.executeInsert();

								update_image_statement.close();
							}
							if (dbConnect != null) {
								dbConnect.close();
							}
						} else {
							// On a non-success status the server's decoded message is shown
							// instead.
							message = Utilities.decode(photoObject
									.getString("message"));
						}
					} else if (respObj.has("request_errors")) {

						JSONArray errorArr = respObj.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any JSON or database exception replaces the message with the generic API
					// problem text.
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Views may only be touched on the UI thread, so the outcome is posted there.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	class AlertRunnable implements Runnable {
		String status = "";
		String message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			// The progress dialog is closed first, whether or not the request succeeded.
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("")
					&& status.equalsIgnoreCase("success")) {
				new AlertDialog.Builder(thisActivity)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();

										// Reports RESULT_OK to the launching activity, then closes
										// this screen once the user taps Ok.
										setResult(RESULT_OK);

										thisActivity.finish();
									}
								}).setMessage(message).create().show();
			} else {
				// A failure keeps the screen open and shows the message in a plain alert.
				Utilities.showAlert(thisActivity, message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnDelete: {
			AlertDialog objAlert = new AlertDialog.Builder(thisActivity)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();

									// Only the file name after the last "/" is passed;
									// uploadPhotos splits it again, which leaves it unchanged.
									String[] imgName = UserImageURL.split("\\/");

									uploadPhotos("delete",
											imgName[imgName.length - 1]);

								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).setMessage(res.getString(R.string.delete_photo_alert)).create();

			objAlert.show();

			break;
		}
		case R.id.btnMakeProfilePicture: {
			AlertDialog objAlert = new AlertDialog.Builder(thisActivity)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();

									// The full URL is passed, and uploadPhotos sends it as imgname
									// without trimming.
									uploadPhotos("primary", UserImageURL);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).setMessage(res.getString(R.string.make_primary_photo_alert)).create();

			objAlert.show();


		}
			break;
		}

	}
}
