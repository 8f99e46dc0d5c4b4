package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import com.brilalio.desicrush.server.ApiServer;
import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API server stand-in in this JVM, the app as Android holds it, and
 * waiting for the screens' worker threads.
 */
public class AppDriver
{
	/**
	 * The Application Robolectric builds for each test; preferences and the local database written
	 * through it are checked by the tests.
	 */
	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the API server stand-in at the port of the app's api_url setting, with an empty store,
	 * marks the installed app as signed, as Android would, and empties the image loader's caches, which
	 * outlive a test (the store's ids start again at 1).
	 */
	public static Store server() throws Exception
	{
		// Clearing waits until some screen has initialised the loader, because the loader's cache
		// calls need its configuration.
		if (ImageLoader.getInstance().isInited())
		{
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
		}
		// The app reads its own signatures from the package manager, and the package Robolectric
		// installs starts with none.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.signatures = new Signature[] { new Signature("0123456789abcdef") };
		// The port is taken from the app's own api_url, so both sides agree without a second
		// setting; a URL with no explicit port gives -1 here.
		return ApiServer.start(Uri.parse(app().getString(R.string.api_url)).getPort());
	}

	/** Stops the API server stand-in, as when it can't be reached; the next server() starts it again. */
	public static void serverDown()
	{
		ApiServer.stop();
	}

	/** Waits for the alert that names the failed connection to the server, and closes it. */
	public static void awaitConnectionError()
	{
		await(() -> alertText().startsWith("java.net.ConnectException"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** Runs the main looper until the condition holds (worker threads post to it), for 10 s at most. */
	public static void await(BooleanSupplier condition)
	{
		// Under Robolectric this clock moves as the looper below is idled, 20 ms a round, so the
		// limit comes to about 500 rounds.
		long end = SystemClock.uptimeMillis() + 10000;
		// Work already posted runs before the first check, so a condition it already meets passes
		// without sleeping.
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean())
		{
			if (SystemClock.uptimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			try
			{
				// The screens' worker threads are real threads; only real time lets them finish
				// and post their results.
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				// await declares no checked exception, so an interrupt ends the test as a failure.
				throw new AssertionError(e);
			}
			// Advancing the clock also runs callbacks delayed into this 20 ms window, such as
			// timers.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** The message of the alert dialog showing last, "" when none shows. */
	public static String alertText()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// "" when no dialog shows lets callers use equals and startsWith directly; String.valueOf
		// turns a null message into "null" instead of throwing.
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for an alert dialog with this message. */
	public static void awaitAlert(String message)
	{
		await(() -> alertText().equals(message));
	}

	public static <T extends Activity> T start(Class<T> screen)
	{
		// setup() runs create, start, resume and makes the window visible, so click handlers are
		// attached.
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent)
	{
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen starts another one, and returns its intent. */
	public static Intent awaitStarted(Activity screen)
	{
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		// The array carries the value out of the lambda.
		await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A member who has finished registering, with an approved primary photo. */
	public static Store.Member member(Store store, String username, String email, String password, String gender)
	{
		Store.Member member = store.addMember();
		member.set("username", username);
		member.set("email", email);
		member.set("password", password);
		member.set("gender", gender);
		member.set("memberstatus", "active");
		member.set("userstatus", "free");
		member.set("visibility", "visible");
		// The file name is the member id plus "_photo.jpg"; for id 3 that is "3_photo.jpg", which
		// the photo URLs in the tests are built from.
		member.photos.add(new Store.Photo(member.id + "_photo.jpg", "Approved", "primary"));
		return member;
	}

	/** The member logged in on this device, as Login stores a user. */
	public static void logIn(Store.Member member)
	{
		// A logged-in user needs both the preferences and the rows below; the screens read from
		// both.
		DesiCrushUserPreferences.setLoggedInUserID(app(), member.id);
		DesiCrushUserPreferences.setLoggedInUserName(app(), member.get("username"));
		DesiCrushUserPreferences.setLoggedInGender(app(), member.get("gender"));
		DatabaseConnection db = new DatabaseConnection(app());
		SQLiteDatabase sql = db.openDatabase();
		Store.Photo photo = member.primaryPhoto();
		// The column holds "name,status", for example "3_photo.jpg,Approved", or "" when the
		// member has no primary photo.
		String primary = photo == null ? "" : photo.name + "," + photo.status;
		sql.execSQL("INSERT INTO tbl_userlogin(userid,status,username,primaryphoto,loginway) values(?,?,?,?,?)",
				new Object[] { member.id, member.get("memberstatus"), member.get("username"), primary, "email" });
		if (photo != null)
		{
			sql.execSQL("INSERT INTO tbl_profileimages(imagename,imagestatus,type) values(?,?,?)", new Object[] { photo.name, photo.status, "primary" });
		}
		db.close();
	}
}
