/*
 * Shows the splash layout, prepares the local database and sets analytics fields, then after three
 * seconds opens Slides when no logged-in user id is stored and HomeDesiCrush otherwise. The
 * delayed routing runs through a Handler on the main thread, and onStart sends the screen view
 * with the fields set in onCreate.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Window;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Splash extends DesiCrush {

	Activity thisActivity;
	long SPLASH_WAITING_TIME = 3000;

	Resources res;

	DatabaseConnection dbConnect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		thisActivity = this;
		res = getResources();

		// Computes the signing key hashes; the result is not used
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.brilalio.desicrush", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}

		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// If the DatabaseConnection constructor throws, dbConnect stays null and the close below
		// is skipped; if createDatabase throws, the connection is still closed.
		try {
			dbConnect = new DatabaseConnection(thisActivity);
			dbConnect.createDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dbConnect != null) {
			dbConnect.close();
			dbConnect = null;
		}

		String SCREEN_LABEL = "Splash Screen";
		String APP_NAME = "DesiCrush";

		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&cd", SCREEN_LABEL);

		// new Handler() binds to the calling thread's looper, here the main thread, so the routing
		// runs on the UI thread once SPLASH_WAITING_TIME has passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				String user_id = DesiCrushUserPreferences
						.getLoggedInUserID(thisActivity);

				// An empty stored id means no one is logged in, so the intro slides come first.
				if (user_id.equals("")) {
					Utilities.showActivity(thisActivity, Slides.class);
				} else {
					Utilities.showActivity(thisActivity, HomeDesiCrush.class);
				}
			}

		}, SPLASH_WAITING_TIME);
	}

	@Override
	public void onStart() {
		super.onStart();

		getGaTracker().send(MapBuilder.createAppView().build());
	}
}
