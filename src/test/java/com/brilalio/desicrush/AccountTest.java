/*
 * Robolectric tests that drive the account screens as a user would: intro slides, sign-up, the
 * location and profile registration chain, login, forgotten password and logout. Each test fills
 * views and clicks them. It then checks the alert text, the next started activity, the members and
 * records of the Store from AppDriver.server(), the stored preferences, or rows in the app's
 * database. Screens are chained by hand: next starts the activity a parent launched from its
 * intent, and returnResult hands a finished child's result back so the parent goes on as it would
 * on a device.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.view.HorizontalPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.brilalio.desicrush.AppDriver.alertText;
import static com.brilalio.desicrush.AppDriver.app;
import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static com.brilalio.desicrush.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	private Store store;

	@Before
	public void startServer() throws Exception
	{
		// Runs before every test; the tests seed members and read results through this reference.
		store = AppDriver.server();
	}

	@Test
	public void introTurnsItsPagesAndOpensLoginAndSignUp()
	{
		// setup() takes the intro through create, start and resume.
		ActivityController<Slides> controller = Robolectric.buildActivity(Slides.class).setup();
		Slides slides = controller.get();
		HorizontalPager pager = (HorizontalPager) slides.findViewById(R.id.pgrSlides);
		// Waits for the slides to turn to the second screen by themselves; the pager then sits at
		// scrollX equal to one width, where child 1 is laid out.
		await(() -> slides.currentScreen == 1);
		assertEquals(pager.getWidth(), pager.getScrollX());
		assertEquals(R.drawable.page2, shadowOf(slides.imgPage.getDrawable()).getCreatedFromResId());
		// swiped by hand to the last slide, the next turn starts again at the first
		while (slides.currentScreen < pager.getChildCount() - 1)
		{
			// Each swipe travels 0.6 of the width, more than the quarter the pager needs, so it
			// moves one screen.
			swipeLeft(pager);
		}
		// Waits for the automatic turn that follows the last slide.
		await(() -> slides.currentScreen != pager.getChildCount() - 1);
		assertEquals(0, slides.currentScreen);
		assertEquals(0, pager.getScrollX());
		assertEquals(R.drawable.page1, shadowOf(slides.imgPage.getDrawable()).getCreatedFromResId());

		slides.findViewById(R.id.btnSignUp).performClick();
		// getNextStartedActivity removes the intent it returns, so the login intent below is the
		// next one found.
		assertEquals(Home.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
		slides.findViewById(R.id.btnLogin).performClick();
		Login login = next(slides, Login.class);
		controller.destroy();

		login.findViewById(R.id.btnSignInWithEmail).performClick();
		assertEquals(SignUp.class.getName(), awaitStarted(login).getComponent().getClassName());
	}

	@Test
	public void signUpShowsAMessageForEachBadField()
	{
		SignUp signUp = start(SignUp.class);
		// Each row is username, email, password and the name of the string resource expected in
		// the alert. Each row supplies the field the row before failed on. The terms box is never
		// clicked, so the last row still fails.
		String[][] steps = { { "", "", "", "enter_username" }, { "asha", "", "", "enter_email" },
				{ "asha", "asha@", "", "enter_valid_email" }, { "asha", "asha@example.com", "", "enter_password" },
				{ "asha", "asha@example.com", "12345", "enter_six_password" },
				{ "asha", "asha@example.com", "123456", "agrree_terms_of_service" } };
		for (String[] step : steps)
		{
			fillSignUp(signUp, step[0], step[1], step[2]);
			signUp.findViewById(R.id.imgSignUp).performClick();
			assertEquals(string(step[3]), alertText());
		}
		// None of the refused attempts reached the store.
		assertTrue(store.members.isEmpty());
	}

	@Test
	public void signUpCreatesTheAccountAndStartsTheRegistration()
	{
		Home home = start(Home.class);
		home.findViewById(R.id.imgEmail).performClick();
		SignUp signUp = next(home, SignUp.class);
		Intent location = submitSignUp(signUp, "asha", "asha@example.com", "secret1");

		// The location screen is told it was opened from registration.
		assertEquals("registration", location.getStringExtra("intent_from"));
		Store.Member member = store.memberBy("email", "asha@example.com");
		assertEquals("asha", member.get("username"));
		assertEquals("secret1", member.get("password"));
		assertEquals("nodetails", member.get("memberstatus"));
		// Signing up also logs the new member in, under the id the store gave it.
		assertEquals(member.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
	}

	@Test
	public void aDuplicateSignUpIsRefused()
	{
		AppDriver.member(store, "asha", "asha@example.com", "secret1", "female");
		SignUp signUp = start(SignUp.class);
		// The email differs from the stored one only in letter case, and the test expects it to
		// count as a duplicate.
		fillSignUp(signUp, "asha2", "ASHA@example.com", "other12");
		signUp.findViewById(R.id.imgTOS).performClick();
		signUp.findViewById(R.id.imgSignUp).performClick();

		awaitAlert("An account with this email already exists");
		assertEquals(1, store.members.size());
		assertEquals(null, shadowOf(signUp).getNextStartedActivity());

		// a server that can't be reached is named in the alert
		AppDriver.serverDown();
		fillSignUp(signUp, "asha2", "asha2@example.com", "other12");
		signUp.findViewById(R.id.imgSignUp).performClick();
		AppDriver.awaitConnectionError();
		assertEquals(null, shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void theRegistrationChainStoresTheLocationAndProfile()
	{
		SignUp signUp = start(SignUp.class);
		// EditLocation starts from the intent SignUp launched, so SignUp is the parent that
		// receives its result.
		EditLocation location = start(EditLocation.class, submitSignUp(signUp, "ravi", "ravi@example.com", "secret1"));

		pickLocation(location, R.id.lnrCountry, "India");
		pickLocation(location, R.id.lnrState, "Maharashtra");
		pickLocation(location, R.id.lnrCity, "Mumbai");
		location.findViewById(R.id.btnUpdate).performClick();
		await(() -> alertText().equals(string("location_updated_successfully")));
		// The alert is confirmed before returnResult, which asserts that EditLocation is
		// finishing.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// With the location result delivered, SignUp goes on to start EditProfile.
		returnResult(signUp, location);

		EditProfile profile = next(signUp, EditProfile.class);
		assertEquals("ravi", ((EditText) profile.findViewById(R.id.txtUserName)).getText().toString());
		((EditText) profile.findViewById(R.id.txtProfileHeadline)).setText("Cricket and chai");
		choose(profile, R.id.lnrGender, "Male");
		choose(profile, R.id.lnrLookingFor, "Female");
		choose(profile, R.id.lnrMaritalStatus, "Never Married");
		choose(profile, R.id.lnrInterested, "Marriage");
		choose(profile, R.id.lnrHaveCHild, "No");
		choose(profile, R.id.lnrHeight, "5 feet 10 inches");
		choose(profile, R.id.lnrBodyType, "Athletic");
		choose(profile, R.id.lnrReligion, "Hindu");
		profile.findViewById(R.id.lnrCaste).performClick();
		// The caste is picked by position, the second item, not by its text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		choose(profile, R.id.lnrMotherTounge, "Marathi");
		choose(profile, R.id.lnrEducation, "Bachelors");
		choose(profile, R.id.lnrOccupation, "Engineer");
		choose(profile, R.id.lnrIncome, "$50k - $75k");
		choose(profile, R.id.lnrDiet, "Vegetarian");
		choose(profile, R.id.lnrSmoke, "Never");
		choose(profile, R.id.lnrDrink, "Occasionally");
		profile.findViewById(R.id.lnrLanguages).performClick();
		// Runs pending main-thread work so the languages dialog is the latest one when it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		// Several languages can be checked; both taps count once the positive button is pressed.
		shadowOf(languages).clickOnItem(indexOf(languages.getListView().getAdapter(), "Hindi"));
		shadowOf(languages).clickOnItem(indexOf(languages.getListView().getAdapter(), "English"));
		clickButton(languages, DialogInterface.BUTTON_POSITIVE);
		profile.findViewById(R.id.lnrDOB).performClick();
		DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May, and the stored dob reads 1990-05-20.
		dob.updateDate(1990, 4, 20);
		clickButton(dob, DialogInterface.BUTTON_POSITIVE);

		profile.findViewById(R.id.lnrUpdate).performClick();
		await(() -> alertText().equals("Your profile has been saved"));
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		returnResult(signUp, profile);
		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(signUp).getComponent().getClassName());

		Store.Member member = store.memberBy("email", "ravi@example.com");
		assertEquals("active", member.get("memberstatus"));
		// Fields are joined with | so a single assertion shows them all.
		assertEquals("India|Maharashtra|Mumbai", member.get("country") + "|" + member.get("region") + "|" + member.get("city"));
		assertEquals("male|Female|1990-05-20|Cricket and chai|Hindu|Hindi,English", member.get("gender") + "|" + member.get("seeking")
				+ "|" + member.get("dob") + "|" + member.get("profheadline") + "|" + member.get("religion") + "|" + member.get("languages"));
		// The location is also written to the app's own database, with the country held as an id
		// and the state and city as names.
		assertEquals("99|Maharashtra|Mumbai", firstRow("select countryid, statename, cityname from tbl_userlocation"));
	}

	@Test
	public void logInChecksItsFieldsAndStoresTheUser()
	{
		Store.Member member = AppDriver.member(store, "meera", "meera@example.com", "secret1", "female");
		Login login = start(Login.class);
		login.findViewById(R.id.btnLoginIn).performClick();
		// An empty form reports the email first, then the password once the email is set.
		assertEquals(string("enter_email"), alertText());
		((EditText) login.findViewById(R.id.txtEmail)).setText("meera@example.com");
		login.findViewById(R.id.btnLoginIn).performClick();
		assertEquals(string("enter_password"), alertText());
		((EditText) login.findViewById(R.id.txtPassword)).setText("secret1");
		login.findViewById(R.id.btnLoginIn).performClick();

		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertEquals(member.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertEquals("meera", DesiCrushUserPreferences.getLoggedInUserName(app()));
		assertEquals("female", DesiCrushUserPreferences.getLoggedInGender(app()));
		// The login row in the app's database, read with the member's id bound to the ?
		// placeholder.
		assertEquals("meera|" + member.id + "_photo.jpg,Approved|email",
				firstRow("select username, primaryphoto, loginway from tbl_userlogin where userid = ?", member.id));
	}

	@Test
	public void aWrongPasswordIsRefused()
	{
		AppDriver.member(store, "meera", "meera@example.com", "secret1", "female");
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.txtEmail)).setText("meera@example.com");
		((EditText) login.findViewById(R.id.txtPassword)).setText("secret2");
		login.findViewById(R.id.btnLoginIn).performClick();

		awaitAlert("Invalid email or password");
		// No user id is stored after the refusal.
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordChecksTheEmailAndAsksTheServer()
	{
		Store.Member member = AppDriver.member(store, "meera", "meera@example.com", "secret1", "female");
		Login login = start(Login.class);
		// Each row is the email typed into the forgot-password dialog and the alert it should
		// bring; the dialog is reopened for every row.
		String[][] steps = { { "", string("enter_email") }, { "meera@", string("enter_valid_email") },
				{ "nobody@example.com", "No account was found with this email" },
				{ "meera@example.com", "A link to reset your password has been sent to meera@example.com" } };
		for (String[] step : steps)
		{
			login.findViewById(R.id.lblForgotPassword).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.txtEmail)).setText(step[0]);
			clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
			awaitAlert(step[1]);
		}
		// Only the last, matching email left a record in the store.
		assertEquals(1, store.records.size());
		assertEquals("forgotpassword", store.records.get(0).get("kind"));
		assertEquals(member.id, store.records.get(0).get("userid"));
	}

	@Test
	public void logOutFromTheMenuAndFromSettingsClearsTheUser()
	{
		Store.Member member = AppDriver.member(store, "meera", "meera@example.com", "secret1", "female");
		AppDriver.logIn(member);
		Settings settings = start(Settings.class);
		settings.findViewById(R.id.lnrLogout).performClick();
		assertEquals("Do you want to logout?", alertText());
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Home.class.getName(), awaitStarted(settings).getComponent().getClassName());
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));

		Splash splash = start(Splash.class);
		// Moves the main looper's clock three seconds ahead; with no user stored, Splash has then
		// started Slides.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Slides.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// The user is restored directly so the second logout button can be checked; that one is
		// clicked with no confirmation step.
		DesiCrushUserPreferences.setLoggedInUserID(app(), member.id);
		settings = start(Settings.class);
		settings.findViewById(R.id.btnLogout).performClick();
		assertEquals(Home.class.getName(), awaitStarted(settings).getComponent().getClassName());
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));
	}

	/** Drags the pager from right to left, as a finger shows the next slide. */
	private static void swipeLeft(HorizontalPager pager)
	{
		long now = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// Down, move and up at 80%, 50% and 20% of the width, at mid-height: with width 480 these
		// are 384, 240 and 96. The move of 144 pixels has to pass the touch slop for the pager to
		// claim the drag. The release, 288 pixels from the start, is over the quarter width of
		// 120.
		float[] xs = { pager.getWidth() * 0.8f, pager.getWidth() * 0.5f, pager.getWidth() * 0.2f };
		// All three events share one down time, so they form one gesture.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, xs[1], y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, xs[2], y, 0));
	}

	private static void fillSignUp(SignUp signUp, String username, String email, String password)
	{
		((EditText) signUp.findViewById(R.id.txtUserName)).setText(username);
		((EditText) signUp.findViewById(R.id.txtEmail)).setText(email);
		((EditText) signUp.findViewById(R.id.txtPassword)).setText(password);
	}

	/** Signs up with a good form and returns the registration screen SignUp then starts. */
	private static Intent submitSignUp(SignUp signUp, String username, String email, String password)
	{
		fillSignUp(signUp, username, email, password);
		signUp.findViewById(R.id.imgTOS).performClick();
		signUp.findViewById(R.id.imgSignUp).performClick();
		Intent next = awaitStarted(signUp);
		assertEquals(EditLocation.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens ChooseLocation from the row, waits for its list, checks the named place and taps Done. */
	private static void pickLocation(EditLocation location, int row, String place)
	{
		location.findViewById(row).performClick();
		ChooseLocation choose = next(location, ChooseLocation.class);
		ListView list = (ListView) choose.findViewById(R.id.listLocation);
		// The list fills asynchronously, so the test waits until it has items.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int position = 0;
		// Searches the screen's own data for the place; a missing place makes get throw once
		// position runs past the end.
		while (!choose.lstAddressData.get(position).addressname.equals(place))
		{
			position++;
		}
		// performItemClick needs a view, so one is built from the adapter for that position, and
		// the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		choose.findViewById(R.id.btnDone).performClick();
		// Done finishes ChooseLocation, and its result is handed to EditLocation.
		returnResult(location, choose);
	}

	/** Opens the row's choice dialog and taps the item. */
	private static void choose(Activity screen, int row, String item)
	{
		screen.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(indexOf(dialog.getListView().getAdapter(), item));
	}

	private static int indexOf(ListAdapter adapter, String item)
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// String.valueOf compares any item by its text, exactly and with case.
			if (String.valueOf(adapter.getItem(i)).equals(item))
			{
				return i;
			}
		}
		// An item missing from the list fails the test with its name.
		throw new AssertionError("no " + item);
	}

	static void clickButton(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		// Idling runs the work the click posted to the main thread before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the screen that parent started last, from its intent. */
	static <T extends Activity> T next(Activity parent, Class<T> screen)
	{
		// The started intent is checked against the expected screen before that screen is started
		// from it.
		Intent intent = awaitStarted(parent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Hands the finished child's result to its parent, as Android does. */
	static void returnResult(Activity parent, Activity child)
	{
		// The child must already have called finish.
		assertTrue(child.isFinishing());
		// The child's own intent stands as the request, with the result code and data the child
		// set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The first row the query finds in the app's database, its columns joined with "|". */
	static String firstRow(String sql, String... args)
	{
		DatabaseConnection connection = new DatabaseConnection(app());
		// args fill the query's ? placeholders in order.
		Cursor row = connection.openDatabase().rawQuery(sql, args);
		// A query that finds no row fails the test here.
		assertTrue(row.moveToNext());
		StringBuilder found = new StringBuilder(row.getString(0));
		for (int i = 1; i < row.getColumnCount(); i++)
		{
			found.append('|').append(row.getString(i));
		}
		row.close();
		connection.close();
		return found.toString();
	}

	static String string(String name)
	{
		// Looks a string resource up by name; an unknown name gives identifier 0, and getString
		// then throws Resources.NotFoundException.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}
}
