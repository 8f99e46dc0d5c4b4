/*
 * Tests the activity feed screen ActivityFeedList against the server from AppDriver.server().
 * Before each test a male member Raj in Pune is added and logged in. Each test adds women, opens
 * the feed and waits until the list adapter holds an exact number of rows, then clicks row
 * controls and checks dialogs, started screens and the store's relations. Rows are found by
 * drawing every adapter position fresh and matching the name label, so a text check always sees
 * current data.
 */
package com.brilalio.desicrush;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FeedTest
{
	private Store store;
	private Store.Member me;
	/**
	 * Kept as a field so that close() can destroy the screen the test opened.
	 */
	private ActivityController<ActivityFeedList> controller;
	private ActivityFeedList feed;

	@Before
	public void logIn() throws Exception
	{
		store = AppDriver.server();
		me = AppDriver.member(store, "Raj", "raj@example.com", "secret1", "male");
		me.set("city", "Pune");
		AppDriver.logIn(me);
	}

	/** Destroying the screen stops its counter timer. */
	@After
	public void close()
	{
		if (controller != null)
		{
			controller.pause().stop().destroy();
		}
	}

	private Store.Member woman(String name, String city)
	{
		Store.Member woman = AppDriver.member(store, name, name.toLowerCase() + "@example.com", "secret1", "female");
		woman.set("city", city);
		return woman;
	}

	private void openFeed(int rows)
	{
		controller = Robolectric.buildActivity(ActivityFeedList.class).setup();
		feed = controller.get();
		awaitRows(rows);
	}

	private ListView list()
	{
		return feed.findViewById(R.id.listView1);
	}

	private void awaitRows(int rows)
	{
		// The adapter is null until the first load arrives. Because the count must match exactly,
		// a page with one row too many also ends in the time-out.
		await(() -> list().getAdapter() != null && list().getAdapter().getCount() == rows);
	}

	/** A freshly drawn row of the member with this name. */
	private View row(String name)
	{
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Passing a null convertView makes the adapter build a new row instead of reusing one.
			View row = adapter.getView(i, null, list());
			if (text(row, R.id.lblName).equals(name))
			{
				return row;
			}
		}
		throw new AssertionError("no row of " + name);
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void confirm()
	{
		// Confirms the dialog showing last by clicking its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void feedShowsEveryoneNearMeAndFavoritesAndPagesAtTheBottom()
	{
		// 3 + 9 women make 12 rows in all. Only Asha and Bina share Raj's city, giving 2 rows near
		// him, and the one favourite, Chitra, gives 1.
		Store.Member asha = woman("Asha", "Pune"), bina = woman("Bina", "Pune"), chitra = woman("Chitra", "Mumbai");
		for (int i = 0; i < 9; i++)
		{
			woman("Member" + i, "Delhi");
		}
		store.relate("view", bina.id, chitra.id);
		store.relate("favorite", me.id, chitra.id);
		openFeed(12);
		assertEquals("Bina", text(list().getAdapter().getView(0, null, list()), R.id.lblName));
		assertEquals("visited a profile", text(row("Bina"), R.id.lblStatus));
		assertEquals("joined DesiCrush", text(row("Asha"), R.id.lblStatus));

		feed.findViewById(R.id.btnNearMeActivity).performClick();
		awaitRows(2);
		row("Asha");
		row("Bina");
		feed.findViewById(R.id.btnFavoriteActivity).performClick();
		awaitRows(1);
		assertEquals(feed.getString(R.string.remove_from_favorites), text(row("Chitra"), R.id.lblAddToFavorites));

		feed.findViewById(R.id.btnAllActivity).performClick();
		// The All tab first loads 10 rows. Selecting position 9, the last one, loads the next
		// page, which brings the count to 12.
		awaitRows(10);
		list().setSelection(9);
		awaitRows(12);
		row("Bina");
		row("Member8");
	}

	@Test
	public void feedRowsOpenTheProfileSendACrushKeepFavouritesAndMessages()
	{
		Store.Member asha = woman("Asha", "Pune"), bina = woman("Bina", "Pune");
		// The crush goes both ways, so Asha's row shows the mutual crush label.
		store.relate("crush", me.id, asha.id);
		store.relate("crush", asha.id, me.id);
		openFeed(2);

		row("Bina").findViewById(R.id.lnrInflater).performClick();
		Intent profile = awaitStarted(feed);
		assertEquals(PartnerProfileDetails.class.getName(), profile.getComponent().getClassName());
		assertEquals(bina.id, profile.getStringExtra("userid"));

		row("Bina").findViewById(R.id.lnrSendCrush).performClick();
		awaitAlert("Crush sent to Bina");
		assertNotNull(store.relation("crush", me.id, bina.id));
		confirm();
		// The label changes only after the server replies, so the row is redrawn until it does.
		await(() -> text(row("Bina"), R.id.lblSendCrush).equals("Crush Sent"));

		row("Bina").findViewById(R.id.lnrAddtoFavorites).performClick();
		awaitAlert("Are you sure you want to add 'Bina' in your favorites list?");
		confirm();
		awaitAlert("Bina has been added to your favorites");
		assertNotNull(store.relation("favorite", me.id, bina.id));
		confirm();
		await(() -> text(row("Bina"), R.id.lblAddToFavorites).equals(feed.getString(R.string.remove_from_favorites)));
		row("Bina").findViewById(R.id.lnrAddtoFavorites).performClick();
		awaitAlert("Are you sure you want to remove 'Bina' in your favorites list?");
		confirm();
		awaitAlert("Bina has been removed from your favorites");
		assertNull(store.relation("favorite", me.id, bina.id));

		assertEquals(feed.getString(R.string.mutual_crush), text(row("Asha"), R.id.lblSendCrush));
		row("Asha").findViewById(R.id.lnrSendMessage).performClick();
		Intent conversation = awaitStarted(feed);
		assertEquals(ViewConversation.class.getName(), conversation.getComponent().getClassName());
		assertEquals(asha.id, conversation.getStringExtra("partnerid"));
	}

	@Test
	public void aFeedTheServerCantLoadShowsWhyAndKeepsItsWindow()
	{
		// Without Raj in the store, the server answers every feed request with "No such member".
		store.members.remove(me.id);
		controller = Robolectric.buildActivity(ActivityFeedList.class).setup();
		feed = controller.get();
		awaitAlert("No such member");
		// After a failed load, the paging window stays at its starting values: offset 0 with limit
		// 30 for All, and 0 with 10 for Near Me.
		assertEquals(Arrays.asList(0, 30), Arrays.asList(feed.offset, feed.limit));
		confirm();
		feed.findViewById(R.id.btnNearMeActivity).performClick();
		awaitAlert("No such member");
		assertEquals(Arrays.asList(0, 10), Arrays.asList(feed.offset, feed.limit));
	}

	@Test
	public void aMemberWhoMayNotMessageGetsTheUpgradeDialog()
	{
		// AppDriver.member makes Raj a free user, so messaging is refused and the upgrade dialog
		// leads to Subscriptions.
		woman("Bina", "Pune");
		openFeed(1);
		row("Bina").findViewById(R.id.lnrSendMessage).performClick();
		awaitAlert(feed.getString(R.string.send_message_upgrade_alert));
		confirm();
		assertEquals(Subscriptions.class.getName(), awaitStarted(feed).getComponent().getClassName());
	}
}
