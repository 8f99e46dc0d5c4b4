/*
 * Tests that Splash, after its delay, opens Slides when no user id is stored and HomeDesiCrush
 * when one is.
 */
package com.brilalio.desicrush;

import android.content.Intent;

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
	private Intent startAfterSplash() throws Exception
	{
		AppDriver.server();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Idling the main looper for 3 seconds lets the splash's delayed step run. The splash must
		// then be finishing, with its next activity recorded.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensSlidesWhenNoUserIsStored() throws Exception
	{
		assertEquals(Slides.class.getName(), startAfterSplash().getComponent().getClassName());
	}

	@Test
	public void opensHomeWhenAUserIsStored() throws Exception
	{
		// Any stored id, here "7", makes the splash open the home screen.
		DesiCrushUserPreferences.setLoggedInUserID(RuntimeEnvironment.getApplication(), "7");
		assertEquals(HomeDesiCrush.class.getName(), startAfterSplash().getComponent().getClassName());
	}
}
