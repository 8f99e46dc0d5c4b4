/*
 * Robolectric tests of the settings screens, with a logged-in member, asha, seeded in a server
 * Store. They cover where each settings row leads, logout and account deletion, and the checks run
 * in turn on the email, password and contact forms. They also cover profile visibility,
 * notification times and toggles, connection errors and the menu's web pages. Small static helpers
 * click views, type text, read labels and return the class of the next started screen, and the
 * tests check screens, alerts and the store's records.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.brilalio.desicrush.AppDriver.alertText;
import static com.brilalio.desicrush.AppDriver.app;
import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static com.brilalio.desicrush.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * The server state the member lives in; delete and contact tests read it back.
	 */
	private Store store;
	/**
	 * The logged-in member; the tests read their email, password, visibility and notifications
	 * after each change.
	 */
	private Store.Member asha;

	@Before
	public void logIn() throws Exception
	{
		store = AppDriver.server();
		asha = AppDriver.member(store, "asha", "asha@example.com", "secret1", "female");
		AppDriver.logIn(asha);
	}

	/** The tbl_tokens row GetTokenTask stores from a gettokens reply. */
	static void tokens(Store.Member member, String userstatus, String expiredate, String visiblestatus)
	{
		// Inserts one row with status "success" and every counter at "0". Only the user status,
		// expiry, user id and visibility come from the arguments, bound in the same order as the
		// column list.
		DatabaseConnection db = new DatabaseConnection(app());
		SQLiteDatabase sql = db.openDatabase();
		sql.execSQL("INSERT INTO tbl_tokens(status,messages,winks,views,chats,favorites,userstatus,expiredate,userid,visiblestatus) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { "success", "0", "0", "0", "0", "0", userstatus, expiredate, member.id, visiblestatus });
		db.close();
	}

	/**
	 * Clicks the view, then returns the class name of the activity the screen starts next, as
	 * awaitStarted reports it.
	 */
	static String started(Activity screen, int view)
	{
		screen.findViewById(view).performClick();
		return awaitStarted(screen).getComponent().getClassName();
	}

	static void click(Activity screen, int view)
	{
		screen.findViewById(view).performClick();
	}

	/**
	 * The text is set directly, so no key events or typing listeners are involved.
	 */
	static void type(Activity screen, int view, String text)
	{
		((EditText) screen.findViewById(view)).setText(text);
	}

	static String text(Activity screen, int view)
	{
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	static String string(int id)
	{
		return app().getString(id);
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogoutForgetsTheUser()
	{
		Settings settings = start(Settings.class);
		// Each settings row is checked against the screen it should open.
		assertEquals(ChangePassword.class.getName(), started(settings, R.id.lnrChangePassword));
		assertEquals(Notifications.class.getName(), started(settings, R.id.lnrNotifications));
		assertEquals(SetFilters.class.getName(), started(settings, R.id.lnrSetFilters));
		assertEquals(ChangeEmailAddresses.class.getName(), started(settings, R.id.lnrChangeEmailAddresses));
		assertEquals(ManageAlertsList.class.getName(), started(settings, R.id.lnrManageAlertsList));
		assertEquals(ProfileVisibility.class.getName(), started(settings, R.id.lnrProfileVisibility));
		assertEquals(DeleteAccount.class.getName(), started(settings, R.id.lnrDeleteAccount));
		assertEquals(Subscriptions.class.getName(), started(settings, R.id.btnUpgrade));

		// a member with no membership yet on the device (no tbl_tokens row) is offered the plans
		click(settings, R.id.lnrManageSubscriptions);
		// No tbl_tokens row exists in this test, so managing subscriptions shows the upgrade
		// alert, whose positive button opens Subscriptions.
		assertEquals(string(R.string.send_message_upgrade_alert), alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Subscriptions.class.getName(), awaitStarted(settings).getComponent().getClassName());

		// Logout opens Home, stores an empty user id and finishes the settings screen.
		assertEquals(Home.class.getName(), started(settings, R.id.btnLogout));
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void changeEmailChecksEachFieldAndChangesItOnTheServer()
	{
		ChangeEmailAddresses screen = start(ChangeEmailAddresses.class);
		// Each form fixes the error the form before it had, so each alert names the first check
		// that fails. The order is an empty new email, an invalid one, an empty confirmation, an
		// invalid one, and then a mismatch; messages pairs with forms by index.
		String[][] forms = { { "", "" }, { "asha.new", "" }, { "asha@new.example", "" }, { "asha@new.example", "asha@new" },
				{ "asha@new.example", "asha@neww.example" } };
		int[] messages = { R.string.enter_new_email, R.string.enter_valid_new_email, R.string.enter_confirm_new_email,
				R.string.enter_confirm_valid_new_email, R.string.emails_doesnot_match };
		for (int i = 0; i < forms.length; i++)
		{
			type(screen, R.id.txtNewEmail, forms[i][0]);
			type(screen, R.id.txtConfirmEmail, forms[i][1]);
			click(screen, R.id.btnUpdateEmail);
			assertEquals(string(messages[i]), alertText());
		}
		// Once the confirmation matches, the server record takes the new email.
		type(screen, R.id.txtConfirmEmail, "asha@new.example");
		click(screen, R.id.btnUpdateEmail);
		awaitAlert("Your email address has been changed to asha@new.example");
		assertEquals("asha@new.example", asha.get("email"));
	}

	private ChangePassword changePassword(String current, String next, String confirm)
	{
		// A fresh screen per attempt, so fields from the last attempt don't carry over.
		ChangePassword screen = start(ChangePassword.class);
		type(screen, R.id.txtCurrentPassword, current);
		type(screen, R.id.txtNewPassword, next);
		type(screen, R.id.txtConfirmPassword, confirm);
		click(screen, R.id.btnUpdatepassword);
		return screen;
	}

	@Test
	public void changePasswordChecksEachFieldAndChangesItOnTheServer()
	{
		// Checks run in order: an empty current password, an empty new one, "abc" shorter than six
		// characters, an empty confirmation, then "newpas" against "newpass".
		String[][] forms = { { "", "", "" }, { "secret1", "", "" }, { "secret1", "abc", "" }, { "secret1", "newpass", "" },
				{ "secret1", "newpass", "newpas" } };
		int[] messages = { R.string.enter_current_password, R.string.enter_new_password, R.string.enter_six_password,
				R.string.enter_confirm_password, R.string.passwords_doesnot_match };
		for (int i = 0; i < forms.length; i++)
		{
			changePassword(forms[i][0], forms[i][1], forms[i][2]);
			assertEquals(string(messages[i]), alertText());
		}
		changePassword("secret1", "newpass", "newpass");
		awaitAlert("Your password has been changed");
		assertEquals("newpass", asha.get("password"));

		// Logging in with the new password reaches HomeDesiCrush, so the server now accepts it.
		Login login = start(Login.class);
		type(login, R.id.txtEmail, asha.get("email"));
		type(login, R.id.txtPassword, "newpass");
		assertEquals(HomeDesiCrush.class.getName(), started(login, R.id.btnLoginIn));
	}

	@Test
	public void aWrongCurrentPasswordIsRefused()
	{
		// The server refuses a wrong current password, and the stored one stays secret1.
		changePassword("guessed", "newpass", "newpass");
		awaitAlert("Your current password is incorrect");
		assertEquals("secret1", asha.get("password"));
	}

	@Test
	public void profileVisibilityShowsTheServersStateAndFlipsIt()
	{
		// The counters' first refresh (gettokens) on the home screen brings the server's visibility.
		ActivityController<HomeDesiCrush> home = Robolectric.buildActivity(HomeDesiCrush.class).setup();
		await(() -> "visible".equals(DesiCrushUserPreferences.getUserProfileVisibilty(app())));
		home.destroy();
		ProfileVisibility screen = start(ProfileVisibility.class);
		assertEquals("VISIBLE", text(screen, R.id.lblProfileStatus));
		assertEquals(string(R.string.make_it_hidden), text(screen, R.id.btnChangeProfileStatus));

		// Flipping swaps the label and the button text, sets the server record to hidden, and a
		// new screen opens showing HIDDEN.
		click(screen, R.id.btnChangeProfileStatus);
		awaitAlert("Your profile is now hidden");
		assertEquals("HIDDEN", text(screen, R.id.lblProfileStatus));
		assertEquals(string(R.string.make_it_visible), text(screen, R.id.btnChangeProfileStatus));
		assertEquals("hidden", asha.get("visibility"));
		assertEquals("HIDDEN", text(start(ProfileVisibility.class), R.id.lblProfileStatus));
	}

	private static boolean on(Activity screen, int toggle)
	{
		// A toggle counts as on when its background was created from toggle_on.
		return shadowOf(screen.findViewById(toggle).getBackground()).getCreatedFromResId() == R.drawable.toggle_on;
	}

	private static void pickTime(Activity screen, int row, int hour)
	{
		click(screen, row);
		// The row's click opens a time picker, taken here as the latest dialog. The hour is set
		// with minute 0 and confirmed.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 0);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void notificationSettingsAreSavedAndLoadBack()
	{
		Notifications screen = start(Notifications.class);
		AppDriver.await(() -> !screen.loading.isShowing());
		// On load, the message toggle is on and the push options are hidden.
		assertTrue(on(screen, R.id.btnWhenIReceiveAMessage));
		assertEquals(View.GONE, screen.findViewById(R.id.lnrPushNotificationOptions).getVisibility());

		click(screen, R.id.btnWhenIReceiveAMessage);
		click(screen, R.id.btnWantPushNotification);
		// Turning push on reveals its options.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrPushNotificationOptions).getVisibility());
		assertTrue(on(screen, R.id.btnPNWhenSomeOneAdds));
		click(screen, R.id.btnPNWhenSomeOneAdds);
		click(screen, R.id.btnSave);
		assertEquals(string(R.string.enter_from_time), alertText());
		click(screen, R.id.lnrToTime);
		// Tapping the To row before a From time is set gives the same "enter from time" alert.
		assertEquals(string(R.string.enter_from_time), alertText());
		// Hour 21 is saved as "9_PM" and shown as "9 PM"; hour 7 becomes "7 AM".
		pickTime(screen, R.id.lnrFromTime, 21);
		click(screen, R.id.btnSave);
		assertEquals(string(R.string.enter_to_time), alertText());
		pickTime(screen, R.id.lnrToTime, 7);
		click(screen, R.id.btnSave);
		awaitAlert("Your notification settings have been saved");
		// The member's notification map, read again after the later saves.
		Map<String, String> saved = asha.notifications;
		assertEquals("no", saved.get("email_notifications_new_message"));
		assertEquals("yes", saved.get("push_notifications_turn_on"));
		assertEquals("no", saved.get("push_notifications_sb_add_me_fav"));
		assertEquals("9_PM", saved.get("push_notifications_from_time"));

		Notifications again = start(Notifications.class);
		AppDriver.await(() -> !again.loading.isShowing());
		assertEquals("7 AM", text(again, R.id.lblToTimeValue));
		assertEquals("9 PM", text(again, R.id.lblFromTimeValue));
		// A reload shows each toggle as it was saved.
		assertTrue(!on(again, R.id.btnWhenIReceiveAMessage) && on(again, R.id.btnWantPushNotification));
		assertTrue(on(again, R.id.btnPushNotificationWhenIReceiveACrush) && !on(again, R.id.btnPNWhenSomeOneAdds));

		// a time changed on a loaded screen is saved, shown and saved again as it is
		pickTime(again, R.id.lnrFromTime, 22);
		click(again, R.id.btnSave);
		AppDriver.await(() -> !again.loading.isShowing());
		assertEquals("10 PM", text(again, R.id.lblFromTimeValue));
		assertEquals("10_PM", saved.get("push_notifications_from_time"));
		click(again, R.id.btnSave);
		AppDriver.await(() -> !again.loading.isShowing());
		assertEquals("10_PM", saved.get("push_notifications_from_time"));
	}

	@Test
	public void deleteAccountConfirmsDeletesAndOpensHome()
	{
		DeleteAccount screen = start(DeleteAccount.class);
		click(screen, R.id.btnDeleteAccount);
		// Deleting asks for confirmation first; the positive button opens Home, clears the user id
		// and removes the member from the store by id and by email.
		assertEquals(string(R.string.delete_account_confirm), alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Home.class.getName(), awaitStarted(screen).getComponent().getClassName());
		assertEquals("", DesiCrushUserPreferences.getLoggedInUserID(app()));
		assertNull(store.member(asha.id));
		assertNull(store.memberBy("email", "asha@example.com"));
	}

	@Test
	public void contactNeedsSubjectAndMessageAndSendsThem()
	{
		ContactDesicrush screen = start(ContactDesicrush.class);
		// The subject is checked before the message, each with its own alert.
		click(screen, R.id.btnSend);
		assertEquals(string(R.string.alert_enter_the_subject), alertText());
		type(screen, R.id.txtSubject, "Photos");
		click(screen, R.id.btnSend);
		assertEquals(string(R.string.alert_enter_your_message), alertText());
		type(screen, R.id.txtMessage, "My photo is still pending.");
		click(screen, R.id.btnSend);
		awaitAlert("Thank you for contacting us. We will get back to you soon.");
		// The first record in the store is the contact message, with its kind, user id, subject
		// and feedback.
		Map<String, String> sent = store.records.get(0);
		assertEquals("contact", sent.get("kind"));
		assertEquals(asha.id + " Photos My photo is still pending.", sent.get("userid") + " " + sent.get("subject") + " " + sent.get("feedback"));
		assertEquals(Messages.class.getName(), started(screen, R.id.lnrMessages));
	}

	@Test
	public void aServerThatCantBeReachedIsNamed()
	{
		// With the server down, each of the four requests below must end in the connection error.
		AppDriver.serverDown();
		ChangeEmailAddresses email = start(ChangeEmailAddresses.class);
		type(email, R.id.txtNewEmail, "asha@new.example");
		type(email, R.id.txtConfirmEmail, "asha@new.example");
		click(email, R.id.btnUpdateEmail);
		AppDriver.awaitConnectionError();
		changePassword("secret1", "newpass", "newpass");
		AppDriver.awaitConnectionError();
		click(start(ProfileVisibility.class), R.id.btnChangeProfileStatus);
		AppDriver.awaitConnectionError();
		ContactDesicrush contact = start(ContactDesicrush.class);
		type(contact, R.id.txtSubject, "Photos");
		type(contact, R.id.txtMessage, "My photo is still pending.");
		click(contact, R.id.btnSend);
		AppDriver.awaitConnectionError();
	}

	@Test
	public void menuWebPagesOpenTheirTitleAndUrl()
	{
		// Rows, titles and URLs are paired by index. Each pass opens a fresh Settings screen and
		// passes the started intent to WebviewActivity.
		int[] rows = { R.id.lnrEvents, R.id.lnrAnnouncements, R.id.lnrHelp, R.id.lnrFollowUsOnFB, R.id.lnrFollowUsOnTwitter };
		int[] titles = { R.string.events, R.string.announcements, R.string.help, R.string.follow_fb, R.string.follow_twitter };
		int[] urls = { R.string.events_url, R.string.announcement_url, R.string.help_url, R.string.follow_fb_url, R.string.follow_twitter_url };
		for (int i = 0; i < rows.length; i++)
		{
			Settings settings = start(Settings.class);
			click(settings, rows[i]);
			Intent page = awaitStarted(settings);
			WebviewActivity web = start(WebviewActivity.class, page);
			assertEquals(string(titles[i]), text(web, R.id.lblPageTitle));
			assertEquals(string(urls[i]), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
	}
}
