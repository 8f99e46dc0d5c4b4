/*
 * Reads and writes the logged-in user's settings as string entries of the private preferences file
 * DesiCrushPreferences, one key constant per setting. Every accessor is static, takes a Context
 * and goes through getValue or setValue, so the getter and setter of a pair share one key; a write
 * is on disk before its setter returns.
 */
package com.brilalio.desicrush.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's settings, kept as strings in one preferences file. Getters give "" when a
 * value was never stored, except getCurrentLatLng, which gives null.
 */
public class DesiCrushUserPreferences {

	private static final String PREFS_NAME = "DesiCrushPreferences";

	/**
	 * These strings are the keys stored on disk; renaming one makes its getter fall back to the
	 * default for users who saved under the old name.
	 */
	private static final String LOGGED_IN_USER_ID = "loggedInUserID";
	private static final String LOGGED_IN_USER_NAME = "loggedInUserName";
	private static final String LOGGED_IN_GENDER = "loggedInGender";
	private static final String PROFILE_IMAGE = "profileImage";
	private static final String USER_STATUS = "userStatus";
	private static final String USER_PROFILE_VISIBILITY = "userProfileVisibility";
	private static final String DEVICE_REG_ID = "deviceRegID";
	private static final String SHOWED_UPGRADE_ALERT = "showedUpgradeAlert";
	private static final String CURRENT_LAT_LNG = "currentLatLng";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * defaultValue comes back only when the key is absent; since putString with null removes a
	 * key, a setter given null also makes the getter return its default.
	 */
	private static String getValue(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	private static void setValue(Context context, String key, String value) {
		// commit writes on the calling thread before returning; its success flag is dropped, so
		// setters report nothing.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getLoggedInUserID(Context context) {
		return getValue(context, LOGGED_IN_USER_ID, "");
	}

	/**
	 * The logout in Utilities stores "" here, so getLoggedInUserID then looks the same as before
	 * any login.
	 */
	public static void setLoggedInUserID(Context context, String userID) {
		setValue(context, LOGGED_IN_USER_ID, userID);
	}

	public static String getLoggedInUserName(Context context) {
		return getValue(context, LOGGED_IN_USER_NAME, "");
	}

	public static void setLoggedInUserName(Context context, String userName) {
		setValue(context, LOGGED_IN_USER_NAME, userName);
	}

	public static String getLoggedInGender(Context context) {
		return getValue(context, LOGGED_IN_GENDER, "");
	}

	public static void setLoggedInGender(Context context, String gender) {
		setValue(context, LOGGED_IN_GENDER, gender);
	}

	public static String getProfileImage(Context context) {
		return getValue(context, PROFILE_IMAGE, "");
	}

	public static void setProfileImage(Context context, String imageUrl) {
		setValue(context, PROFILE_IMAGE, imageUrl);
	}

	public static String getUserStatus(Context context) {
		return getValue(context, USER_STATUS, "");
	}

	public static void setUserStatus(Context context, String userStatus) {
		setValue(context, USER_STATUS, userStatus);
	}

	public static String getUserProfileVisibilty(Context context) {
		return getValue(context, USER_PROFILE_VISIBILITY, "");
	}

	public static void setUserProfileVisibilty(Context context, String visibility) {
		setValue(context, USER_PROFILE_VISIBILITY, visibility);
	}

	public static String getDeviceRegID(Context context) {
		return getValue(context, DEVICE_REG_ID, "");
	}

	public static void setDeviceRegID(Context context, String regID) {
		setValue(context, DEVICE_REG_ID, regID);
	}

	// "" until the rate prompt was shown; "logout" after a logout
	public static String getShowedUpgradeAlert(Context context) {
		// showRateAlert stores "yes" before its dialog appears, so the prompt counts as shown even
		// if the user picks Later.
		return getValue(context, SHOWED_UPGRADE_ALERT, "");
	}

	public static void setShowedUpgradeAlert(Context context, String value) {
		setValue(context, SHOWED_UPGRADE_ALERT, value);
	}

	// "latitude,longitude" of the last located position, or null before the first one
	public static String getCurrentLatLng(Context context) {
		// Utilities.location stores String.valueOf of each coordinate, so latitude 12.9716 and
		// longitude 77.5946 give "12.9716,77.5946"; callers split on the comma themselves.
		return getValue(context, CURRENT_LAT_LNG, null);
	}

	public static void setCurrentLatLng(Context context, String latLng) {
		setValue(context, CURRENT_LAT_LNG, latLng);
	}
}
