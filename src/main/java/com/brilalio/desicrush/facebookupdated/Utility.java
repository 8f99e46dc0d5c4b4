package com.brilalio.desicrush.facebookupdated;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * The Facebook session shared by the sign-in screens.
 */
public class Utility
{
	/**
	 * Static and shared: whichever screen assigns these replaces the session for every other
	 * screen.
	 */
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;
}
