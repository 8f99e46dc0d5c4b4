/*
 * Robolectric tests cover adding photos, choosing the primary photo and deleting photos across
 * UploadPhoto, EditPhoto, EditImagePreview, MyProfileDetails and HomeDesiCrush. The gallery and
 * the camera are answered by the test itself: pick() returns a content URI that the Gallery
 * provider resolves to the path in Gallery.picked, and takePhoto() copies a file to the camera's
 * EXTRA_OUTPUT location. Each test then checks three places: the Store's photo list and file
 * bytes, the local tbl_profileimages row through localType(), and the screen. Every test PNG has
 * its own size, so awaitDrawn() can tell which photo is on screen.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalio.desicrush.server.Store;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest
{
	/** The phone's gallery: answers the picked image's DATA column with the file last put in. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Static because the provider is created by the framework; pick() must set it before
		 * delivering the result that makes the screen query it.
		 */
		static String picked;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	private Store store;
	private Store.Member ann;

	@Before
	public void setUp() throws Exception
	{
		store = AppDriver.server();
		ann = AppDriver.member(store, "ann", "ann@example.com", "secret1", "female");
		// Files in the Store are keyed "membersphotos/" + name; giving the primary photo a 40x30
		// PNG lets EditPhoto's primary view be recognised by its size.
		store.files.put("membersphotos/" + ann.primaryPhoto().name, Files.readAllBytes(photo("first.png", 40, 30).toPath()));
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	/** A small PNG of this size (the size tells the photos apart on screen). */
	private static File photo(String name, int width, int height) throws Exception
	{
		// A file of the same name in the cache directory is overwritten.
		File file = new File(AppDriver.app().getCacheDir(), name);
		// A blank RGB image; only its width and height matter to the tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Answers the gallery the screen opened with this file. */
	private static void pick(Activity screen, File file)
	{
		// Takes the screen's pending request, so it must follow the click that opened the gallery,
		// and checks that it is a pick request.
		IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Gallery.picked = file.getPath();
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** Answers the camera the screen opened with this file, written where it asked. */
	private static void takePhoto(Activity screen, File shot) throws Exception
	{
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data, because the screen reads the photo from the file it
		// named in EXTRA_OUTPUT; the bytes are written there before the result is delivered.
		File output = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(output.toPath(), Files.readAllBytes(shot.toPath()));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Clicks a button of the add-photo menu dialog. */
	private static void menu(int button)
	{
		// The add-photo menu is the newest dialog, so its buttons are looked up there.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static void answerAlert()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the image view draws the photo of this size. */
	private static void awaitDrawn(ImageView view, int width, int height)
	{
		// The drawable counts only once it is a BitmapDrawable with the expected size; a
		// placeholder or another photo keeps the wait going.
		AppDriver.await(() -> {
			Drawable drawn = view.getDrawable();
			Bitmap bitmap = drawn instanceof BitmapDrawable ? ((BitmapDrawable) drawn).getBitmap() : null;
			return bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height;
		});
	}

	/** Type of the local photo row of this name ("" when none). */
	private static String localType(String name)
	{
		// Reads the app's own local photo table; the cursor and connection are closed before
		// returning.
		DatabaseConnection db = new DatabaseConnection(AppDriver.app());
		Cursor row = db.openDatabase().rawQuery("select type from tbl_profileimages where imagename = ?", new String[] { name });
		String type = row.moveToFirst() ? row.getString(0) : "";
		row.close();
		db.close();
		return type;
	}

	private Store.Photo serverPhoto(String type)
	{
		// Returns the first photo of that type in list order, or null if none has it.
		for (Store.Photo photo : ann.photos)
		{
			if (photo.type.equals(type))
			{
				return photo;
			}
		}
		return null;
	}

	private static String url(Store.Photo photo)
	{
		// The image_host string plus the photos path; the tests expect screen tags and the stored
		// profile image to hold this exact URL.
		return AppDriver.app().getString(R.string.image_host) + "/images/membersphotos/" + photo.name;
	}

	@Test
	public void addsTheFirstPhotoFromTheGalleryAndHomeGoesOn() throws Exception
	{
		// With no photos, opening home immediately starts UploadPhoto for a result.
		ann.photos.clear();
		AppDriver.logIn(ann);
		HomeDesiCrush home = AppDriver.start(HomeDesiCrush.class);
		IntentForResult step = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(UploadPhoto.class.getName(), step.intent.getComponent().getClassName());
		UploadPhoto upload = AppDriver.start(UploadPhoto.class, step.intent);

		upload.findViewById(R.id.lnrTakePhoto).performClick();
		// A cancelled camera leaves nothing chosen, so Add Photo must ask for a photo.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		upload.findViewById(R.id.btnAddPhoto).performClick();
		assertEquals("Please choose a photo to upload", AppDriver.alertText());

		File chosen = photo("ann.png", 30, 20);
		upload.findViewById(R.id.lnrChooseExistingPhoto).performClick();
		pick(upload, chosen);
		upload.findViewById(R.id.btnAddPhoto).performClick();
		AppDriver.awaitAlert("Photo updated successfully");
		answerAlert();
		assertTrue(upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		Store.Photo photo = ann.primaryPhoto();
		assertEquals("Approved", photo.status);
		// The bytes the Store holds must equal the picked file's bytes.
		assertArrayEquals(Files.readAllBytes(chosen.toPath()), store.files.get("membersphotos/" + photo.name));
		assertEquals("primary", localType(photo.name));
		assertTrue(Utilities.getProfilePicture(home));

		// Handing UploadPhoto's RESULT_OK back to home keeps home open and stores the new primary
		// photo's URL as the profile image.
		shadowOf(home).receiveResult(step.intent, Activity.RESULT_OK, null);
		assertFalse(home.isFinishing());
		assertEquals(url(photo), DesiCrushUserPreferences.getProfileImage(home));
	}

	@Test
	public void refusesAnUploadThatIsNotAPhotoAndCancelClosesHome() throws Exception
	{
		ann.photos.clear();
		AppDriver.logIn(ann);
		HomeDesiCrush home = AppDriver.start(HomeDesiCrush.class);
		IntentForResult step = shadowOf(home).getNextStartedActivityForResult();
		UploadPhoto upload = AppDriver.start(UploadPhoto.class, step.intent);
		File notes = new File(AppDriver.app().getCacheDir(), "notes.png");
		// A .png name with text content; the upload must be refused by its content, leaving the
		// Store with no photos.
		Files.write(notes.toPath(), "not a photo".getBytes("UTF-8"));

		upload.findViewById(R.id.lnrChooseExistingPhoto).performClick();
		pick(upload, notes);
		upload.findViewById(R.id.btnAddPhoto).performClick();
		AppDriver.awaitAlert("Please upload a JPEG, PNG or GIF photo");
		assertTrue(ann.photos.isEmpty());
		assertFalse(Utilities.getProfilePicture(upload));

		// Back on UploadPhoto returns RESULT_CANCELED, and home finishes when it receives that
		// result.
		upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
		shadowOf(home).receiveResult(step.intent, Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void managesPhotosFromTheProfile() throws Exception
	{
		Store.Photo first = ann.primaryPhoto();
		AppDriver.logIn(ann);
		MyProfileDetails profile = AppDriver.start(MyProfileDetails.class);
		AppDriver.await(() -> !profile.loading.isShowing());
		profile.findViewById(R.id.lnrOption1).performClick();
		IntentForResult manage = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(EditPhoto.class.getName(), manage.intent.getComponent().getClassName());
		// The photo screens' titles name the member.
		assertEquals(ann.get("username"), manage.intent.getStringExtra("username"));
		EditPhoto edit = AppDriver.start(EditPhoto.class, manage.intent);
		// 40x30 is first.png, so this confirms the existing primary photo is drawn.
		awaitDrawn((ImageView) edit.findViewById(R.id.imgPrimaryImage), 40, 30);
		assertEquals("Approved", ((TextView) edit.findViewById(R.id.lblPhotoStatus)).getText().toString());

		edit.findViewById(R.id.btnAddPhoto).performClick();
		menu(R.id.btnTakePhoto);
		// A 36x24 camera shot is added as a public photo and becomes the first thumbnail.
		takePhoto(edit, photo("camera.png", 36, 24));
		AppDriver.awaitAlert("Photo updated successfully");
		answerAlert();
		Store.Photo added = serverPhoto("public");
		assertEquals("public", localType(added.name));
		View thumbnail = edit.lnrContainer.getChildAt(0);
		assertEquals("Approved", ((TextView) thumbnail.findViewById(R.id.lblPhotoStatus)).getText().toString());
		awaitDrawn((ImageView) thumbnail.findViewById(R.id.imgProfileImage), 36, 24);

		// Making the new photo the profile picture swaps the two types in both the Store and the
		// local table, and moves its URL to the primary image view's tag.
		thumbnail.findViewById(R.id.btnMakeProfilePic).performClick();
		AppDriver.awaitAlert("Photo updated successfully");
		assertEquals("primary", added.type);
		assertEquals("public", first.type);
		assertEquals("primary", localType(added.name));
		assertEquals("public", localType(first.name));
		assertEquals(url(added), edit.findViewById(R.id.imgPrimaryImage).getTag());
	}

	@Test
	public void makesAPhotoPrimaryThenDeletesTheOther() throws Exception
	{
		Store.Photo first = ann.primaryPhoto();
		// The second photo is put into the Store and the local table directly, so EditPhoto lists
		// it as a thumbnail from the start.
		Store.Photo second = new Store.Photo("2_second.png", "Approved", "public");
		ann.photos.add(second);
		store.files.put("membersphotos/" + second.name, Files.readAllBytes(photo("second.png", 48, 32).toPath()));
		AppDriver.logIn(ann);
		DatabaseConnection db = new DatabaseConnection(AppDriver.app());
		db.openDatabase().execSQL("INSERT INTO tbl_profileimages(imagename,imagestatus,type) values(?,?,?)", new Object[] { second.name, second.status, "public" });
		db.close();
		EditPhoto edit = AppDriver.start(EditPhoto.class);

		edit.lnrContainer.getChildAt(0).findViewById(R.id.imgProfileImage).performClick();
		IntentForResult preview = shadowOf(edit).getNextStartedActivityForResult();
		EditImagePreview image = AppDriver.start(EditImagePreview.class, preview.intent);
		// Making it primary asks for confirmation first; the second answerAlert() closes the
		// success alert, after which the preview reports RESULT_OK.
		image.findViewById(R.id.btnMakeProfilePicture).performClick();
		assertEquals(image.getString(R.string.make_primary_photo_alert), AppDriver.alertText());
		answerAlert();
		AppDriver.awaitAlert("Primary image updated successfully.");
		answerAlert();
		assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());
		assertEquals("primary", second.type);
		assertEquals("public", first.type);
		assertEquals("primary", localType(second.name));
		assertEquals("public", localType(first.name));
		// Feeding the preview's result back to EditPhoto makes it refresh the primary view.
		shadowOf(edit).receiveResult(preview.intent, Activity.RESULT_OK, null);
		assertEquals(url(second), edit.findViewById(R.id.imgPrimaryImage).getTag());

		// After the swap the only thumbnail is the former primary photo; deleting it removes its
		// Store file and local row, and the reloaded list is empty.
		edit.lnrContainer.getChildAt(0).findViewById(R.id.imgProfileImage).performClick();
		preview = shadowOf(edit).getNextStartedActivityForResult();
		image = AppDriver.start(EditImagePreview.class, preview.intent);
		image.findViewById(R.id.btnDelete).performClick();
		assertEquals(image.getString(R.string.delete_photo_alert), AppDriver.alertText());
		answerAlert();
		AppDriver.awaitAlert("Image deleted successfully.");
		answerAlert();
		assertEquals(1, ann.photos.size());
		assertNull(store.files.get("membersphotos/" + first.name));
		assertEquals("", localType(first.name));
		shadowOf(edit).receiveResult(preview.intent, Activity.RESULT_OK, null);
		assertEquals(0, edit.lnrContainer.getChildCount());
	}

	@Test
	public void refusesDeletingTheLastPhoto() throws Exception
	{
		Store.Photo only = ann.primaryPhoto();
		AppDriver.logIn(ann);
		EditPhoto edit = AppDriver.start(EditPhoto.class);
		// The one photo is primary; after the delete is confirmed it is refused, the preview stays
		// open, and the photo remains in the Store and the local table.
		edit.findViewById(R.id.imgPrimaryImage).performClick();
		EditImagePreview image = AppDriver.start(EditImagePreview.class, shadowOf(edit).getNextStartedActivityForResult().intent);
		image.findViewById(R.id.btnDelete).performClick();
		answerAlert();
		AppDriver.awaitAlert("You can't delete your only photo. Add another photo first.");
		assertFalse(image.isFinishing());
		assertEquals(1, ann.photos.size());
		assertTrue(store.files.containsKey("membersphotos/" + only.name));
		assertEquals("primary", localType(only.name));
	}

	@Test
	public void refusesACameraShotThatIsNotAPhotoAndClosesManagePhotos() throws Exception
	{
		// as on a phone, a file that is no image decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		AppDriver.logIn(ann);
		// Built through a controller so the test can pause, stop and destroy the screen at the
		// end.
		ActivityController<EditPhoto> screen = Robolectric.buildActivity(EditPhoto.class).setup();
		File notes = new File(AppDriver.app().getCacheDir(), "notes.jpg");
		Files.write(notes.toPath(), "not a photo".getBytes("UTF-8"));
		screen.get().findViewById(R.id.btnAddPhoto).performClick();
		menu(R.id.btnTakePhoto);
		takePhoto(screen.get(), notes);
		AppDriver.awaitAlert("Please upload a JPEG, PNG or GIF photo");
		assertEquals(1, ann.photos.size());
		screen.pause().stop().destroy();
	}

	@Test
	public void uploadsAPhotoWithTheProfilePageButton() throws Exception
	{
		AppDriver.logIn(ann);
		MyProfileDetails profile = AppDriver.start(MyProfileDetails.class);
		AppDriver.await(() -> !profile.loading.isShowing());
		File chosen = photo("beach.png", 44, 22);
		profile.findViewById(R.id.btnUploadPhotos).performClick();
		menu(R.id.btnChooseExistingPhoto);
		// Choosing from the profile page uploads at once and then opens EditPhoto for a result;
		// the wait covers the upload, which finishes before that screen is started.
		pick(profile, chosen);

		AppDriver.await(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(EditPhoto.class.getName(), next.getComponent().getClassName());
		Store.Photo added = serverPhoto("public");
		assertArrayEquals(Files.readAllBytes(chosen.toPath()), store.files.get("membersphotos/" + added.name));
		assertEquals("public", localType(added.name));
		EditPhoto edit = AppDriver.start(EditPhoto.class, next);
		awaitDrawn((ImageView) edit.lnrContainer.getChildAt(0).findViewById(R.id.imgProfileImage), 44, 22);
	}
}
