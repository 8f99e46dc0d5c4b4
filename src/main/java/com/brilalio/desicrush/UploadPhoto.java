/*
 * Registration screen that lets the user pick a gallery image or take a camera photo, previews it
 * scaled to the image view, and uploads it to the server. A click handler starts the picker or
 * camera, onActivityResult stores the chosen file in mCurrentPhotoPath and shows the preview, and
 * the upload button passes that path to uploadPhotos. uploadPhotos fills the shared paramsList and
 * starts a background thread that posts the file, saves the returned image name into local SQLite
 * tables and hands the outcome to AlertRunnable on the UI thread. The progress dialog in loading
 * is shown before the thread starts and dismissed by AlertRunnable.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPhoto extends DesiCrush 
{
	Activity thisActivity;
	Resources res;
	Button btnUpload;
	LinearLayout lnrOption1, lnrOption2;
	ImageView imgPrimaryImage;
	ProgressDialog loading;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a gallery pick from a camera capture.
	 */
	private final int SELECT_PICTURE = 1, CAMERA_PIC_REQUEST=1337;

	File DEST_PATH;
	String DATA_PATH = "/data/data/com.brilalio.desicrush/files/";

	/**
	 * Request parameters shared by uploadPhotos, which fills them, and UploadPhotosThread, which
	 * posts them. Repeated uploads overwrite the same keys in place.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "", user_photo_path = "", username = "", strGender="";

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	/**
	 * Path of the photo the upload button will send. An empty string or null means nothing is
	 * chosen yet, and the upload button then shows an alert instead of uploading.
	 */
	private String mCurrentPhotoPath ="";


	/**
	 * Keeps decoded bitmaps by an int key so they can be recycled together. A second putBitmap
	 * with the same key replaces the earlier entry in the map.
	 */
	private class ImageManager {

		private boolean mActive = true;
		private HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();

		public void putBitmap(int id, Bitmap bitmap) {
			mBitmaps.put(id, bitmap);
		}

		/**
		 * Recycles every stored bitmap and then empties the map, so no recycled bitmap stays
		 * reachable through it.
		 */
		public void recycleBitmaps() {

			Iterator<Map.Entry<Integer, Bitmap>> itr = mBitmaps.entrySet().iterator();
			while(itr.hasNext()) {
				Map.Entry<Integer, Bitmap> e = itr.next();
				e.getValue().recycle();
			}
			mBitmaps.clear();
		}

		public ImageManager setActive(boolean b) {
			mActive = b;
			return this;
		}

	}

	ImageManager im;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_photo);

		thisActivity = this;
		res = getResources();
		imageLoader = ImageLoader.getInstance();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		// Album directories come from FroyoAlbumDirFactory on API level 8 and above, and from
		// BaseAlbumDirFactory below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
		{
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		}
		else
		{
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
		
		String SCREEN_LABEL = "Upload Photo in Registration";
		String APP_NAME = "DesiCrush";
    	// These tracker fields are set here so that the app view hit sent in onStart already
    	// carries the app name, user id and screen label.
    	getGaTracker().set("&an", APP_NAME);
    	getGaTracker().set("&aiid", userid);    	
    	getGaTracker().set("&cd", SCREEN_LABEL);

		initialize();
	}
	public void onStart() {
        super.onStart();

		getGaTracker().send(MapBuilder.createAppView().build());    
   }


	private void initialize() {

		lnrOption1 = (LinearLayout) findViewById (R.id.lnrChooseExistingPhoto);
		lnrOption2 = (LinearLayout) findViewById (R.id.lnrTakePhoto);		
		
		customFont.set_font((TextView) findViewById (R.id.lblChooseExistingPhoto));
		customFont.set_font((TextView) findViewById (R.id.lblTakePhoto));
		
		imgPrimaryImage = (ImageView) findViewById (R.id.imgProfilePicture);
				
		customFont.set_bold_font((TextView) findViewById (R.id.lblPageTitle));

		lnrOption1.setOnClickListener(new OnClick());
		lnrOption2.setOnClickListener(new OnClick());
		
		lnrOption1.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));
		lnrOption2.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));
		
		
		btnUpload = (Button) findViewById (R.id.btnAddPhoto);
		btnUpload.setOnClickListener(new OnClick());
		
		DEST_PATH = thisActivity.getFilesDir();
		// Clears the app's private files directory each time the screen is set up.
		Utilities.deleteDirectory(DEST_PATH);

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadingimg)
		.showImageForEmptyUri(R.drawable.no_image_female)
		.showImageOnFail(R.drawable.no_image_female)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// The caller may pass the user name and gender. Without extras, the title keeps its layout
		// text and both fields stay empty.
		final Bundle extra = getIntent().getExtras();
		if(extra != null)
		{			
			username = extra.getString("username");
			strGender = extra.getString("gender");			
			((TextView)findViewById(R.id.lblPageTitle)).setText(username + " image's");			
		}
		
		im = new ImageManager();
	}


	/**
	 * Creates the camera's target file and records its absolute path in mCurrentPhotoPath before
	 * the camera is launched.
	 */
	private File setUpPhotoFile() throws IOException 
	{
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	private File createImageFile() throws IOException 
	{
		// The name is IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile then
		// adds a unique part and the .jpg suffix.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		// If getAlbumDir returned null, createTempFile puts the file in the default temporary
		// directory.
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}

	/**
	 * Returns null when external storage is not mounted or the album directory can neither be
	 * created nor found. mkdirs also returns false when the directory already exists, so the
	 * exists check keeps that case.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) 
			{
				if (! storageDir.mkdirs()) 
				{
					if (! storageDir.exists())
					{
						return null;
					}
				}
			}

		}

		return storageDir;
	}

	private String getAlbumName() 
	{
		return getString(R.string.album_name);
	}

	private void uploadPhotos(String function,String imagePath) 
	{
		String imgname = "";
		try 
		{
			// The apicode is two two-character slices of the calcHmac result around a fixed
			// literal, upper-cased. An output shorter than 29 characters throws here. The
			// exception is only printed and the upload still starts, with imgname still empty.
			String md5key = Utilities.calcHmac();
			String apiCode = md5key.substring(5,7) + "IPH0N3" + md5key.substring(27,29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("type", function);	
			// The image name is the current time in milliseconds, an underscore, the user id and
			// .png, e.g. 1400000000000_42.png.
			imgname = Calendar.getInstance().getTimeInMillis() + "_"+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity)+".png";
			paramsList.put("imgname", imgname);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}

		// The progress dialog must exist before the thread starts, because the thread's
		// AlertRunnable is what dismisses it.
		if(Utilities.haveInternet(thisActivity) == true)
		{
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new UploadPhotosThread(function,imagePath,imgname).start();
		}
		else
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));				
		}
	}

	private void handleBigCameraPhoto() 
	{
		// A null path means the camera's output file could not be created, so there is nothing to
		// decode or scan.
		if (mCurrentPhotoPath != null) 
		{
			setPic();
			galleryAddPic();

		}

	}

	private void setPic() {

		/* There isn't enough memory to open up more than a few camera photos so pictures will need to get scaled down to fit */
		/* Get the size of the ImageView */
		int targetW = imgPrimaryImage.getWidth();
		int targetH = imgPrimaryImage.getHeight();

		/* Get the size of the image */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile reads only the dimensions into outWidth and
		// outHeight and returns no bitmap.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int  photoW= bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		/* Figure out how much to scale down by */
		int scaleFactor = 1;
		
		if(targetW > 0 && targetH > 0)
		{
			// The sample size is the smaller of the two width and height ratios, e.g. a 2000x1500
			// photo in a 400x300 view gives min(5, 5) = 5. BitmapFactory treats this as a power of
			// two at or below it, so 4. While the view has no width or no height yet, the factor
			// stays 1.
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}
		

		/* Set bitmap options to scale the image decode target */
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		// Purgeable lets the system drop the decoded pixel data under memory pressure and decode
		// it again from the file when needed.
		bmOptions.inPurgeable = true;
		
		/* Decode the JPEG file into a Bitmap */
		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		
		/* Associate the Bitmap to the ImageView */
		imgPrimaryImage.setImageBitmap(bitmap);
		
		// The camera preview is stored under key 2, replacing any earlier camera bitmap in the
		// manager.
		im.putBitmap(2, bitmap);
	}

	private void galleryAddPic() 
	{

		// Asks the media scanner to index the new photo so it appears in the device gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		File f = new File(mCurrentPhotoPath);

		Uri contentUri = Uri.fromFile(f);

		mediaScanIntent.setData(contentUri);

		this.sendBroadcast(mediaScanIntent);

	}

	class OnClick implements View.OnClickListener
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		AlertDialog alertDialog = null;

		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			switch (id)
			{
			
			case R.id.lnrChooseExistingPhoto:
				// The path is cleared before the picker opens. If the pick is cancelled, the path
				// stays empty and the upload button asks for a photo.
				mCurrentPhotoPath = "";
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PICTURE);
				break;

			case R.id.lnrTakePhoto:
				// The path names the camera's output file; a cancelled capture clears it again.
				mCurrentPhotoPath = "";
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				/* Create the File where the photo should go */
				File f;
				try 
				{
					f = setUpPhotoFile();
					mCurrentPhotoPath = f.getAbsolutePath();
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					// On failure the camera still launches, but without EXTRA_OUTPUT. The null
					// path then makes handleBigCameraPhoto do nothing, and the upload button
					// refuses to upload.
					mCurrentPhotoPath = null;
				}

				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				break;

			case R.id.btnAddPhoto:
				// Both null and empty count as no photo chosen. Each upload is sent with the type
				// primary.
				if(mCurrentPhotoPath != null && !mCurrentPhotoPath.equals(""))
					uploadPhotos("primary",mCurrentPhotoPath);
				else
					Utilities.showAlert(thisActivity, "Please choose a photo to upload");
				break;
				
			default:
				break;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only successful results change the preview. A cancelled gallery pick needs no handling
		// because the click handler already cleared the path.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case SELECT_PICTURE:
				
				Uri selectedImageUri = data.getData();				
				String[] projection = { MediaStore.Images.Media.DATA };
				// Resolves the picked content URI to a file path through the DATA column, because
				// the upload and the decoder both work on a file path. The cursor is managed by
				// the activity.
				Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);				
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String selectedImagePath = cursor.getString(column_index);
				
				

				/* There isn't enough memory to open up more than a few camera photos so pictures will need to get scaled down to fit */
				/* Get the size of the ImageView */
				int targetW = imgPrimaryImage.getWidth();
				int targetH = imgPrimaryImage.getHeight();

				/* Get the size of the image */
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;				

				BitmapFactory.decodeFile(selectedImagePath, bmOptions);
				int  photoW= bmOptions.outWidth;
				int photoH = bmOptions.outHeight;

				/* Figure out how much to scale down by */				
				int scaleFactor = 1;
				
				// Same scaling as setPic: the smaller integer ratio of photo size to view size,
				// left at 1 while the view has no width or height yet.
				if(targetW > 0 && targetH > 0)
				{
					scaleFactor = Math.min(photoW / targetW, photoH / targetH);
				}

				/* Set bitmap options to scale the image decode target */
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;

				
				Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, bmOptions);
				
				/* Associate the Bitmap to the ImageView */
				imgPrimaryImage.setImageBitmap(bitmap);
				
				// The path is set only after the preview is decoded, and the upload button then
				// sends this file.
				mCurrentPhotoPath = selectedImagePath;
				break;

				//Camera taken photo call
			case CAMERA_PIC_REQUEST:
				
				handleBigCameraPhoto();

				break;

			default:
				break;
			}
		}
		else if (requestCode == CAMERA_PIC_REQUEST)
			mCurrentPhotoPath = "";
	}

	/**
	 * Runs the network call and the database writes off the UI thread. status and message start
	 * empty, and stay empty unless a parsed response fills them.
	 */
	private class UploadPhotosThread extends Thread
	{
		int api_status = 0;
		String status = "", message = "", response = "";
		String Imagepath = "",fucntion = "",Imagename="";

		public UploadPhotosThread(String function,String Imagepath,String Imagename) 
		{
			this.Imagepath = Imagepath;

			fucntion =function;
			this.Imagename = Imagename;
		}
		@Override
		public void run() 
		{
			// The endpoint is the uploadphoto_api string with an & appended, posted together with
			// the shared paramsList.
			APIClient1 api_client = new APIClient1(thisActivity, res.getString(R.string.uploadphoto_api) + "&", paramsList);
			
			
			// Posts the file under the field name userfile with the generated image name. The
			// result is a status code: 1 for a response, 2 for a failure or bad network, 3 for an
			// exception.
			api_status = api_client.PostMethodAPI(this.Imagepath,"userfile",this.Imagename);

			// Checking for the API Status
			// [If its 3 then exception occurred]
			if(api_status == 3)
			{
				String error_msg = api_client.getErrorMessage();
				this.response = error_msg;
				Utilities.print("error_msg========"+response);
			}
			// [If its 2 then Failed OR Bad Network occurred]
			else if(api_status == 2)
			{
				String failed_msg = api_client.getFailedMessage();
				this.response = failed_msg;
				Utilities.print("failed_msg========");
			}
			// [If its 1 then API executed Successfully OR We get the Response from the API]
			else if(api_status == 1)
			{
				String server_response = api_client.getResponse();
				this.response = Html.fromHtml(server_response).toString();
				response = server_response.trim();

				Log.e("", "strResponseMessage==>>"+response);

				try 
				{
					JSONObject respObj = new JSONObject(response);
					// Two shapes are handled: an upload_photos object with status, imagename and
					// message, or a request_errors array. Any other JSON leaves status and message
					// empty.
					if(respObj.has("upload_photos"))
					{
						JSONObject uploadObj = respObj.getJSONObject("upload_photos"); 
						this.status = uploadObj.getString("status");

						if(this.status.equalsIgnoreCase("success"))
						{
							// imagename is expected as name,status. For example, abc.png,1 stores
							// abc.png as imagename and 1 as imagestatus. Without a comma, the [1]
							// index throws. status is already success at that point, so
							// AlertRunnable still reports success, with message set to the API
							// problem text.
							String imagename = Utilities.decode(uploadObj.getString("imagename"));

							DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
							dbConnect.openDatabase();

							SQLiteDatabase getDatabase = dbConnect.getWritableDatabase();

							// Primary Profile Image
							if(fucntion.equals("primary"))
							{
								// There is at most one primary row to keep: an existing one is
								// updated, otherwise one is inserted.
								String selectQuery = "select * from tbl_profileimages where type = 'primary'";
								Cursor records = dbConnect.executeQuery(selectQuery);

								if (records != null && records.getCount() > 0) 
								{
									selectQuery = "update tbl_profileimages set imagename = ?, imagestatus = ? where type = 'primary'";
									SQLiteStatement update_image_statement = getDatabase.compileStatement(selectQuery);
									update_image_statement.bindString(1,imagename.split(",")[0]);
									update_image_statement.bindString(2,imagename.split(",")[1]);
									update_image_statement.executeInsert();
									update_image_statement.close();

									// Update Primary Photo in Main Table
									selectQuery = "update tbl_userlogin set primaryphoto = ? || ',' || ?";									
									SQLiteStatement update_primaryimage_statement = getDatabase.compileStatement(selectQuery);
									update_primaryimage_statement.bindString(1,imagename.split(",")[0]);
									update_primaryimage_statement.bindString(2,imagename.split(",")[1]);
									update_primaryimage_statement.executeInsert();
									update_primaryimage_statement.close();
								}
								else
								{
									selectQuery = "INSERT INTO tbl_profileimages";	
									selectQuery = selectQuery + "(imagename";	
									selectQuery = selectQuery + ",imagestatus";	
									selectQuery = selectQuery + ",type";	
									selectQuery = selectQuery + ") values(?,?,?)";	

									SQLiteStatement	insertImageStatement = getDatabase.compileStatement(selectQuery);
									insertImageStatement.bindString(1,imagename.split(",")[0]);
									insertImageStatement.bindString(2,imagename.split(",")[1]);
									insertImageStatement.bindString(3,"primary");
									insertImageStatement.executeInsert();
									insertImageStatement.close();

									// Update Primary Photo in Main Table
									selectQuery = "update tbl_userlogin set primaryphoto = ? || ',' || ?";									
									SQLiteStatement update_primaryimage_statement = getDatabase.compileStatement(selectQuery);
									update_primaryimage_statement.bindString(1,imagename.split(",")[0]);
									update_primaryimage_statement.bindString(2,imagename.split(",")[1]);
									update_primaryimage_statement.executeInsert();
									update_primaryimage_statement.close();
								}	
								// This default is replaced whenever the server's reply carries its
								// own message.
								message = "Primary image updated successfully.";
								if(records != null)
								{
									records.close();
								}
							}
							else 
							{
								// Any type other than primary is stored as a new public row, so
								// each such upload adds a row.
								String selectQuery = "INSERT INTO tbl_profileimages";	
								selectQuery = selectQuery + "(imagename";	
								selectQuery = selectQuery + ",imagestatus";	
								selectQuery = selectQuery + ",type";	
								selectQuery = selectQuery + ") values(?,?,?)";	

								SQLiteStatement	insertImageStatement = getDatabase.compileStatement(selectQuery);
								insertImageStatement.bindString(1,imagename.split(",")[0]);
								insertImageStatement.bindString(2,imagename.split(",")[1]);
								insertImageStatement.bindString(3,"public");
								insertImageStatement.executeInsert();
								insertImageStatement.close();
							}

							if(dbConnect != null)
							{
								dbConnect.close();
							}
						}
						if(uploadObj.has("message"))
						{
							this.message = Utilities.decode(uploadObj.getString("message"));
						}
					}
					else if(respObj.has("request_errors"))
					{
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						// Only the first error's message is shown. An empty array throws and falls
						// into the API problem path.
						JSONObject errorObj = errorArr.getJSONObject(0);
						this.message = errorObj.getString("message");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// This message text is also the signal that AlertRunnable checks to close the
					// screen.
					message = getString(R.string.API_PROBLEM);				
				}
			}
			// The outcome goes to the UI thread because dialogs and finish must run there. For
			// status codes 2 and 3, status and message are still empty, which AlertRunnable turns
			// into the internet problem alert.
			runOnUiThread(new AlertRunnable(status,message));	
		}
	}

	/**
	 * Dismisses the progress dialog and picks one of three outcomes from the status and message
	 * the upload thread passed in.
	 */
	class AlertRunnable implements Runnable
	{
		String status = "", message="";

		public AlertRunnable(String status,String message) 
		{
			this.status = status;
			this.message = message;
		}
		@Override
		public void run() 
		{
			if(loading != null && loading.isShowing())
				loading.dismiss();

			// On success, a non-cancelable dialog appears, and its OK button returns RESULT_OK to
			// the caller and closes the screen.
			if(!status.equals("") && status.equalsIgnoreCase("success"))
			{
				try 
				{
					new AlertDialog.Builder(thisActivity).setTitle("DesiCrush")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							setResult(RESULT_OK);
							thisActivity.finish();											
						}
					}).setCancelable(false).setMessage("Photo updated successfully").create().show();
				} 
				catch (Exception e) 
				{
					System.out.println("Alert Err: "+e.toString());
				}
			}
			else if(message.equals(getString(R.string.API_PROBLEM)))
			{
				setResult(RESULT_OK);
				thisActivity.finish();	
			}
			else
			{
				// An empty message, as after a network failure or an unrecognised response, falls
				// back to the internet problem text.
				if(message.equals(""))
					message = res.getString(R.string.internet_problem);

				Utilities.showAlert(thisActivity, message);
			}
		}
	}

	/**
	 * Closes the screen with RESULT_CANCELED, so the caller can tell a back press apart from a
	 * finished upload.
	 */
	public void appBackButtonClicked()
	{
		setResult(RESULT_CANCELED);  
		thisActivity.finish();
	}
}
