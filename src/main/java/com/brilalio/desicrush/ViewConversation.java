/*
 * Shows one conversation between the logged-in user and the partner named in the launching
 * intent's extras. Message pages are fetched from a server on worker threads and shown, sorted by
 * message id, in a pull-to-refresh list. When the extras mark the conversation as system-admin, a
 * web page is shown instead and the compose bar is hidden. Each request rebuilds the shared
 * paramsList, shows the shared loading dialog and starts a thread, which hands its outcome back
 * through runOnUiThread to AlertRunnable for list loads or MessageAlertRunnable for sends. Photos
 * come from the gallery or camera through onActivityResult and are uploaded with the typed text by
 * UploadPhotosThread.
 */
package com.brilalio.desicrush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.MessageInformationData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.brilalio.desicrush.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends DesiCrush, which supplies getGaTracker and declares the appBackButtonClicked hook
 * overridden at the end of this class.
 */
public class ViewConversation extends DesiCrush {

Activity thisActivity;
/**
 * One map reused by every request: each builder clears and refills it just before starting its
 * thread, and the LinkedHashMap keeps the parameters in the order they were put.
 */
LinkedHashMap<String, String> paramsList= new LinkedHashMap<String, String>();
Resources res;
ProgressDialog loading;
TextView lblPageTitle,lblNoRecords;
Button btnProfile;
/**
 * userid comes from the saved login and partnerid from the intent extras; both stay empty strings
 * if neither source supplies a value.
 */
String userid="",partnerid="";
/**
 * Worker threads replace this list with a new one, and AlertRunnable sorts it and passes it to the
 * adapter on the UI thread.
 */
ArrayList<MessageInformationData> lstUserDetails = new ArrayList<MessageInformationData>();
protected ImageLoader imageLoader = ImageLoader.getInstance();
/**
 * The first load asks for offset 0 and limit 10; totalCount is set from each successful response
 * and tells OnRefresh whether a wider window exists.
 */
int offset=0,limit=10,totalCount=0;
// Set while the load under way follows a step OnRefresh took; a failed load takes that step back.
boolean paged=false;
PullToRefreshListView pull_refresh;
private DisplayImageOptions options;
private static final String JPEG_FILE_PREFIX = "IMG_";
private static final String JPEG_FILE_SUFFIX = ".jpg";
ImageView imgAddAttachment;
EditText txtMessage;
private String mCurrentPhotoPath;
/**
 * The two request codes let onActivityResult tell a gallery pick from a camera capture.
 */
private final int SELECT_PICTURE=1;
private final int CAMERA_PIC_REQUEST = 1337; 
String DATA_PATH="/data/data/com.brilalio.desicrush/files/";
File DEST_PATH;
private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
ConversationAdapter activityAdapter;WebView webViewAdminMsg;
ImageManager im;
MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
LinearLayout lnrBottom;
/**
 * strStatusUpdate becomes "yes" after a successful list load, and with strMsgCount it decides
 * whether the back action returns RESULT_OK.
 */
String strSysAdmin="",strMsgUrl="",strMsgCount="",strStatusUpdate="no";

@Override
public void onCreate(Bundle savedInstanceState) {		
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);	
	setContentView(R.layout.view_conversation);
	thisActivity = this;
	res = getResources();	

	// API level 8 and above uses FroyoAlbumDirFactory and older levels use BaseAlbumDirFactory;
	// getAlbumDir asks whichever factory is set here.
	if (Build.VERSION.SDK_INT >= 8)
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
	else
		mAlbumStorageDirFactory = new BaseAlbumDirFactory();
	
	
	userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

	String SCREEN_LABEL = "View Conversation";
	String APP_NAME = "DesiCrush";
	// These three tracker fields are set before any hit, so the screen view sent in onStart
	// carries them.
	getGaTracker().set("&an", APP_NAME);
	getGaTracker().set("&aiid", userid);
	getGaTracker().set("&cd", SCREEN_LABEL);

	initialize();
}

@Override
public void onStart() {
    super.onStart();
    // Send a screen view when the Activity is displayed to the user.
    getGaTracker().send(MapBuilder.createAppView().build());
}

/**
 * This method is used to initialize the required elements of this activity
 */
private void initialize() {
	lblPageTitle=(TextView)findViewById(R.id.lblPageTitle);
	lblNoRecords=(TextView)findViewById(R.id.lblNoRecordsFound);
	btnProfile=(Button)findViewById(R.id.btnProfile);
	pull_refresh=(PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
	webViewAdminMsg=(WebView)findViewById(R.id.webViewAdminMsg);
	lnrBottom=(LinearLayout)findViewById(R.id.lnrBottom);
	btnProfile.setOnClickListener(new OnClick());
	pull_refresh.setDivider(null);
	pull_refresh.setDividerHeight(0);
	pull_refresh.setOnRefreshListener(new OnRefresh());
	
	// Without extras, partnerid and the admin, URL and count strings keep their empty defaults;
	// getString can still return null for a missing key, which is why the checks below test for
	// null.
	Bundle extras = getIntent().getExtras();
	if (extras != null) 
	{
		partnerid = extras.getString("partnerid");
		strSysAdmin= extras.getString("is_sys_admin");
		strMsgUrl= extras.getString("msg_url");
		strMsgCount= extras.getString("msg_count");
	}
	txtMessage=(EditText)findViewById(R.id.txtMessage);
	txtMessage.setOnEditorActionListener(onDoneListnner);	
	imgAddAttachment = (ImageView) findViewById(R.id.imgAddAttachment);
	imgAddAttachment.setOnClickListener(new OnClick());

	// "yes" in any case selects admin mode: the web view is shown, the compose bar is hidden and
	// no message list is loaded. Any other value hides the web view and starts the first page
	// load.
	if(strSysAdmin!=null && !strSysAdmin.equals("") && strSysAdmin.equalsIgnoreCase("yes")){
		webViewAdminMsg.setVisibility(View.VISIBLE);
		lnrBottom.setVisibility(View.GONE);
		WebviewSettings(webViewAdminMsg);
		// Only http or https addresses are loaded; anything else leaves the web view blank.
		if (isWebUrl(strMsgUrl))
			webViewAdminMsg.loadUrl(strMsgUrl);
		
	}else{
		lnrBottom.setVisibility(View.VISIBLE);webViewAdminMsg.setVisibility(View.GONE);
		callMessageListThread();
	}
	
}

/**
 * This method is used to handle the keyboard "go" action of the message field
 */
TextView.OnEditorActionListener onDoneListnner = new TextView.OnEditorActionListener()
{

// Reacts only to the GO key. Returning false leaves the event unconsumed in every case.
public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
{
	
if (actionId == EditorInfo.IME_ACTION_GO) 
{
	// Text made only of whitespace is ignored, so nothing is sent and the field keeps its
	// contents.
	if(txtMessage.getText().toString().trim()!=null && !txtMessage.getText().toString().trim().equals(""))
	{
		try {
			
			String md5key=Utilities.calcHmac();
			// apiCode is characters 5–6 and 27–28 of the calcHmac result placed around a fixed
			// literal, then upper-cased. The result must be at least 29 characters long, or
			// substring throws before paramsList is cleared.
			String apiCode=md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
			
			paramsList.clear();
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("fromuserid", userid);
			paramsList.put("touserid", partnerid);	
			paramsList.put("subject", "android");
			paramsList.put("message", txtMessage.getText().toString());
			
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The field is cleared only once the send is actually started; when offline it keeps the
		// text and an alert is shown instead.
		if(Utilities.haveInternet(thisActivity)){
			txtMessage.setText("");
			// Stored in the shared loading field so that MessageAlertRunnable can cancel it when
			// the send finishes.
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			SendMessageThread thread = new SendMessageThread();
			thread.start();	
		}
		else
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
		
	}
}
return false;
}
};

/*
 * This method is used to add the webview settings
 */
@SuppressLint("SetJavaScriptEnabled") private void WebviewSettings(WebView webview) {
	
	webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	webview.setSaveEnabled(true);
	// JavaScript and DOM storage are on, file access is off, zoom is disabled, and the wide
	// viewport with overview mode fits the page to the view's width.
	WebSettings myWebSettings = webview.getSettings();myWebSettings.setJavaScriptEnabled(true);
	myWebSettings.setAllowFileAccess(false);myWebSettings.setSupportZoom(false);myWebSettings.setBuiltInZoomControls(false);
	myWebSettings.setLoadWithOverviewMode(true);myWebSettings.setUseWideViewPort(true);myWebSettings.setDomStorageEnabled(true);

}

private boolean isWebUrl(String url) {
	if (url == null)
		return false;
	// The string is trimmed before parsing, and the scheme is compared without regard to case. For
	// example, " HTTPS:" followed by a path gives scheme HTTPS and is accepted, while an ftp
	// scheme or a bare path with no scheme returns false.
	String scheme = Uri.parse(url.trim()).getScheme();
	return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
}

private File setUpPhotoFile() throws IOException 
{
	File f = createImageFile();
	// The path is kept in mCurrentPhotoPath so that handleBigCameraPhoto can find the file after
	// the camera activity returns.
	mCurrentPhotoPath = f.getAbsolutePath();

	return f;
}

private File createImageFile() throws IOException 
{
	// The name prefix is IMG_ plus a second-resolution timestamp and "_". createTempFile then adds
	// a unique part and ".jpg", so two shots in the same second still get separate files.
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
	File albumF = getAlbumDir();
	// If getAlbumDir returned null, File.createTempFile falls back to the system temporary
	// directory.
	File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	return imageF;
}

private File getAlbumDir() 
{
	File storageDir = null;
	// Returns null when external storage is not mounted or when the album directory can neither be
	// created nor found.
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
	{
		storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
		if (storageDir != null) 
		{
			// mkdirs also returns false when the directory already exists, so the exists check
			// separates that case from a real failure.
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


protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	// Only RESULT_OK is handled; a cancelled pick or capture does nothing.
	if(resultCode ==RESULT_OK)
	{
	switch(requestCode)
	{
	case SELECT_PICTURE :
		Uri selectedImageUri = data.getData();
		String[] projection = {MediaStore.MediaColumns.DATA};
		// Reads the file-system path of the picked image from the DATA column of the first row.
		// managedQuery ties the cursor to this activity's lifecycle.
		Cursor cursor = managedQuery(selectedImageUri,projection, null, null, null);
		int column_index = cursor .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		String selectedImagePath = cursor.getString(column_index);
		reqEntity.addPart("userfile",new FileBody(new File(selectedImagePath)));
		SendMEssageWithPhoto(selectedImagePath);
	break;
	case CAMERA_PIC_REQUEST:
	handleBigCameraPhoto();
	break;
	}
	}

}

private void handleBigCameraPhoto() 
{
	// A null path means setUpPhotoFile failed before the camera was launched, so there is no file
	// to send.
	if (mCurrentPhotoPath != null) 
	{
		galleryAddPic();
		// Cleared only after galleryAddPic has read it, because that method uses the field
		// directly; the send dialog already holds its own final copy of the path.
		mCurrentPhotoPath = null;
	}
}


private void galleryAddPic() {
	// Sends the photo, possibly after a confirmation dialog, then broadcasts a media scan so the
	// new file shows up in the device's gallery.
	SendMEssageWithPhoto(mCurrentPhotoPath);
	Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
	
	File f = new File(mCurrentPhotoPath);
    reqEntity.addPart("userfile",new FileBody(f));
    
    Uri contentUri = Uri.fromFile(f);
    mediaScanIntent.setData(contentUri);
    this.sendBroadcast(mediaScanIntent);
}

private void SendMEssageWithPhoto(final String imgPath) {

	String message = txtMessage.getText().toString().trim();
	// When the trimmed text is empty, the user is asked to confirm. Yes sends the photo with a
	// generated "<user name> has sent you a photo" text, and No drops the photo.
	if (message.length() == 0)
	{
		final String strMessage = DesiCrushUserPreferences.getLoggedInUserName(thisActivity) + " has sent you a photo";
		AlertDialog alertbox = new AlertDialog.Builder(thisActivity).setTitle("DesiCrush").setPositiveButton("Yes",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				dialog.cancel();
				callSendMessage(strMessage, imgPath);
				}
			}).
			setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
					dialog.cancel();
					}
				}).
				setMessage("Do you want to send the photo without text?").create();
		alertbox.show();

	}
	else
	{
		// The trimmed typed text goes with the photo; the text field is not cleared on this path.
		callSendMessage(message, imgPath);
	}
	
}

private void callSendMessage(String message,String imagepath) {
	try {
		
		String md5key=Utilities.calcHmac();
		String apiCode=md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
		
		paramsList.clear();
		paramsList.put("apicode", apiCode.toUpperCase());
		paramsList.put("fromuserid", userid);
		paramsList.put("touserid", partnerid);	
		paramsList.put("subject", "android");
		// The text is URL-encoded as UTF-8, so "hi there" becomes "hi+there" and non-ASCII
		// characters become %XX byte sequences.
		paramsList.put("message", URLEncoder.encode(message, "UTF-8"));
		
	}catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}catch (Exception e) {
		e.printStackTrace();
	}
	if(Utilities.haveInternet(thisActivity)){
		loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
		// The image path goes to the thread, which uploads the file with the parameters just
		// placed in paramsList.
		UploadPhotosThread uploadthread = new UploadPhotosThread(imagepath);
		uploadthread.start();
	}else{
		Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
	}
}


/**
 * This method is used to call the message list API
 */
private void callMessageListThread() {
	try {
			String md5key=Utilities.calcHmac();
			String apiCode=md5key.substring(5, 7)+"IPH0N3"+md5key.substring(27, 29);
			
			paramsList.clear();
			paramsList.put("apicode", apiCode.toUpperCase());
			// Unlike the send requests, the list request identifies the two users as userid and
			// partnerid.
			paramsList.put("userid", userid);
			paramsList.put("partnerid", partnerid);
			// offset and limit are sent as decimal strings. OnRefresh grows both by 10, and a
			// failed load takes that step back.
			paramsList.put("offset", offset+"");	
			paramsList.put("limit", limit+"");
			
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// When offline, an alert is shown and no thread starts, so AlertRunnable never runs and a
		// paged step taken by OnRefresh stays in place.
		if(Utilities.haveInternet(thisActivity)){
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			MessageListThread thread = new MessageListThread();
			thread.start();	
		}
		else
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
		
}
//sort the messages by message id
public void sortByMessageId() {
	// Sorts numerically in ascending order, so id "9" comes before "10", which a string sort would
	// reverse. Every messageid must parse as a number, or the sort throws.
	Comparator<MessageInformationData> comparator = new Comparator<MessageInformationData>() 
		{
			public int compare(final MessageInformationData object1,final MessageInformationData object2) 
			{
			return Double.compare(Double.parseDouble(object1.messageid), Double.parseDouble(object2.messageid));
			}
		};
		
		Collections.sort(lstUserDetails, comparator);
}

/**
 * Runs the list request off the UI thread. status stays empty unless a parsed response sets it,
 * and AlertRunnable reads an empty status as failure.
 */
class MessageListThread extends Thread {
	
	int api_status = 0;String status="",message="",response="";
	public MessageListThread() 
	{

	}

	public void run() 
	{
	APIClient1 api_client = new APIClient1(thisActivity,res.getString(R.string.getoldermessage_api)+"&", paramsList);
	api_status = api_client.processAndFetchResponse();
	// A new list is filled, so it holds only the rows from this response; the adapter keeps the
	// shown one until AlertRunnable hands it the new one on the UI thread.
	lstUserDetails = new ArrayList<MessageInformationData>();
	// Codes 3 and 2 keep the client's error or failure text only in response, not in message, so
	// AlertRunnable falls back to the internet_problem text. Only code 1 is parsed.
	if (api_status == 3) 
	{
	String error_msg = api_client.getErrorMessage();
	response = error_msg;
	Utilities.print("error_msg========" + response);
	} else if (api_status == 2) 
	{
	String failed_msg = api_client.getFailedMessage();
	response = failed_msg;
	Utilities.print("failed_msg========");
	} else if (api_status == 1) 
	{
		String server_response = api_client.getResponse();
		
		try
		{
			JSONObject respObj = new JSONObject(server_response);
			
			if(respObj.has("getoldermessages"))
			{
				JSONObject messageObj=respObj.getJSONObject("getoldermessages");
				status = messageObj.getString("status");
				pull_refresh.setOnRefreshListener(new OnRefresh());
				if(status.equalsIgnoreCase("success"))
				{	
					// totalcount is passed through Utilities.decode before being parsed as an int;
					// OnRefresh compares it with limit.
					totalCount=Integer.parseInt(Utilities.decode(messageObj.getString("totalcount")));
					JSONObject convObj = messageObj.getJSONObject("conversation");
					JSONArray messArr = convObj.getJSONArray("messages");
					for (int i = 0; i < messArr.length(); i++) 
					{
						JSONObject messObj = messArr.getJSONObject(i);
						MessageInformationData mid = new MessageInformationData();
						// Each message is one decoded pipe-separated string: 0 messageid, 2
						// senderid, 3 receiverid, 4 subject, 5 message, 6 attachment, 7 username,
						// 8 userimage, 9 timedifference, 10 age, 11 messagestatus. Part 1 is not
						// used.
						String messagedetail = Utilities.decode(messObj.getString("message"));
						// Every field is guarded by the part count, so shorter rows leave later
						// fields at their defaults. split also drops trailing empty parts, so
						// "7|a||" yields only two parts.
						if (messagedetail.split("\\|").length > 0) 
						{
							mid.messageid = messagedetail.split("\\|")[0];
						}
						if (messagedetail.split("\\|").length > 2) 
						{
							mid.senderid = messagedetail.split("\\|")[2];
						}
						if (messagedetail.split("\\|").length > 3) 
						{
							mid.receiverid = messagedetail.split("\\|")[3];
						}
						if (messagedetail.split("\\|").length > 4) 
						{
							mid.subject = messagedetail.split("\\|")[4];
						}
						if (messagedetail.split("\\|").length > 5) 
						{
							mid.message = messagedetail.split("\\|")[5];
						}
						if (messagedetail.split("\\|").length > 6) 
						{
							mid.attachment = messagedetail.split("\\|")[6];
						}
						if (messagedetail.split("\\|").length > 7) 
						{
							mid.username = messagedetail.split("\\|")[7];
						}
						if (messagedetail.split("\\|").length > 8) 
						{
							mid.userimage = messagedetail.split("\\|")[8];
						}
						if (messagedetail.split("\\|").length > 9) 
						{
							mid.timedifference = messagedetail.split("\\|")[9];
						}
						if (messagedetail.split("\\|").length > 10) 
						{
							mid.age = messagedetail.split("\\|")[10];
						}
						if (messagedetail.split("\\|").length > 11) 
						{
							mid.messagestatus = messagedetail.split("\\|")[11];
						}
						lstUserDetails.add(mid);
					}
				}
				else
					message=Utilities.decode(messageObj.getString("message"));
				
				
				}	
				else if(respObj.has("request_errors"))
				{
					JSONArray errorArr=respObj.getJSONArray("request_errors");
					// Only the first entry of request_errors is reported.
					JSONObject errorObj=errorArr.getJSONObject(0);
					message=errorObj.getString("message");
				}
			
			}catch(Exception e)
			{
				e.printStackTrace();
				message=getString(R.string.API_PROBLEM);
			}
				
		}
		// Views may only be touched on the UI thread, so the outcome is posted there.
		runOnUiThread(new AlertRunnable(status, message));
	}
}

class AlertRunnable implements Runnable 
{
	String status = "",message="";
	public AlertRunnable(String status, String message) 
	{
		this.status = status;
		this.message = message;
	}
	
	public void run() 
	{
		if (loading != null && loading.isShowing()) 
		{
			loading.cancel();
		}
		// An empty or non-success status counts as failure. A step OnRefresh took is rolled back by
		// 10 so the next refresh asks for the same window again.
		if (status.equals("") || !(status.equalsIgnoreCase("success")))
			{
			if (lstUserDetails.size() > 0) 
				{
				lblNoRecords.setVisibility(View.GONE);pull_refresh.setVisibility(View.VISIBLE);
				} 
			else
				{
				lblNoRecords.setVisibility(View.VISIBLE);pull_refresh.setVisibility(View.GONE);
				}
			if(paged){offset = offset - 10;
			limit = limit - 10;}
			
			// An empty message, as when the request itself failed, is replaced by the
			// internet_problem text.
			if(message.equals(""))
				message=res.getString(R.string.internet_problem);
			// Whatever was chosen above, the list is hidden after the alert on this path.
			Utilities.showAlert(thisActivity, message);pull_refresh.setVisibility(View.GONE);
			}
		else {
				// Marks that a load succeeded, which appBackButtonClicked checks.
				strStatusUpdate="yes";
				
				// These options are first built here, and the adapter's getView passes them to
				// every displayImage call.
				options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg)
					.showImageForEmptyUri(R.drawable.no_image_female).showImageOnFail(R.drawable.no_image_female)
					.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

				// Sorting before the hand-off puts the lowest ids first, and the final
				// setSelection then scrolls to the last row.
				sortByMessageId();
				if (lstUserDetails.size() > 0)
				{lblNoRecords.setVisibility(View.GONE);pull_refresh.setVisibility(View.VISIBLE);
				// The first successful load creates and attaches the adapter; later loads swap its
				// list and notify it.
				if (activityAdapter != null)
					{
					activityAdapter.setSearchList(lstUserDetails);
					activityAdapter.notifyDataSetChanged();
					}
				else 
				{
					activityAdapter = new ConversationAdapter(thisActivity,lstUserDetails);
					pull_refresh.setAdapter(activityAdapter);
				}

				}
				else 
				{lblNoRecords.setVisibility(View.VISIBLE);pull_refresh.setVisibility(View.GONE);}
			}
		
		// Cleared after every outcome, so only the load that directly follows an OnRefresh step
		// can roll that step back.
		paged=false;
		// Ends the pull indicator whether the load failed or succeeded.
		pull_refresh.onRefreshComplete();
		pull_refresh.setSelection(pull_refresh.getCount());
	}


}

/**
 * Uploads one image file along with the parameters in paramsList, then reports the result through
 * MessageAlertRunnable like a text send.
 */
private class UploadPhotosThread extends Thread
{
	public UploadPhotosThread(String imageUrl) {
	UserImageURL=imageUrl;}
	int api_status = 0;String status="",message="",response="";String UserImageURL="";
	public void run() 
	{
	APIClient1 api_client = new APIClient1(thisActivity,res.getString(R.string.composemessages_api)+"&", paramsList);
	// The last "/"-separated part of the path is used as the file name, so a path ending
	// "/Pictures/IMG_a.jpg" gives "IMG_a.jpg"; a path with no "/" is used whole.
	String[] imageName=UserImageURL.split("\\/");
	api_status = api_client.PostMethodAPI(UserImageURL,"conversation",imageName[imageName.length-1]);
	
	if (api_status == 3) {
	String error_msg = api_client.getErrorMessage();
	response = error_msg;
	} else if (api_status == 2) {
	String failed_msg = api_client.getFailedMessage();
	response = failed_msg;
	} else if (api_status == 1) {
		String server_response = api_client.getResponse();
		response = Html.fromHtml(server_response).toString();
		response=server_response.trim();
		
		try
		{
			JSONObject respObj = new JSONObject(response);
			// composemessages carries a status and a decoded message; otherwise the first
			// request_errors entry supplies the message and status stays empty.
			if(respObj.has("composemessages"))
			{
				JSONObject composeObj=respObj.getJSONObject("composemessages");
				status = composeObj.getString("status");
				message=Utilities.decode(composeObj.getString("message"));
			}
			else if(respObj.has("request_errors"))
			{
				message=respObj.getJSONArray("request_errors").getJSONObject(0).getString("message"); 
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
			message=getString(R.string.API_PROBLEM);
		}
	}
	runOnUiThread(new MessageAlertRunnable(status, message));
}
}

/**
 * Sends a text-only message through processAndFetchResponse, with paramsList filled by the GO
 * handler.
 */
class SendMessageThread extends Thread {
	
	int api_status = 0;String status="",message="",response="";
	public SendMessageThread() 
	{

	}

	public void run() 
	{
	APIClient1 api_client = new APIClient1(thisActivity,res.getString(R.string.composemessages_api)+"&", paramsList);
	api_status = api_client.processAndFetchResponse();
	// lstUserDetails is replaced with an empty list here; the adapter keeps its own reference
	// until a later successful load hands it a new one.
	lstUserDetails = new ArrayList<MessageInformationData>();
	if (api_status == 3) 
	{
	String error_msg = api_client.getErrorMessage();
	response = error_msg;
	Utilities.print("error_msg========" + response);
	} else if (api_status == 2) 
	{
	String failed_msg = api_client.getFailedMessage();
	response = failed_msg;
	Utilities.print("failed_msg========");
	} else if (api_status == 1) 
	{
		String server_response = api_client.getResponse();
			response = Html.fromHtml(server_response).toString();
			response=server_response.trim();
			
			try
			{
				JSONObject respObj = new JSONObject(response);
				if(respObj.has("composemessages"))
				{
					JSONObject composeObj=respObj.getJSONObject("composemessages");
					status = composeObj.getString("status");
					message=Utilities.decode(composeObj.getString("message"));
				}
				else if(respObj.has("request_errors"))
				{
					message=respObj.getJSONArray("request_errors").getJSONObject(0).getString("message"); 
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
				message=getString(R.string.API_PROBLEM);
			}
	}
	runOnUiThread(new MessageAlertRunnable(status, message));
}

}

/**
 * On success, offset and limit go back to 0 and 10 and the first page is reloaded so the new
 * message appears. On failure, the server message or the internet_problem text is shown.
 */
class MessageAlertRunnable implements Runnable 
{
	String status = "",message="";
	public MessageAlertRunnable(String status, String message) 
	{
		this.status = status;this.message = message;
	}
	
	public void run() 
	{
		if (loading != null && loading.isShowing()) 
		{
			loading.cancel();
		}
		
		if (status.equals("") || !(status.equalsIgnoreCase("success")))
		{
			if(message.equals(""))
				message=res.getString(R.string.internet_problem);
			Utilities.showAlert(thisActivity, message);
		} 
		else 
		{offset=0;limit=10;
		callMessageListThread();	
		}
		
	}
}

/**
 * This method is used to perform onclick events 
 */
class OnClick implements View.OnClickListener
{
public OnClick(){}
/**
 * The builder belongs to this listener instance. alertDialog keeps the dialog last created from it
 * so the menu buttons can dismiss it.
 */
AlertDialog.Builder   builder= new AlertDialog.Builder(thisActivity); AlertDialog alertDialog=null;
public void onClick(View v)
{
int viewID=v.getId();
Intent intentToViewProfile = new Intent(thisActivity, PartnerProfileDetails.class);
switch(viewID)
{
// Row clicks on the partner image and the title-bar profile button both open the partner's
// profile. The sender image in rows has no case, so clicking it does nothing.
case R.id.imgReceiver:		
	intentToViewProfile.putExtra("userid", partnerid);
	intentToViewProfile.putExtra("intentfrom", "viewprofile");
	startActivity(intentToViewProfile);break;
case R.id.btnProfile:		
	intentToViewProfile.putExtra("userid", partnerid);
	intentToViewProfile.putExtra("intentfrom", "viewprofile");
	startActivity(intentToViewProfile);break;
case R.id.imgAddAttachment:
						reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						View dialoglayout = getLayoutInflater().inflate(R.layout.add_photo_menu, null);
						
						Button btnChooseExistingPhoto =(Button)dialoglayout.findViewById(R.id.btnChooseExistingPhoto);
						btnChooseExistingPhoto.setOnClickListener(new Button.OnClickListener()
							{
								public void onClick(View v) 
								{
								alertDialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(intent, SELECT_PICTURE);
								}
							});
						
						Button btnTakePhoto = (Button) dialoglayout.findViewById(R.id.btnTakePhoto);
						btnTakePhoto.setOnClickListener(new Button.OnClickListener() 
							{
								public void onClick(View v) 
								{
				                    
				                    alertDialog.dismiss();
				                    // Set to "" first, then to the new file's path. On IOException
				                    // it is set to null and the camera still opens, but without
				                    // EXTRA_OUTPUT, so handleBigCameraPhoto skips the send.
				                    mCurrentPhotoPath = "";
				                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				                    File f = null; 

			                        try{
			                                f = setUpPhotoFile();
			                                mCurrentPhotoPath = f.getAbsolutePath();
			                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			                        }catch(IOException e){
			                                e.printStackTrace();
			                                mCurrentPhotoPath = null;
			                        }
				                    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
								
								}
							});
						
						Button buttonDialogNo=(Button)dialoglayout.findViewById(R.id.btnCancel);
						buttonDialogNo.setOnClickListener(new Button.OnClickListener()
							{
								public void onClick(View v) 
								{
									alertDialog.dismiss();			
								}
							});
				
				
				builder.setView(dialoglayout);
				alertDialog = builder.create();
				alertDialog.show();
	break;
}
}
}

/**
 * Binds conversation rows from ActivityList, which setSearchList replaces. Recycled row views keep
 * their looked-up children in an ActivityHolder stored as the view's tag.
 */
public class ConversationAdapter extends BaseAdapter {
	LayoutInflater inflater;List<MessageInformationData> ActivityList;
	Activity context;
	ImageLoader imageLoader;
	public ConversationAdapter(Activity context,List<MessageInformationData> requestsList ) {
		ActivityList = requestsList;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		}
	public int getCount() {
	return ActivityList.size();
	}
	public Object getItem(int position) {
	return position;
	}
	public long getItemId(int position) {
	return position;
	}
	public void setSearchList(List<MessageInformationData> selectedList) 
	{
	this.ActivityList = selectedList;
	}
	public View getView(int position, View vi, ViewGroup parent) 
	{
	final ActivityHolder viewHolder;
	MessageInformationData usd = ActivityList.get(position);
	if (vi == null) 
	{
	vi = inflater.inflate(R.layout.conversation_inflate, null);
	viewHolder = new ActivityHolder();
	viewHolder.btnDelete = (Button)vi.findViewById(R.id.btnDelete);
	viewHolder.lblReceivedMessageContent = (TextView)vi.findViewById(R.id.lblReceivedMessageContent);
	viewHolder.lblSentMessageContent = (TextView)vi.findViewById(R.id.lblSentMessageContent);
	viewHolder.lblReceivedTime = (TextView)vi.findViewById(R.id.lblReceivedTime);
	viewHolder.lblSentTime = (TextView)vi.findViewById(R.id.lblSentTime);
	viewHolder.lnrReceiver = (LinearLayout)vi.findViewById(R.id.lnrReceivedMessage);
	viewHolder.lnrSender = (LinearLayout)vi.findViewById(R.id.lnrSentMessage);
	viewHolder.lnrAttachment =(LinearLayout)vi.findViewById(R.id.lnrAttachment);
	viewHolder.imgSenderProfileImage=(ImageView)vi.findViewById(R.id.imgSender);
	viewHolder.imgRecieverProfileImage=(ImageView)vi.findViewById(R.id.imgReceiver);
	viewHolder.imgAttachment=(ImageView)vi.findViewById(R.id.imgAttachment);
	vi.setTag(viewHolder);
	} else
	{
	viewHolder = (ActivityHolder) vi.getTag();
	}
	
	
	// The page title is set to the username of whichever row is bound, so it ends up showing the
	// most recently bound row.
	TextView lblPageTitle=(TextView)findViewById(R.id.lblPageTitle);
	lblPageTitle.setText(usd.username);
	// userimage and attachment are comma lists: part 0 is a file name and part 1 an approval
	// state. For example, "a.jpg,Approved" loads image_host + "/images/attachments/a.jpg", and any
	// other state skips the load.
	final String imagurl=getString(R.string.image_host) + "/images/membersphotos/" + usd.userimage.split(",")[0];
	viewHolder.lnrAttachment.setTag(getString(R.string.image_host) + "/images/attachments/"+usd.attachment.split(",")[0]);
	
	// The literal "No attachment" hides the block. Otherwise a click opens ImagePopup with the
	// full URL kept in the block's tag.
	if(usd.attachment.equals("No attachment"))
		viewHolder.lnrAttachment.setVisibility(View.GONE);
	else
	{
		viewHolder.lnrAttachment.setVisibility(View.VISIBLE);
		if(usd.attachment.split(",").length>1  && usd.attachment.split(",")[1].equals("Approved"))
			imageLoader.displayImage(viewHolder.lnrAttachment.getTag().toString(), viewHolder.imgAttachment, options);
		
		viewHolder.lnrAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentToImagePopup=new Intent(thisActivity,ImagePopup.class);
				intentToImagePopup.putExtra("image", v.getTag().toString());
				startActivity(intentToImagePopup);
			}
		});
		
	}
	// "sent" rows show the sent bubble and the logged-in user's saved profile image; every other
	// status shows the received bubble and the partner's image built above.
	if (usd.messagestatus.equals("sent"))
	{
		viewHolder.lnrReceiver.setVisibility(View.GONE);
		viewHolder.lnrSender.setVisibility(View.VISIBLE);
		viewHolder.lblSentMessageContent.setText(usd.message);
		viewHolder.lblSentTime.setText(usd.timedifference);
		if(usd.userimage.split(",").length>1  && usd.userimage.split(",")[1].equals("Approved"))
		imageLoader.displayImage(DesiCrushUserPreferences.getProfileImage(thisActivity), viewHolder.imgSenderProfileImage, options);
	}
	else
	{
		viewHolder.lnrReceiver.setVisibility(View.VISIBLE);
		viewHolder.lnrSender.setVisibility(View.GONE);
		viewHolder.lblReceivedMessageContent.setText(usd.message);
		viewHolder.lblReceivedTime.setText(usd.timedifference);
		if(usd.userimage.split(",").length>1  && usd.userimage.split(",")[1].equals("Approved"))
		imageLoader.displayImage(imagurl, viewHolder.imgRecieverProfileImage, options);
	}
	
	
	
	// A new OnClick, each with its own dialog builder, is attached to both images every time a row
	// is bound.
	viewHolder.imgSenderProfileImage.setOnClickListener(new OnClick());
	viewHolder.imgRecieverProfileImage.setOnClickListener(new OnClick());
	
	
	return vi;
	}
	
	public class ActivityHolder 
	{
		TextView lblReceivedMessageContent,lblSentMessageContent,lblSentTime,lblReceivedTime;
		Button btnDelete;LinearLayout lnr,lnrReceiver,lnrSender,lnrAttachment;
		ImageView imgSenderProfileImage,imgRecieverProfileImage,imgAttachment;
	}
	
	}

private class ImageManager {
	private HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();
	private boolean mActive = true;

	public ImageManager() {
	}
	
	public void putBitmap(int id, Bitmap bitmap) {
	mBitmaps.put(id, bitmap);
	}
	
	public void recycleBitmaps() {
	Iterator<Map.Entry<Integer, Bitmap>> itr = mBitmaps.entrySet().iterator();
	while (itr.hasNext()) {
	Map.Entry<Integer, Bitmap> e = itr.next();
	e.getValue().recycle();
	}
	mBitmaps.clear();
	}
	
	
	public ImageManager setActive(boolean active) {
	this.mActive = active;
	return this;
	}


	}

@Override
protected void onDestroy() {
	super.onDestroy();
}



/**
 * Classes for refresh event
 *
 */
class OnRefresh implements PullToRefreshListView.OnRefreshListener {
	/**
	 * Widens the window only when the server reported more than limit messages. With totalCount
	 * 25: offset 10 and limit 20, then offset 20 and limit 30, then 25 > 30 is false, so the same
	 * window is reloaded. A totalCount of 0 never widens it.
	 */
	public void onRefresh() {
		if (Utilities.haveInternet(thisActivity)) {
			if(totalCount!=0 && totalCount>limit){
				offset = offset + 10;
				limit = limit + 10;
				paged = true;
			}
			
			callMessageListThread();
			
		} else {

			AlertDialog alertbox = new AlertDialog.Builder(
					thisActivity)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();

									// When offline, no load runs to end the pull indicator, so it
									// is ended 1000 ms after OK is pressed.
									pull_refresh.postDelayed(new Runnable() {
										public void run() {
											pull_refresh.onRefreshComplete();
										}
									}, 1000);
								}
							})
					.setMessage(
							getResources()
									.getString(R.string.internet_problem))
					.create();
			alertbox.show();

		}

	}
}

/**
 * back button functionlity
 */
@Override
public void appBackButtonClicked() {
	
	// RESULT_OK is set only when a list load succeeded on this screen and msg_count parses above
	// zero. For example, "3" after one successful load returns RESULT_OK, while a non-numeric
	// count makes parseInt throw. Both branches finish the activity.
	if(strStatusUpdate!=null && !strStatusUpdate.equals("") && strStatusUpdate.equalsIgnoreCase("yes") && strMsgCount!=null && !strMsgCount.equals("") && Integer.parseInt(strMsgCount)>0)
	{
		setResult(RESULT_OK);
		thisActivity.finish();
	}
	else
		thisActivity.finish();
	
}
}
