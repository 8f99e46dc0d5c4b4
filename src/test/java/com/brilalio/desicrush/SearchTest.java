/*
 * Robolectric tests that drive the search form, the results list with its paging, and the
 * contact-filter screens against a Store whose members the app's requests reach. Before each test
 * a male member is created and logged in, location permissions are granted and the device's last
 * known network position is set to Mumbai. Each test seeds women through woman(), opens screens
 * with AppDriver.start, and answers list dialogs through choose. Results are read back through
 * names, and the tests check the started intents, the visible rows, the member records in the
 * store and the local database.
 */
package com.brilalio.desicrush;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brilalio.desicrush.AppDriver.app;
import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	/**
	 * Server state that each test seeds with members and later inspects; it is set again in every
	 * setUp.
	 */
	private Store store;
	/**
	 * The logged-in member whom the searches run as; one test takes him out of store.members and
	 * puts him back.
	 */
	private Store.Member user;

	@Before
	public void setUp() throws Exception
	{
		store = AppDriver.server();
		user = AppDriver.member(store, "Arjun", "arjun@example.com", "secret1", "male");
		AppDriver.logIn(user);
		// The device is in Mumbai.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The network provider is used because localsListsTheMembersNearTheUser reads, clears and
		// restores this same provider's fix.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(19.076);
		here.setLongitude(72.877);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** A woman in India, at the given position ("" for none). */
	private Store.Member woman(String name, String dob, String latitude, String longitude)
	{
		Store.Member member = AppDriver.member(store, name, name.toLowerCase() + "@example.com", "secret1", "female");
		// Every woman gets the same country, religion and interests, so a test can leave one out
		// by changing a single field after this call.
		member.set("dob", dob);
		member.set("country", "India");
		member.set("religion", "Hindu");
		member.set("interested", "Friendship,Dating");
		// An empty latitude or longitude stands for a member with no known position.
		member.set("latitude", latitude);
		member.set("longitude", longitude);
		return member;
	}

	private static void choose(String item)
	{
		// Only the most recently shown alert dialog is searched, so this must follow the click
		// that opens the list.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
		{
			// The item's toString must equal the label exactly, and the first match is clicked. A
			// label the dialog doesn't offer fails the test with an AssertionError instead of
			// leaving the choice unmade.
			if (items.getItem(i).toString().equals(item))
			{
				// There is no row view to pass, so null is given, and the position doubles as the
				// item id.
				dialog.getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	private static List<String> names(SearchResults results)
	{
		ListView list = (ListView) results.findViewById(R.id.listView1);
		List<String> names = new ArrayList<String>();
		// The adapter is checked on every pass, so a list that has no adapter yet yields an empty
		// list instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
		{
			// Each row is built fresh through getView with no recycled view, and its name is read
			// from lblUserName.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblUserName)).getText().toString());
		}
		return names;
	}

	private static void toTheBottom(ListView list)
	{
		// Selecting the last row and laying the list out again brings its bottom into view. The
		// paging test relies on that bottom to make the screen ask for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		list.requestLayout();
		shadowOf(list).populateItems();
	}

	/**
	 * The wait needs the loading dialog to exist and then be hidden. Where the activity never
	 * creates one, as with an unknown location, the condition never holds, so that case is started
	 * directly instead.
	 */
	private SearchResults awaitResults(Intent intent)
	{
		SearchResults results = start(SearchResults.class, intent);
		await(() -> results.loading != null && !results.loading.isShowing());
		return results;
	}

	private static Intent results(String lookingFor)
	{
		// Ages 18 to 60, any religion or caste, all three interests, photos only, newest first and
		// 15000 miles. The position is left empty, matching the position-less members these tests
		// seed.
		return new Intent(app(), SearchResults.class).putExtra("lookingfor", lookingFor).putExtra("agefrom", "18").putExtra("ageto", "60")
				.putExtra("religion", "").putExtra("caste", "").putExtra("interestedin", "Friendship,Dating,Marriage").putExtra("photosonly", "1")
				.putExtra("onlinenow", "0").putExtra("order", "Newest").putExtra("savesearch", "1").putExtra("milesaway", "15000")
				.putExtra("latitude", "").putExtra("longitude", "");
	}

	@Test
	public void theFormSearchesForTheChosenMembersAroundTheDevice()
	{
		// Of the six women, only Priya and Meera should match. Kavya, born in 1970, falls outside
		// ages 20 to 40; Nisha's position is beyond 50 miles of Mumbai; Asha lives in the United
		// Kingdom; and Ritu's caste is Tamil.
		woman("Priya", "1995-4-12", "19.2", "72.9").set("caste", "Gujarati");
		Store.Member meera = woman("Meera", "1993-1-2", "", "");
		meera.set("caste", "Gujarati");
		// Meera has no photos, and she is still expected because "All profiles" is picked below.
		meera.photos.clear();
		woman("Kavya", "1970-5-5", "19.1", "72.8").set("caste", "Gujarati");
		woman("Nisha", "1996-2-2", "28.6", "77.2").set("caste", "Gujarati");
		woman("Asha", "1994-3-3", "", "").set("country", "United Kingdom");
		woman("Ritu", "1994-3-3", "", "").set("caste", "Tamil");
		Search search = start(Search.class);
		// The screen's own location lookup must fill strLatitude first, or it could overwrite the
		// place injected below.
		await(() -> !search.strLatitude.equals(""));
		// The device's geocoder names an address with no comma and no region.
		Bundle place = new Bundle();
		// Keys and values are paired by index.
		String[] keys = { "latitude", "longitude", "address", "locality", "country_name", "admin_area" };
		// The region is empty, so the shown label "Mumbai,,India" keeps both commas between
		// locality, region and country.
		String[] values = { "19.076", "72.877", "Mumbai", "Mumbai", "India", "" };
		for (int i = 0; i < keys.length; i++)
		{
			place.putString(keys[i], values[i]);
		}
		// mHandler is a private field, so it is reached through ReflectionHelpers.
		Handler located = ReflectionHelpers.getField(search, "mHandler");
		Message found = located.obtainMessage();
		found.setData(place);
		located.sendMessage(found);
		// Idling the main looper runs the handler's handleMessage here, before the label is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals("Mumbai,,India", ((TextView) search.findViewById(R.id.txtLocationOf)).getText().toString());
		// Each row, clicked, opens a list dialog that choose answers with the pick at the same
		// index.
		int[] rows = { R.id.lnrIma, R.id.lnrFrom, R.id.lnrTo, R.id.lnrReligion, R.id.lnrCommunity, R.id.lnrInterestedIn, R.id.lnrLocatedIn,
				R.id.lnrWithIn, R.id.lnrSortBy, R.id.lnrShowProfilesWith };
		String[] picks = { "Man looking for women", "20", "40", "Hindu", "Gujarati", "Dating", "India", "50 miles", "Newest", "All profiles" };
		for (int i = 0; i < rows.length; i++)
		{
			search.findViewById(rows[i]).performClick();
			choose(picks[i]);
		}
		search.findViewById(R.id.btnShowMe).performClick();

		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals("India", intent.getStringExtra("locatedin"));
		// "All profiles" is sent as photosonly "0".
		assertEquals("0", intent.getStringExtra("photosonly"));
		// The latitude comes from the device's fix, not from the geocoded place.
		assertEquals("19.076", intent.getStringExtra("latitude"));
		SearchResults results = awaitResults(intent);
		// Newest comes first: Meera was added after Priya.
		assertEquals(Arrays.asList("Meera", "Priya"), names(results));
		// Running the search stores the device's latitude on the user's server record.
		assertEquals("19.076", user.get("latitude"));
	}

	@Test
	public void localsListsTheMembersNearTheUser()
	{
		woman("Priya", "1995-4-12", "19.2", "72.9");
		woman("Nisha", "1996-2-2", "28.6", "77.2");
		Search search = start(Search.class);
		// The Locals row starts SearchResults. That intent is started twice below, once without a
		// position and once with one.
		search.findViewById(R.id.lnrLocalsDesiCrush).performClick();
		Intent locals = shadowOf(search).getNextStartedActivity();
		// Without a known position the results say so and search for no one.
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With no last known fix, the results screen shows an alert and never creates its loading
		// dialog, which is why the first start does not go through awaitResults.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		SearchResults lost = start(SearchResults.class, locals);
		awaitAlert("Unable to fetch your current location.");
		assertNull(lost.loading);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		SearchResults results = awaitResults(locals);
		assertEquals("Locals", ((TextView) results.findViewById(R.id.lblPageTitle)).getText().toString());
		// Nisha, placed near Delhi, is left out, and the page title reads Locals.
		assertEquals(Arrays.asList("Priya"), names(results));
	}

	@Test
	public void resultsPageAtTheBottomAndRefineReturnsToTheForm() throws Exception
	{
		// Twenty-five members with the same birth date and no position, so that the list needs a
		// second page.
		for (int i = 1; i <= 25; i++)
		{
			woman("Member" + i, "1990-1-1", "", "");
		}
		SearchResults results = awaitResults(results("Man looking for women"));
		// The first page holds 20 rows, with the newest member, Member25, on top.
		assertEquals(20, names(results).size());
		assertEquals("Member25", names(results).get(0));
		ListView list = (ListView) results.findViewById(R.id.listView1);
		// Without a connection the next page is not asked for, and the rows stay shown when the
		// server refuses it.
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network stands for no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		toTheBottom(list);
		awaitAlert(app().getString(R.string.internet_problem));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Without the user in the store, the page request is answered with the "No such member"
		// error. The list must stay visible with its 20 rows.
		store.members.remove(user.id);
		toTheBottom(list);
		awaitAlert("No such member");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(20, names(results).size());
		store.members.put(user.id, user);
		// Both come again at the bottom. Until the page reaches the UI thread, the list's adapter
		// holds the rows the list was told of.
		toTheBottom(list);
		// This polls lstUserDetails with Thread.sleep for at most 10 seconds and does not idle the
		// main looper here. The next line therefore sees the adapter before the fetched page has
		// been handed to the UI thread.
		long end = System.currentTimeMillis() + 10000;
		while (results.lstUserDetails.size() < 25 && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		// The adapter still reports 20 rows, even though lstUserDetails may already hold 25.
		assertEquals(20, list.getAdapter().getCount());
		await(() -> names(results).size() == 25);
		// The oldest member ends the list at index 24.
		assertEquals("Member1", names(results).get(24));
		// Clear finishes the results screen, which leaves the search form underneath.
		results.findViewById(R.id.btnClear).performClick();
		assertTrue(results.isFinishing());
	}

	@Test
	public void aSearchThatMatchesNoOneSaysSo()
	{
		woman("Priya", "1995-4-12", "", "");
		// The only member is a woman, so a search for men finds no one.
		SearchResults results = awaitResults(results("Woman looking for men"));
		assertEquals(View.VISIBLE, results.findViewById(R.id.lblNoRecordsFound).getVisibility());
		assertEquals("No Search Results Found", ((TextView) results.findViewById(R.id.lblNoRecordsFound)).getText().toString());
		assertEquals(View.GONE, results.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void blockedAndHiddenMembersAreLeftOut()
	{
		woman("Priya", "1995-4-12", "", "");
		Store.Member blocked = woman("Meera", "1993-1-2", "", "");
		woman("Kavya", "1994-1-2", "", "").set("visibility", "hidden");
		// The user blocks Meera, and Kavya has set herself hidden, so only Priya is listed.
		store.relate("block", user.id, blocked.id);
		assertEquals(Arrays.asList("Priya"), names(awaitResults(results("Man looking for women"))));
	}

	@Test
	public void contactFiltersAreSubmittedAndLoadBack()
	{
		Settings settings = start(Settings.class);
		settings.findViewById(R.id.lnrSetFilters).performClick();
		Intent toFilters = shadowOf(settings).getNextStartedActivity();
		SetFilters filters = start(SetFilters.class, toFilters);
		await(() -> !filters.loading.isShowing());
		// Each tap toggles the filter's selection. Three taps leave it selected, and the second
		// tap is checked by its round_uncheck background.
		filters.findViewById(R.id.btnFilter2).performClick();
		// A second tap unselects it, and a third selects it again.
		filters.findViewById(R.id.btnFilter2).performClick();
		assertEquals(R.drawable.round_uncheck, shadowOf(filters.findViewById(R.id.btnFilter2).getBackground()).getCreatedFromResId());
		filters.findViewById(R.id.btnFilter2).performClick();
		int[] rows = { R.id.lnrDrinks, R.id.lnrLanguage, R.id.lnrMotherTongue, R.id.lnrInCome };
		String[] picks = { "Occasionally", "Hindi", "Gujarati", "$25k - $50k" };
		for (int i = 0; i < rows.length; i++)
		{
			filters.findViewById(rows[i]).performClick();
			choose(picks[i]);
			// Each list choice is applied only by the dialog's positive button, and idling the
			// looper runs that before the next row is opened.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Occasionally", ((TextView) filters.findViewById(R.id.lblDrinks)).getText().toString());

		filters.findViewById(R.id.lnrAge).performClick();
		Intent toAge = shadowOf(filters).getNextStartedActivity();
		SetAge age = start(SetAge.class, toAge);
		// Each pair holds a picker's id and the value to reach.
		for (int[] picker : new int[][] { { R.id.numberPickerFromAge, 25 }, { R.id.numberPickerToAge, 40 } })
		{
			NumberPicker numbers = (NumberPicker) age.findViewById(picker[0]);
			// The picker's + button, above its number.
			while (numbers.getValue() < picker[1])
			{
				// Child 0 is the + button. The loop only steps up, so the pickers must start at or
				// below 25 and 40.
				numbers.getChildAt(0).performClick();
			}
		}
		// The age label pads the number with a space on each side.
		assertEquals(" 25 ", ((TextView) age.findViewById(R.id.lblAge1)).getText().toString());
		// Back makes SetAge set its result, and receiveResult delivers that result to the filters
		// screen as an activity result.
		age.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(filters).receiveResult(toAge, shadowOf(age).getResultCode(), shadowOf(age).getResultIntent());

		filters.findViewById(R.id.lnrHeight).performClick();
		Intent toHeight = shadowOf(filters).getNextStartedActivity();
		SetHeight height = start(SetHeight.class, toHeight);
		height.findViewById(R.id.lnrHeightFrom).performClick();
		choose("5 feet 2 inches");
		height.findViewById(R.id.lnrHeightTo).performClick();
		choose("5 feet 10 inches");
		height.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(filters).receiveResult(toHeight, shadowOf(height).getResultCode(), shadowOf(height).getResultIntent());

		filters.findViewById(R.id.btnSubmit).performClick();
		// The saved message stays up under the loading of the filters that follows it.
		ProgressDialog saving = filters.loading;
		await(() -> filters.loading != saving && !filters.loading.isShowing());
		// The saved alert must still be showing among all the dialogs that have been shown.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing() && dialog instanceof AlertDialog
				&& "Your contact filters have been saved".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
		// The server stores the submitted filters on the member, with type "filters" and ranges
		// such as "25 to 40".
		assertEquals("filters", user.filters.get("type"));
		assertEquals("25 to 40", user.filters.get("age"));
		assertEquals("5 feet 2 inches to 5 feet 10 inches", user.filters.get("height"));
		assertEquals("Occasionally", user.filters.get("drinks"));
		assertEquals("$25k - $50k", user.filters.get("income"));

		// A fresh screen, started from the same intent, loads the saved values back.
		SetFilters again = start(SetFilters.class, toFilters);
		await(() -> !again.loading.isShowing());
		assertEquals("25 to 40", ((TextView) again.findViewById(R.id.lblAge)).getText().toString());
		assertEquals("Hindi", ((TextView) again.findViewById(R.id.lblLanguage)).getText().toString());
		assertEquals("Gujarati", ((TextView) again.findViewById(R.id.lblMotherTongue)).getText().toString());
		assertEquals("$25k - $50k", ((TextView) again.findViewById(R.id.lblIncome)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.scrollFilterOptions2).getVisibility());
		// The filters are also kept in the local table tbl_filers, keyed by user id.
		Cursor row = new DatabaseConnection(app()).openDatabase().rawQuery("select drink from tbl_filers where userid = ?", new String[] { user.id });
		assertTrue(row.moveToNext());
		assertEquals("Occasionally", row.getString(0));
		row.close();
	}
}
