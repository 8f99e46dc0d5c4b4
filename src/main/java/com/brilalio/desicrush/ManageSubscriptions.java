/*
 * Shows the logged-in user's subscription state, read from the local tbl_tokens table, and opens
 * the Subscriptions screen when the renew button is tapped. onCreate tags the analytics tracker
 * with the app name, user id and screen label, then initialize binds the views, fonts and
 * listeners and finally calls loadFromDB. onStart then sends the app-view hit carrying those
 * tracker values. Only the first row of tbl_tokens is read.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManageSubscriptions extends DesiCrush {
	
	Activity thisActivity;
	Resources res;
	TextView lblSubscriptionMessage1, lblSubscriptionMessage2, lblDate;
	Button btnRenew;
	/**
	 * Starts empty and is filled from the stored preferences in onCreate before it reaches the
	 * tracker.
	 */
	String userid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_subscrptions);
		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Manage Subscription";
		String APP_NAME = "DesiCrush";

		// Values set on the tracker stay on it, so the app-view hit sent in onStart, which runs
		// after onCreate, carries them.
		getGaTracker().set("&an", APP_NAME);
        getGaTracker().set("&aiid", userid);
        getGaTracker().set("&cd", SCREEN_LABEL);

		initialize();
	}
	
	@Override
	public void onStart() {
		super.onStart();
        getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	private void initialize() {
		lblSubscriptionMessage1 = (TextView)findViewById(R.id.lblSubscriptionMessage1);
		lblSubscriptionMessage2 = (TextView)findViewById(R.id.lblSubscriptionMessage2);
		lblDate					= (TextView)findViewById(R.id.lblDate);
		btnRenew				= (Button)findViewById(R.id.btnRenewExpand);
		
		// The touch listener is given the normal and the pressed drawable for the button.
		btnRenew.setOnTouchListener(new DesiCrush.OnTouchEvent(R.drawable.profile_option_bt_normal,R.drawable.profile_option_bt_over));
		btnRenew.setOnClickListener(new OnClick());
		
		customFont.set_bold_font((TextView)findViewById(R.id.lblPageTitle));
		customFont.set_font(lblSubscriptionMessage1);
		customFont.set_font(lblSubscriptionMessage2);
		customFont.set_font(btnRenew);
		
		// Has to run after the views above are bound, because it writes straight into the labels.
		loadFromDB();
	}
	
	private void loadFromDB() 
	{
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		
		String selectQuery = "select * from tbl_tokens";						
		Cursor rs = dbConnection.executeQuery(selectQuery);
		// On a fresh cursor moveToNext lands on the first row; with an empty table the labels keep
		// their layout text, and any further rows are ignored.
		if(rs != null && rs.moveToNext())
		{
			String userstatus = "";
			// The status is compared ignoring case, so "Gold" or "GOLD" also count; any other
			// status hides the date and the first message.
			if(rs.getString(rs.getColumnIndex("userstatus")).equalsIgnoreCase("gold"))
			{
				userstatus = "PREMIUM";
				// The stored expiry text is reformatted by formatDate; if it cannot be parsed the
				// label becomes blank.
				lblDate.setText(formatDate(rs.getString(rs.getColumnIndex("expiredate"))));
				String subscriptionMessage1 = res.getString(R.string.subscription_message_1)+" <font color=#00a2e8><b>"+userstatus+" </b></font>"+res.getString(R.string.subscription_message_2);
				lblSubscriptionMessage1.setText(Html.fromHtml(subscriptionMessage1));
			}
			else
			{
				lblDate.setVisibility(View.GONE);
				lblSubscriptionMessage1.setVisibility(View.GONE);
			}
			// For a non-gold user userstatus is still empty here, so the highlighted span in this
			// message is blank.
			String subscriptionMessage2 = res.getString(R.string.subscription_message_3)+" <font color=#00a2e8><b>"+userstatus+" </b></font>"+res.getString(R.string.subscription_message_4)+" <font color=#000000><b>"+res.getString(R.string.renew_extend)+" </b></font>"+res.getString(R.string.subscription_message_5);
			lblSubscriptionMessage2.setText(Html.fromHtml(subscriptionMessage2));
		}
		// The cursor and the connection are closed whether or not a row was found.
		if(rs != null){
			rs.close();
		}
		if(dbConnection != null){
			dbConnection.close();
		}
	}
	
	/**
	 * Parses the input as "yyyy-MM-dd HH:mm:ss" and rewrites it as day, full month name and year
	 * in the default locale; on a ParseException it returns the empty string it started with.
	 */
	private String formatDate(String inputDate)
	{
		String expiredDate = "";
		try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			Date currentFormat = sdf.parse(inputDate);  
			SimpleDateFormat sdfToFormat = new SimpleDateFormat("dd MMMM yyyy");
			expiredDate = sdfToFormat.format(currentFormat);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return expiredDate;
	}
	
	/**
	 * Only the renew button's id is handled; clicks from any other view do nothing.
	 */
	class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick (View v)
		{
			switch(v.getId())
			{
				case R.id.btnRenewExpand:
					Intent intentToSubscription = new Intent (thisActivity, Subscriptions.class);
					startActivity(intentToSubscription);
				break;
			}
		}
	}
	
}
