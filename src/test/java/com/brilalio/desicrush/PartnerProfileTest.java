/*
 * Robolectric tests drive the partner profile screen, where the logged-in member Arjun views the
 * member Priya, against the Store returned by AppDriver.server(). setUp creates both members and
 * fills in Priya's profile fields, extra photos and partner filters. Each test opens the profile
 * through open(), clicks an option, and then checks both the screen text and the relations or
 * records the Store now holds. Later screens (image preview, More, ReportAConcern,
 * ForwardToFriend) are started from the Intent the previous screen launched, so each chain follows
 * the app's own navigation. Confirmation dialogs are answered with confirm().
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartnerProfileTest
{
	/**
	 * Rebuilt for every test by setUp, so relations and records created in one test never reach
	 * another.
	 */
	private Store store;
	private Store.Member user, priya;

	@Before
	public void setUp() throws Exception
	{
		store = AppDriver.server();
		// Arjun gets coordinates so the profile can show a distance; the first test expects
		// Priya's coordinates to be shown as "9 miles away".
		user = AppDriver.member(store, "Arjun", "arjun@example.com", "secret1", "male");
		user.set("latitude", "19.076");
		user.set("longitude", "72.877");
		AppDriver.logIn(user);
		priya = AppDriver.member(store, "Priya", "priya@example.com", "secret1", "female");
		priya.set("dob", "1995-04-12");
		priya.set("city", "Thane");
		priya.set("region", "Maharashtra");
		priya.set("country", "India");
		priya.set("latitude", "19.2");
		priya.set("longitude", "72.9");
		// A last-online time of now is what the first test relies on when it expects the online
		// status icon to be visible.
		priya.set("lastonline", String.valueOf(System.currentTimeMillis()));
		priya.set("profheadline", "Chai and long walks");
		priya.set("interested", "Friendship,Dating");
		priya.set("height", "5 feet 4 inches");
		priya.set("religion", "Hindu");
		priya.set("selfsumm", "I teach music.");
		// Together with the primary photo named id + "_photo.jpg", which the tests expect member()
		// to create, Priya has three public photos; the preview test expects all three in this
		// order.
		priya.photos.add(new Store.Photo(priya.id + "_two.jpg", "Approved", "public"));
		priya.photos.add(new Store.Photo(priya.id + "_three.jpg", "Approved", "public"));
		// The filters map carries a "type" entry next to the ranges; the ranges appear under
		// partner preferences with "from " put in front, e.g. "Age:from 25 to 35".
		priya.filters.put("type", "filters");
		priya.filters.put("age", "25 to 35");
		priya.filters.put("height", "5 feet 6 inches to 6 feet 2 inches");
	}

	/**
	 * Each call starts a new activity, so calling it again after changing the Store shows the
	 * reloaded state. Waiting for the loading dialog to close ensures the server reply has been
	 * drawn before anything is asserted.
	 */
	private PartnerProfileDetails open()
	{
		PartnerProfileDetails profile = start(PartnerProfileDetails.class,
				new Intent(app(), PartnerProfileDetails.class).putExtra("userid", priya.id).putExtra("intentfrom", "viewprofile"));
		await(() -> !profile.loading.isShowing());
		return profile;
	}

	/**
	 * Reads a label on a whole screen; the View overload below reads one inside a single row.
	 */
	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The header and value texts of the rows in a profile section. */
	private static List<String> rows(Activity screen, int id)
	{
		// Each row's header and value are joined with no separator, because the header already
		// ends in a colon: "Height:" + "5 feet 4 inches" gives "Height:5 feet 4 inches".
		ViewGroup section = (ViewGroup) screen.findViewById(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < section.getChildCount(); i++)
		{
			rows.add(text(section.getChildAt(i), R.id.lblInfoHeader) + text(section.getChildAt(i), R.id.lblInfo));
		}
		return rows;
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the positive button of the newest alert dialog, then runs the queued main-thread work
	 * so that the request the button starts is already under way when the next line runs.
	 */
	private static void confirm()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theProfileShowsTheMemberAndRecordsTheView()
	{
		// A private photo is added so the container holds four photo views here, against three
		// public ones in the other tests.
		priya.photos.add(new Store.Photo(priya.id + "_four.jpg", "Approved", "private"));
		PartnerProfileDetails profile = open();
		// An empty alert text means loading the profile raised no error alert.
		assertEquals("", AppDriver.alertText());
		assertEquals("Priya", text(profile, R.id.lblPageTitle));
		// City, region and country are joined with ", ".
		assertEquals("Thane, Maharashtra, India", text(profile, R.id.lblAddress));
		assertEquals("9 miles away", text(profile, R.id.lblDistance));
		assertEquals("Chai and long walks", text(profile, R.id.lblStatusMessage));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.imgOnlineStatus).getVisibility());
		assertEquals(4, ((ViewGroup) profile.findViewById(R.id.lnrContainer)).getChildCount());
		// containsAll is used because the basic section may hold other rows; the stored date of
		// birth "1995-04-12" is expected to appear as month/day "04/12".
		assertTrue(rows(profile, R.id.lnrAddBasicContents).containsAll(Arrays.asList("Interested In:Friendship,Dating", "Date of Birth:04/12",
				"Height:5 feet 4 inches", "Religion:Hindu")));
		assertEquals(Arrays.asList("Self Summary:I teach music."), rows(profile, R.id.lnrAddMyEssayContents));
		assertEquals(Arrays.asList("Age:from 25 to 35", "Height:from 5 feet 6 inches to 6 feet 2 inches"),
				rows(profile, R.id.lnrAddPartnerPreferenceContents));
		// With no earlier messages between the two members, the button offers to send a first
		// message.
		assertEquals(app().getString(R.string.send_message), text(profile, R.id.btnViewConversation));
		// Just opening the profile must leave a "view" relation from viewer to viewed in the
		// Store.
		assertNotNull(store.relation("view", user.id, priya.id));
	}

	@Test
	public void aFavouriteIsAddedAndRemoved()
	{
		PartnerProfileDetails profile = open();
		// The same option adds and then removes the favorite; after each confirmed step, the label
		// switches to the opposite action and the Store relation appears or disappears.
		profile.findViewById(R.id.lnrOption1).performClick();
		confirm();
		awaitAlert("Priya has been added to your favorites");
		assertEquals(app().getString(R.string.remove_from_favorites), text(profile, R.id.lblOption1));
		assertNotNull(store.relation("favorite", user.id, priya.id));
		profile.findViewById(R.id.lnrOption1).performClick();
		confirm();
		awaitAlert("Priya has been removed from your favorites");
		assertEquals(app().getString(R.string.add_to_favorites), text(profile, R.id.lblOption1));
		assertNull(store.relation("favorite", user.id, priya.id));
	}

	@Test
	public void aCrushIsSentAndAMutualCrushOpensItsScreen()
	{
		PartnerProfileDetails profile = open();
		// No confirm() call here: sending a crush goes straight to the server without a dialog.
		profile.findViewById(R.id.lnrOption2).performClick();
		awaitAlert("Crush sent to Priya");
		assertEquals("Crush Sent", text(profile, R.id.lblOption2));
		assertNotNull(store.relation("crush", user.id, priya.id));

		// The reverse crush is added in the Store only, so the profile must be opened again to
		// show the mutual state.
		store.relate("crush", priya.id, user.id);
		PartnerProfileDetails again = open();
		assertEquals(app().getString(R.string.mutual_crush), text(again, R.id.lblOption2));
		again.findViewById(R.id.lnrOption2).performClick();
		// In the mutual state the option opens MutualCrush instead of sending again; its otherUrl
		// is expected to end in Priya's last photo, _three.jpg.
		Intent mutual = shadowOf(again).getNextStartedActivity();
		assertEquals(MutualCrush.class.getName(), mutual.getComponent().getClassName());
		assertEquals(priya.id, mutual.getStringExtra("partnerid"));
		assertEquals("Priya", mutual.getStringExtra("partnername"));
		assertTrue(mutual.getStringExtra("otherUrl").endsWith("/images/membersphotos/" + priya.id + "_three.jpg"));
	}

	@Test
	public void photosOpenInThePreviewWithPreviousAndNext()
	{
		PartnerProfileDetails profile = open();
		((ViewGroup) profile.findViewById(R.id.lnrContainer)).getChildAt(2).findViewById(R.id.imgProfileImage).performClick();
		Intent toPreview = shadowOf(profile).getNextStartedActivity();
		assertEquals(Arrays.asList(priya.id + "_photo.jpg", priya.id + "_two.jpg", priya.id + "_three.jpg"),
				toPreview.getStringArrayListExtra("user_preview_image"));
		assertEquals(2, toPreview.getIntExtra("image_position", -1));

		UserImagePreview preview = start(UserImagePreview.class, toPreview);
		// Waits until the preview shows the third of three photos and the pager's screen-switch
		// listener field, read by reflection, has been set, so the clicks below run against a
		// pager that is fully wired.
		await(() -> text(preview, R.id.lblCount).equals("Showing 3 of 3")
				&& ReflectionHelpers.getField(preview.pageSwiper, "mOnScreenSwitchListener") != null);
		View previous = preview.findViewById(R.id.imgPrevious), next = preview.findViewById(R.id.imgNext);
		// Already on the last photo, next cannot move further and is disabled.
		next.performClick();
		assertFalse(next.isEnabled());
		previous.performClick();
		assertEquals("Showing 2 of 3", text(preview, R.id.lblCount));
		assertTrue(next.isEnabled());
		// From 2 of 3, the first click reaches 1 of 3 and the second does nothing, leaving
		// previous disabled.
		previous.performClick();
		previous.performClick();
		assertFalse(previous.isEnabled());
		next.performClick();
		assertEquals("Showing 2 of 3", text(preview, R.id.lblCount));
		assertTrue(previous.isEnabled());

		// A swipe away from an end enables the button that was disabled there.
		previous.performClick();
		previous.performClick();
		swipe(preview.pageSwiper, 300, 20);
		assertEquals("Showing 2 of 3", text(preview, R.id.lblCount));
		assertTrue(previous.isEnabled());
		next.performClick();
		next.performClick();
		assertFalse(next.isEnabled());
		// The two next clicks reached 3 of 3; the swipe from x 20 to 300 moves back one photo.
		swipe(preview.pageSwiper, 20, 300);
		assertEquals("Showing 2 of 3", text(preview, R.id.lblCount));
		assertTrue(next.isEnabled());
	}

	/** A one-finger swipe across the pager, between two x positions. */
	private static void swipe(View pager, float from, float to)
	{
		// All four events share one down time and are 50 ms apart; x goes from, midpoint, to, to,
		// e.g. 300, 160, 20, 20, at a fixed y of 100 with meta state 0.
		long down = SystemClock.uptimeMillis();
		float[] xs = { from, (from + to) / 2, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++)
		{
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, actions[i], xs[i], 100, 0));
		}
	}

	@Test
	public void aFirstMessageIsComposedAndLaterOnesNeedAnUpgradeOrGold()
	{
		PartnerProfileDetails profile = open();
		profile.findViewById(R.id.btnViewConversation).performClick();
		// The first click on the message button opens ComposeMessage. It passes the primary photo
		// as "name,status".
		Intent compose = shadowOf(profile).getNextStartedActivity();
		assertEquals(ComposeMessage.class.getName(), compose.getComponent().getClassName());
		assertEquals(priya.id, compose.getStringExtra("partnerid"));
		assertEquals("Priya", compose.getStringExtra("partnername"));
		assertEquals(priya.id + "_photo.jpg,Approved", compose.getStringExtra("partnerprofileimage"));
		// Returning RESULT_OK from compose is enough to switch the button to viewing the
		// conversation, with no reload.
		shadowOf(profile).receiveResult(compose, Activity.RESULT_OK, null);
		assertEquals(app().getString(R.string.view_conversation), text(profile, R.id.btnViewConversation));

		// An existing message means the next click is no longer a first message; a member without
		// gold status gets the upgrade alert, and confirming it opens Subscriptions.
		store.addMessage(user.id, priya.id, "android", "Hello Priya", "");
		PartnerProfileDetails again = open();
		again.findViewById(R.id.btnViewConversation).performClick();
		awaitAlert(app().getString(R.string.send_message_upgrade_alert));
		confirm();
		assertEquals(Subscriptions.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// With gold status the same button, on the same screen, opens ViewConversation directly
		// with no alert.
		DesiCrushUserPreferences.setUserStatus(app(), "gold");
		again.findViewById(R.id.btnViewConversation).performClick();
		Intent conversation = shadowOf(again).getNextStartedActivity();
		assertEquals(ViewConversation.class.getName(), conversation.getComponent().getClassName());
		assertEquals(priya.id, conversation.getStringExtra("partnerid"));
	}

	/**
	 * The block button opens the More screen, which is then started from the Intent it launched.
	 */
	private More openMore()
	{
		PartnerProfileDetails profile = open();
		profile.findViewById(R.id.btnBlock).performClick();
		return start(More.class, shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void moreBlocksAndUnblocksAndSetsAndRemovesTheOnlineAlert()
	{
		More more = openMore();
		more.findViewById(R.id.lnrBlockUser).performClick();
		confirm();
		awaitAlert("Priya has been blocked");
		assertEquals(app().getString(R.string.unblock_this_user), text(more, R.id.lblBlockUser));
		assertNotNull(store.relation("block", user.id, priya.id));
		more.findViewById(R.id.lnrBlockUser).performClick();
		confirm();
		awaitAlert("Priya has been unblocked");
		assertNull(store.relation("block", user.id, priya.id));

		// The online alert option toggles an "alert" relation in the same confirm-then-alert way
		// as blocking.
		more.findViewById(R.id.lnrAlerts).performClick();
		confirm();
		awaitAlert("You will be alerted when Priya is online");
		assertNotNull(store.relation("alert", user.id, priya.id));
		more.findViewById(R.id.lnrAlerts).performClick();
		confirm();
		awaitAlert("The online alert for Priya has been removed");
		assertNull(store.relation("alert", user.id, priya.id));
	}

	/**
	 * Goes through the profile and More, so the report screen is reached with Priya's details
	 * passed along.
	 */
	private ReportAConcern openReport()
	{
		More more = openMore();
		more.findViewById(R.id.lnrReportUser).performClick();
		return start(ReportAConcern.class, shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void aReportIsSentToTheTeam()
	{
		ReportAConcern report = openReport();
		((RadioButton) report.findViewById(R.id.rbScammer)).setChecked(true);
		((EditText) report.findViewById(R.id.txtDescription)).setText("Asked me for money");
		report.findViewById(R.id.btnFlagIt).performClick();
		awaitAlert("Thank you. Your report about Priya has been sent to our team");
		confirm();
		// Confirming the thank-you alert finishes the report screen.
		assertTrue(report.isFinishing());
		// The Store is expected to log a report as its first record, with the kind, the reason
		// named after the checked radio button, and the reported member's id.
		assertEquals("report", store.records.get(0).get("kind"));
		assertEquals("Scammer", store.records.get(0).get("reason"));
		assertEquals(priya.id, store.records.get(0).get("touserid"));
	}

	@Test
	public void aReportWithoutAReasonIsRefused()
	{
		// No reason is checked, so the report is refused with the select_reason alert before
		// anything reaches the Store.
		ReportAConcern report = openReport();
		((EditText) report.findViewById(R.id.txtDescription)).setText("Asked me for money");
		report.findViewById(R.id.btnFlagIt).performClick();
		awaitAlert(app().getString(R.string.select_reason));
		assertTrue(store.records.isEmpty());
	}

	@Test
	public void theProfileIsForwardedToAValidEmail()
	{
		More more = openMore();
		more.findViewById(R.id.lnrForward).performClick();
		ForwardToFriend forward = start(ForwardToFriend.class, shadowOf(more).getNextStartedActivity());
		EditText email = (EditText) forward.findViewById(R.id.txtEmail);
		// An address with no dot after the @ is expected to be refused with enter_valid_email, and
		// no record is written.
		email.setText("ravi@example");
		forward.findViewById(R.id.btnSend).performClick();
		awaitAlert(app().getString(R.string.enter_valid_email));
		email.setText("ravi@example.com");
		forward.findViewById(R.id.btnSend).performClick();
		awaitAlert("The profile of Priya has been sent to ravi@example.com");
		assertEquals("forward", store.records.get(0).get("kind"));
		assertEquals("ravi@example.com", store.records.get(0).get("friendemail"));
	}

	@Test
	public void aReportOrForwardTheServerCantTakeNamesTheFailure()
	{
		// Both screens are opened while the server is still up, so their setup succeeds; only the
		// two send requests then meet the downed server and must each end in a connection error.
		ReportAConcern report = openReport();
		More more = openMore();
		more.findViewById(R.id.lnrForward).performClick();
		ForwardToFriend forward = start(ForwardToFriend.class, shadowOf(more).getNextStartedActivity());
		AppDriver.serverDown();
		((RadioButton) report.findViewById(R.id.rbScammer)).setChecked(true);
		((EditText) report.findViewById(R.id.txtDescription)).setText("Asked me for money");
		report.findViewById(R.id.btnFlagIt).performClick();
		AppDriver.awaitConnectionError();
		((EditText) forward.findViewById(R.id.txtEmail)).setText("ravi@example.com");
		forward.findViewById(R.id.btnSend).performClick();
		AppDriver.awaitConnectionError();
	}
}
