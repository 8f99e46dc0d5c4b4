/*
 * Fetches the logged-in user's activity counts and account status from a remote API in the
 * background, keeps them as a single row in the local tbl_tokens table, and refreshes the badge
 * labels and upgrade controls on screen. The constructor captures the activity, the views and the
 * user id, and creates a DatabaseConnection. doInBackground builds the request parameters, calls
 * APIClient1, parses the "gettokens" object, posts the upgrade-visibility change to the UI thread,
 * rewrites the cached row, and then posts a second UI runnable that reads the row back to set the
 * counters. onPostExecute closes the shared connection and drops it.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * GetTokensAPI
 * It is used to get the counts of: 
 * Total views, 
 * winks (crushes),
 * messages, 
 * chats, 
 * favorites, 
 * userstatus, 
 * visibilitystatus for logged in User
 * 
 */
class GetTokenTask extends AsyncTask<String, Long, Integer> {
	
	/*---------------- Global Variables ---------------- */
	
	int api_status = 0;
	/**
	 * These start as empty strings and are filled only from a successful "gettokens" reply. The
	 * UI-thread runnables read them later, which is why they are fields and not locals.
	 */
	String status ="",message ="",response ="",messages="",views="",winks="",chats="",userstatus="",membershipexpires="",visibilitystatus="",favorites="";
	/**
	 * Request parameters in insertion order: apicode, userid, token.
	 */
	LinkedHashMap<String, String> paramsList	=	new LinkedHashMap<String, String>();
	/**
	 * Read once in the constructor and bound into the cached row, so a later change of the
	 * logged-in user does not affect this task's request.
	 */
	String userid ="";
	/**
	 * Updated from the UI runnables. lnrUpgrade is checked for null, but callers must pass
	 * non-null values for the other views because they are dereferenced directly.
	 */
	TextView lblMessagesCount;
	TextView lblViewsCount;
	TextView lblWinksCount;
	TextView lblFavoritesCount;
	Button btnUpgrade;
	TextView lblTopBarMessageCount;
	LinearLayout btnSlider;
	LinearLayout lnrUpgrade;
	/*---------------- Constructor to initialize global instance & variables ---------------- */
	public GetTokenTask(Activity activity,TextView lblMessagesCount,TextView lblViewsCount,TextView lblWinksCount,TextView lblFavoritesCount,
			Button btnUpgrade,TextView lblTopBarMessageCount,LinearLayout btnSlider,LinearLayout lnrUpgrade) {
		this.thisActivity = activity;
		// One connection per task. It is opened in doInBackground and closed in onPostExecute.
		dbConnect	=	new DatabaseConnection(thisActivity);
		userid = DesiCrushUserPreferences.getLoggedInUserID(activity);
		this.lblMessagesCount=lblMessagesCount;
		this.lblViewsCount=lblViewsCount;
		this.lblWinksCount=lblWinksCount;
		this.lblFavoritesCount=lblFavoritesCount;
		this.btnUpgrade=btnUpgrade;
		this.lblTopBarMessageCount=lblTopBarMessageCount;
		this.btnSlider=btnSlider;
		this.lnrUpgrade=lnrUpgrade;
		
	}
	
	
	/*---------------- Attributes ---------------- */
	DatabaseConnection dbConnect;
	Activity thisActivity;
	
	
	/*---------------- onPreExecute ---------------- */
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/*---------------- doInBackground ---------------- */
	protected Integer doInBackground(String... taskparams) {
		String selectQuery;
		String deleteTokensQuery;
		String insertTokensQuery;
		SQLiteDatabase getDatabase;
		SQLiteStatement insertTokensStatement;
		SQLiteStatement deleteTokensStatement;
		Cursor RecordSet = null;
		
		try {
			
			// Opening happens inside the try, so a failure here is only printed and the API
			// request still goes ahead.
			dbConnect.openDatabase();
			String md5key=Utilities.calcHmac();
			// Takes characters 5–6 and 27–28 of the hash (substring ends are exclusive) around a
			// fixed literal; the result is uppercased when stored. A hash shorter than 29
			// characters throws, which the generic catch prints, and the request then goes out
			// without an apicode.
			String apiCode=md5key.substring(5,7)+"IPH0N3"+md5key.substring(27, 29);
			
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("token",DesiCrushUserPreferences.getDeviceRegID(thisActivity));
			
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// The endpoint comes from a string resource with "&" appended, and the collected
		// parameters are passed alongside it.
		APIClient1 api_client = new APIClient1(thisActivity,thisActivity.getResources().getString(R.string.gettokens_api)+"&",paramsList);
		// As the branches below read it, 3 means error, 2 means failed and 1 means success. Any
		// other value leaves response empty and nothing is stored.
		api_status = api_client.processAndFetchResponse();
		if (api_status == 3) {
			String error_msg = api_client.getErrorMessage();
			response = error_msg;
			Utilities.print("error_msg========"+response);
		}else if (api_status == 2) {
			String failed_msg = api_client.getFailedMessage();
			response = failed_msg;
			Utilities.print("failed_msg========");
		}else if (api_status == 1) {
			String server_response = api_client.getResponse();
			try {
				JSONObject respObj = new JSONObject(server_response);
				// A reply without "gettokens", or with a status other than "success" (compared
				// case-insensitively), changes nothing locally or on screen.
				if (respObj.has("gettokens"))
				{
					JSONObject tokensObj			=	 	 respObj.getJSONObject("gettokens");
					status =  tokensObj.getString("status");	
					if(status.equalsIgnoreCase("success"))
					{
						// Each value is passed through Utilities.decode. A missing key makes
						// getString throw a JSONException, which the outer catch prints, and both
						// storage and UI updates are skipped.
						messages =  Utilities.decode(tokensObj.getString("messages"));	
						winks =  Utilities.decode(tokensObj.getString("crushes"));
						views = Utilities.decode(tokensObj.getString("views"));
						chats = Utilities.decode(tokensObj.getString("chats"));
						userstatus = Utilities.decode(tokensObj.getString("userstatus"));
						membershipexpires = Utilities.decode(tokensObj.getString("membershipexpires"));
						visibilitystatus = Utilities.decode(tokensObj.getString("visibilitystatus"));
						favorites = Utilities.decode(tokensObj.getString("favorites"));

						// View changes must run on the UI thread, so this runnable is queued and
						// runs later. A "gold" status (case-insensitive) hides both upgrade
						// controls; any other status shows them.
						thisActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								Log.e("","userstatus: " +userstatus);
								Log.v("",lnrUpgrade!=null  ? "lnrUpgrade not null" : "lnrUpgrade is null");
								
								if(userstatus.equalsIgnoreCase("gold"))
								{
									if(lnrUpgrade!=null)
									{
										Log.v("","lnrUpgrade gone");
										lnrUpgrade.setVisibility(View.GONE);
									}
									btnUpgrade.setVisibility(View.GONE);
								}
									
								else
								{
									if(lnrUpgrade!=null)
									{
										Log.v("","lnrUpgrade visible");
										lnrUpgrade.setVisibility(View.VISIBLE);
									}
									btnUpgrade.setVisibility(View.VISIBLE);
								}
							}
						});
						
						// The preferences are written immediately on this thread, independent of
						// when the posted runnable executes.
						DesiCrushUserPreferences.setUserStatus(thisActivity, userstatus);
						DesiCrushUserPreferences.setUserProfileVisibilty(thisActivity, visibilitystatus);
						getDatabase			=	dbConnect.getWritableDatabase();
						// The table is cleared first so it never holds more than the single row
						// inserted below.
						deleteTokensQuery		=	"delete from tbl_tokens";
						deleteTokensStatement	=	getDatabase.compileStatement(deleteTokensQuery);
						deleteTokensStatement.execute();
						deleteTokensStatement.close();
						selectQuery			=	"SELECT userid FROM tbl_tokens";
						RecordSet			= 	dbConnect.executeQuery(selectQuery);
						// Because the delete has just run, the count is normally 0 and the insert
						// proceeds. A null cursor skips the insert.
						if (RecordSet != null && RecordSet.getCount() == 0) 
						{
							insertTokensQuery	=	"INSERT INTO tbl_tokens";
							insertTokensQuery	=	insertTokensQuery + "(status";
							insertTokensQuery	=	insertTokensQuery + ",messages";
							insertTokensQuery	=	insertTokensQuery + ",winks";
							insertTokensQuery	=	insertTokensQuery + ",views";
							insertTokensQuery	=	insertTokensQuery + ",chats";
							insertTokensQuery	=	insertTokensQuery + ",favorites";
							insertTokensQuery	=	insertTokensQuery + ",userstatus";
							insertTokensQuery	=	insertTokensQuery + ",expiredate";
							insertTokensQuery	=	insertTokensQuery + ",userid";
							insertTokensQuery	=	insertTokensQuery + ",visiblestatus";
							// Ten placeholders, bound 1 through 10 in the same order as the column
							// list above.
							insertTokensQuery	=	insertTokensQuery + ") values(?,?,?,?,?,?,?,?,?,?)";
							insertTokensStatement	=	getDatabase.compileStatement(insertTokensQuery);
							insertTokensStatement.bindString(1, status);
							insertTokensStatement.bindString(2,messages);
							insertTokensStatement.bindString(3, winks);
							insertTokensStatement.bindString(4, views);	
							insertTokensStatement.bindString(5, chats);
							insertTokensStatement.bindString(6, favorites);
							insertTokensStatement.bindString(7, userstatus);
							insertTokensStatement.bindString(8, membershipexpires);
							insertTokensStatement.bindString(9, userid);
							insertTokensStatement.bindString(10, visibilitystatus);
							insertTokensStatement.executeInsert();
							insertTokensStatement.close();
						}
						if (RecordSet != null) 
						{
							RecordSet.close();
						}
						// This second runnable reads the cached row back and drives the counters.
						// It filters on the user id read from preferences at run time, not on the
						// captured userid.
						thisActivity.runOnUiThread(new Runnable() {
								
							@Override
							public void run() {
								String selectTokenQuery;
								// single quotes are doubled so the user id cannot break out of the SQL literal
								selectTokenQuery	=	 "select * from tbl_tokens where userid = '"+String.valueOf(DesiCrushUserPreferences.getLoggedInUserID(thisActivity)).replace("'", "''")+"'";
								Cursor recordsToken	= 	 dbConnect.executeQuery(selectTokenQuery);
								// Only the first matching row is used.
								if(recordsToken != null && recordsToken.getCount() > 0 && recordsToken.moveToNext())
								{
									// Counter rule: a null or empty value hides the label, a
									// positive number shows it, and zero or a negative number
									// hides it. For example, messages "3" shows "3" on both
									// message labels and selects list_bg_selceted for the slider,
									// while "0" hides both labels and restores list_bg.
									if(!(recordsToken.getString(recordsToken.getColumnIndex("messages")) == null) && 
											!recordsToken.getString(recordsToken.getColumnIndex("messages")).equals("")) 
									{
										int messagescount	=	 Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("messages")));
										if(messagescount>0)
										{
											lblMessagesCount.setText(""+messagescount);
											lblMessagesCount.setVisibility(View.VISIBLE);
											lblTopBarMessageCount.setText(""+messagescount);
										    lblTopBarMessageCount.setVisibility(View.VISIBLE);
											btnSlider.setBackgroundResource(R.drawable.list_bg_selceted);
										}
										else 
										{
											lblMessagesCount.setVisibility(View.GONE);
											lblTopBarMessageCount.setVisibility(View.GONE);
											btnSlider.setBackgroundResource(R.drawable.list_bg);
										}
									}
									else 
									{
										lblMessagesCount.setVisibility(View.GONE);
										lblTopBarMessageCount.setVisibility(View.GONE);
										btnSlider.setBackgroundResource(R.drawable.list_bg);
									}
									
									// Same rule applies to views, with a single label.
									if(!(recordsToken.getString(recordsToken.getColumnIndex("views")) == null) 
											&& !recordsToken.getString(recordsToken.getColumnIndex("views")).equals("")) 
									{
										int viewscount	=	 Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("views")));
										if(viewscount>0)
										{
											lblViewsCount.setText(""+viewscount);
											lblViewsCount.setVisibility(View.VISIBLE);
										}
										else 
										{
											lblViewsCount.setVisibility(View.GONE);
										}
									}
									else 
									{
										lblViewsCount.setVisibility(View.GONE);
									}
									
									// Same rule applies to the winks column, which is filled from
									// the reply's "crushes" value.
									if(!(recordsToken.getString(recordsToken.getColumnIndex("winks")) == null) 
											&& !recordsToken.getString(recordsToken.getColumnIndex("winks")).equals("")) 
									{
										int winkscount	=	 Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("winks")));
										if(winkscount>0)
										{
											lblWinksCount.setText(""+winkscount);
											lblWinksCount.setVisibility(View.VISIBLE);
										}
										else 
										{
											lblWinksCount.setVisibility(View.GONE);
										}
									}
									else 
									{
										lblWinksCount.setVisibility(View.GONE);
									}
									
									// Same rule applies to favorites.
									if(!(recordsToken.getString(recordsToken.getColumnIndex("favorites")) == null) 
											&& !recordsToken.getString(recordsToken.getColumnIndex("favorites")).equals("")) 
									{
										int favoritescount	=	 Integer.parseInt(recordsToken.getString(recordsToken.getColumnIndex("favorites")));
										if(favoritescount>0)
										{
											lblFavoritesCount.setText(""+favoritescount);
											lblFavoritesCount.setVisibility(View.VISIBLE);
										}
										else 
										{
											lblFavoritesCount.setVisibility(View.GONE);
										}
									}
									else 
									{
										lblFavoritesCount.setVisibility(View.GONE);
									}
								}
								// The cursor is closed whether or not a row matched.
								if(recordsToken != null) 
								{
									recordsToken.close();
								}
							}
						});
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}                                                                                           
		}
		// Always returns 0, so the result does not signal whether the fetch succeeded.
		return 0;
	}
	
	/*---------------- onPostExecute ---------------- */
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// The null check and the reset to null make a repeated close harmless.
		if (dbConnect != null) 
		{
			dbConnect.close();
			dbConnect = null;
		}
		
	}
	
	
}
