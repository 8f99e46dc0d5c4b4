package com.brilalio.desicrush;

import android.content.Intent;
import android.content.pm.Signature;

import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	/**
	 * An installed app is signed; the host's package manager says so, as Android would.
	 */
	static void signApp()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] { new Signature("0123456789abcdef") };
	}

	private Intent startAfterSplash()
	{
		signApp();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensSlidesWhenNoUserIsStored()
	{
		assertEquals(Slides.class.getName(), startAfterSplash().getComponent().getClassName());
	}

	@Test
	public void opensHomeWhenAUserIsStored()
	{
		DesiCrushUserPreferences.setLoggedInUserID(RuntimeEnvironment.getApplication(), "7");
		assertEquals(HomeDesiCrush.class.getName(), startAfterSplash().getComponent().getClassName());
	}
}
