/*
 * Shows a member's photos passed in the launching intent, lets the user replace the primary
 * preview with a gallery pick or a new camera shot, and uploads that file as private or public
 * after a Yes/No confirmation. Picking or shooting sets user_photo_path, uploadPhotos fills
 * paramsList, and UploadPhotosThread reads both on a background thread before posting an
 * AlertRunnable back to the UI thread. Until a photo has been picked or taken, user_photo_path
 * stays empty and that empty path is what gets sent.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPhoto extends DesiCrush{
	ImageView imgPrimaryImage;
	/**
	 * Each entry is "file,status##type"; non-primary entries may hold several "|"-separated
	 * images. Replaced wholesale by the intent's "images" extra when extras exist.
	 */
	ArrayList<String> lstImages = new ArrayList<String>(); 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Resources res;
	Activity thisActivity;
	TextView lblPhotoStatus;
	Button btnReplace,btnPrivate,btnPublic;
	LinearLayout lnrChooseExistingPhoto,lnrTakeAPhoto,lnrContainer;
	private DisplayImageOptions options;
	/**
	 * Both request codes must match the cases in onActivityResult, which routes each result by
	 * them.
	 */
	private final int SELECT_PICTURE = 1;  
	private final int CAMERA_PIC_REQUEST = 1337;
	ProgressDialog loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_photo);
		thisActivity = this;
		res = getResources();
		imageLoader = ImageLoader.getInstance();
		// The logged-in user id goes into the upload parameters and the uploaded file name.
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		initialize();
	}
	
	private void initialize(){
	    
	    btnReplace = (Button)findViewById(R.id.btnReplace);
	    btnPrivate = (Button)findViewById(R.id.btnPrivate);
	    btnPublic = (Button)findViewById(R.id.btnPublic);
	    imgPrimaryImage = (ImageView)findViewById(R.id.imgPrimaryImage);
	    lblPhotoStatus  = (TextView)findViewById(R.id.lblPhotoStatus);
	    lnrChooseExistingPhoto = (LinearLayout)findViewById(R.id.lnrChooseExistingPhoto);
	    lnrTakeAPhoto = (LinearLayout)findViewById(R.id.lnrTakePhoto);
	    lnrContainer = (LinearLayout)findViewById(R.id.lnrContainer);
	    
	    //Set fonts
	    customFont.set_font(lblPhotoStatus);
	    customFont.set_font(btnReplace);
	    customFont.set_font(btnPrivate);
	    customFont.set_font(btnPublic);
	    customFont.set_font((TextView)findViewById(R.id.lblChooseExistingPhoto));
	    customFont.set_font((TextView)findViewById(R.id.lblTakePhoto));
	    customFont.set_font((TextView)findViewById(R.id.lblPageTitle));
	    customFont.set_font((TextView)findViewById(R.id.lblImageCount));
	    
	    //Set touch events
	    btnReplace.setOnTouchListener(new OnTouchEvent(R.drawable.red_bt_normal, R.drawable.red_bt_over));       
	    btnPrivate.setOnTouchListener(new OnTouchEvent(R.drawable.green_normal, R.drawable.green_over));       
	    btnPublic.setOnTouchListener(new OnTouchEvent(R.drawable.blue_normal, R.drawable.blue_over));
	    lnrChooseExistingPhoto.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));       
	    lnrTakeAPhoto.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal, R.drawable.profile_option_bt_over));
	    
	    //Set click events
	    lnrChooseExistingPhoto.setOnClickListener(new OnClick());
	    lnrTakeAPhoto.setOnClickListener(new OnClick());
	    btnReplace.setOnClickListener(new OnClick());
	    btnPrivate.setOnClickListener(new OnClick());
	    btnPublic.setOnClickListener(new OnClick());
		
	    // The app's internal files directory is handed to Utilities.deleteDirectory on every
	    // creation of this screen.
	    DEST_PATH = thisActivity.getFilesDir();
	    Utilities.deleteDirectory(DEST_PATH);
	    
		// Shows a loading stub while fetching and the fallback image for empty URIs or failures;
		// caches in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg).showImageForEmptyUri(R.drawable.no_image_female)
			.showImageOnFail(R.drawable.no_image_female).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		 
		 Bundle extra= getIntent().getExtras();
		 if (extra!=null) {
			 lstImages = extra.getStringArrayList("images");
		 }
		 im = new ImageManager();
		 loadImages();
	}

	/**
	 * Every entry must contain "##", since index 1 of the split is read. For
	 * "a.jpg,Approved##primary" the primary view loads image_host + "/images/membersphotos/a.jpg"
	 * and the status label reads "Approved"; without a comma the label keeps its layout text.
	 */
	private void loadImages(){
		if(lstImages.size() > 0) {
			for(int i=0;i<lstImages.size();i++) {
				if(lstImages.get(i).split("##")[1].equalsIgnoreCase("primary")) {
					String imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"+lstImages.get(i).split("##")[0].split(",")[0];
					if(imgaeUrl != null)
						imageLoader.displayImage(imgaeUrl, imgPrimaryImage, options);
					if(lstImages.get(i).split("##")[0].split(",").length > 1)
						lblPhotoStatus.setText(lstImages.get(i).split("##")[0].split(",")[1]);
				} else {
					// Each "|"-separated piece inflates its own row, appended to lnrContainer in
					// list order; only the text before "##" and the first comma forms the file
					// name.
					String[] images = lstImages.get(i).split("\\|");
					for(int j=0; j<images.length; j++) {
						LinearLayout lnrInflate = (LinearLayout)View.inflate(thisActivity, R.layout.profile_image_inflate, null);
						ImageView imgProfilePicture = (ImageView)lnrInflate.findViewById(R.id.imgProfileImage);
						String imgaeUrl = getString(R.string.image_host) + "/images/membersphotos/"+images[j].trim().split("##")[0].split(",")[0];
						if(imgaeUrl != null) {
							imageLoader.displayImage(imgaeUrl, imgProfilePicture, options);
							lnrContainer.addView(lnrInflate);
						}
					}
				}
			}
		}
	}
	
	String DATA_PATH = "/data/data/com.brilalio.desicrush/files/";
	File DEST_PATH;
	/**
	 * Insertion-ordered, so parameters go out as apicode, userid, type; each upload overwrites the
	 * same keys rather than adding new ones.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid = "",user_photo_path = "";
	/**
	 * Builds the request parameters, then starts the upload only when Utilities.haveInternet
	 * reports a connection. Because that check sits outside the try, the thread still starts even
	 * if building the key throws.
	 */
	private void uploadPhotos(String type){
		try {
			String md5key = Utilities.calcHmac();
			// Takes characters 5–6 and 27–28 of the HMAC string around the fixed infix and
			// upper-cases the result.
			String apicode = md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
			paramsList.put("apicode", apicode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("type", type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}if(Utilities.haveInternet(thisActivity)) {
			new UploadPhotosThread().start();
		} else{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
	}
	
	/**
	 * One class serves all five clickable views and picks the action by view id; unknown ids do
	 * nothing.
	 */
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.lnrChooseExistingPhoto:
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PICTURE);
				break;
			case R.id.lnrTakePhoto:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to this file in the album, which the result shows.
				File albumF = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_name));
				albumF.mkdirs();
				mCurrentPhotoPath = new File(albumF, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
				startActivityForResult(cameraIntent,CAMERA_PIC_REQUEST);
				break;
			case R.id.btnPrivate:
				// Only the Yes button starts the upload with type "private"; No just closes the
				// dialog.
				new AlertDialog.Builder(thisActivity)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						uploadPhotos("private");
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.setMessage(res.getString(R.string.make_private_photo_alert))
				.create().show();
				break;
			case R.id.btnPublic:
				// Same confirmation as above, uploading with type "public".
				new AlertDialog.Builder(thisActivity)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						uploadPhotos("public");
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.setMessage(res.getString(R.string.make_public_photo_alert))
				.create().show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds bitmaps by integer id so they can be recycled together later.
	 */
	private class ImageManager {
	    private boolean mActive = true;
	    private HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();

	    public ImageManager() { }

	    
	    /**
	     * Replaces any bitmap already held under that id.
	     */
	    public void putBitmap(int id, Bitmap bitmap) {
	        mBitmaps.put(id, bitmap);
	    }

	    /**
	     * Recycles every held bitmap, then empties the map so none is recycled twice.
	     */
	    public void recycleBitmaps() {
	        Iterator<Map.Entry<Integer, Bitmap>> itr = mBitmaps.entrySet().iterator();
	        while (itr.hasNext()) {
	            Map.Entry<Integer, Bitmap> e = itr.next();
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
	/**
	 * Runs the network request off the UI thread; any dialog must therefore be shown through
	 * runOnUiThread.
	 */
	private class UploadPhotosThread extends Thread {

		@Override
        public void run() {
            int api_status = 0;
            String status="",message="";
            String response="";
            APIClient1 api_client = new APIClient1(thisActivity,res.getString(R.string.uploadphoto_api)+"&",paramsList);
            // Posts the file at user_photo_path under the field "imgname", named
            // "<userid>_<millis>.jpg".
            api_status = api_client.PostMethodAPI(user_photo_path,"imgname",userid+"_"+System.currentTimeMillis()+".jpg");
            // Status 3 carries an error message, 2 a failure message and 1 a server response. Any
            // other value leaves status and message empty, so the alert falls back to the
            // internet-problem text.
            if (api_status ==3) {
                    String error_msg = api_client.getErrorMessage();
                    response = message = error_msg;
                    Utilities.print("error_msg========"+response);
            } else if (api_status == 2) {
                    String failed_msg = api_client.getFailedMessage();
                    response = message = failed_msg;
                    Utilities.print("failed_msg========");
            } else if (api_status == 1) {
                    String server_response = api_client.getResponse();
                    response = Html.fromHtml(server_response).toString();
                    response = server_response.trim();
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // Accepts either {"upload_photos":{"status":..,"message":..}} or
                        // {"request_errors":[{"message":..}]}; only the first request error is
                        // shown.
                        if(respObj.has("upload_photos")) {
                            JSONObject uploadObj = respObj.getJSONObject("upload_photos");
                            status = uploadObj.getString("status");
                            if(uploadObj.has("message"))
                                message = Utilities.decode(uploadObj.getString("message"));
                        }else if(respObj.has("request_errors")) {
                            JSONArray reqArray = respObj.getJSONArray("request_errors");
                            JSONObject reqObj = reqArray.getJSONObject(0);
                            message = reqObj.getString("message");
                        }
                    } catch (Exception e) {
                            e.printStackTrace();
                            message = getString(R.string.API_PROBLEM);
                    }
            }
            runOnUiThread(new AlertRunnable(status, message));
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the preview and the upload path keep their
		// previous values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) { 
			case SELECT_PICTURE:
	          Uri selectedImageUri = data.getData();
	          String[] projection = {MediaStore.Images.Media.DATA};
	          // Looks up the DATA column for the picked content URI to turn it into a file path
	          // that can be decoded and uploaded.
	          Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
	          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	          cursor.moveToFirst();
	          String selectedImagePath = cursor.getString(column_index);
	          File image_file = new File(selectedImagePath);
	          imgPrimaryImage.setImageBitmap(Utilities.decodeImage(image_file));
	          user_photo_path = selectedImagePath;
	          break;
			case CAMERA_PIC_REQUEST:
				handleBigCameraPhoto();
				break;
			}
		}
	}
	private String mCurrentPhotoPath;
	/**
	 * Acts only when a capture path was recorded, and clears it afterwards, so a repeated result
	 * without a new capture does nothing.
	 */
	private void handleBigCameraPhoto() {
	    if (mCurrentPhotoPath != null) {
	        setPic();
	        galleryAddPic();
	        mCurrentPhotoPath = null;
	    }
	}
	
	ImageManager im;
	/**
	 * Scales the captured photo down to roughly the size of the view before decoding, which keeps
	 * memory use low.
	 */
	private void setPic() {
	    // Get the dimensions of the View
	    int targetW = imgPrimaryImage.getWidth();
	    int targetH = imgPrimaryImage.getHeight();

	    // Get the dimensions of the bitmap
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
	    // no pixels.
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;

	    // Determine how much to scale down the image
	    int scaleFactor = 1;
	    // For a 400x300 view and a 3264x2448 photo, 3264/400 = 8 and 2448/300 = 8, so the sample
	    // size is 8 and the decode is about 408x306. Before layout the view reports 0, so the
	    // factor stays 1 and the photo is decoded at full size.
	    if ((targetW > 0) && (targetH > 0)) {
	        scaleFactor = Math.min(photoW/targetW, photoH/targetH);
	    }

	    // Decode the image file into a Bitmap sized to fill the view
	    bmOptions.inJustDecodeBounds = false;
	    // BitmapFactory treats a sample size of 1 or less, including 0 from a photo smaller than
	    // the view, as no subsampling.
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true;

	    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    imgPrimaryImage.setImageBitmap(bitmap);
	    user_photo_path = mCurrentPhotoPath;
	    imgPrimaryImage.setTag(mCurrentPhotoPath);
	    // Kept under id 2 so recycleBitmaps can release it.
	    im.putBitmap(2, bitmap);
	}
	
	private void galleryAddPic() {
	    // Asks the media scanner to index the new file so it shows up in the gallery.
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Runs on the UI thread and closes the progress dialog, if one is showing, before reporting
	 * the upload outcome.
	 */
	class AlertRunnable implements Runnable{
		String status="";
		String message="";
		public AlertRunnable(String status,String message) {
			this.status = status;
			this.message = message;
		}
		@Override
		public void run() {
			if (loading != null && loading.isShowing())
				loading.cancel();
			
			// Only a status equal to "success", ignoring case, shows the fixed success text; any
			// other status shows the message, or the internet-problem text when there is none.
			if(!status.equals("") && status.equalsIgnoreCase("success"))
				Utilities.showAlert(thisActivity, "Photo updated successfully");
			else
				Utilities.showAlert(thisActivity, message.equals("") ? res.getString(R.string.internet_problem) : message);
		}
	}
}
