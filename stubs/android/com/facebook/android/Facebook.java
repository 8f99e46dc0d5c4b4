// Stand-in for the Facebook Android SDK (com.facebook.android.Facebook): signs in the account set in
// FacebookAccounts and answers the Graph calls the app makes ("me", posting to "me/feed") from it.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Facebook
{
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	/**
	 * A session lasts 60 days.
	 */
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

	private volatile String mAccessToken = null;
	private volatile long mAccessExpires = 0;

	/**
	 * appId is ignored, so null is accepted here. The Facebook SDK throws IllegalArgumentException
	 * for a null appId.
	 */
	public Facebook(String appId)
	{
	}

	/**
	 * The two other values are not used.
	 */
	public Facebook(String appId, String unused1, String unused2)
	{
		this(appId);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		authorize(activity, permissions, 0, listener);
	}

	/**
	 * Signs in the account set in FacebookAccounts and calls onComplete with the new access
	 * token, or onCancel when no account is set; the answer comes before this returns.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		// Unlike the SDK, the permissions are ignored, and no dialog or Facebook activity is
		// started.
		String accessToken = FacebookAccounts.signIn();
		if (accessToken == null)
		{
			listener.onCancel();
			return;
		}
		setAccessToken(accessToken);
		setAccessExpires(System.currentTimeMillis() + SESSION_SECONDS * 1000);

		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		values.putString(EXPIRES, String.valueOf(SESSION_SECONDS));
		listener.onComplete(values);
	}

	/**
	 * authorize has already answered, so there is nothing left to hand on.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Sessions here outlast any use, so none needs extending.
	 */
	public void extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener)
	{
	}

	public String logout(Context context) throws MalformedURLException, IOException
	{
		FacebookAccounts.signOut(mAccessToken);
		setAccessToken(null);
		setAccessExpires(0);
		// Always answers "true" and reaches no server.
		return "true";
	}

	public String request(String graphPath) throws MalformedURLException, IOException
	{
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException
	{
		return request(graphPath, parameters, "GET");
	}

	/**
	 * "me" answers the signed-in account; a POST to "me/feed" adds the "message" parameter to
	 * its wall and answers the post's id. Anything else, an empty message, or no open session
	 * answers an error.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException
	{
		FacebookAccounts.Account account = FacebookAccounts.getAccount(mAccessToken);
		if (account == null)
		{
			return error("OAuthException", "An active access token must be used to query information about the current user.");
		}
		Map<String, Object> reply = new HashMap<String, Object>();
		if (graphPath.equals("me"))
		{
			reply.put("id", account.id);
			reply.put("first_name", account.firstName);
			reply.put("last_name", account.lastName);
			reply.put("name", account.firstName + " " + account.lastName);
			reply.put("username", (account.firstName + "." + account.lastName).toLowerCase());
			if (account.email != null)
			{
				reply.put("email", account.email);
			}
		} else if (graphPath.equals("me/feed") && "POST".equals(httpMethod))
		{
			String message = parameters.getString("message");
			if (message == null || message.trim().equals(""))
			{
				return error("OAuthException", "(#100) Missing message or attachment");
			}
			reply.put("id", FacebookAccounts.post(account, message));
		} else
		{
			return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
		}
		return new JSONObject(reply).toString();
	}

	private static String error(String type, String message)
	{
		Map<String, Object> error = new HashMap<String, Object>();
		error.put("type", type);
		error.put("message", message);
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("error", error);
		return new JSONObject(reply).toString();
	}

	public boolean isSessionValid()
	{
		return getAccessToken() != null && (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Listener of extendAccessTokenIfNeeded, which never calls it.
	 */
	public interface ServiceListener
	{
	}
}
