/*
 * Robolectric tests of the profile page and its edit screens (details, essays, location) against a
 * fake server store. member() builds a registered member with details, essays, a location and a
 * pending photo. openProfile logs that member in and waits until the page shows the server's
 * username. open clicks a view on a screen, checks which screen it started, and starts that screen
 * with the same intent. returnResult then hands the finished screen's result back to the profile
 * page, so a test can check how the page refreshes. Assertions cover three places: screen text,
 * the server member's fields and rows of the local SQLite tables. Dialog helpers idle the main
 * looper so that posted listeners have run before a check.
 */
package com.brilalio.desicrush;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
	/** The device's geocoder: answers every position with the address a test sets. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow
	{
		/**
		 * Static, so a test sets it before the click that geocodes. It starts as an empty list.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			// Ignores the coordinates and maxResults, and returns whatever list the test set.
			return addresses;
		}
	}

	/**
	 * Set by member() or directly by a test. Tests keep it so they can change the server's data
	 * after the screens have loaded.
	 */
	private Store store;

	/** A member who registered (details, essays) and set a location in India, as the server keeps them. */
	private Store.Member member() throws Exception
	{
		store = AppDriver.server();
		Store.Member me = AppDriver.member(store, "asha", "asha@example.com", "secret1", "female");
		// Name and value pairs, read two at a time by the loop below. The array must have an even
		// length, or fields[i + 1] runs past the end.
		String[] fields = { "dob", "1990-05-17", "seeking", "Male", "relationship", "Never Married", "interested", "Dating",
				"children", "No", "height", "5 feet 4 inches", "bodytype", "Slim", "religion", "Hindu", "caste", "Marathi",
				"mothertongue", "Marathi", "languages", "Hindi,English", "education", "Bachelors", "occupation", "Engineer",
				"income", "$25k - $50k", "diet", "Vegetarian", "smoke", "Never", "drink", "Occasionally",
				"profheadline", "Chai and long walks", "selfsumm", "I build bridges and bake bread.",
				"idealpartner", "Kind, curious and fond of travel.", "country", "India", "countryid", "99",
				"region", "Maharashtra", "regionid", "9901", "city", "Pune", "cityid", "99012" };
		for (int i = 0; i < fields.length; i += 2)
		{
			me.set(fields[i], fields[i + 1]);
		}
		// The photo file name is prefixed with the member id. The local images table is later
		// expected to hold this same name.
		me.photos.add(new Store.Photo(me.id + "_beach.jpg", "Pending Approval", "public"));
		return me;
	}

	/** Logs the member in and opens the profile page from the menu, waiting for the server's profile. */
	private MyProfileDetails openProfile(Store.Member me)
	{
		AppDriver.logIn(me);
		MyProfileDetails page = AppDriver.start(MyProfileDetails.class);
		// The title takes the username only once the server's profile has arrived. Waiting on it
		// keeps later checks from reading an unloaded page.
		AppDriver.await(() -> text(page, R.id.lblPageTitle).equals(me.get("username")));
		return page;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of the rows under a section of the profile page, e.g. "Height:5 feet 4 inches". */
	private static List<String> rows(Activity page, int id)
	{
		// Every child of the section must hold both lblInfoHeader and lblInfo. The header text
		// carries its own colon, and the empty string makes + join the two CharSequences as a
		// String. For example "Height:" + "5 feet 4 inches".
		List<String> rows = new ArrayList<String>();
		ViewGroup section = (ViewGroup) page.findViewById(id);
		for (int i = 0; i < section.getChildCount(); i++)
		{
			View row = section.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.lblInfoHeader)).getText() + "" + ((TextView) row.findViewById(R.id.lblInfo)).getText());
		}
		return rows;
	}

	/** Clicks a view of the screen and starts the screen it opens; the intent is kept for its result. */
	private <T extends Activity> T open(Activity from, int id, Class<T> screen, Intent[] started)
	{
		// started is a one-slot array that passes the intent back to the caller. returnResult
		// needs that intent later.
		from.findViewById(id).performClick();
		started[0] = AppDriver.awaitStarted(from);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		// The new screen starts with the intent that was really fired, so it sees the extras the
		// caller put there.
		return AppDriver.start(screen, started[0]);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void returnResult(Activity caller, Intent started, Activity finished)
	{
		// The screen must already be finishing. Its result code and intent then go to the caller's
		// onActivityResult through the shadow.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Clicks a button of a dialog (its listener runs from the main looper). */
	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Runs the work the click posted to the main looper, so the dialog's listener has run
		// before the test looks at its effects.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks Ok on the dialog showing this message, as the success dialogs of the edit screens ask. */
	private static void ok(String message)
	{
		AppDriver.awaitAlert(message);
		// Always acts on the latest alert dialog, which is assumed to be the one awaited.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens a choice row of EditProfile and picks an item of its dialog. */
	private static void pick(Activity edit, int row, int item)
	{
		edit.findViewById(row).performClick();
		// Clicks an item by its index among the choices of the dialog that the row opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks a country, state or city in ChooseLocation, opened from its row of EditLocation. */
	private void choose(EditLocation edit, int row, String name)
	{
		Intent[] started = new Intent[1];
		ChooseLocation list = open(edit, row, ChooseLocation.class, started);
		ListView view = (ListView) list.findViewById(R.id.listLocation);
		// The list fills in only after the server's answer arrives, so the adapter is awaited
		// before any row is searched.
		AppDriver.await(() -> view.getAdapter() != null);
		// Every row whose name matches is clicked. If none matches, nothing is clicked and Done
		// returns the screen's current choice.
		for (int i = 0; i < list.lstAddressData.size(); i++)
		{
			if (list.lstAddressData.get(i).addressname.equals(name))
			{
				view.performItemClick(null, i, i);
			}
		}
		list.findViewById(R.id.btnDone).performClick();
		returnResult(edit, started[0], list);
	}

	/** The first row a query of the local database gives. */
	private static List<String> row(String query)
	{
		DatabaseConnection db = new DatabaseConnection(AppDriver.app());
		// Opens the database directly and asserts that the query returns at least one row. Only
		// the first row is read, every column as a string.
		Cursor cursor = db.openDatabase().rawQuery(query, null);
		assertTrue(cursor.moveToFirst());
		List<String> row = new ArrayList<String>();
		for (int i = 0; i < cursor.getColumnCount(); i++)
		{
			row.add(cursor.getString(i));
		}
		cursor.close();
		db.close();
		return row;
	}

	@Test
	public void profilePageShowsTheServersProfileAndStoresIt() throws Exception
	{
		Store.Member me = member();
		DatabaseConnection db = new DatabaseConnection(AppDriver.app());
		// the counters as the app keeps them from the server's gettokens
		db.openDatabase().execSQL("INSERT INTO tbl_tokens(userid,messages,views,winks,favorites,userstatus) values(?,?,?,?,?,?)",
				new Object[] { me.id, "3", "2", "1", "0", "free" });
		db.close();
		MyProfileDetails page = openProfile(me);

		assertEquals("Chai and long walks", text(page, R.id.lblStatusMessage));
		assertEquals("Current Location: Pune, Maharashtra, India", text(page, R.id.lblLocation));
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.lnrContainer)).getChildCount());
		assertEquals(Arrays.asList("Date of Birth:1990-05-17", "Marital Status:Never Married", "Interested In:Dating",
				"Have Kids:No", "Height:5 feet 4 inches", "Body Type:Slim", "Languages:Hindi,English", "Religion:Hindu"),
				rows(page, R.id.lnrAddBasicContents));
		assertEquals(Arrays.asList("Education:Bachelors", "Occupation:Engineer", "Annual Income:$25k - $50k"), rows(page, R.id.lnrAddEducationContents));
		assertEquals(Arrays.asList("Smoke:Never", "Drink:Occasionally", "Diet:Vegetarian"), rows(page, R.id.lnrAddMyLifeStyleContents));
		// Three rows, one for each of the three essay fields that member() filled.
		assertEquals(3, rows(page, R.id.lnrAddMyEssayContents).size());
		// the menu header
		assertEquals("asha", text(page, R.id.lblProfileNameAndAge));
		// The image path comes from the member id, not from the pending photo's file name.
		assertTrue(DesiCrushUserPreferences.getProfileImage(AppDriver.app()).endsWith("/images/membersphotos/" + me.id + "_photo.jpg"));
		assertEquals("3", text(page, R.id.lblMessageCount));
		assertEquals("2", text(page, R.id.lblVisitorsCount));
		// Favorites is 0 in the tokens row, and its count view is hidden rather than showing zero.
		assertEquals(View.GONE, page.findViewById(R.id.lblFavoritesCount).getVisibility());
		// the local tables
		assertEquals("Marathi", row("select caste from tbl_profile where userid = '" + me.id + "'").get(0));
		// Columns in order: country id, country, region id, region, city id, city. The last column
		// is empty for this location.
		assertEquals(Arrays.asList("99", "India", "9901", "Maharashtra", "99012", "Pune", ""), row("select * from tbl_userlocation"));
		assertEquals(Arrays.asList(me.id + "_beach.jpg", "Pending Approval", "public"), row("select * from tbl_profileimages where type = 'public'"));
	}

	@Test
	public void editingMyDetailsAsksForEachMissingChoiceAndShowsTheNewValues() throws Exception
	{
		Store.Member me = member();
		// Blanks every choice field except dob and seeking. EditProfile then has a missing choice
		// to report on each save.
		for (String field : new String[] { "relationship", "interested", "children", "height", "bodytype", "religion", "caste",
				"mothertongue", "education", "occupation", "income", "diet", "smoke", "drink", "languages" })
		{
			me.set(field, "");
		}
		MyProfileDetails page = openProfile(me);
		Intent[] started = new Intent[1];
		EditProfile edit = open(page, R.id.btnEdit, EditProfile.class, started);
		assertEquals("Male", text(edit, R.id.lblLookingFor));

		// each missing choice in turn: its message, then its dialog
		int[] rows = { R.id.lnrMaritalStatus, R.id.lnrInterested, R.id.lnrHaveCHild, R.id.lnrHeight, R.id.lnrBodyType, R.id.lnrReligion,
				R.id.lnrCaste, R.id.lnrMotherTounge, R.id.lnrEducation, R.id.lnrOccupation, R.id.lnrIncome, R.id.lnrDiet, R.id.lnrSmoke,
				R.id.lnrDrink };
		int[] messages = { R.string.select_marital_status, R.string.select_interest, R.string.select_have_children, R.string.select_height,
				R.string.select_body_type, R.string.select_religion, R.string.select_caste, R.string.select_mother_tounge,
				R.string.select_education, R.string.select_occupation, R.string.select_income, R.string.select_diet, R.string.select_smoke,
				R.string.select_drink };
		// Each save reports only the next missing choice, in the order of these arrays. Picking
		// item 2 of that row's dialog clears it, and the next save moves on to the next choice.
		for (int i = 0; i < rows.length; i++)
		{
			edit.findViewById(R.id.lnrUpdate).performClick();
			assertEquals(edit.getString(messages[i]), AppDriver.alertText());
			pick(edit, rows[i], 2);
		}
		edit.findViewById(R.id.lnrUpdate).performClick();
		assertEquals(edit.getString(R.string.select_languages), AppDriver.alertText());
		edit.findViewById(R.id.lnrLanguages).performClick();
		ShadowAlertDialog languages = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 3 is clicked twice, so it ends as it began. Only items 1 and 2 stay checked, which
		// gives the two languages asserted below.
		for (int item : new int[] { 1, 3, 3, 2 })
		{
			languages.clickOnItem(item);
		}
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Hindi,English", text(edit, R.id.lblLanguages));

		// the date picker opens on the stored date of birth
		edit.findViewById(R.id.lnrDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so the stored fifth month shows as index 4. The index
		// 10 set next comes out as month 11 in the label.
		assertEquals(Arrays.asList(1990, 4, 17), Arrays.asList(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(),
				picker.getDatePicker().getDayOfMonth()));
		picker.updateDate(1988, 10, 3);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1988-11-03", text(edit, R.id.lblDOB));

		pick(edit, R.id.lnrGender, 1);
		pick(edit, R.id.lnrLookingFor, 2);
		// The gender preference changes when the gender is picked, before any save.
		assertEquals("Female", DesiCrushUserPreferences.getLoggedInGender(AppDriver.app()));
		edit.findViewById(R.id.lnrUpdate).performClick();
		ok("Your details have been updated");
		// Item 2 of the looking-for dialog is stored as Both. Item 2 of the other dialogs gives
		// Divorced, Muslim and Shia.
		assertEquals("Both", me.get("seeking"));
		assertEquals("Divorced", me.get("relationship"));
		assertEquals("1988-11-03", me.get("dob"));
		assertEquals("Hindi,English", me.get("languages"));
		assertEquals(Arrays.asList("Muslim", "Shia", "1988-11-03"), row("select religion,caste,dateofbirth from tbl_profile"));
		// Returning the result makes the profile page show the new values without being reopened.
		returnResult(page, started[0], edit);
		assertTrue(rows(page, R.id.lnrAddBasicContents).contains("Marital Status:Divorced"));
		assertTrue(rows(page, R.id.lnrAddBasicContents).contains("Date of Birth:1988-11-03"));
	}

	@Test
	public void withoutABirthDateMyDetailsShowAndSendAWholeDate() throws Exception
	{
		Store.Member me = member();
		me.set("dob", "");
		MyProfileDetails page = openProfile(me);
		EditProfile edit = open(page, R.id.btnEdit, EditProfile.class, new Intent[1]);
		// With no stored birth date, the label starts at today. Locale.US keeps the formatted
		// digits in the same form the app is expected to write.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(today, text(edit, R.id.lblDOB));
		edit.findViewById(R.id.lnrUpdate).performClick();
		ok("Your details have been updated");
		assertEquals(today, me.get("dob"));
	}

	@Test
	public void editingMyEssaysCountsCharactersAndChecksEachField() throws Exception
	{
		Store.Member me = member();
		MyProfileDetails page = openProfile(me);
		Intent[] started = new Intent[1];
		EditMyEssays essays = open(page, R.id.btnMyEssayEdit, EditMyEssays.class, started);
		EditText headline = (EditText) essays.findViewById(R.id.txtProfileHeadline);
		EditText summary = (EditText) essays.findViewById(R.id.txtSelfSummary);
		EditText ideal = (EditText) essays.findViewById(R.id.txtIdealPartner);
		assertEquals("I build bridges and bake bread.", summary.getText().toString());
		// The stored summary is 31 characters, and 4000 minus 31 leaves the 3969 shown.
		assertEquals("(3969 characters remaining)", text(essays, R.id.lblSelfSUmmaryCharactersLeft));
		ideal.setText("Fun ");
		// "Fun " is 4 characters. With the 7 more it asks for, the field needs 11.
		assertEquals("(You must enter atleast 7 more characters)", text(essays, R.id.lblIdealPartnerRemainingCharacters));

		headline.setText("");
		summary.setText("");
		ideal.setText("");
		// Each pass fills one more field and saves. A null entry changes nothing, so the first
		// save, with all three fields empty, reports the headline. The order checked is headline,
		// then summary (empty, then too short), then ideal partner (empty, then too short).
		EditText[] fields = { null, headline, summary, summary, ideal };
		String[] values = { null, "Dosa lover", "x", "Hi there, I teach maths.", "y" };
		int[] messages = { R.string.enter_profile_headline, R.string.enter_selfsumm, R.string.enter_valid_self_summary,
				R.string.enter_ideal_partner, R.string.enter_valid_ideal_partner };
		for (int i = 0; i < messages.length; i++)
		{
			if (fields[i] != null)
			{
				fields[i].setText(values[i]);
			}
			essays.findViewById(R.id.lnrUpdate).performClick();
			assertEquals(essays.getString(messages[i]), AppDriver.alertText());
		}
		ideal.setText("Someone who laughs easily.");
		essays.findViewById(R.id.lnrUpdate).performClick();
		ok("Essays updated successfully");
		assertEquals(Arrays.asList("Dosa lover", "Hi there, I teach maths.", "Someone who laughs easily."),
				Arrays.asList(me.get("profheadline"), me.get("selfsumm"), me.get("idealpartner")));
		assertEquals(Arrays.asList("Dosa lover", "Hi there, I teach maths.", "Someone who laughs easily."), row("select headline,summ,ideal from tbl_myessays"));
		returnResult(page, started[0], essays);
		assertEquals("Dosa lover", text(page, R.id.lblStatusMessage));
		assertTrue(rows(page, R.id.lnrAddMyEssayContents).contains("Self Summary:Hi there, I teach maths."));
	}

	@Test
	public void changingMyLocationThroughTheListsShowsItOnTheProfile() throws Exception
	{
		Store.Member me = member();
		MyProfileDetails page = openProfile(me);
		Intent[] started = new Intent[1];
		EditLocation edit = open(page, R.id.lnrOption2, EditLocation.class, started);
		// The edit screen opens on the location that member() stored.
		assertEquals(Arrays.asList("India", "Maharashtra", "Pune"),
				Arrays.asList(text(edit, R.id.lblCountryName), text(edit, R.id.lblStateName), text(edit, R.id.lblCityName)));

		choose(edit, R.id.lnrCountry, "United Kingdom");
		// Choosing a new country clears the chosen state. Saving then asks for a state, and
		// afterwards for a city.
		assertEquals("Select state", text(edit, R.id.lblStateName));
		edit.findViewById(R.id.btnUpdate).performClick();
		assertEquals(edit.getString(R.string.select_state), AppDriver.alertText());
		choose(edit, R.id.lnrState, "Wales");
		edit.findViewById(R.id.btnUpdate).performClick();
		assertEquals(edit.getString(R.string.select_city), AppDriver.alertText());
		choose(edit, R.id.lnrCity, "Swansea");
		// the city list opens on the chosen city, past the server's entry with no name
		ChooseLocation cities = open(edit, R.id.lnrCity, ChooseLocation.class, new Intent[1]);
		ListView list = (ListView) cities.findViewById(R.id.listLocation);
		AppDriver.await(() -> list.getAdapter() != null);
		assertEquals("Swansea", cities.lstAddressData.get(list.getCheckedItemPosition()).addressname);
		edit.findViewById(R.id.btnUpdate).performClick();
		ok(edit.getString(R.string.location_updated_successfully));

		// The country, region and city ids come from the server's lists for the chosen names.
		assertEquals(Arrays.asList("United Kingdom", "222", "Wales", "22203", "Swansea", "222033"), Arrays.asList(me.get("country"),
				me.get("countryid"), me.get("region"), me.get("regionid"), me.get("city"), me.get("cityid")));
		assertEquals(Arrays.asList("222", "United Kingdom", "22203", "Wales", "222033", "Swansea", ""), row("select * from tbl_userlocation"));
		returnResult(page, started[0], edit);
		// The page refreshes from the server after the result, so the new location label is
		// awaited rather than read at once.
		AppDriver.await(() -> text(page, R.id.lblLocation).equals("Current Location: Swansea, Wales, United Kingdom"));
	}

	@Test
	@Config(shadows = GeocoderShadow.class)
	public void locateMeTakesTheDevicesPositionAndAddress() throws Exception
	{
		Store.Member me = member();
		MyProfileDetails page = openProfile(me);
		Intent[] started = new Intent[1];
		EditLocation edit = open(page, R.id.lnrOption2, EditLocation.class, started);
		// Both location permissions are granted before the click. The last known network fix is
		// set so that the app has a position to read.
		shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.63);
		here.setLongitude(-1.13);
		shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "Leicester, England, United Kingdom");
		address.setLocality("Leicester");
		address.setAdminArea("England");
		address.setCountryName("United Kingdom");
		address.setCountryCode("GB");
		// The shadow returns this address whatever coordinates it is given, so the fix values
		// above only need to be present.
		GeocoderShadow.addresses = Collections.singletonList(address);

		edit.findViewById(R.id.lnrLocateMeAutomatically).performClick();
		ok(edit.getString(R.string.location_updated_successfully));
		// The server fills in the region and city ids for the geocoded names.
		assertEquals(Arrays.asList("United Kingdom", "England", "22201", "Leicester", "222012"),
				Arrays.asList(me.get("country"), me.get("region"), me.get("regionid"), me.get("city"), me.get("cityid")));
		// the new country's id; the state's and city's the server gives on the profile's refresh
		assertEquals(Arrays.asList("222", "United Kingdom", "", "England", "", "Leicester", ""), row("select * from tbl_userlocation"));
		returnResult(page, started[0], edit);
		AppDriver.await(() -> text(page, R.id.lblLocation).equals("Current Location: Leicester, England, United Kingdom"));
	}

	@Test
	public void theUnitedStatesTakeAZipCode() throws Exception
	{
		Store.Member me = member();
		MyProfileDetails page = openProfile(me);
		Intent[] started = new Intent[1];
		EditLocation edit = open(page, R.id.lnrOption2, EditLocation.class, started);
		choose(edit, R.id.lnrCountry, "United States");
		EditText zip = (EditText) edit.findViewById(R.id.txtZipCode);
		// For the United States, a numeric zip field takes the place of the state row.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lnrZipCode).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.lnrState).getVisibility());
		assertEquals(InputType.TYPE_CLASS_NUMBER, zip.getInputType());
		edit.findViewById(R.id.btnUpdate).performClick();
		assertEquals("Please enter zip-code", AppDriver.alertText());
		zip.setText("10001");
		edit.findViewById(R.id.btnUpdate).performClick();
		ok(edit.getString(R.string.location_updated_successfully));
		// A zip-code location stores no city.
		assertEquals(Arrays.asList("United States", "225", "10001", ""), Arrays.asList(me.get("country"), me.get("countryid"), me.get("zipcode"), me.get("city")));
		assertEquals(Arrays.asList("225", "10001"), row("select countryid,zipcode from tbl_userlocation"));
		returnResult(page, started[0], edit);
		// The label shows the zip and the country only.
		AppDriver.await(() -> text(page, R.id.lblLocation).equals("Current Location: 10001, United States"));

		// Reuses the started array, so started[0] now holds this second intent.
		EditLocation again = open(page, R.id.lnrOption2, EditLocation.class, started);
		assertEquals("10001", ((EditText) again.findViewById(R.id.txtZipCode)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.lnrCity).getVisibility());
	}

	@Test
	public void aStateListTheServerCantGiveShowsItsMessage() throws Exception
	{
		store = AppDriver.server();
		// A member with no location set, so saving first asks for a country.
		MyProfileDetails page = openProfile(AppDriver.member(store, "ravi", "ravi@example.com", "secret1", "male"));
		EditLocation edit = open(page, R.id.lnrOption2, EditLocation.class, new Intent[1]);
		edit.findViewById(R.id.btnUpdate).performClick();
		assertEquals(edit.getString(R.string.select_country), AppDriver.alertText());
		choose(edit, R.id.lnrCountry, "Fiji");
		Intent[] started = new Intent[1];
		open(edit, R.id.lnrState, ChooseLocation.class, started);
		AppDriver.awaitAlert("No states found for this country");

		// offline, the list says so and leaves no progress dialog up
		shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChooseLocation offline = AppDriver.start(ChooseLocation.class, started[0]);
		assertEquals(edit.getString(R.string.internet_problem), AppDriver.alertText());
		assertFalse(offline.loading.isShowing());
	}

	@Test
	public void aRefusedLocationShowsTheServersMessage() throws Exception
	{
		Store.Member me = member();
		MyProfileDetails page = openProfile(me);
		EditLocation edit = open(page, R.id.lnrOption2, EditLocation.class, new Intent[1]);
		// Removing the member after the screens have loaded makes the server refuse the save. The
		// edit screen shows the server's message and stays open.
		store.members.remove(me.id);
		edit.findViewById(R.id.btnUpdate).performClick();
		AppDriver.awaitAlert("No such member");
		assertFalse(edit.isFinishing());
	}
}
