// Settings of the Facebook SDK stand-in (com.facebook.android; no such class in the real SDK): the account
// that Facebook.authorize signs in, the sessions it has opened and the messages posted to the account's wall.
package com.facebook.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FacebookAccounts
{
	static final class Account
	{
		final String id;
		final String firstName;
		final String lastName;
		final String email;
		final List<String> feed = new ArrayList<String>();

		Account(String id, String firstName, String lastName, String email)
		{
			this.id = id;
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
		}
	}

	private static Account account;
	private static final Map<String, Account> sessions = new HashMap<String, Account>();

	private FacebookAccounts()
	{
	}

	/**
	 * The account signed in from now on; email may be null (the Graph "me" then has no email).
	 */
	public static synchronized void setAccount(String id, String firstName, String lastName, String email)
	{
		account = new Account(id, firstName, lastName, email);
	}

	/**
	 * Removes the account and ends every session opened so far: authorize then cancels.
	 */
	public static synchronized void clear()
	{
		account = null;
		sessions.clear();
	}

	/**
	 * Messages posted to the current account's wall, oldest first; empty when no account is set.
	 */
	public static synchronized List<String> getFeed()
	{
		return account == null ? new ArrayList<String>() : new ArrayList<String>(account.feed);
	}

	/**
	 * Opens a session for the current account and returns its access token, or null when no
	 * account is set.
	 */
	static synchronized String signIn()
	{
		if (account == null)
		{
			return null;
		}
		String accessToken = UUID.randomUUID().toString();
		sessions.put(accessToken, account);
		return accessToken;
	}

	static synchronized void signOut(String accessToken)
	{
		sessions.remove(accessToken);
	}

	/**
	 * The account of an open session, or null.
	 */
	static synchronized Account getAccount(String accessToken)
	{
		return sessions.get(accessToken);
	}

	/**
	 * Adds the message to the account's wall and returns the post's id.
	 */
	static synchronized String post(Account owner, String message)
	{
		owner.feed.add(message);
		return owner.id + "_" + owner.feed.size();
	}
}
