/*
 * Runs Robolectric tests on the home screen and the screens it opens, against a fresh server store
 * per test, logged in as a male member. Each test seeds members and relations in the store, opens
 * screens through open, waits with AppDriver's await helpers, and then checks the cards, counters,
 * started intents, dialogs and the relations the store now holds. Every controller that open
 * creates is kept in screens, so the @After method can take each screen back down its lifecycle.
 * Assertions come only after a wait has succeeded, because the results of a click arrive after the
 * click returns.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.brilalio.desicrush.AppDriver.await;
import static com.brilalio.desicrush.AppDriver.awaitAlert;
import static com.brilalio.desicrush.AppDriver.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * Server-side state for this test. Tests seed it before opening a screen and read it
	 * afterwards to see what the app sent.
	 */
	private Store store;
	/**
	 * The logged-in member. The suggestion tests seed women plus one extra man, and they expect
	 * only the women on the cards.
	 */
	private Store.Member me;
	/**
	 * Each controller built by open, in opening order, so close can tear every one of them down.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void logIn() throws Exception
	{
		store = AppDriver.server();
		me = AppDriver.member(store, "Raj", "raj@example.com", "secret1", "male");
		AppDriver.logIn(me);
	}

	/** Destroys the screens, which stops their counter timers. */
	@After
	public void close()
	{
		for (ActivityController<?> screen : screens)
		{
			// Walks back down the lifecycle that setup walked up, from resumed through paused and
			// stopped to destroyed.
			screen.pause().stop().destroy();
		}
	}

	/**
	 * A null intent builds the default launch intent. The controller is recorded before setup, and
	 * setup runs the screen through create, start, post-create, resume and visible before the
	 * activity is returned.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		screens.add(controller);
		return controller.setup().get();
	}

	/** The home screen, once the suggestions are on the cards. */
	private HomeDesiCrush home()
	{
		HomeDesiCrush home = open(HomeDesiCrush.class, null);
		// The card button's tag holds the id of the member that card shows, so a non-null tag
		// means the suggestions have loaded.
		await(() -> card(home, R.id.btnCrushUserOne) != null);
		return home;
	}

	/**
	 * Returns null while the button has no tag yet, which lets home() poll on it.
	 */
	private static String card(Activity screen, int button)
	{
		Object tag = screen.findViewById(button).getTag();
		return tag == null ? null : tag.toString();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Store.Member woman(String name)
	{
		return AppDriver.member(store, name, name.toLowerCase() + "@example.com", "secret1", "female");
	}

	private static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
	}

	private static void awaitToast(String text)
	{
		// Resetting after the match stops a later awaitToast with the same text from matching this
		// old toast.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void crushOrNotActsOnEitherCardAndBringsTheNextSuggestion()
	{
		Store.Member asha = woman("Asha"), bina = woman("Bina"), chitra = woman("Chitra"), divya = woman("Divya");
		// A second man, who is also a valid member; the two cards must still show only women.
		AppDriver.member(store, "Vikram", "vikram@example.com", "secret1", "male");
		HomeDesiCrush home = home();
		String first = card(home, R.id.btnCrushUserOne), second = card(home, R.id.btnCrushUserTwo);
		// The order of the first two suggestions is not fixed, so either pairing is accepted.
		assertTrue(first.equals(asha.id) && second.equals(bina.id) || first.equals(bina.id) && second.equals(asha.id));

		// A crush on card one should store a "crush" relation, replace only card one with the next
		// woman, and leave card two as it was.
		click(home, R.id.btnCrushUserOne);
		awaitToast("Crush sent successfully");
		assertNotNull(store.relation("crush", me.id, first));
		assertEquals(chitra.id, card(home, R.id.btnCrushUserOne));
		// The name label has a trailing comma, so "Chitra" shows as "Chitra,".
		assertEquals("Chitra,", text(home, R.id.lblNameUserOne));
		assertEquals(second, card(home, R.id.btnCrushUserTwo));

		// A no-crush on card two should replace only that card. The no-button carries the same
		// member id tag as the crush button, which the next checks rely on.
		click(home, R.id.btnNoCrushUserTwo);
		awaitToast("No Thanks");
		assertNotNull(store.relation("nocrush", me.id, second));
		assertEquals(divya.id, card(home, R.id.btnNoCrushUserTwo));
		assertEquals("Divya,", text(home, R.id.lblNameUserTwo));
		assertEquals(chitra.id, card(home, R.id.btnNoCrushUserOne));

		// Tapping a card's detail area opens that member's profile with the intentfrom extra
		// "viewprofile".
		click(home, R.id.lnrUserDetailOne);
		Intent profile = awaitStarted(home);
		assertEquals(PartnerProfileDetails.class.getName(), profile.getComponent().getClassName());
		assertEquals(chitra.id, profile.getStringExtra("userid"));
		assertEquals("viewprofile", profile.getStringExtra("intentfrom"));
		click(home, R.id.btnInfoUserTwo);
		assertEquals(divya.id, awaitStarted(home).getStringExtra("userid"));
	}

	@Test
	public void aReturnedCrushOpensMutualCrush()
	{
		Store.Member asha = woman("Asha"), bina = woman("Bina");
		woman("Chitra");
		// The woman has already sent this member a crush before the home screen opens, so sending
		// one back is mutual.
		store.relate("crush", asha.id, me.id);
		HomeDesiCrush home = home();
		// Picks the card that shows her, since the card order is not fixed.
		int crushAsha = card(home, R.id.btnCrushUserOne).equals(asha.id) ? R.id.btnCrushUserOne : R.id.btnCrushUserTwo;

		click(home, crushAsha);
		Intent mutual = awaitStarted(home);
		assertEquals(MutualCrush.class.getName(), mutual.getComponent().getClassName());
		assertEquals(asha.id, mutual.getStringExtra("partnerid"));
		assertEquals("Asha", mutual.getStringExtra("partnername"));
		// The partner photo URL is the image_host string, then "/images/membersphotos/", then the
		// member id, then "_photo.jpg".
		assertEquals(home.getString(R.string.image_host) + "/images/membersphotos/" + asha.id + "_photo.jpg", mutual.getStringExtra("otherUrl"));

		// A crush returned while the card shows makes the next crush mutual too, as the server says.
		store.relate("crush", bina.id, me.id);
		// This crush was returned after the cards loaded, so the mutual result comes from the
		// server's reply to the crush and not from the suggestion data.
		click(home, card(home, R.id.btnCrushUserOne).equals(bina.id) ? R.id.btnCrushUserOne : R.id.btnCrushUserTwo);
		assertEquals(bina.id, awaitStarted(home).getStringExtra("partnerid"));
	}

	@Test
	public void aFailedCrushOrNotReplyIsShown()
	{
		// With the logged-in member gone from the store, the home screen's own loading fails, and
		// the server's error is shown in an alert without any click.
		store.members.remove(me.id);
		open(HomeDesiCrush.class, null);
		awaitAlert("No such member");
	}

	@Test
	public void homeTilesAndTheMenuOpenTheirScreens()
	{
		woman("Asha");
		HomeDesiCrush home = home();
		// The slider button should open the sliding menu that holds most of the entries below.
		click(home, R.id.btnSlider);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// Parallel arrays: entries[i] must start targets[i]. Several entries share a target, such
		// as the two upgrade buttons that both open Subscriptions.
		int[] entries = { R.id.lnrConversation, R.id.lnrHomeSearch, R.id.lnrSettingsHome, R.id.lnrCrushes, R.id.lnrProfile,
				R.id.btnUpgrade, R.id.btnMessageUpgrade, R.id.lnrActivityFeed, R.id.lnrMessages, R.id.lnrVisitors, R.id.lnrWinks,
				R.id.lnrSearch, R.id.lnrBlockList, R.id.lnrFavorites, R.id.lnrAccountSettings, R.id.lnrProfileDetails,
				R.id.lnrContactUs, R.id.lnrInvite };
		Class<?>[] targets = { Messages.class, Search.class, Settings.class, Winks.class, MyProfileDetails.class,
				Subscriptions.class, Subscriptions.class, ActivityFeedList.class, Messages.class, Visitors.class, Winks.class,
				Search.class, BlockList.class, Favorites.class, Settings.class, MyProfileDetails.class,
				ContactDesicrush.class, TellYourFriends.class };
		for (int i = 0; i < entries.length; i++)
		{
			click(home, entries[i]);
			assertEquals(targets[i].getName(), awaitStarted(home).getComponent().getClassName());
		}
		// Both locals entries open SearchResults with the same extras. The lookingfor value
		// matches a male member.
		for (int locals : new int[] { R.id.lnrLocals, R.id.lnrLocalsDesiCrush })
		{
			click(home, locals);
			Intent search = awaitStarted(home);
			assertEquals(SearchResults.class.getName(), search.getComponent().getClassName());
			assertEquals("Man looking for women", search.getStringExtra("lookingfor"));
			assertEquals("locals", search.getStringExtra("locals"));
		}
		int[] pages = { R.id.lnrHelp, R.id.lnrAnnouncements, R.id.lnrEvents, R.id.lnrFollowUsOnFB, R.id.lnrFollowUsOnTwitter };
		// Each pair holds the page title string and the URL string that WebviewActivity gets for
		// pages[i].
		int[][] pageStrings = { { R.string.help, R.string.help_url }, { R.string.announcements, R.string.announcement_url },
				{ R.string.events, R.string.events_url }, { R.string.follow_fb, R.string.follow_fb_url },
				{ R.string.follow_twitter, R.string.follow_twitter_url } };
		for (int i = 0; i < pages.length; i++)
		{
			click(home, pages[i]);
			Intent web = awaitStarted(home);
			assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(home.getString(pageStrings[i][0]), web.getStringExtra("page"));
			assertEquals(home.getString(pageStrings[i][1]), web.getStringExtra("loadingurl"));
		}
		// At least one of the entries above finishes the home screen. The later clicks still reach
		// its views, because the test never destroys it.
		assertTrue(home.isFinishing());
		click(home, R.id.lnrAboutDesiCrush);
		// The about entry opens a market URI for the app's own package.
		assertEquals("market://details?id=com.brilalio.desicrush", awaitStarted(home).getDataString());
		click(home, R.id.lnrLogout);
		awaitAlert("Do you want to logout?");
	}

	@Test
	public void mutualCrushShowsBothPhotosAndOpensTheConversation() throws Exception
	{
		Store.Member asha = woman("Asha");
		// Stores a 40 by 40 PNG as the primary photo of both members, so the mutual-crush screen
		// has real images to load.
		for (Store.Member member : new Store.Member[] { me, asha })
		{
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// An opaque 40x40 bitmap compressed at quality 100; its width is what the wait below
			// checks for.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			store.files.put("membersphotos/" + member.primaryPhoto().name, png.toByteArray());
		}
		home();
		// Builds the intent that the home screen sends on a mutual crush, using the primary
		// photo's file name in the URL.
		Intent intent = new Intent(AppDriver.app(), MutualCrush.class)
				.putExtra("otherUrl", AppDriver.app().getString(R.string.image_host) + "/images/membersphotos/" + asha.primaryPhoto().name)
				.putExtra("partnerid", asha.id).putExtra("partnername", "Asha");
		MutualCrush mutual = open(MutualCrush.class, intent);
		assertEquals("You and Asha have a crush on each other!", text(mutual, R.id.lblCrushEachOther));
		ImageView mine = mutual.findViewById(R.id.myImage), other = mutual.findViewById(R.id.otherImage);
		// Waits until both views hold decoded bitmaps 40 pixels wide, which shows the two photos
		// were fetched from the store.
		await(() -> mine.getDrawable() instanceof BitmapDrawable && other.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) mine.getDrawable()).getBitmap().getWidth() == 40
				&& ((BitmapDrawable) other.getDrawable()).getBitmap().getWidth() == 40);

		click(mutual, R.id.btnSendMessage);
		Intent conversation = awaitStarted(mutual);
		assertEquals(ViewConversation.class.getName(), conversation.getComponent().getClassName());
		assertEquals(asha.id, conversation.getStringExtra("partnerid"));
		// Send later should close the screen without starting anything.
		click(mutual, R.id.btnSendLater);
		assertTrue(mutual.isFinishing());
	}

	@Test
	public void countersShowWhatTheServerHoldsAndPremiumHidesUpgrade()
	{
		Store.Member asha = woman("Asha"), bina = woman("Bina");
		// Two unread messages and one read one, with a counter of 2 expected, so only unread
		// messages are counted.
		store.addMessage(asha.id, me.id, "Hi", "Hello Raj", "");
		store.addMessage(bina.id, me.id, "Hi", "Hello", "");
		store.addMessage(bina.id, me.id, "Hi", "Read already", "").read = true;
		store.relate("view", asha.id, me.id);
		store.relate("view", bina.id, me.id);
		// This view is between two other members and must not count, which leaves 2 visitors.
		store.relate("view", bina.id, asha.id);
		store.relate("crush", asha.id, me.id);
		store.relate("favorite", bina.id, me.id);
		// A gold status with a future expiry should hide both upgrade buttons.
		me.set("userstatus", "gold");
		me.set("membershipexpires", "2031-01-01 00:00:00");

		HomeDesiCrush home = home();
		// Waits for both counters and status, since they can arrive in separate replies.
		await(() -> home.findViewById(R.id.lblMessageCount).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.btnUpgrade).getVisibility() == View.GONE);
		assertEquals("2", text(home, R.id.lblMessageCount));
		assertEquals("2", text(home, R.id.lblTopBarMessageCount));
		assertEquals("2", text(home, R.id.lblVisitorsCount));
		assertEquals("1", text(home, R.id.lblWinksCount));
		assertEquals("1", text(home, R.id.lblFavoritesCount));
		assertEquals(View.GONE, home.findViewById(R.id.lnrUpgrade).getVisibility());
		DatabaseConnection db = new DatabaseConnection(home);
		// The member's status is also written to the local tbl_tokens table, one row per user id.
		Cursor tokens = db.openDatabase().rawQuery("select userstatus, expiredate, visiblestatus from tbl_tokens where userid = ?", new String[] { me.id });
		assertTrue(tokens.moveToNext());
		assertEquals("gold|2031-01-01 00:00:00|visible", tokens.getString(0) + "|" + tokens.getString(1) + "|" + tokens.getString(2));
		tokens.close();
		db.close();
	}

	@Test
	public void theBackKeyAsksBeforeTheAppExits()
	{
		woman("Asha");
		// Both the home screen and the activity feed should ask before exiting.
		Activity[] screens = { home(), open(ActivityFeedList.class, null) };
		for (Activity screen : screens)
		{
			// Clears earlier dialogs so awaitAlert matches the alert that this screen shows.
			ShadowAlertDialog.reset();
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			awaitAlert("Do you want to exit DesiCrush?");
			// The screen must stay open until the exit is confirmed.
			assertTrue(!screen.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(screen::isFinishing);
		}
	}
}
