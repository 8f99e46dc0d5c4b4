/*
 * Shows a subscription thank-you message and a button that opens HomeDesiCrush. The message is
 * built as HTML from resource strings, a fixed PREMIUM label and the expiry date passed in the
 * launching intent. onCreate sets the analytics fields, including the logged-in user id, before
 * onStart sends the screen view.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionContinueMessage extends DesiCrush {

	Activity thisActivity;

	TextView lblSubscriptionMessage1;
	Button btnContinue;

	Resources res;

	String userid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscrption_success_message);
		thisActivity = this;

		res = getResources();

		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Continue Subscription";
		String APP_NAME = "DesiCrush";

		getGaTracker().set("&an", APP_NAME);
		// The &aiid tracker field is filled with the logged-in user id read above.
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

		lblSubscriptionMessage1 = (TextView) findViewById(R.id.lblSubscriptionMessage1);
		btnContinue = (Button) findViewById(R.id.btnCOntinue);
		btnContinue.setOnTouchListener(new OnTouchEvent(
				R.drawable.profile_option_bt_normal,
				R.drawable.profile_option_bt_over));
		btnContinue.setOnClickListener(new OnClick());

		// setting fonts to UI elements
		customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
		customFont.set_font(lblSubscriptionMessage1);
		customFont.set_font(btnContinue);

		String expDate = "";

		// With no extras, expDate stays empty, so formatDate fails to parse it and the message
		// ends with an empty date.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			expDate = extras.getString("expdate");
		}

		String userstatus = "PREMIUM";	
		// The status word is wrapped in a blue bold font tag; Html.fromHtml below renders the tags
		// instead of showing them as text.
		String subscriptionMessage1 = res
				.getString(R.string.subscription_thank_you_message)
				+ " <font color=#00a2e8><b>"
				+ userstatus
				+ " </b></font>"
				+ res.getString(R.string.subscription_thank_you_message1)
				+ formatDate(expDate);
		lblSubscriptionMessage1.setText(Html.fromHtml(subscriptionMessage1));

	}

	/**
	 * Reformats a timestamp in yyyy-MM-dd HH:mm:ss form as day, full month name and year in the
	 * default locale, dropping the time. On a ParseException it returns an empty string, not the
	 * raw input.
	 */
	private String formatDate(String inputDate) {

		String expiredDate = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentFormat = sdf.parse(inputDate);
			SimpleDateFormat sdfToFormat = new SimpleDateFormat("dd MMMM yyyy");
			expiredDate = sdfToFormat.format(currentFormat);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return expiredDate;
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			// Only the continue button is handled; any other view id does nothing.
			switch (id) {

			case R.id.btnCOntinue:

				Utilities.showActivity(thisActivity, HomeDesiCrush.class);

				break;
			}

		}
	}
}
