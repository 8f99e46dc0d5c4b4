// Stand-in for the Facebook Android SDK (com.facebook.android.Util): reads Graph answers and shows an alert.
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	private Util()
	{
	}

	/**
	 * Throws FacebookError with the Graph error's message when the answer is an error.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
		{
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}

	public static void showAlert(Context context, String title, String text)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}
}
