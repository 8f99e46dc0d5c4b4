package com.brilalio.desicrush.beans;

/**
 * A country, region or city to choose from.
 */
public class AddressDetailsData {

	/**
	 * Both default to "" so unset entries bind without null checks.
	 */
	public String addressid = "", addressname = "";
}
