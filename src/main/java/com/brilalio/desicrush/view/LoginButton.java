/*
 * Toggles a Facebook session from one button. A click checks the session of the Facebook object
 * passed to init, then either opens the authorize dialog or runs an asynchronous logout. The two
 * inner listeners get the outcome, update SessionStore and raise the matching SessionEvents.
 */
package com.brilalio.desicrush.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.brilalio.desicrush.facebookupdated.BaseRequestListener;
import com.brilalio.desicrush.facebookupdated.SessionEvents;
import com.brilalio.desicrush.facebookupdated.SessionStore;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Logs in to Facebook on click, or logs out when the session is valid, and reports both through
 * SessionEvents.
 */
public class LoginButton extends Button
{
	private Facebook mFb;
	private Activity mActivity;
	private int mActivityCode;
	private String[] mPermissions;

	public LoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The click listener is set only here, so clicks before init do nothing; the activity and
	 * request code are passed on to authorize.
	 */
	public void init(Activity activity, int activityCode, Facebook fb, String[] permissions)
	{
		mActivity = activity;
		mActivityCode = activityCode;
		mFb = fb;
		mPermissions = permissions;
		setOnClickListener(new ButtonOnClickListener());
	}

	private final class ButtonOnClickListener implements View.OnClickListener
	{
		public void onClick(View arg0)
		{
			if (mFb.isSessionValid())
			{
				// Begin is announced before the request starts; finish comes from
				// LogoutRequestListener.
				SessionEvents.onLogoutBegin();
				new AsyncFacebookRunner(mFb).logout(getContext(), new LogoutRequestListener());
			} else
			{
				mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
			}
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener
	{
		public void onComplete(Bundle values)
		{
			// The session is saved before listeners hear of the success.
			SessionStore.save(mFb, getContext());
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error)
		{
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error)
		{
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel()
		{
			// A cancelled dialog goes through the login-error path with fixed text.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener
	{
		public void onComplete(String response, Object state)
		{
			// The stored session is cleared before listeners are told.
			SessionStore.clear(getContext());
			// The listeners touch the screen, so they are told on the UI thread.
			post(new Runnable()
			{
				public void run()
				{
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}
