/*
 * Drives the app's Facebook sign-in paths against the server that AppDriver.server() starts and
 * the accounts scripted through FacebookAccounts. Most tests seed a member in the store and a
 * Facebook profile, click a Facebook button on Home, Login, Settings, TellYourFriends or
 * WebviewActivity, then check the next started screen, the logged-in preferences, the
 * tbl_userlogin row and the store's member. Before each test the server starts with an empty
 * store, the Facebook accounts are cleared and the static listener lists in SessionEvents are
 * emptied. Emptying the lists stops screens left alive by earlier tests from reacting to a new
 * login. Helpers from AccountTest and AppDriver do the clicking, the dialog handling and the
 * waiting.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.brilalio.desicrush.facebookupdated.SessionEvents;
import com.brilalio.desicrush.facebookupdated.Utility;
import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.facebook.android.FacebookAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static com.brilalio.desicrush.AccountTest.clickButton;
import static com.brilalio.desicrush.AccountTest.firstRow;
import static com.brilalio.desicrush.AccountTest.next;
import static com.brilalio.desicrush.AccountTest.returnResult;
import static com.brilalio.desicrush.AccountTest.string;
import static com.brilalio.desicrush.AppDriver.alertText;
import static com.brilalio.desicrush.AppDriver.app;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static com.brilalio.desicrush.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * The message the app shows when the Facebook profile has no email. theEmailTypedByHandIsSent
	 * waits for it twice, once before each typed address.
	 */
	private static final String FB_EMAIL_DIALOG = "We are unable to fetch your email due to your privacy settings in facebook. Please enter your email to continue";

	private Store store;

	@Before
	public void startServerAndFacebook() throws Exception
	{
		// The store is new for every test, so member ids start again at 1 and no member from
		// another test exists.
		store = AppDriver.server();
		// FacebookAccounts is used only through static calls, so the profiles set by one test
		// would otherwise still answer in the next.
		FacebookAccounts.clear();
		forgetSignInScreens();
	}

	/**
	 * The sign-in screens of earlier tests still listen for Facebook logins: the app removes its
	 * listeners only when a screen is destroyed, and the tests leave their screens alive.
	 */
	private static void forgetSignInScreens() throws Exception
	{
		// Both lists are static fields of SessionEvents. listeners() reaches them by reflection
		// and returns the lists themselves, so clear() empties what SessionEvents holds.
		for (String name : new String[] { "mAuthListeners", "mLogoutListeners" })
		{
			listeners(name).clear();
		}
	}

	@Test
	public void homeFacebookImageLogsInAKnownAccount()
	{
		// A member with a facebookid that matches the scripted profile, so the app finds an
		// existing account instead of registering one.
		Store.Member member = AppDriver.member(store, "kiran", "kiran@example.com", "secret1", "male");
		member.set("facebookid", "1001");
		FacebookAccounts.setAccount("1001", "Kiran", "Rao", "kiran@example.com");
		Home home = start(Home.class);
		home.findViewById(R.id.imgFB).performClick();

		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(home).getComponent().getClassName());
		assertEquals(member.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertEquals("kiran", DesiCrushUserPreferences.getLoggedInUserName(app()));
		assertEquals("male", DesiCrushUserPreferences.getLoggedInGender(app()));
		// The row's login way reads facebook here, where AppDriver.logIn would write email.
		assertEquals("kiran|facebook", userRow(member.id));
	}

	@Test
	public void logOutEndsTheFacebookSession() throws Exception
	{
		Store.Member member = AppDriver.member(store, "kiran", "kiran@example.com", "secret1", "male");
		member.set("facebookid", "1001");
		FacebookAccounts.setAccount("1001", "Kiran", "Rao", "kiran@example.com");
		Home home = start(Home.class);
		home.findViewById(R.id.imgFB).performClick();
		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(home).getComponent().getClassName());
		Settings settings = start(Settings.class);
		settings.findViewById(R.id.lnrLogout).performClick();
		// The logout row asks for confirmation first, and the positive button confirms it.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Home.class.getName(), awaitStarted(settings).getComponent().getClassName());
		assertStaysOnTheHub();

		// Logging in with Facebook again works, also for a member with no photo, and Settings' own
		// button logs out as well.
		member.photos.clear();
		// The first Home of this test is still alive and still listening, so its listeners are
		// dropped before the second login. Otherwise two screens would react to that login.
		forgetSignInScreens();
		home = start(Home.class);
		home.findViewById(R.id.imgFB).performClick();
		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(home).getComponent().getClassName());
		assertEquals(member.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
		settings = start(Settings.class);
		// btnLogout logs out with no confirmation dialog, since no button is clicked before
		// awaitStarted.
		settings.findViewById(R.id.btnLogout).performClick();
		assertEquals(Home.class.getName(), awaitStarted(settings).getComponent().getClassName());
		assertStaysOnTheHub();
	}

	/** A new Home finds no Facebook session and no user, and opens no other screen. */
	private static void assertStaysOnTheHub()
	{
		Home home = start(Home.class);
		assertFalse(Utility.mFacebook.isSessionValid());
		// Lets anything the new Home posted to the main looper run before the test checks that no
		// screen was started.
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// An empty user id is what the preferences return once logout has cleared the user.
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));
	}

	@Test
	public void fbconnectMakesANewAccountForAnUnknownFacebookId()
	{
		FacebookAccounts.setAccount("2002", "Sunil", "Das", "sunil.das@example.com");
		Login login = start(Login.class);
		login.findViewById(R.id.btnLoginWithFB).performClick();

		Intent location = awaitStarted(login);
		assertEquals(EditLocation.class.getName(), location.getComponent().getClassName());
		assertEquals("registration", location.getStringExtra("intent_from"));
		Store.Member member = store.memberBy("facebookid", "2002");
		assertEquals("sunil.das@example.com|sunil.das|nodetails", member.get("email") + "|" + member.get("username") + "|" + member.get("memberstatus"));
		assertEquals(member.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertEquals("sunil.das", DesiCrushUserPreferences.getLoggedInUserName(app()));
	}

	@Test
	public void theEmailTypedByHandIsSent()
	{
		// A profile with a null email makes the app ask for the address in a dialog with an
		// EditText.
		FacebookAccounts.setAccount("3003", "Anil", "Kumar", null);
		Login login = start(Login.class);
		login.findViewById(R.id.btnLoginWithFB).performClick();
		awaitAlert(FB_EMAIL_DIALOG);
		// "anil@" is not accepted, and the test expects the same dialog to show again rather than
		// a request to the server.
		typeEmail("anil@");
		awaitAlert(FB_EMAIL_DIALOG);
		typeEmail("anil@example.com");

		assertEquals(EditLocation.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertEquals("anil@example.com", store.memberBy("facebookid", "3003").get("email"));
		// Exactly one member, so the rejected address created no account and the accepted one
		// created exactly one.
		assertEquals(1, store.members.size());
	}

	@Test
	public void associatingAnAccountLinksItAndLogsIn()
	{
		Store.Member member = AppDriver.member(store, "priya", "priya@example.com", "secret1", "female");
		FacebookAccounts.setAccount("4004", "Priya", "Shah", "priya@example.com");
		Login login = start(Login.class);
		login.findViewById(R.id.btnLoginWithFB).performClick();
		// The profile's email belongs to a member who has no facebookid, so the app offers to link
		// the two accounts instead of making a new one.
		awaitAlert("An account with this email already exists. Log in with its password to link it with Facebook");
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		FBAssociateAccount associate = next(login, FBAssociateAccount.class);
		assertEquals("4004", associate.getIntent().getStringExtra("fbid"));

		associate.findViewById(R.id.btnAssociateAccount).performClick();
		// Checked without waiting, because the empty-field check alerts on the click itself,
		// before any request. Email is checked first, then password.
		assertEquals(string("enter_email"), alertText());
		((EditText) associate.findViewById(R.id.txtEmail)).setText("priya@example.com");
		associate.findViewById(R.id.btnAssociateAccount).performClick();
		assertEquals(string("enter_password"), alertText());
		((EditText) associate.findViewById(R.id.txtPassword)).setText("secret1");
		associate.findViewById(R.id.btnAssociateAccount).performClick();

		assertEquals(ActivityFeedList.class.getName(), awaitStarted(associate).getComponent().getClassName());
		assertEquals("4004", member.get("facebookid"));
		assertEquals(member.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertEquals("priya|facebook", userRow(member.id));
		// Hands FBAssociateAccount's result back to Login, which then finishes with RESULT_OK.
		returnResult(login, associate);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void aFailedAssociationShowsTheServerMessage()
	{
		Store.Member member = AppDriver.member(store, "priya", "priya@example.com", "secret1", "female");
		// Opened directly with only the fbid extra, as the Login dialog would pass it.
		FBAssociateAccount associate = start(FBAssociateAccount.class, new Intent(app(), FBAssociateAccount.class).putExtra("fbid", "4004"));
		((EditText) associate.findViewById(R.id.txtEmail)).setText("priya@example.com");
		((EditText) associate.findViewById(R.id.txtPassword)).setText("secret2");
		associate.findViewById(R.id.btnAssociateAccount).performClick();

		// The password secret2 does not match secret1, so the server refuses the link. The
		// member's facebookid stays empty and nobody is logged in.
		awaitAlert("Invalid email or password");
		assertEquals("", member.get("facebookid"));
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));
		// The register link goes back to Home and still sets RESULT_OK on this screen.
		associate.findViewById(R.id.btnClickHereToRegister).performClick();
		assertEquals(Home.class.getName(), awaitStarted(associate).getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(associate).getResultCode());
	}

	@Test
	public void inviteFriendsPostsTheMessageToTheFeed() throws Exception
	{
		AppDriver.member(store, "kiran", "kiran@example.com", "secret1", "male").set("facebookid", "1001");
		FacebookAccounts.setAccount("1001", "Kiran", "Rao", "kiran@example.com");
		Login login = start(Login.class);
		login.findViewById(R.id.btnLoginWithFB).performClick();
		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(login).getComponent().getClassName());
		Settings settings = start(Settings.class);
		settings.findViewById(R.id.lnrInvite).performClick();
		TellYourFriends invite = next(settings, TellYourFriends.class);
		invite.findViewById(R.id.btnPost).performClick();
		// An empty message is reported as a failed post, and nothing reaches the feed.
		awaitAlert("Posted Failed...");
		assertEquals(Arrays.asList(), FacebookAccounts.getFeed());
		((EditText) invite.findViewById(R.id.txtMessage)).setText("Join me on DesiCrush!");
		invite.findViewById(R.id.btnPost).performClick();

		awaitAlert("Posted Successfully...");
		assertEquals(Arrays.asList("Join me on DesiCrush!"), FacebookAccounts.getFeed());
		// The invite's own Facebook login is not taken for a new login on the login screen.
		for (int i = 0; i < 10; i++)
		{
			// Ten rounds of 100 ms give about 1 s for a late login callback to reach the Login
			// screen. The HomeDesiCrush intent was already taken by awaitStarted, so the check
			// after the loop sees only screens started later.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void followUsOnFacebookConnectsThroughFbconnect()
	{
		AppDriver.logIn(AppDriver.member(store, "neha", "neha@example.com", "secret1", "female"));
		Store.Member linked = AppDriver.member(store, "neha.k", "neha.k@example.com", "secret1", "female");
		linked.set("facebookid", "5005");
		linked.photos.clear();
		// Neha is logged in, but the linked Facebook id belongs to neha.k, so a success switches
		// the logged-in user to neha.k.
		WebviewActivity page = start(WebviewActivity.class, new Intent(app(), WebviewActivity.class)
				.putExtra("page", string("follow_fb")).putExtra("loadingurl", string("follow_fb_url")));
		// a Facebook profile without its email can't go on, and says so
		FacebookAccounts.setAccount("5005", "Neha", "Kapoor", null);
		page.findViewById(R.id.frameFB).performClick();
		// With no email in the profile, the alert carries the JSON error text rather than the
		// dialog that Login shows.
		awaitAlert("No value for email");
		FacebookAccounts.setAccount("5005", "Neha", "Kapoor", "neha.k@example.com");
		page.findViewById(R.id.frameFB).performClick();

		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(page).getComponent().getClassName());
		assertEquals(linked.id, DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertEquals("neha.k", DesiCrushUserPreferences.getLoggedInUserName(app()));
	}

	@Test
	public void aRecreatedLoginListensOnce() throws Exception
	{
		AppDriver.member(store, "kiran", "kiran@example.com", "secret1", "male").set("facebookid", "1001");
		FacebookAccounts.setAccount("1001", "Kiran", "Rao", "kiran@example.com");
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		controller.recreate();
		// After recreate exactly one of each listener is left: the destroyed instance removed its
		// own, and the new instance added one of each.
		assertEquals(1, listeners("mAuthListeners").size());
		assertEquals(1, listeners("mLogoutListeners").size());

		Login login = controller.get();
		login.findViewById(R.id.btnLoginWithFB).performClick();
		assertEquals(HomeDesiCrush.class.getName(), awaitStarted(login).getComponent().getClassName());
		controller.pause().stop().destroy();
		// Destroying the only Login removes its auth listener, leaving the list empty.
		assertEquals(0, listeners("mAuthListeners").size());
	}

	@Test
	public void aServerThatCantBeReachedIsNamed() throws Exception
	{
		AppDriver.logIn(AppDriver.member(store, "neha", "neha@example.com", "secret1", "female"));
		// Every request from now on fails to connect. Each of the three entry points must show the
		// ConnectException alert, which awaitConnectionError waits for and dismisses before the
		// next one.
		AppDriver.serverDown();
		FacebookAccounts.setAccount("1001", "Kiran", "Rao", "kiran@example.com");
		start(Home.class).findViewById(R.id.imgFB).performClick();
		AppDriver.awaitConnectionError();
		// Drops the Home's listeners so that the Login click below is handled by Login alone.
		forgetSignInScreens();
		start(Login.class).findViewById(R.id.btnLoginWithFB).performClick();
		AppDriver.awaitConnectionError();
		start(WebviewActivity.class, new Intent(app(), WebviewActivity.class).putExtra("page", string("follow_fb"))
				.putExtra("loadingurl", string("follow_fb_url"))).findViewById(R.id.frameFB).performClick();
		AppDriver.awaitConnectionError();
	}

	private static List<?> listeners(String name) throws Exception
	{
		// getDeclaredField also finds private fields, and the null argument reads the static
		// value.
		Field listeners = SessionEvents.class.getDeclaredField(name);
		listeners.setAccessible(true);
		return (List<?>) listeners.get(null);
	}

	/** Username and login way of the user's row in tbl_userlogin. */
	private static String userRow(String userid)
	{
		// The expected values are written as username|loginway, for example kiran|facebook.
		return firstRow("select username, loginway from tbl_userlogin where userid = ?", userid);
	}

	/** Types the email into the app's dialog that asks for it and submits it. */
	private static void typeEmail(String email)
	{
		// The email dialog's custom view is the EditText itself, so its view is cast directly.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
