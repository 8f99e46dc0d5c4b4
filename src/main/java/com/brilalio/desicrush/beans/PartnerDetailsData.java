/*
 * Holds one member's profile as public strings that start as "" instead of null, grouped into
 * status, basic facts, essays and partner preferences, plus a list of image strings. It has no
 * logic, so the string formats are set by whoever fills it.
 */
package com.brilalio.desicrush.beans;

import java.util.ArrayList;

/**
 * Another member's profile as PartnerProfileDetails shows it.
 */
public class PartnerDetailsData {

	// Status
	public String username = "", onlinealert = "", lastonline = "", country = "", statusmessage = "", userstatus = "";
	/**
	 * Flags such as isfavorite and isblocked are strings, not booleans, and nothing here checks
	 * what text they hold.
	 */
	public String location = "", distance = "", isfavorite = "", isblocked = "", isbuddylist = "", winkedinpast = "";
	public String sentmessageinpast = "", mutualcrush = "", membershipstatus = "", imagecount = "";

	// Basic information
	public String gender = "", dob = "", age = "", child = "", interested = "", body = "";
	public String religion = "", caste = "", language = "", education = "", occupation = "", annualinc = "";
	public String diet = "", smoke = "", drink = "", selfsumm = "", idealpartner = "", height = "";

	// Essays
	public String myhobbies = "", myinterest = "", myfavmusic = "", myfavreads = "", mymovies = "", mysports = "";
	public String mycuisine = "", mydresstyle = "";

	// Partner preference
	public String pgender = "", agefrom = "", ageto = "", havechildren = "", heightfrom = "", heightto = "";
	public String pbody = "", preligions = "", pcastes = "", pmothertongue = "", peducation = "", poccupation = "";
	public String pincome = "", pdiet = "", psmoke = "", pdrink = "", planguages = "", pmaritalstatus = "";
	public String presidencystatus = "", pinterested = "";

	/**
	 * Starts empty, not null, so it can be read or added to before any images are set.
	 */
	public ArrayList<String> lstuserimages = new ArrayList<String>();
}
