/*
 * Robolectric tests of buying and managing a subscription, each starting from a member logged in
 * on a fake server with a free tokens row. A test may mark a product as paid in the PlayStore
 * stub, then click a plan row on Subscriptions. It then checks the alert or the thanks screen that
 * follows. It also checks the result in three places: the server member's fields, the local user
 * preference and the userstatus column of tbl_tokens. tokensUserStatus reads that column straight
 * from SQLite, so the checks do not depend on any screen.
 */
package com.brilalio.desicrush;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.android.vending.billing.PlayStore;
import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import static com.brilalio.desicrush.AppDriver.alertText;
import static com.brilalio.desicrush.AppDriver.app;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static com.brilalio.desicrush.AppDriver.start;
import static com.brilalio.desicrush.SettingsTest.click;
import static com.brilalio.desicrush.SettingsTest.started;
import static com.brilalio.desicrush.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest
{
	private static final String ONE_YEAR = "com.brilalio.desicrush.oneyear";
	private static final String ONE_MONTH = "com.brilalio.desicrush.onemonth";

	private Store store;
	private Store.Member asha;

	/**
	 * Runs before every test. The PlayStore stub is reset first, so each test then builds its own
	 * server, member and login on top of it.
	 */
	@Before
	public void logIn() throws Exception
	{
		PlayStore.reset();
		store = AppDriver.server();
		asha = AppDriver.member(store, "asha", "asha@example.com", "secret1", "female");
		AppDriver.logIn(asha);
		SettingsTest.tokens(asha, "free", "", "visible");
	}

	/**
	 * Reads only the first row of tbl_tokens. The result of moveToNext is not checked, so the
	 * table must hold a row for getString to read.
	 */
	private static String tokensUserStatus()
	{
		DatabaseConnection db = new DatabaseConnection(app());
		Cursor row = db.executeQuery("select userstatus from tbl_tokens");
		row.moveToNext();
		String status = row.getString(0);
		db.close();
		return status;
	}

	@Test
	public void anUnpaidPurchaseShowsTheStoresAnswer()
	{
		Subscriptions screen = start(Subscriptions.class);
		click(screen, R.id.lnrSubscriptionOneYear);
		// The stub refuses an unpaid product, and the screen shows the whole refusal chain with
		// the product id inside it.
		assertEquals("Error: Error purchasing: IabResult: User cancelled: " + ONE_YEAR + " is not paid for (response: 1)", alertText());
		// No screen was started, so the purchase stopped at the alert and neither the server nor
		// the local table moved off free.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("free", asha.get("userstatus"));
		assertEquals("free", tokensUserStatus());
	}

	@Test
	public void aPaidPurchaseMakesTheMemberPremium() throws Exception
	{
		// Marks the one-year product as paid under this transaction id. The next purchase of that
		// product then succeeds.
		PlayStore.setPaid(ONE_YEAR, "GPA.1001");
		Subscriptions screen = start(Subscriptions.class);
		click(screen, R.id.lnrSubscriptionOneYear);
		Intent thanks = awaitStarted(screen);
		assertEquals(SubscriptionContinueMessage.class.getName(), thanks.getComponent().getClassName());

		// The expected expiry is today plus one calendar year. Only the first 10 characters of the
		// stored value (the yyyy-MM-dd part) are compared, so the time of day plays no part.
		Calendar inAYear = Calendar.getInstance();
		inAYear.add(Calendar.YEAR, 1);
		String expires = asha.get("membershipexpires");
		assertEquals("gold", asha.get("userstatus"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(inAYear.getTime()), expires.substring(0, 10));
		assertEquals(expires, thanks.getStringExtra("expdate"));
		String day = new SimpleDateFormat("dd MMMM yyyy").format(inAYear.getTime());
		// The thanks message names the expiry in the long form, a two-digit day, the full month
		// name and the year. Only its ending is checked.
		assertTrue(text(start(SubscriptionContinueMessage.class, thanks), R.id.lblSubscriptionMessage1).endsWith(day));

		// upgrade buttons and ads go
		assertEquals("gold", DesiCrushUserPreferences.getUserStatus(app()));
		assertEquals("gold", tokensUserStatus());
		assertEquals(View.GONE, start(Settings.class).findViewById(R.id.btnUpgrade).getVisibility());
		assertEquals(View.GONE, start(BlockList.class).findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void aOneMonthMemberRenewsForAnotherMonth() throws Exception
	{
		// Two one-month purchases in a row, with transaction ids GPA.2000 and GPA.2001 from the
		// loop index. Each keeps the expdate the thanks screen received.
		String[] expires = new String[2];
		for (int i = 0; i < 2; i++)
		{
			PlayStore.setPaid(ONE_MONTH, "GPA.200" + i);
			Subscriptions screen = start(Subscriptions.class);
			click(screen, R.id.lnrSubscriptionOneMonth);
			expires[i] = awaitStarted(screen).getStringExtra("expdate");
		}
		// The second expiry must be the first plus one calendar month at the same time of day. A
		// renewal therefore extends the old expiry, not today. Calendar keeps month ends in range,
		// so an expiry on day 31 lands on the last day of a 30-day month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar renewed = Calendar.getInstance();
		renewed.setTime(format.parse(expires[0]));
		renewed.add(Calendar.MONTH, 1);
		assertEquals(format.format(renewed.getTime()), expires[1]);
		assertEquals(expires[1], asha.get("membershipexpires"));
	}

	@Test
	public void aFailedSubscriptionReplyShowsItsMessage()
	{
		// Recording a subscription with this transaction id before the purchase makes the server
		// reject the same id as already used.
		store.record("subscription", Collections.singletonMap("transactionid", "GPA.1001"));
		PlayStore.setPaid(ONE_YEAR, "GPA.1001");
		Subscriptions screen = start(Subscriptions.class);
		click(screen, R.id.lnrSubscriptionOneYear);
		awaitAlert("This purchase has already been used");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("free", asha.get("userstatus"));
		// The refused reply leaves the local status preference as it was. It is not set to free.
		assertEquals("", DesiCrushUserPreferences.getUserStatus(app()));
	}

	@Test
	public void manageSubscriptionsShowsPlanAndExpiryAndLeadsToRenewal()
	{
		DatabaseConnection db = new DatabaseConnection(app());
		// Clears the row written at login, so the manage screen reads only the gold row with the
		// expiry inserted next.
		db.openDatabase().execSQL("delete from tbl_tokens");
		db.close();
		SettingsTest.tokens(asha, "gold", "2031-03-09 14:00:00", "visible");
		assertEquals(ManageSubscriptions.class.getName(), started(start(Settings.class), R.id.lnrManageSubscriptions));
		ManageSubscriptions screen = start(ManageSubscriptions.class);
		assertTrue(text(screen, R.id.lblSubscriptionMessage1).contains("PREMIUM"));
		// The stored expiry is shown as day, full month name and year. Its time part is dropped.
		assertEquals("09 March 2031", text(screen, R.id.lblDate));
		assertEquals(Subscriptions.class.getName(), started(screen, R.id.btnRenewExpand));
	}
}
