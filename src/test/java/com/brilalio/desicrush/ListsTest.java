/*
 * Runs Robolectric tests on the list screens for favourites, visitors, blocks, online alerts and
 * received crushes, against a fresh store where three members exist and the first is logged in.
 * Each test seeds relations, starts a screen, waits in idle until no loading dialog shows, and
 * reads member names from rows the adapter renders. Edits go through the row delete button or the
 * clear button; the tests then check the store's relations and the alert text. In the refusal
 * tests the store drops the relation behind the screen's back. Newest-first order is checked by
 * the order in which relations were added.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static com.brilalio.desicrush.AppDriver.member;
import static com.brilalio.desicrush.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest
{
	private Store store;
	private Store.Member me, asha, bina;

	@Before
	public void logIn() throws Exception
	{
		store = AppDriver.server();
		me = member(store, "ravi", "ravi@example.com", "secret1", "male");
		asha = member(store, "asha", "asha@example.com", "secret2", "female");
		bina = member(store, "bina", "bina@example.com", "secret3", "female");
		AppDriver.logIn(me);
	}

	/** Waits until no loading dialog shows. */
	private static void idle()
	{
		// Only the most recent dialog is checked. A ProgressDialog that still shows means loading;
		// any other dialog, or a dismissed one, counts as idle.
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return !(dialog instanceof ProgressDialog && dialog.isShowing());
		});
	}

	/** The rows the list shows (none while the list is hidden). */
	private static List<View> rows(Activity screen)
	{
		ListView list = screen.findViewById(R.id.pull_to_refresh_listview);
		List<View> rows = new ArrayList<View>();
		// Skips the header views and yields no rows while the list is hidden or has no adapter.
		// The conditions are checked again on every pass.
		for (int i = list.getHeaderViewsCount(); list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh row, so every row can be read
			// whatever the scroll position.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> names(Activity screen)
	{
		List<String> names = new ArrayList<String>();
		for (View row : rows(screen))
		{
			names.add(((TextView) row.findViewById(R.id.lblUserName)).getText().toString());
		}
		return names;
	}

	private static String text(Activity screen, int id)
	{
		TextView view = screen.findViewById(id);
		// A hidden label reads as "", so the tests can tell apart a shown empty-state message and
		// a hidden one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	private static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
		idle();
	}

	/** Edit, then the row button (Remove, Unblock, Delete) on row i. */
	private static void editAndPress(Activity screen, int i)
	{
		// On these screens btnClear switches to edit mode, which shows a delete button on each
		// row.
		click(screen, R.id.btnClear);
		View button = rows(screen).get(i).findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	private static void assertOpensProfile(Activity screen, View row, Store.Member member)
	{
		row.findViewById(R.id.lnrInflater).performClick();
		Intent profile = awaitStarted(screen);
		assertEquals(PartnerProfileDetails.class.getName(), profile.getComponent().getClassName());
		assertEquals(member.id, profile.getStringExtra("userid"));
	}

	@Test
	public void favouritesListsWhoIAddedWhoAddedMeAndMutualPageByPage() throws Exception
	{
		List<Store.Member> added = new ArrayList<Store.Member>();
		// Eleven favourites added by this member; member i is at index i - 1 in added.
		for (int i = 1; i <= 11; i++)
		{
			added.add(member(store, "member" + i, "m" + i + "@example.com", "secret", "female"));
			store.relate("favorite", me.id, added.get(i - 1).id);
		}
		store.relate("favorite", asha.id, me.id);
		// Member 5 has also added this member back, which makes that favourite mutual.
		store.relate("favorite", added.get(4).id, me.id);
		Favorites favorites = start(Favorites.class);
		idle();
		// The first page holds 10 rows, newest first, so member1, the eleventh and oldest, is not
		// on it.
		assertEquals(Arrays.asList("member11", "member10", "member9", "member8", "member7", "member6", "member5", "member4", "member3", "member2"), names(favorites));

		// Pulling the list down shows the next page.
		ListView list = favorites.findViewById(R.id.pull_to_refresh_listview);
		// A synthetic drag from y 10 to y 800 with no time elapsed, sent as down, move and up.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 800, 0));
		idle();
		// The next page replaces the rows: offset 10 leaves only member1.
		assertEquals(Arrays.asList("member1"), names(favorites));

		// This tab lists who added this member, newest first: member5 was related after asha.
		click(favorites, R.id.btnWhoIViewed);
		assertEquals(Arrays.asList("member5", "asha"), names(favorites));
		// This tab lists the mutual favourites, and only member5 is on both sides.
		click(favorites, R.id.btnSearch);
		assertEquals(Arrays.asList("member5"), names(favorites));
		assertOpensProfile(favorites, rows(favorites).get(0), added.get(4));
	}

	@Test
	public void removingTheLastFavouriteTakesItOffTheServerAndSaysTheListIsEmpty() throws Exception
	{
		store.relate("favorite", me.id, asha.id);
		Favorites favorites = start(Favorites.class);
		idle();
		assertEquals(Arrays.asList("asha"), names(favorites));
		editAndPress(favorites, 0);
		idle();
		assertNull(store.relation("favorite", me.id, asha.id));
		// Searches every dialog shown, not only the latest, for the removal message.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).equals("asha has been removed from your favorites")));
		// Removing the only row should switch to the empty-state label and hide the list.
		assertEquals("No Favorites Found", text(favorites, R.id.lblNoRecordsFound));
		assertEquals(View.GONE, favorites.findViewById(R.id.pull_to_refresh_listview).getVisibility());
	}

	@Test
	public void aFavouriteRemovalTheServerRefusesShowsItsMessageAndKeepsTheOtherRows() throws Exception
	{
		store.relate("favorite", me.id, asha.id);
		store.relate("favorite", me.id, bina.id);
		Favorites favorites = start(Favorites.class);
		idle();
		assertEquals(Arrays.asList("bina", "asha"), names(favorites));
		// The relation disappears from the store while the screen still shows it, so the removal
		// is refused.
		store.unrelate("favorite", me.id, asha.id);
		editAndPress(favorites, 1);
		awaitAlert("This member is not in your favorites");
		// After the refusal only the other row remains.
		assertEquals(Arrays.asList("bina"), names(favorites));
	}

	@Test
	public void listsTheServerCantLoadShowWhyAndKeepTheirWindow() throws Exception
	{
		// With the logged-in member gone, both list loads fail with the server's error.
		store.members.remove(me.id);
		Visitors visitors = start(Visitors.class);
		idle();
		assertEquals("No such member", AppDriver.alertText());
		// The failed load leaves the paging window at offset 0 and limit 10.
		assertEquals(Arrays.asList(0, 10), Arrays.asList(visitors.offset, visitors.limit));
		Favorites favorites = start(Favorites.class);
		idle();
		assertEquals("No such member", AppDriver.alertText());
		assertEquals(Arrays.asList(0, 10), Arrays.asList(favorites.offset, favorites.limit));
	}

	@Test
	public void visitorsListsWhoViewedMeAndWhomIViewedAndClearsTheList() throws Exception
	{
		store.relate("view", asha.id, me.id);
		// A view in the other direction, which belongs only on the second tab.
		store.relate("view", me.id, bina.id);
		Visitors visitors = start(Visitors.class);
		idle();
		assertEquals(Arrays.asList("asha"), names(visitors));
		// A view that was just added is labelled "just now".
		assertEquals("Viewed you just now", ((TextView) rows(visitors).get(0).findViewById(R.id.lblVistitedTime)).getText().toString());
		assertOpensProfile(visitors, rows(visitors).get(0), asha);

		click(visitors, R.id.btnWhoIViewed);
		assertEquals(Arrays.asList("bina"), names(visitors));
		// On Visitors the same button clears the list once the confirmation is accepted.
		visitors.findViewById(R.id.btnClear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitAlert("Your views list has been cleared");
		// Only the views this member made are removed; the view of this member stays in the store.
		assertTrue(store.relations("view", me.id, null).isEmpty());
		assertNotNull(store.relation("view", asha.id, me.id));
		// Dismissing the success alert leads to a reload, which shows the empty state and hides
		// the clear button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("No Views Found", text(visitors, R.id.lblNoRecordsFound));
		assertEquals(View.GONE, visitors.findViewById(R.id.btnClear).getVisibility());
	}

	@Test
	public void blockListUnblocksAMemberOpensAProfileAndLocals() throws Exception
	{
		store.relate("block", me.id, asha.id);
		store.relate("block", me.id, bina.id);
		BlockList blockList = start(BlockList.class);
		idle();
		// Newest first, so the member blocked second is at row 0.
		assertEquals(Arrays.asList("bina", "asha"), names(blockList));
		assertOpensProfile(blockList, rows(blockList).get(0), bina);

		// Row 1 is the member blocked first.
		editAndPress(blockList, 1);
		awaitAlert("asha has been unblocked");
		assertNull(store.relation("block", me.id, asha.id));
		assertEquals(Arrays.asList("bina"), names(blockList));

		blockList.findViewById(R.id.lnrLocalsDesiCrush).performClick();
		Intent locals = awaitStarted(blockList);
		assertEquals(SearchResults.class.getName(), locals.getComponent().getClassName());
		assertEquals("locals", locals.getStringExtra("locals"));
	}

	@Test
	public void anUnblockTheServerRefusesShowsItsMessage() throws Exception
	{
		store.relate("block", me.id, asha.id);
		BlockList blockList = start(BlockList.class);
		idle();
		// The store drops the block before the unblock is pressed, so the server refuses it.
		store.unrelate("block", me.id, asha.id);
		editAndPress(blockList, 0);
		awaitAlert("This member is not in your block list");
		// The refused row is removed anyway, which leaves the empty-state label showing.
		assertEquals("No Block List Found", text(blockList, R.id.lblNoRecordsFound));
	}

	@Test
	public void alertsListDeletesAnAlert() throws Exception
	{
		store.relate("alert", me.id, asha.id);
		store.relate("alert", me.id, bina.id);
		ManageAlertsList alerts = start(ManageAlertsList.class);
		idle();
		assertEquals(Arrays.asList("bina", "asha"), names(alerts));
		// Row 0 is the newest alert.
		editAndPress(alerts, 0);
		awaitAlert("The online alert for bina has been removed");
		assertNull(store.relation("alert", me.id, bina.id));
		assertEquals(Arrays.asList("asha"), names(alerts));
		assertOpensProfile(alerts, rows(alerts).get(0), asha);
	}

	@Test
	public void anAlertRemovalTheServerRefusesShowsItsMessage() throws Exception
	{
		store.relate("alert", me.id, asha.id);
		ManageAlertsList alerts = start(ManageAlertsList.class);
		idle();
		store.unrelate("alert", me.id, asha.id);
		editAndPress(alerts, 0);
		awaitAlert("No online alert is set for this member");
	}

	@Test
	public void crushesListsTheCrushesSentToMeNewestFirst() throws Exception
	{
		store.relate("crush", asha.id, me.id);
		store.relate("crush", me.id, bina.id);
		// A crush sent by this member is not listed; only the two received ones are, newest first.
		store.relate("crush", bina.id, me.id);
		Winks winks = start(Winks.class);
		idle();
		assertEquals(Arrays.asList("bina", "asha"), names(winks));
		assertEquals("Sent you a crush just now", ((TextView) rows(winks).get(0).findViewById(R.id.lblWinkedTime)).getText().toString());
		// Row 1 is the older crush, from asha.
		assertOpensProfile(winks, rows(winks).get(1), asha);
		// The menu's header shows the member and the counters, as the neighbour screens fill them.
		await(() -> winks.findViewById(R.id.lblWinksCount).getVisibility() == View.VISIBLE);
		// The count matches the two received crushes.
		assertEquals("2", text(winks, R.id.lblWinksCount));
		assertEquals(me.get("username"), text(winks, R.id.lblProfileNameAndAge));

		// Pulling the list down loads it again.
		store.relate("crush", member(store, "chitra", "chitra@example.com", "secret1", "female").id, me.id);
		// Unlike Favorites, where the same drag brought only the next page, here the new crush
		// appears on top and the older rows stay.
		ListView list = winks.findViewById(R.id.pull_to_refresh_listview);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 800, 0));
		idle();
		assertEquals(Arrays.asList("chitra", "bina", "asha"), names(winks));

		// The search button passes "winks" as intentfrom, so Search knows which screen opened it.
		winks.findViewById(R.id.btnSearch).performClick();
		Intent search = awaitStarted(winks);
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		assertEquals("winks", search.getStringExtra("intentfrom"));
	}
}
