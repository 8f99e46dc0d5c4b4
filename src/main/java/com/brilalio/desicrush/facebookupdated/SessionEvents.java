/*
 * Process-wide static registry for Facebook login and logout events. Screens add listeners, and
 * the code finishing a login or logout calls the matching on... method, which calls each listener
 * in the order added; a listener stays listed until removed.
 */
package com.brilalio.desicrush.facebookupdated;

import java.util.LinkedList;

/**
 * Tells the registered listeners when a Facebook login or logout happens.
 */
public class SessionEvents
{
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	/**
	 * A listener added twice is called twice and needs two removals, since remove drops only the
	 * first match.
	 */
	public static void addAuthListener(AuthListener listener)
	{
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener)
	{
		mLogoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener)
	{
		mAuthListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener)
	{
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess()
	{
		// A callback that adds or removes a listener while this loop runs makes the LinkedList
		// iterator throw ConcurrentModificationException.
		for (AuthListener listener : mAuthListeners)
		{
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error)
	{
		for (AuthListener listener : mAuthListeners)
		{
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin()
	{
		for (LogoutListener l : mLogoutListeners)
		{
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish()
	{
		for (LogoutListener l : mLogoutListeners)
		{
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener
	{
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener
	{
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
