package com.brilalio.desicrush.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.brilalio.desicrush.Home;
import com.brilalio.desicrush.R;
import com.brilalio.desicrush.facebookupdated.SessionStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: alerts, navigation, the API key, the user's photo and location,
 * and small text and image conversions.
 */
public class Utilities {

	private static final String TAG = "DesiCrush";

	// The same host as the string resource image_host: getImageUrl is given no Context to read it.
	private static final String IMAGE_HOST = "http://127.0.0.1:8087";

	private static final int MAX_IMAGE_SIZE = 512;

	// Screens that are finished on logout
	public static ArrayList<Activity> lstActivity = new ArrayList<Activity>();

	/**
	 * A 32-character hex MD5 digest of the current time; callers cut the apicode out of it.
	 */
	public static String calcHmac() throws UnsupportedEncodingException {
		// The input is the current millisecond as decimal text, so two calls in the same
		// millisecond return the same digest.
		byte[] time = String.valueOf(System.currentTimeMillis()).getBytes("UTF-8");
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(time)) {
			// b & 0xff stops negative bytes from sign-extending, and %02x pads, so 0x0a gives
			// "0a". The result is always 32 characters.
			hex.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * URL-decodes an API value; a value that can't be decoded is returned as it is.
	 */
	public static String decode(String value) {
		try {
			// '+' decodes to a space and "%41" to "A". A malformed escape such as "%G1", or a null
			// value, throws and the value comes back unchanged.
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static void print(String message) {
		Log.d(TAG, message);
	}

	public static void appendLog(String message, long time) {
		Log.d(TAG, new Date(time) + " " + message);
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager and no active network both count as offline.
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showAlert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Alert whose OK finishes the activity.
	 */
	public static void showAlertActivityFinished(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
	}

	/**
	 * Opens the screen cls in place of activity, which is finished.
	 */
	public static void showActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		// Finishing after the start takes activity off the back stack, so back from cls does not
		// return to it.
		activity.finish();
	}

	public static boolean isActivityRunning(Class<?> cls, Activity activity) {
		// Only an exact class match counts. An instance of a subclass of cls gives false.
		return activity.getClass().equals(cls) && !activity.isFinishing();
	}

	/**
	 * Asks once for a rating in the store.
	 */
	public static void showRateAlert(final Activity activity) {
		// Stored before the dialog shows, so the prompt counts as shown even when the user picks
		// Later or dismisses it.
		DesiCrushUserPreferences.setShowedUpgradeAlert(activity, "yes");
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage("Enjoying DesiCrush? Please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callRateIntent(activity);
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	/**
	 * Opens the app's page in the store.
	 */
	public static void callRateIntent(Activity activity) {
		// Opening a market: link needs a store app. Without one, startActivity throws the
		// exception caught below.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showAlert(activity, "No app store was found on this device.");
		}
	}

	public static void showAppExitAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage("Do you want to exit DesiCrush?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only this activity. Other screens stay open.
						activity.finish();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * On yes, forgets the logged-in user, closes the screens kept in lstActivity and opens Home.
	 */
	public static void showAppLogoutAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage("Do you want to logout?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is set to "", the same value getLoggedInUserID returns when
						// nothing was ever stored.
						DesiCrushUserPreferences.setLoggedInUserID(activity, "");
						SessionStore.clear(activity);
						DesiCrushUserPreferences.setShowedUpgradeAlert(activity, "logout");
						for (Activity screen : lstActivity) {
							screen.finish();
						}
						// Emptied after the loop, because removing entries inside the for-each
						// would throw ConcurrentModificationException.
						lstActivity.clear();
						showActivity(activity, Home.class);
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * Offset of the device time zone from GMT, e.g. "+05:30".
	 */
	public static String getTimeZoneoFFSET() {
		// The offset at the current instant includes daylight saving. E.g. 19800000 ms / 60000 =
		// 330 minutes gives "+05:30", and -210 gives "-03:30".
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		// The sign is written once and both fields use the absolute value, so -210 does not become
		// "-03:-30".
		return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/**
	 * Id of the device time zone, e.g. "Asia/Kolkata".
	 */
	public static String getTimeZoneName() {
		return TimeZone.getDefault().getID();
	}

	public static boolean ValidEmail(String email) {
		// The whole string must match. A null email throws NullPointerException.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean checkEmail(String email) {
		// The same test as ValidEmail.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Whether the logged-in user has a profile photo: the primaryphoto ("file" or "file,status")
	 * of the user's login row, or, for a user with no login row (signed up on this device), a
	 * primary row in tbl_profileimages.
	 */
	public static boolean getProfilePicture(Context context) {
		DatabaseConnection dbConnect = new DatabaseConnection(context);
		SQLiteDatabase database = dbConnect.openDatabase();
		boolean hasPhoto;
		// The id is bound as an argument, so quotes in it need no escaping.
		Cursor records = database.rawQuery("select primaryphoto from tbl_userlogin where userid = ?",
				new String[] { DesiCrushUserPreferences.getLoggedInUserID(context) });
		if (records.moveToNext()) {
			String primaryPhoto = records.getString(0);
			// ",,".split(",") is an empty array, so the length check guards [0]. "" and " ,a" both
			// count as no photo.
			hasPhoto = primaryPhoto != null && primaryPhoto.split(",").length > 0
					&& primaryPhoto.split(",")[0].trim().length() > 0;
		} else {
			Cursor images = database.rawQuery("select imagename from tbl_profileimages where type = ?",
					new String[] { "primary" });
			hasPhoto = images.getCount() > 0;
			images.close();
		}
		records.close();
		// Closing the helper closes the database opened from it. Both cursors are closed first.
		dbConnect.close();
		return hasPhoto;
	}

	/**
	 * Finds the device's last known position, then its address on a worker thread, and sends
	 * handler a Message whose data holds latitude, longitude, address, locality, country_code,
	 * country_name, admin_area and postalCode. The address keys are left out when no address is
	 * found, and the message carries no data at all when there is no position.
	 */
	public static void location(final Context context, final Handler handler) {
		// Each call starts its own thread, which sends exactly one message.
		new Thread() {
			@Override
			public void run() {
				Location location = null;
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				try {
					// Providers are tried in this order, and the first non-null cached position
					// wins. No fresh fix is requested, so a device with nothing cached sends an
					// empty message.
					String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };
					for (int i = 0; i < providers.length && location == null; i++) {
						location = locationManager.getLastKnownLocation(providers[i]);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				// The message targets handler, so it is delivered on the handler's thread, not on
				// this worker thread.
				Message message = handler.obtainMessage();
				if (location != null) {
					String latitude = String.valueOf(location.getLatitude());
					String longitude = String.valueOf(location.getLongitude());
					// Saved before geocoding, so the position is kept even when the address lookup
					// fails.
					DesiCrushUserPreferences.setCurrentLatLng(context, latitude + "," + longitude);
					Bundle data = new Bundle();
					data.putString("latitude", latitude);
					data.putString("longitude", longitude);
					try {
						List<Address> addresses = new Geocoder(context, Locale.getDefault())
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && addresses.size() > 0) {
							Address address = addresses.get(0);
							StringBuilder lines = new StringBuilder();
							// getMaxAddressLineIndex is -1 when there are no lines, which gives an
							// empty address.
							for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
								if (i > 0)
									lines.append(", ");
								lines.append(address.getAddressLine(i));
							}
							data.putString("address", lines.toString());
							// Missing parts are sent as "", so the receiver can read every key
							// without a null check.
							data.putString("locality", emptyIfNull(address.getLocality()));
							data.putString("country_code", emptyIfNull(address.getCountryCode()));
							data.putString("country_name", emptyIfNull(address.getCountryName()));
							data.putString("admin_area", emptyIfNull(address.getAdminArea()));
							data.putString("postalCode", emptyIfNull(address.getPostalCode()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					message.setData(data);
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Shows a loaded profile photo with rounded corners.
	 */
	public static void loadImage(String imageUri, ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(getRoundedCornerImage(bitmap));
	}

	public static Bitmap getRoundedCornerImage(Bitmap bitmap) {
		// ARGB_8888 has an alpha channel, which the transparent corners need whatever the source's
		// config.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is one eighth of the shorter side, e.g. 37.5 px for a 400x300 image.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps photo pixels only where the rounded shape was already drawn. The shape must
		// therefore be drawn first, and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Photo URL of the first file in "file,status" (further entries are ignored).
	 */
	public static String getImageUrl(String userimages) {
		// userimages must not be null. "a.jpg,1" gives IMAGE_HOST + "/images/membersphotos/a.jpg",
		// and "" gives the folder URL.
		return IMAGE_HOST + "/images/membersphotos/" + userimages.split(",")[0].trim();
	}

	public static String getArrylistValues(ArrayList<String> values, String separator) {
		// An empty list gives "". ["a","b"] with ", " gives "a, b".
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				joined.append(separator);
			joined.append(values.get(i));
		}
		return joined.toString();
	}

	/**
	 * Label of an "interested in" code.
	 */
	public static String getFavorite(int code) {
		switch (code) {
		case 1:
			return "Friendship";
		case 2:
			return "Dating";
		case 3:
			return "Marriage";
		case 4:
			return "Networking";
		// Unknown codes, including 0, give an empty label.
		default:
			return "";
		}
	}

	/**
	 * Deletes everything inside directory, keeping the directory itself.
	 */
	public static void deleteDirectory(File directory) {
		File[] files = directory.listFiles();
		// listFiles is null when directory is missing, not a directory or unreadable. Nothing is
		// deleted then.
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				deleteDirectory(file);
			file.delete();
		}
	}

	/**
	 * Decodes an image file scaled down by a power of two to about MAX_IMAGE_SIZE pixels.
	 */
	public static Bitmap decodeImage(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This pass reads only the dimensions and allocates no pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int scale = 1;
		// Doubles the scale while both sides would still be at least MAX_IMAGE_SIZE after another
		// halving. E.g. 3000x2000 gives scale 2 (1500x1000), since halving again makes the height
		// 500. An undecodable file leaves the scale at 1, and null is returned.
		while (bounds.outWidth / scale / 2 >= MAX_IMAGE_SIZE && bounds.outHeight / scale / 2 >= MAX_IMAGE_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
