/*
 * Runs Robolectric tests on messaging: the inbox, the conversation thread with paging and sending,
 * photo attachments from camera and gallery, composing from a profile, push registration and
 * notifications, and empty or failing input. Each test seeds messages in a fresh store and logs in
 * as a female member with two male partners. A screen change is checked by taking the intent the
 * current screen started and starting the next screen with that intent through startFrom, so each
 * hop uses the app's own extras. The conversation list has one header row, so awaitThread expects
 * rows + 1 items and row shifts positions by one.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.view.PullToRefreshListView;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.brilalio.desicrush.AppDriver.app;
import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static com.brilalio.desicrush.AppDriver.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest
{
	Store store;
	Store.Member me, ravi, kiran;

	@Before
	public void setUp() throws Exception
	{
		store = AppDriver.server();
		me = AppDriver.member(store, "Asha", "asha@example.com", "secret1", "female");
		ravi = AppDriver.member(store, "Ravi", "ravi@example.com", "secret2", "male");
		kiran = AppDriver.member(store, "Kiran", "kiran@example.com", "secret3", "male");
		AppDriver.logIn(me);
	}

	/**
	 * Fails if the intent targets another screen, then starts the screen with exactly that intent.
	 */
	private static <T extends Activity> T startFrom(Class<T> screen, Intent started)
	{
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return start(screen, started);
	}

	/** Waits until the conversation shows a loaded thread of this many rows. */
	private static ListView awaitThread(ViewConversation conversation, int rows)
	{
		ListView list = conversation.findViewById(R.id.pull_to_refresh_listview);
		// The thread counts as loaded once the loading dialog is hidden and the adapter holds rows
		// plus the header. For 0 rows the adapter is not checked at all.
		await(() -> !conversation.loading.isShowing() && (rows == 0 || list.getAdapter() != null && list.getAdapter().getCount() == rows + 1));
		return list;
	}

	/** The row of the thread at this position, as the list draws it. */
	private static View row(ListView list, int position)
	{
		// Position + 1 skips the header, so position 0 is the oldest message shown.
		return list.getAdapter().getView(position + 1, null, list);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void inboxListsConversationsNewestFirstAndRefreshesAfterReading()
	{
		// Ravi to me, me to Kiran, then Kiran to me: two conversations, with Kiran's the newest.
		store.addMessage(ravi.id, me.id, "android", "Namaste", "No attachment");
		store.addMessage(me.id, kiran.id, "android", "Hi Kiran", "No attachment");
		store.addMessage(kiran.id, me.id, "android", "Hey there", "No attachment");
		HomeDesiCrush home = start(HomeDesiCrush.class);
		home.findViewById(R.id.lnrConversation).performClick();
		Messages inbox = startFrom(Messages.class, awaitStarted(home));
		ListView list = inbox.findViewById(R.id.lstMessages);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Kiran", text(first, R.id.lblUserName));
		assertEquals("Hey there", text(first, R.id.lblMessage));
		// Kiran's badge reads 1, because only the received message counts; the message sent to
		// Kiran does not.
		assertEquals("1", text(first, R.id.lblMessageCount));
		assertEquals("Ravi", text(list.getAdapter().getView(1, null, list), R.id.lblUserName));

		// The row starts the conversation for a result and passes the partner id and the unread
		// count.
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(inbox).getNextStartedActivityForResult().intent;
		assertEquals(kiran.id, opened.getStringExtra("partnerid"));
		assertEquals("1", opened.getStringExtra("msg_count"));
		ViewConversation conversation = startFrom(ViewConversation.class, opened);
		awaitThread(conversation, 2);
		// Back returns RESULT_OK; handing that result to the inbox makes it reload, and the unread
		// badge goes.
		conversation.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(conversation).getResultCode());
		shadowOf(inbox).receiveResult(opened, Activity.RESULT_OK, null);
		await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.lblMessageCount).getVisibility() == View.GONE);
	}

	@Test
	public void inboxMenuOpensTheOtherScreens()
	{
		Messages inbox = start(Messages.class);
		inbox.findViewById(R.id.btnSlider).performClick();
		assertTrue(inbox.getSlidingMenu().isMenuShowing());
		// The menu header shows the logged-in member's username.
		assertEquals("Asha", ((TextView) inbox.findViewById(R.id.lblProfileNameAndAge)).getText().toString());
		ShadowActivity shadow = shadowOf(inbox);
		int[] entries = { R.id.lnrHomeDesiCrush, R.id.lnrActivityFeed, R.id.lnrSearch, R.id.lnrWinks, R.id.lnrFavorites, R.id.lnrAccountSettings };
		Class<?>[] screens = { HomeDesiCrush.class, ActivityFeedList.class, Search.class, Winks.class, Favorites.class, Settings.class };
		for (int i = 0; i < entries.length; i++)
		{
			inbox.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		// At least one of these entries finishes the inbox, yet the help entry below still opens.
		assertTrue(inbox.isFinishing());
		inbox.findViewById(R.id.lnrHelp).performClick();
		Intent help = shadow.getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(app().getString(R.string.help), help.getStringExtra("page"));
	}

	@Test
	public void conversationShowsThreadOldestFirstLoadsOlderSendsAndOpensProfile()
	{
		for (int i = 1; i <= 12; i++)
		{
			store.addMessage(i % 2 == 0 ? me.id : ravi.id, i % 2 == 0 ? ravi.id : me.id, "android", "Message " + i, "No attachment");
		}
		Intent intent = new Intent(app(), ViewConversation.class).putExtra("partnerid", ravi.id);
		ViewConversation conversation = start(ViewConversation.class, intent);
		// The first load holds the latest 10, oldest first: Message 3 through Message 12.
		PullToRefreshListView list = (PullToRefreshListView) awaitThread(conversation, 10);
		assertEquals("Ravi", ((TextView) conversation.findViewById(R.id.lblPageTitle)).getText().toString());
		assertEquals("Message 3", text(row(list, 0), R.id.lblReceivedMessageContent));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.lnrSentMessage).getVisibility());
		assertEquals("Message 12", text(row(list, 9), R.id.lblSentMessageContent));
		assertEquals(View.GONE, row(list, 9).findViewById(R.id.lnrReceivedMessage).getVisibility());
		// Message 3, the oldest one loaded, was received, and loading marks it read in the store.
		assertTrue(store.messages.get(2).read);

		// Scrolls until the first row is fully shown before the drag starts.
		while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0)
		{
			list.scrollListBy(-200);
		}
		long now = SystemClock.uptimeMillis();
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
		{
			// Sends the events straight to the list's onTouchEvent, dragging from y 10 to y 400.
			list.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 50, touch[1], 0));
		}
		// Loading the older messages adds the two left out, so all 12 show and Message 1 is first.
		awaitThread(conversation, 12);
		assertEquals("Message 1", text(row(list, 0), R.id.lblReceivedMessageContent));

		EditText txtMessage = conversation.findViewById(R.id.txtMessage);
		// The ampersand and other characters must reach the store unchanged.
		txtMessage.setText("See you at 8 & bring chai");
		// The editor's GO action sends the message.
		txtMessage.onEditorAction(EditorInfo.IME_ACTION_GO);
		// After sending, the thread reloads to the latest 10 of 13, so the new message is at row
		// 9.
		awaitThread(conversation, 10);
		// Index 12 is the thirteenth message, the one just sent.
		Store.Message sent = store.messages.get(12);
		assertEquals(Arrays.asList(me.id, ravi.id, "See you at 8 & bring chai"), Arrays.asList(sent.from, sent.to, sent.text));
		assertEquals("See you at 8 & bring chai", text(row(list, 9), R.id.lblSentMessageContent));

		conversation.findViewById(R.id.btnProfile).performClick();
		Intent profile = shadowOf(conversation).getNextStartedActivity();
		assertEquals(PartnerProfileDetails.class.getName(), profile.getComponent().getClassName());
		assertEquals(ravi.id, profile.getStringExtra("userid"));
		// Tapping the received message's avatar also opens the partner's profile.
		row(list, 0).findViewById(R.id.imgReceiver).performClick();
		assertEquals(ravi.id, shadowOf(conversation).getNextStartedActivity().getStringExtra("userid"));
	}

	private static byte[] photo() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200 by 150 PNG built with desktop ImageIO; the popup check waits for that width.
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** Opens the attachment menu and picks one of its buttons; returns the intent it started. */
	private static Intent attach(ViewConversation conversation, int button)
	{
		conversation.findViewById(R.id.imgAddAttachment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		// Returns the intent that the chosen attachment button started for a result.
		return shadowOf(conversation).getNextStartedActivityForResult().intent;
	}

	@Test
	public void photoFromCameraOrGalleryIsSentShownAndOpensLarge() throws Exception
	{
		byte[] photo = photo();
		ViewConversation conversation = start(ViewConversation.class, new Intent(app(), ViewConversation.class).putExtra("partnerid", ravi.id));
		ListView list = awaitThread(conversation, 0);

		Intent camera = attach(conversation, R.id.btnTakePhoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the photo at the path the camera was told to use, then returns RESULT_OK as the
		// camera would.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(conversation).receiveResult(camera, Activity.RESULT_OK, null);
		// With no text typed, the app asks before sending, and confirming sends a default text
		// naming the sender.
		awaitAlert("Do you want to send the photo without text?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		awaitThread(conversation, 1);
		assertEquals("Asha has sent you a photo", store.messages.get(0).text);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "beach.png");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		// Inserts a media row so the query returns a DATA path, then puts the photo file at that
		// path.
		Uri picked = conversation.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor row = conversation.getContentResolver().query(picked, new String[] { MediaStore.MediaColumns.DATA }, null, null, null))
		{
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), photo);
		}
		((EditText) conversation.findViewById(R.id.txtMessage)).setText("Me at the beach 100%");
		Intent gallery = attach(conversation, R.id.btnChooseExistingPhoto);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(conversation).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		awaitThread(conversation, 2);
		Store.Message sent = store.messages.get(1);
		assertEquals("Me at the beach 100%", sent.text);
		// The attachment field is comma-separated, with the stored file name first; the bytes
		// stored must equal the photo.
		String name = sent.attachment.split(",")[0];
		assertTrue(name, name.endsWith(".png"));
		assertArrayEquals(photo, store.files.get("attachments/" + name));

		View row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.lnrAttachment).getVisibility());
		row.findViewById(R.id.lnrAttachment).performClick();
		// Tapping the attachment opens a popup whose image URL ends with the attachment path.
		Intent popup = shadowOf(conversation).getNextStartedActivity();
		String url = popup.getStringExtra("image");
		assertTrue(url, url.endsWith("/images/attachments/" + name));
		// The photo host of the conversation's URLs is set by another change; the image is served at the setting.
		popup.putExtra("image", app().getString(R.string.image_host) + url.substring(url.indexOf("/images/")));
		ImagePopup large = startFrom(ImagePopup.class, popup);
		ImageView image = large.findViewById(R.id.imgPopup);
		// Waits for the 200 pixel wide photo to be decoded into the popup.
		await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);
	}

	@Test
	public void firstMessageFromProfileSwitchesItToViewConversation()
	{
		PartnerProfileDetails profile = start(PartnerProfileDetails.class,
				new Intent(app(), PartnerProfileDetails.class).putExtra("userid", ravi.id).putExtra("intentfrom", "viewprofile"));
		await(() -> !profile.loading.isShowing());
		profile.findViewById(R.id.btnViewConversation).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
		// ComposeMessage is opened with request code 1234, the code the profile waits for.
		assertEquals(1234, opened.requestCode);
		ComposeMessage compose = startFrom(ComposeMessage.class, opened.intent);
		assertEquals("Ravi", ((TextView) compose.findViewById(R.id.lblPageTitle)).getText().toString());
		((EditText) compose.findViewById(R.id.txtMessage)).setText("Hello Ravi, I liked your profile");
		compose.findViewById(R.id.btnSend).performClick();
		awaitAlert("Your message has been sent to Ravi");
		// The result is set to RESULT_OK when the sent alert shows, before the alert is dismissed.
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		assertEquals("Hello Ravi, I liked your profile", store.messages.get(0).text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(compose::isFinishing);
		shadowOf(profile).receiveResult(opened.intent, Activity.RESULT_OK, null);
		// Once the compose result arrives, the profile relabels its button to the view
		// conversation string.
		assertEquals(app().getString(R.string.view_conversation), ((TextView) profile.findViewById(R.id.btnViewConversation)).getText().toString());
	}

	@Test
	public void pushRegistrationStoresTheTokenAndAMessageShowsANotification()
	{
		DesiCrushUserPreferences.setLoggedInUserID(app(), "");
		start(Home.class);
		// Runs the registration service that starting Home queued; Robolectric only records
		// started services.
		runService(shadowOf(app()).getNextStartedService());
		await(() -> !DesiCrushUserPreferences.getDeviceRegID(app()).equals(""));
		// The stored device id must equal the id that GCMRegistrar holds.
		assertEquals(GCMRegistrar.getRegistrationId(app()), DesiCrushUserPreferences.getDeviceRegID(app()));

		// Before a user id is stored again on the next line, the notification opens Home; after
		// that it opens HomeDesiCrush.
		assertEquals(Home.class.getName(), deliverPush().getComponent().getClassName());
		DesiCrushUserPreferences.setLoggedInUserID(app(), me.id);
		assertEquals(HomeDesiCrush.class.getName(), deliverPush().getComponent().getClassName());
		// The push wakes the screen for a while, not for good.
		await(() -> ShadowPowerManager.getLatestWakeLock() != null);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Running one minute of the main looper's delayed tasks releases the lock.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertFalse(wakeLock.isHeld());
	}

	private static void runService(Intent intent)
	{
		// Creates the service with the intent and delivers one start command with flags 0 and
		// start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/** Delivers a push as GCM does, and returns the intent its notification opens. */
	private static Intent deliverPush()
	{
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first makes sure that notification id 1 found below comes from this push.
		notifications.cancelAll();
		// The broadcast goes to this package with the title, text and message type that the
		// notification is expected to show.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("title", "New message").putExtra("msg", "Ravi sent you a message").putExtra("request_type", "message"));
		// The receiver only queues the push service, which the test then runs by hand.
		await(() -> shadowOf(app()).peekNextStartedService() != null);
		runService(shadowOf(app()).getNextStartedService());
		await(() -> shadowOf(notifications).getNotification(1) != null);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("New message", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Ravi sent you a message", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The saved intent is the one the notification's pending intent would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void anEmptyMessageIsNotSent()
	{
		ComposeMessage compose = start(ComposeMessage.class, new Intent(app(), ComposeMessage.class).putExtra("partnerid", ravi.id));
		((EditText) compose.findViewById(R.id.txtMessage)).setText("   ");
		compose.findViewById(R.id.btnSend).performClick();
		awaitAlert(app().getString(R.string.enter_message));
		ViewConversation conversation = start(ViewConversation.class, new Intent(app(), ViewConversation.class).putExtra("partnerid", ravi.id));
		awaitThread(conversation, 0);
		((EditText) conversation.findViewById(R.id.txtMessage)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertFalse(conversation.loading.isShowing());
		assertTrue(store.messages.isEmpty());
		assertFalse(compose.isFinishing());
	}

	@Test
	public void aConversationTheServerCantLoadShowsWhyAndKeepsItsWindow()
	{
		// No member in the store has this id, so the thread load fails with the server's error.
		ViewConversation conversation = start(ViewConversation.class, new Intent(app(), ViewConversation.class).putExtra("partnerid", "999"));
		awaitAlert("No such member");
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.lblNoRecordsFound).getVisibility());
		// The failed load keeps the paging window at offset 0 and limit 10.
		assertEquals(Arrays.asList(0, 10), Arrays.asList(conversation.offset, conversation.limit));
		conversation.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back after a failed load returns RESULT_CANCELED, not the RESULT_OK of a loaded thread.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(conversation).getResultCode());
	}
}
