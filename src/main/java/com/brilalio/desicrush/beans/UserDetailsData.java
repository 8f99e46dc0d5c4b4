package com.brilalio.desicrush.beans;

import java.util.ArrayList;

/**
 * A member as the lists, the home screen, the filters and the own profile read it. Fields
 * left unset by a reply stay "", since callers compare and bind them without null checks.
 */
public class UserDetailsData {

	// List rows
	public String userid = "", username = "", userimages = "", photocount = "", userstatus = "", age = "";
	public String gender = "", country = "", location = "", city = "", recentactivity = "", time = "";
	/**
	 * lastactive and timeduration hold display text; Winks puts "Sent you a crush " before
	 * timeduration.
	 */
	public String activitydate = "", lastactive = "", timeduration = "", blockid = "", distance = "", live = "";
	public String winkid = "", wink_delete_btn_visibility = "", isFavorite = "", winkedinpast = "", sentmessageinpast = "", mutualcrush = "";
	public String membershipstatus = "";

	// Own profile and filters
	public String dob = "", marital = "", interested = "", residency = "", resstatus = "", child = "";
	public String height = "", body = "", education = "", occupation = "", career = "", annualinc = "";
	public String religion = "", caste = "", mothertongue = "", language = "", diet = "", smoke = "";
	public String drink = "", profheadline = "", aboutme = "", selfsumm = "", idealpartner = "", looking = "";
	public String findme = "", makehappy = "", nightstand = "", rockstar = "", dvr = "", mp3player = "";
	/**
	 * distance_only below is an int and stays 0 until set, the same value as a real zero-mile
	 * distance.
	 */
	public String countryid = "", regionid = "", region = "", cityid = "", zipcode = "";

	// Whole miles parsed from distance, for sorting search results
	public int distance_only;

	/**
	 * Starts empty rather than null, so callers can loop over it or add to it directly.
	 */
	public ArrayList<String> lstuserimages = new ArrayList<String>();
}
