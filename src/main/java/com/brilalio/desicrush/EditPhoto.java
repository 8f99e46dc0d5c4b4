/*
 * Shows and edits the logged-in user's profile photos, reading them from the local table
 * tbl_profileimages and showing the primary photo large and the others as inflated rows in
 * lnrContainer. Photos come from the gallery or the camera. A button makes a row the primary
 * photo, and tapping a photo opens EditImagePreview. uploadPhotos fills the shared paramsList on
 * the UI thread and starts an UploadPhotosThread, which calls the matching API and applies a
 * successful result to the local table. That thread then posts an AlertRunnable to the UI thread,
 * which closes the loading dialog and, on success, calls loadImages again. For camera capture,
 * mCurrentPhotoPath must be set before the camera activity starts, because handleBigCameraPhoto
 * reads it when the result comes back.
 */
package com.brilalio.desicrush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.provider.MediaStore.MediaColumns;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditPhoto extends DesiCrush{
	ImageView imgPrimaryImage;
	TextView lblImgCount,lblPhotoStatus;
	LinearLayout lnrContainer;
	
	Button btnAddPhoto;
	ArrayList<String> lstImages = new ArrayList<String>();
	
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	ImageManager im;
	Resources res;
	Activity thisActivity;
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick, a return from the preview
	 * screen and a camera capture apart.
	 */
	private final int SELECT_PICTURE = 1, EDITIMAGEPREVIEW = 123, CAMERA_PIC_REQUEST = 1337;
	/**
	 * Set to the app's private files directory in initialize, where that directory is handed to
	 * Utilities.deleteDirectory.
	 */
	File DEST_PATH;
	String DATA_PATH = "/data/data/com.brilalio.desicrush/files/";

	ProgressDialog loading;
	/**
	 * Written by uploadPhotos and read by APIClient1 inside UploadPhotosThread; put replaces the
	 * value of a key that is already present, and the map keeps the order in which keys were first
	 * added.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid="",user_photo_path="", username = "", strGender = ""; 
	private String deletePhotoName = "";
	/**
	 * Default constructor
	 */
	public EditPhoto(){
		// ImageLoader.getInstance returns the library's single shared loader, so calling it again
		// in onCreate yields the same object.
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Holds the camera output file path from the moment the camera is launched until
	 * handleBigCameraPhoto has used it; null means no capture is pending.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Chosen in onCreate by SDK level; getAlbumDir dereferences it, so it must be set before any
	 * camera file is created.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * This method is used to create an image file.
	 * @return it returns a file
	 * @throws IOException if the file is not created properly it throws an exception
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // File.createTempFile adds a unique part between this prefix and ".jpg", so two captures
	    // within the same second still get different files; if getAlbumDir returns null, the
	    // system temp directory is used instead.
	    String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
	    File albumF = getAlbumDir();
	    File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	    return imageF;
	}

	/**
	 * This method is used to set the photo file path
	 * @return it returns the created file .
	 * @throws IOException if the file is not created properly it throws an exception
	 */
	private File setUpPhotoFile() throws IOException {
	    File f = createImageFile();
	    // Records the path so handleBigCameraPhoto can find the file when the camera result
	    // arrives.
	    mCurrentPhotoPath = f.getAbsolutePath();
	    return f;
	}

	/**
	 * This method is used to get the album directory for camera photos
	 * @return it returns an directory 
	 */
	private File getAlbumDir() {
	    File storageDir = null;
	    // Returns null when external storage is not mounted, and also when the album directory
	    // neither exists nor can be created.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
	        if (storageDir != null) {
	            // mkdirs returns false both on failure and when the directory already exists, so
	            // the exists check separates those two cases.
	            if (! storageDir.mkdirs()) {
	                if (! storageDir.exists()){
	                    return null;
	                }
	            }
	        }	
	    }
	    return storageDir;
	}

	private String getAlbumName() {
	    return getString(R.string.album_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_photo);
		thisActivity = this;
		res = getResources();
		imageLoader = ImageLoader.getInstance();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		// Picks the directory factory by platform level; the result is used only by getAlbumDir.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		    mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		else
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		
		// initialize relies on thisActivity, res and mAlbumStorageDirFactory, which are all set
		// above.
		initialize();
	}

	/**
	 * This method is used to initialize the main components of the activity
	 */
	private void initialize() {
		imgPrimaryImage = (ImageView)findViewById(R.id.imgPrimaryImage);
		lblImgCount = (TextView)findViewById(R.id.lblImageCount);
		lblPhotoStatus = (TextView)findViewById(R.id.lblPhotoStatus);
		lnrContainer = (LinearLayout)findViewById(R.id.lnrContainer);
		btnAddPhoto = (Button)findViewById(R.id.btnAddPhoto);
		btnAddPhoto.setOnClickListener(new OnClick());
		customFont.set_font(lblPhotoStatus);
		customFont.set_bold_font((TextView)findViewById(R.id.lblPageTitle));
		customFont.set_font((TextView)findViewById(R.id.lblImageCount));
		// Clears the app's private files directory each time the screen is set up.
		DEST_PATH = thisActivity.getFilesDir();
		Utilities.deleteDirectory(DEST_PATH);

		// Set load of default images
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loadingimg) 
				.showImageForEmptyUri(R.drawable.no_image_female)
				.showImageOnFail(R.drawable.no_image_female)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// username is forwarded to the preview screen; gender picks the placeholder when a row's
		// image fails or is cancelled.
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			username = extra.getString("username");
			strGender=extra.getString("gender");
		}
		
		// Must exist before onDestroy, which calls recycleBitmaps on it.
		im = new ImageManager();
		loadImages();
	}

	/**
	 * Method used to load the images
	 */
	private void loadImages() {
		// Resets the views and the list first, so repeated calls after a preview or a successful
		// API call do not duplicate rows.
		lnrContainer.removeAllViews();
		imgPrimaryImage.setImageResource(R.drawable.no_image_female);
		lblPhotoStatus.setVisibility(View.GONE);
		((TextView)findViewById(R.id.lblStatusHeader)).setVisibility(View.GONE);
		imgPrimaryImage.setOnClickListener(null);
		lstImages.clear();
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		String selectQuery = "select * from tbl_profileimages";
		Cursor records = dbConnection.executeQuery(selectQuery);
		
		int imageCount = 0;
		// The first moveToNext places the cursor on the first row; the loop then reads getCount
		// rows, moving forward after each one. For example, three rows give three entries in
		// lstImages.
		if(records != null && records.moveToNext()){
			if(records.getCount() > 0){
				imageCount = records.getCount();
				for(int len = 0; len < records.getCount(); len++){
					lstImages.add(records.getString(records.getColumnIndex("imagename"))+","+records.getString(records.getColumnIndex("imagestatus"))+"##"+records.getString(records.getColumnIndex("type")));
					records.moveToNext();
				}
			}
		}
		if(records != null)
			records.close();
		if(dbConnection != null)
			dbConnection.close();
		// The count includes the primary row as well as the public ones.
		lblImgCount.setText(imageCount+"");
		if(lstImages.size() > 0){
			for(int i = 0; i < lstImages.size(); i++){ 	
				// The part after "##" is the type, and only a "primary" entry fills the large
				// image view.
				if(lstImages.get(i).split("##")[1].equalsIgnoreCase("primary")){
					String splitimage,imgaeUrl;
					// A "130_" prefix is dropped for the displayed URL, so "130_a.jpg" loads
					// "a.jpg"; the tag set below keeps the full name.
					if(lstImages.get(i).split("##")[0].split(",")[0].startsWith("130_")){
						splitimage=lstImages.get(i).split("##")[0].split(",")[0].replaceFirst("130_","");
					}
					else{
						splitimage=lstImages.get(i).split("##")[0].split(",")[0];
					}
					imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"+splitimage;
					if(imgaeUrl != null)
						imageLoader.displayImage(imgaeUrl, imgPrimaryImage, options);
					lblPhotoStatus.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.lblStatusHeader)).setVisibility(View.VISIBLE);
					// The status label is coloured only when a status follows the comma: the
					// online colour for "approved" and orange for anything else.
					if(lstImages.get(i).split("##")[0].split(",").length > 1){
						if(lstImages.get(i).split("##")[0].split(",")[1].equalsIgnoreCase("approved"))
							lblPhotoStatus.setTextColor(res.getColor(R.color.online));
						else
							lblPhotoStatus.setTextColor(res.getColor(R.color.orange));
						lblPhotoStatus.setText(lstImages.get(i).split("##")[0].split(",")[1]);
					}
					// The preview screen receives the URL built from the unstripped name.
					imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"+lstImages.get(i).split("##")[0].split(",")[0];
					imgPrimaryImage.setTag(imgaeUrl);
					imgPrimaryImage.setOnClickListener(new OnClick());
				}
				else{
					// Each piece split on "|" becomes its own row; an entry without "|" yields
					// exactly one row.
					String[] images = lstImages.get(i).split("\\|");
			 
					for(int j = 0; j < images.length; j++){ 
						LinearLayout lnrInflate = (LinearLayout) View.inflate(thisActivity, R.layout.edit_image_inflate, null);
						ImageView imgProfilePicture = (ImageView)lnrInflate.findViewById(R.id.imgProfileImage);
						Button btnMakeProfilePic = (Button)lnrInflate.findViewById(R.id.btnMakeProfilePic);
						TextView lblPhotoStatus = (TextView)lnrInflate.findViewById(R.id.lblPhotoStatus);
						customFont.set_font(btnMakeProfilePic);
						customFont.set_font(lblPhotoStatus);
						
						String imgaeUrl;
						// Entries that contain "file:" already hold a local URI and are loaded as
						// they are, without the image host.
						if(images[j].trim().contains("file:")){
							imgaeUrl = images[j].trim().split("##")[0].split(",")[0];
							
						} else {
							
							String splitimage;
							if(images[j].trim().split("##")[0].split(",")[0].startsWith("130_")){
								splitimage=images[j].trim().split("##")[0].split(",")[0].replaceFirst("130_","");
							}
							else{
								splitimage=images[j].trim().split("##")[0].split(",")[0];
							}
							imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"+splitimage;
						}
						if(images[j].trim().split("##")[0].split(",")[1] !=null){
							if(images[j].trim().split("##")[0].split(",")[1].equalsIgnoreCase("approved"))
								lblPhotoStatus.setTextColor(res.getColor(R.color.online));
							else
								lblPhotoStatus.setTextColor(res.getColor(R.color.orange));
							lblPhotoStatus.setText(images[j].trim().split("##")[0].split(",")[1]);
						}
						if(imgaeUrl != null){
							// On failure or cancel, the row gets the placeholder matching the
							// gender extra; if gender is neither "male" nor "female", the image is
							// left unchanged.
							imageLoader.displayImage(imgaeUrl, imgProfilePicture, options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									((ImageView) view).setImageResource(R.drawable.loadingimg);
								}
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									ImageView img = ((ImageView) view);
									if(strGender!=null){
										if(strGender.equalsIgnoreCase("male"))
											img.setImageResource(R.drawable.no_image_male);	
										 else if (strGender.equalsIgnoreCase("female"))
											img.setImageResource(R.drawable.no_image_female);
									}
								}
	
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									ImageView img = ((ImageView) view);
											img.setImageBitmap(loadedImage);
								}
								public void onLoadingCancelled(String imageUri, View view) {
									ImageView img = ((ImageView) view);
									if(strGender!=null){
										if(strGender.equalsIgnoreCase("male"))
											img.setImageResource(R.drawable.no_image_male);	
										 else if (strGender.equalsIgnoreCase("female"))
											img.setImageResource(R.drawable.no_image_female);
									}
								}
							});
							lnrContainer.addView(lnrInflate);
						}
						// Both the make-primary button and the preview tap read this URL from the
						// view tag.
						imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"+images[j].trim().split("##")[0].split(",")[0];
						btnMakeProfilePic.setTag(imgaeUrl);
						imgProfilePicture.setTag(imgaeUrl);
						imgProfilePicture.setOnClickListener(new OnClick());
						btnMakeProfilePic.setOnClickListener(new OnClick());
						
					}
				}
			}
		}
	}

	/**
	 * @param function Type of the photo which has 3 types public,primary,delete
	 * @param imageUrl URL of the image
	 */
	private void uploadPhotos(String function, String imageUrl) {
		// Builds the request parameters, then starts the worker thread only if the device is
		// online.
		try{
			String md5key = Utilities.calcHmac();
			// Takes the two characters at indexes 5–6 and at 27–28 of the calcHmac result and
			// places them around a fixed middle part, then uppercases the whole; a shorter result
			// throws and lands in the generic catch.
			String apiCode = md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
			paramsList.put("apicode",apiCode.toUpperCase());
			paramsList.put("userid", userid);
			// Public and delete calls send the type and the full path or name. A primary call
			// sends only the last path segment, so ".../membersphotos/a.jpg" sends "a.jpg".
			if (!function.equals("primary")){
				paramsList.put("type", function);
				paramsList.put("imgname", imageUrl);
			}
			else{
				String[] imageName = imageUrl.split("\\/");
				paramsList.put("imgname", imageName[imageName.length-1]);
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Utilities.haveInternet(thisActivity)){
			// This dialog stays up until AlertRunnable cancels it on the UI thread.
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new UploadPhotosThread(function, imageUrl).start();
		}
		else{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}
	
	/**
	 * Makes the network call off the UI thread, writes successful results to the local table, and
	 * always ends by posting an AlertRunnable.
	 */
	private class UploadPhotosThread extends Thread{
		int api_status =0;
		String status = "", message = "", response = "", UserImageURL ="", fucntion="", imageName[];
		public UploadPhotosThread(String function, String imageUrl){
			this.UserImageURL = imageUrl;
			this.fucntion = function;
		}
		
        public void run(){
			// With a null URL, both response and message are empty, so AlertRunnable falls back to
			// the internet-problem alert.
			if(UserImageURL == null)
        		runOnUiThread(new AlertRunnable(response, message));
        	else{
        		APIClient1 api_client;
        		// The endpoint is chosen by function; only an upload goes through PostMethodAPI,
        		// with the local file path and its file name under "imgname".
        		if(fucntion.equals("delete")){
        			api_client = new APIClient1(thisActivity, res.getString(R.string.deletephoto_api)+"&", paramsList);
        			api_status = api_client.processAndFetchResponse();
        		} else if(fucntion.equals("primary")){
        			api_client = new APIClient1(thisActivity, res.getString(R.string.makeprimary_api)+"&", paramsList);
        			imageName = UserImageURL.split("\\/");
        			api_status = api_client.processAndFetchResponse();
        		} else {
        			api_client = new APIClient1(thisActivity, res.getString(R.string.uploadphoto_api)+"&", paramsList);
        			imageName = UserImageURL.split("\\/");
        			api_status = api_client.PostMethodAPI(UserImageURL, "imgname", imageName[imageName.length-1]);
        		}
				// Status 3 and status 2 take the client's error or failed message as the text to
				// show; only status 1 carries a body to parse.
				if(api_status == 3){
    				String error_msg = api_client.getErrorMessage();
    				response = message = error_msg;
    				Utilities.print("error_msg========"+response);
    			} else if(api_status == 2){
    				String failed_msg = api_client.getFailedMessage();
    				response = message = failed_msg;
    				Utilities.print("failed_msg========");
    				
    			} else if(api_status == 1){
    				String server_response = api_client.getResponse();
    				response = Html.fromHtml(server_response).toString();
    				// The trimmed raw body is what gets parsed as JSON.
    				response = server_response.trim();
    				String command;
    				// The reply wraps its result in an object whose key matches the call, for
    				// example "makeprimary" for a primary call.
    				if(fucntion.equals("delete")){
    					command = "delete_photo";
    				} else if(fucntion.equals("primary")){
    					command = "makeprimary";
    				} else {
    					command = "upload_photos";
    				}
    				try {
    					JSONObject respObj = new JSONObject(response);
    					if(respObj.has(command)){
    						JSONObject cmdObj = respObj.getJSONObject(command);
    						status = cmdObj.getString("status");
    						// On success the decoded imagename is expected to look like
    						// "name,status", and both parts are written to the table.
    						if(status.equalsIgnoreCase("success")){
    							String imagename = Utilities.decode(cmdObj.getString("imagename"));
    							DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
    							dbConnect.openDatabase();
    							SQLiteDatabase getDatabase = dbConnect.getWritableDatabase();
    							// If a primary row exists, every primary row is first demoted to
    							// public and then the row with the chosen name is promoted.
    							// Otherwise a new primary row is inserted from the reply.
    							if(fucntion.equals("primary")){
    								
    								String selectQuery = "select * from tbl_profileimages where type = 'primary'";
    								Cursor records = dbConnect.executeQuery(selectQuery);
    								
    								if(records != null && records.getCount() > 0){
    									String updateQuery1 = "update tbl_profileimages set type = 'public' where type = 'primary'";
	    		    					SQLiteStatement update_image_statement1 = getDatabase.compileStatement(updateQuery1);
	    		    					update_image_statement1.executeInsert();
	    		    					update_image_statement1.close();
	    		    					String[] imageName = UserImageURL.split("\\/");
    		    						String updateQuery = "update tbl_profileimages set type = 'primary' where imagename = ?";
    		    						SQLiteStatement update_image_statement = getDatabase.compileStatement(updateQuery);
    		    						update_image_statement.bindString(1, imageName[imageName.length-1]);
    		    						update_image_statement.executeInsert();
    		    						update_image_statement.close();
    								} else{
    									String insertImageQuery = "INSERT INTO tbl_profileimages";
    		    						insertImageQuery += "(imagename";
    		    						insertImageQuery +=",imagestatus";
    		    						insertImageQuery +=",type";
    		    						insertImageQuery +=") values(?,?,?)";
    		    						SQLiteStatement insertImageStatement = getDatabase.compileStatement(insertImageQuery);
    		    						insertImageStatement.bindString(1, imagename.split(",")[0]);
    		    						insertImageStatement.bindString(2, imagename.split(",")[1]);
    		    						insertImageStatement.bindString(3, "primary");
    		    						insertImageStatement.executeInsert();
    		    						insertImageStatement.close();
    								}

	    		    					message = "Primary image updated successfully.";
    							} else if(fucntion.equals("delete")){
    								// Only a public row with that name is removed, so the primary
    								// row is never deleted here.
    								String deleteImagesQuery = "delete from tbl_profileimages where imagename = ? and type = 'public'";
    								message = "Image deleted successfully.";
    								SQLiteStatement delete_image_statement = getDatabase.compileStatement(deleteImagesQuery);
    								delete_image_statement.bindString(1, imagename.split(",")[0]);
    								delete_image_statement.execute();
    								delete_image_statement.close();
    							} else{
    								// An upload adds the server's name and status as a new public
    								// row.
    								String insertImageQuery = "INSERT INTO tbl_profileimages";
    	    						insertImageQuery += "(imagename";
    	    						insertImageQuery +=",imagestatus";
    	    						insertImageQuery +=",type";
    	    						insertImageQuery +=") values(?,?,?)";
    	    						SQLiteStatement insertImageStatement = getDatabase.compileStatement(insertImageQuery);
    	    						insertImageStatement.bindString(1, imagename.split(",")[0]);
    	    						insertImageStatement.bindString(2, imagename.split(",")[1]);
    	    						insertImageStatement.bindString(3, "public");
    	    						insertImageStatement.executeInsert();
    	    						insertImageStatement.close();
    							}
    							if(dbConnect != null)
    								dbConnect.close();
    						}
    					}
    					else if(respObj.has("request_errors")){
    						// Only the first entry of request_errors is shown.
    						JSONObject errorObj = respObj.getJSONArray("request_errors").getJSONObject(0);
    						message = errorObj.getString("message");
    					}
					} catch (Exception e) {
						e.printStackTrace();
						message = getString(R.string.API_PROBLEM);
					}
    			}
				// Only "primary" and "delete" pass the function and URL along. With the short
				// constructor, function stays "", so an upload shows the success alert.
				if(fucntion.equals("primary") || fucntion.equals("delete"))
					runOnUiThread(new AlertRunnable(status, message, fucntion, UserImageURL));
				else
					runOnUiThread(new AlertRunnable(status, message));
        	}
        }
	}
	
	/**
	 * Runs on the UI thread at the end of each UploadPhotosThread to close the dialog and report
	 * the result.
	 */
	class AlertRunnable implements Runnable{

		String status = "", message = "", function = "", imageurl = "";
		public AlertRunnable(String status, String message){
			this.status = status;
			this.message = message;
		}
		public AlertRunnable(String status, String message, String function, String imageurl){
			this.status = status;
			this.message = message;
			this.function = function;
			this.imageurl = imageurl;
		}
		
		@Override
		public void run() {
			if(loading != null && loading.isShowing()){
				loading.cancel();
			}
			// Anything other than "success" shows the message, or the internet-problem text if the
			// message is empty. Success reloads the list from the table and shows a confirmation,
			// except for delete.
			if(status.equals("") || !status.equalsIgnoreCase("success")){
				if(message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
			} else {
				loadImages();
				if(!function.equals("delete"))
					Utilities.showAlert(thisActivity, "Photo updated successfully");
			}
		}
		
	}
	
	/**
	 * This method is used to handle the photos taken from camera.
	 */
	private void handleBigCameraPhoto() {
	    // Runs only if a capture path was recorded; clearing it afterwards stops a later result
	    // from handling the same file twice.
	    if (mCurrentPhotoPath != null) {
		    setPic();
		    galleryAddPic();
		    mCurrentPhotoPath = null;
	    }
	}

	/**
	 * This method is used to set the photos taken from camera.
	 */
	private void setPic() {
		/* There isn't enough memory to open up more than a few camera photos so pre-scale the target bitmap into which the file is decoded */
        /* Get the size of the ImageView */
		int targetW = imgPrimaryImage.getWidth();
		int targetH = imgPrimaryImage.getHeight();

	    /* Get the size of the image */
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;
	    
	    /* Figure out which way needs to be reduced less */
	    int scaleFactor = 1;
	    // This runs only when both dimensions are positive; otherwise the factor stays 1. Example:
	    // a 2000x1500 photo in a 500x500 view gives min(4, 3) = 3.
	    if ((targetW > 0) && (targetH > 0)) {
	        scaleFactor = Math.min(photoW/targetW, photoH/targetH);	
	    }

	    /* Set decoder options that decide how the photo is loaded */
	    bmOptions.inJustDecodeBounds = false;
	    bmOptions.inSampleSize = scaleFactor;
	    // inPurgeable lets older Android versions reclaim this bitmap's pixel memory when it runs
	    // low.
	    bmOptions.inPurgeable = true;

	    /* Decode the JPEG file into a Bitmap */
	    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    // Kept in the ImageManager under key 2 so that onDestroy can recycle it.
	    im.putBitmap(2, bitmap);
	}

	/**
	 * This method is used to add photo to gallery
	 */
	private void galleryAddPic() {
		// The media-scan broadcast makes the new file visible to the gallery before it is uploaded
		// as a public photo.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    sendBroadcast(mediaScanIntent);
	    lstImages.add("file:///"+mCurrentPhotoPath+", Pending Approval##Public");
		uploadPhotos("public", mCurrentPhotoPath);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
        	switch(requestCode){
	        	case SELECT_PICTURE:
	        		/* Get and handle selected images */
					Uri selectedImageUri = data.getData();
	
					String[] projection = { MediaColumns.DATA };
					// Asks the media provider for the DATA column, which holds the file path of
					// the chosen image.
					Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
	
					int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
					cursor.moveToFirst();
	
					String selectedImagePath = cursor.getString(column_index);
					lstImages.add("file:///"+selectedImagePath+", Pending Approval##Public");
					uploadPhotos("public", selectedImagePath);
	                break;
                
	        	case CAMERA_PIC_REQUEST:		        		
	        		handleBigCameraPhoto();
	        		break;
	        		
	        	// Coming back from the preview reloads the table, since that screen may have
	        	// changed it.
	        	case EDITIMAGEPREVIEW:
	        		loadImages();
	        		break;
        	}
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy(){
		// Recycles the bitmaps held by ImageManager, removes the upload image file through
		// FileUtils, and detaches drawables from the view tree.
		super.onDestroy();
		im.recycleBitmaps();	
		FileUtils.deleteUploadImage(thisActivity);
		unbindDrawables(findViewById(R.id.RootView));
	}

	/**
	 * This method is used to unbind the drawables
	 * @param view specifies the view
	 */
	private void unbindDrawables(View view){
		// Clears background callbacks so drawables stop referring to their views, then walks the
		// children recursively.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because removeAllViews throws on it.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * This method is used to clear the cache   
	 * @param thisActivity specifies the context.
	 * @param numDays specifies the number of days the cache needs to be cleared.
	 */
	private void clearcache(Context thisActivity, int numDays){
		clearCacheFolder(thisActivity.getCacheDir(),numDays);
	}
	
	@Override
	public void appBackButtonClicked() {
		// Passes the cache directory and 10 to clearCacheFolder, then returns RESULT_OK to the
		// caller.
		clearcache(thisActivity, 10);
		setResult(RESULT_OK);
		thisActivity.finish();
	}
	
	/**
	 * One listener type serves the primary image, the row images and buttons, and the add button,
	 * telling them apart by view id.
	 */
	class OnClick implements OnClickListener{
		/**
		 * The builder captures thisActivity when the listener is built, which only happens after
		 * onCreate has set that field.
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		AlertDialog alertDialog = null;
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intentToFullView = new Intent(thisActivity, EditImagePreview.class);
			
			switch(id){
				case R.id.imgPrimaryImage:
					// The tag holds the image URL set in loadImages.
					intentToFullView.putExtra("user_preview_image", v.getTag().toString());
					intentToFullView.putExtra("type", "primary");
					intentToFullView.putExtra("username", username);
					startActivityForResult(intentToFullView, EDITIMAGEPREVIEW);
					break;
					
				case R.id.imgProfileImage:
					intentToFullView.putExtra("user_preview_image", v.getTag().toString());
					intentToFullView.putExtra("type", "public");
					intentToFullView.putExtra("username", username);
					startActivityForResult(intentToFullView, EDITIMAGEPREVIEW);
					break;
					
				case R.id.btnAddPhoto:
					
					// alertDialog is assigned before show, so the three inner listeners can
					// dismiss it when their button is clicked.
					View dialoglayout = getLayoutInflater().inflate(R.layout.add_photo_menu, null);
					
					Button btnChooseExistingPhoto = (Button) dialoglayout.findViewById(R.id.btnChooseExistingPhoto);     
					btnChooseExistingPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, SELECT_PICTURE);
						}
					});
					
					Button btnTakePhotoo = (Button) dialoglayout.findViewById(R.id.btnTakePhoto);     
					btnTakePhotoo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							
							try {
							    // If the file cannot be created, the path becomes null and the
							    // camera starts without EXTRA_OUTPUT; handleBigCameraPhoto then
							    // does nothing.
							    File f = setUpPhotoFile();
							    mCurrentPhotoPath = f.getAbsolutePath();
							    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
							} catch (IOException e) {
							    e.printStackTrace();
							    mCurrentPhotoPath = null;
							}
							
							startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
						}
					});
					
					
					Button ButtonDialogNo = (Button) dialoglayout.findViewById(R.id.btnCancel);     
					ButtonDialogNo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							alertDialog.dismiss();
						}
					});
					
					builder.setView(dialoglayout);
					alertDialog = builder.create();
					alertDialog.show();
					break;
					
				case R.id.btnMakeProfilePic:
					// Passes the row's URL; uploadPhotos sends only its last path segment.
					uploadPhotos("primary", v.getTag().toString());
					break;
			}
		}
	}
	
	// Manage bitmaps
	private class ImageManager {
		private HashMap <Integer, Bitmap> mBitmaps;
		private boolean mActive;
		public ImageManager() {
			mActive = true;
			mBitmaps = new HashMap<Integer, Bitmap>();
		}
		public void putBitmap(int id, Bitmap bitmap) {
			mBitmaps.put(id, bitmap);
		}
		
		/**
		 * Recycles each non-null bitmap and then empties the map, so a second call recycles
		 * nothing.
		 */
		public void recycleBitmaps() {
			Iterator<Map.Entry<Integer, Bitmap>> itr = mBitmaps.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, Bitmap> e = itr.next();
				if (e.getValue() != null)
					e.getValue().recycle();
			}
			mBitmaps.clear();
		
		}
		/**
		 * Returns this so calls can be chained.
		 */
		public ImageManager setActive(boolean b) {
			mActive = b;
			return this;
		}
	}
}
