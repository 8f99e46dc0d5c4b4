/*
 * Lets the logged-in user change their stored location, either by picking country, state and city
 * in ChooseLocation screens or by locating the device, then sends it to the server and on success
 * rewrites the local tbl_userlocation table. onCreate binds views and loadLocationDetails fills
 * them from that table; OnClick starts pickers whose results come back through onActivityResult,
 * and the update button or mHandler calls updateLocation. updateLocation validates, fills
 * paramsList and starts EditLocationThread, which calls APIClient1, writes the table on success
 * and posts AlertRunnable to the UI thread to report and finish. The form has two modes, a
 * zip-code row or state and city rows, and the visibility of lnrZipCode is the flag that
 * validation, the request and the database write all read. The name and id fields and paramsList
 * are shared between the UI thread and the worker thread.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditLocation extends DesiCrush {

	/**
	 * Request codes passed to startActivityForResult in OnClick and matched in onActivityResult to
	 * tell which location level was picked.
	 */
	final int CHOOSECOUNTRYLOCATION = 123;
	final int CHOOSESTATELOCATION = 124;
	final int CHOOSECITYLOCATION = 125;

	Activity thisActivity;
	Resources res;
	LinearLayout lnrCountry, lnrState, lnrCity, lnrLocateMe, lnrZipCode;

	TextView lblLocateMe, lblChangeLocation, lblCountry, lblState, lblCity;
	EditText txtZipCode;
	Button btnUpdate;

	/**
	 * The current selection; names are mirrored in the labels, but ids live only here and are what
	 * the worker thread stores. Empty-string defaults let the equals checks run before any row is
	 * loaded.
	 */
	String countryName = "", countryId = "", stateName = "", stateId = "",
			cityName = "", cityId = "", userid = "", zipcode = "";
	View viewStateCity;

	/**
	 * Kept as a field so that the worker thread can read the parameters that updateLocation put in
	 * on the UI thread.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();

	ProgressDialog loading;

	/**
	 * Set from the launching intent; the value "registration" makes the success dialog return the
	 * country name to the caller.
	 */
	String intent_from = "";

	/**
	 * Reads the user id once; it is used for the tracker and as the userid request parameter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_location);

		thisActivity = this;
		res = getResources();
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Edit Location";
		String APP_NAME = "DesiCrush";

		// Sets app name, user id and screen name on the tracker; the view hit itself is sent in
		// onStart.
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);

		// initialize method
		initialize();

	}

	@Override
	public void onStart() {
		// Sends a screen view each time the activity becomes visible, using the fields set in
		// onCreate.
		super.onStart();
		// Send the name of the screen via analytics view event
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Binds views, fonts and listeners, reads the caller's extras and then loads the stored
	 * location.
	 */
	private void initialize() {

		lblChangeLocation = (TextView) findViewById(R.id.lblChangeLocation);
		lblCountry = (TextView) findViewById(R.id.lblCountryName);
		lblState = (TextView) findViewById(R.id.lblStateName);
		lblCity = (TextView) findViewById(R.id.lblCityName);
		lblLocateMe = (TextView) findViewById(R.id.lblLocateMe);

		lnrCountry = (LinearLayout) findViewById(R.id.lnrCountry);
		lnrState = (LinearLayout) findViewById(R.id.lnrState);
		lnrCity = (LinearLayout) findViewById(R.id.lnrCity);
		lnrLocateMe = (LinearLayout) findViewById(R.id.lnrLocateMeAutomatically);

		btnUpdate = (Button) findViewById(R.id.btnUpdate);

		lnrZipCode = (LinearLayout) findViewById(R.id.lnrZipCode);
		txtZipCode = (EditText) findViewById(R.id.txtZipCode);
		viewStateCity = findViewById(R.id.viewStateCity);

		customFont.set_font(lblChangeLocation);
		customFont.set_font(lblCountry);
		customFont.set_font(lblState);
		customFont.set_font(lblCity);
		customFont.set_font(lblLocateMe);
		customFont.set_font(btnUpdate);
		customFont.set_font((TextView) findViewById(R.id.lblPageTitle));

		// One OnClick type handles every clickable view and dispatches on the view id.
		btnUpdate.setOnClickListener(new OnClick());
		lnrCountry.setOnClickListener(new OnClick());
		lnrState.setOnClickListener(new OnClick());
		lnrCity.setOnClickListener(new OnClick());
		lnrLocateMe.setOnClickListener(new OnClick());

		// button events for image visible or invisible
		btnUpdate.setOnTouchListener(new OnTouchEvent(
				R.drawable.profile_option_bt_normal,
				R.drawable.profile_option_bt_over));
		lnrLocateMe.setOnTouchListener(new OnTouchEvent(
				R.drawable.profile_option_bt_normal,
				R.drawable.profile_option_bt_over));

		// With no extras, intent_from stays "", so the success dialog takes the plain RESULT_OK
		// branch.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			intent_from = extras.getString("intent_from");
		}

		// Must run after the views are bound, because it writes labels and switches row
		// visibility.
		loadLocationDetails();

	}

	/**
	 * Only the first row of tbl_userlocation is read; with an empty table all fields stay "" and
	 * the form opens in state and city mode with empty labels.
	 */
	private void loadLocationDetails() {
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		String selectionQuery = "select * from tbl_userlocation";
		Cursor records = dbConnect.executeQuery(selectionQuery);
		if (records != null && records.getCount() > 0) {
			if (records.moveToNext()) {
				countryName = records.getString(records
						.getColumnIndex("countryname"));
				countryId = records.getString(records
						.getColumnIndex("countryid"));
				stateName = records
						.getString(records.getColumnIndex("statename"));
				stateId = records.getString(records.getColumnIndex("stateid"));
				cityName = records.getString(records.getColumnIndex("cityname"));
				cityId = records.getString(records.getColumnIndex("cityid"));
				zipcode = records.getString(records.getColumnIndex("zipcode"));
			}
		}
		if (records != null) {
			records.close();
		}
		if (dbConnect != null) {
			dbConnect.close();
		}

		// The mode is chosen by country name, ignoring case: "Canada" shows the zip row and hides
		// state and city, while "India" does the reverse.
		if (countryName.equalsIgnoreCase("united states")
				|| countryName.equalsIgnoreCase("canada")) {
			lblCountry.setText(countryName);
			lnrZipCode.setVisibility(View.VISIBLE);
			lnrState.setVisibility(View.GONE);
			lnrCity.setVisibility(View.GONE);
			viewStateCity.setVisibility(View.GONE);
			// A stored zip of "0" is shown as an empty field.
			if (zipcode.equals("0")) {
				zipcode = "";
			}
			txtZipCode.setText(zipcode);
		} else {

			lnrZipCode.setVisibility(View.GONE);
			lnrState.setVisibility(View.VISIBLE);
			lnrCity.setVisibility(View.VISIBLE);
			viewStateCity.setVisibility(View.VISIBLE);

			lblCountry.setText(countryName);
			lblState.setText(stateName);
			lblCity.setText(cityName);
		}
	}

	// update user location in server and local
	public void updateLocation() {

		// Values are taken from the widgets, so the labels' placeholder text such as "Select
		// state" is what the checks below see.
		countryName = lblCountry.getText().toString();
		stateName = lblState.getText().toString();
		cityName = lblCity.getText().toString();
		zipcode = txtZipCode.getText().toString().trim();

		// country not selected
		if (countryName.equals("")) {
			// The checks run in order and only the first failure shows an alert; state and city
			// are checked only in state and city mode, the zip only in zip mode. Example: country
			// "India" with state label "Select state" gives the select_state alert and nothing is
			// sent.
			Utilities.showAlert(thisActivity,
					getString(R.string.select_country));
		}
		// state not selected
		else if ((stateName.equals("") || stateName.equals("Select state"))
				&& (lnrZipCode.getVisibility() == View.GONE)) {
			Utilities.showAlert(thisActivity, getString(R.string.select_state));
		}
		// city not selected
		else if ((cityName.equals("") || cityName.equals("Select city"))
				&& (lnrZipCode.getVisibility() == View.GONE)) {
			Utilities.showAlert(thisActivity, getString(R.string.select_city));
		}

		// zip code not entered
		else if (zipcode.equals("")
				&& (lnrZipCode.getVisibility() == View.VISIBLE)) {
			Utilities.showAlert(thisActivity, "Please enter zip-code");
		} else {
			try {

				// The api code joins characters 5–6 and 27–28 of the calcHmac string around a
				// fixed infix and is upper-cased when put into paramsList.
				String md5key = Utilities.calcHmac();
				String api_code = md5key.substring(5, 7) + "IPH0N3"
						+ md5key.substring(27, 29);
				// Zip mode sends only the zip code; state and city mode sends the region and city
				// names, not their ids.
				if (lnrZipCode.getVisibility() == View.VISIBLE) {
					paramsList.put("zipcode", zipcode);
				} else {
					paramsList.put("region", stateName);
					paramsList.put("city", cityName);
				}

				paramsList.put("apicode", api_code.toUpperCase());
				paramsList.put("userid", userid);
				paramsList.put("country", countryName);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// if internet is available send the update, else show error msg
			if (Utilities.haveInternet(thisActivity)) {
				loading = ProgressDialog.show(thisActivity, "",
						res.getString(R.string.loading));
				new EditLocationThread().start();
			} else {
				Utilities.showAlert(thisActivity,
						res.getString(R.string.internet_problem));
			}

		}
	}

	// choose location event handling
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out of the picker, leaves the
		// form unchanged.
		if (resultCode == Activity.RESULT_OK) {

			Bundle extras = data.getExtras();

			String tempCountryName;
			String tempStateName;
			switch (requestCode) {
			case CHOOSECOUNTRYLOCATION:
				// A pick is applied only when both its name and its id are non-empty.
				if (extras != null
						&& !extras.getString("addressName").equals("")
						&& !extras.getString("addressId").equals("")) {
					tempCountryName = extras.getString("addressName");
					countryId = extras.getString("addressId");
					// Comparing with the old countryName before it is overwritten below decides
					// whether state and city must reset to placeholders; picking the same country
					// again keeps them.
					if (!countryName.equals(tempCountryName)) {
						stateName = "";
						lblState.setText("Select state");
						cityName = "";
						lblCity.setText("Select city");
					}

					// Here the mode is chosen by country id rather than name: ids 225 and 38 show
					// an empty zip field, with capitalised text input for 38 and numeric input for
					// 225.
					if (countryId.equals("225") || countryId.equals("38")) {
						lnrZipCode.setVisibility(View.VISIBLE);
						txtZipCode.setText("");
						if (countryId.equals("38")) {
							txtZipCode
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
						} else {
							txtZipCode
									.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
						lnrState.setVisibility(View.GONE);
						lnrCity.setVisibility(View.GONE);
						viewStateCity.setVisibility(View.GONE);
					} else {
						lnrZipCode.setVisibility(View.GONE);
						lnrState.setVisibility(View.VISIBLE);
						lnrCity.setVisibility(View.VISIBLE);
						viewStateCity.setVisibility(View.VISIBLE);
					}
					countryName = tempCountryName;
					lblCountry.setText(countryName);
				}
				break;
			case CHOOSESTATELOCATION:
				if (extras != null
						&& !extras.getString("addressName").equals("")
						&& !extras.getString("addressId").equals("")) {
					tempStateName = extras.getString("addressName");
					// A different state clears the city, which belonged to the old state.
					if (!stateName.equals(tempStateName)) {
						cityName = "";
						lblCity.setText("Select city");
					}
					stateName = tempStateName;
					stateId = extras.getString("addressId");
					lblState.setText(stateName);
				}
				break;
			case CHOOSECITYLOCATION:
				if (extras != null
						&& !extras.getString("addressName").equals("")
						&& !extras.getString("addressId").equals("")) {
					cityName = extras.getString("addressName");
					cityId = extras.getString("addressId");
					lblCity.setText(cityName);
				}
				break;

			}
		}
	}

	// successfully updated alert box and responce status message handling
	class AlertRunnable implements Runnable {
		/**
		 * Status and message are captured from the worker thread so that run can use them on the
		 * UI thread.
		 */
		String status = "";
		String message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		/**
		 * Runs on the UI thread; a status of "success" in any case opens the confirmation dialog,
		 * and anything else shows the message or, if that is empty, the internet_problem text.
		 */
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}
			if (!status.equals("") && status.equalsIgnoreCase("success")) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						thisActivity);

				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								// A registration caller receives the chosen country name as the
								// "countryname" extra; the result goes back to whichever activity
								// started this one, and Login is only the intent's component.
								if (intent_from.equals("registration")) {
									// From registration changed location
									// return the chosen country to the login
									// screen
									Intent intentToLogin = new Intent(
											thisActivity, Login.class);
									intentToLogin.putExtra("countryname",
											countryName);
									setResult(Activity.RESULT_OK,
											intentToLogin);
								} else {
									setResult(Activity.RESULT_OK);
								}
								// finish returns the result to the calling
								// activity
								thisActivity.finish();
							}
						});

				alert.setMessage(res
						.getString(R.string.location_updated_successfully))
						.create().show();

			} else {
				if (message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
			}
		}

	}

	// finally call location parameters send to server and get response from
	// server
	private class EditLocationThread extends Thread {

		/**
		 * Per-request state filled in by run; status stays "" unless the response holds an
		 * update_location object.
		 */
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";

		/**
		 * Runs the network call and the database write off the UI thread and reports back only
		 * through the AlertRunnable posted at the end.
		 */
		public void run() {

			String server_responce_string;
			String error_msg = "";
			String failed_msg = "";

			APIClient1 api_client = new APIClient1(thisActivity,
					res.getString(R.string.editlocation_api) + "&", paramsList);

			// Status 3 takes the client's error message, 2 its failed message and 1 the response
			// body to parse; any other value leaves status and message empty.
			api_status = api_client.processAndFetchResponse();

			if (api_status == 3) {
				// error return
				error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" + response);

			} else if (api_status == 2) {
				// failed return
				failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
				Utilities.print("failed_msg========");
			} else if (api_status == 1) {
				server_responce_string = api_client.getResponse();

				try {
					JSONObject respObj = new JSONObject(server_responce_string);

					// if block for validation
					if (respObj.has("update_location")) {
						// On a success reply the body is {"update_location": {"status": ...,
						// "message": ...}}; a "request_errors" array instead supplies the message
						// of its first element.
						respObj = respObj.getJSONObject("update_location");
						status = respObj.getString("status");

						// location changed success
						if (status.equalsIgnoreCase("success")) {

							// for database connection in android
							DatabaseConnection dbConnect = new DatabaseConnection(
									thisActivity);
							dbConnect.openDatabase();
							SQLiteDatabase getDatabase = dbConnect
									.getWritableDatabase();

							// Deleting before inserting keeps the table at one row, which is all
							// loadLocationDetails reads.
							String deleteQuery = "delete from tbl_userlocation";
							SQLiteStatement delete_statement = getDatabase
									.compileStatement(deleteQuery);
							delete_statement.execute();
							delete_statement.close();

							String insertLocationQuery = "INSERT INTO tbl_userlocation";
							insertLocationQuery += "(countryid";
							insertLocationQuery += ",countryname";
							insertLocationQuery += ",stateid";
							insertLocationQuery += ",statename";
							insertLocationQuery += ",cityid";
							insertLocationQuery += ",cityname";
							insertLocationQuery += ",zipcode";
							insertLocationQuery += ") values(?,?,?,?,?,?,?)";

							SQLiteStatement insertLocationStatement = getDatabase
									.compileStatement(insertLocationQuery);
							// The row stores the id and name fields as they are when this runs,
							// not the values sent in paramsList.
							insertLocationStatement.bindString(1, countryId);
							insertLocationStatement.bindString(2, countryName);
							insertLocationStatement.bindString(3, stateId);
							insertLocationStatement.bindString(4, stateName);
							insertLocationStatement.bindString(5, cityId);
							insertLocationStatement.bindString(6, cityName);
							// The zip code is stored only in zip mode; in state and city mode an
							// empty string is written.
							insertLocationStatement.bindString(7, lnrZipCode.getVisibility() == View.VISIBLE ? zipcode : "");
							insertLocationStatement.executeInsert();
							insertLocationStatement.close();

							if (dbConnect != null) {
								dbConnect.close();
							}
						} else {
							// On a non-success status the server message is passed through
							// Utilities.decode before being shown.
							message = Utilities.decode(respObj
									.getString("message"));
						}
					} else if (respObj.has("request_errors")) {
						JSONArray errorArr = respObj
								.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A JSON or database failure replaces the message with the API_PROBLEM text.
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Posted on every path, so the progress dialog is always dismissed and a result is
			// always shown.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	class OnClick implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();

			// Each picker gets a "category", the ids of the parent levels and the current name as
			// "location_name"; the country picker gets an empty country_id.
			Intent intentToChooseLocation = new Intent(thisActivity,
					ChooseLocation.class);
			switch (id) {
			case R.id.lnrCountry:
				intentToChooseLocation.putExtra("category", "country");
				intentToChooseLocation.putExtra("country_id", "");
				intentToChooseLocation.putExtra("location_name",
						lblCountry.getText().toString());
				startActivityForResult(intentToChooseLocation,
						CHOOSECOUNTRYLOCATION);
				break;

			case R.id.lnrState:
				// The state picker needs a country name and the city picker a state name; without
				// it an alert is shown instead.
				if (countryName.equals("")) {
					Utilities.showAlert(thisActivity,
							getString(R.string.select_country));
				} else {
					intentToChooseLocation.putExtra("category", "state");
					intentToChooseLocation.putExtra("country_id", countryId);
					intentToChooseLocation.putExtra("location_name", stateName);
					startActivityForResult(intentToChooseLocation,
							CHOOSESTATELOCATION);
				}
				break;
			case R.id.lnrCity:
				if (stateName.equals("")) {
					Utilities.showAlert(thisActivity,
							getString(R.string.select_state));
				} else {
					intentToChooseLocation.putExtra("category", "city");
					intentToChooseLocation.putExtra("country_id", countryId);
					intentToChooseLocation.putExtra("state_id", stateId);
					intentToChooseLocation.putExtra("location_name", cityName);
					startActivityForResult(intentToChooseLocation,
							CHOOSECITYLOCATION);
				}
				break;

			case R.id.lnrLocateMeAutomatically:
				// The located address comes back through mHandler.
				Utilities.location(thisActivity, mHandler);
				break;

			case R.id.btnUpdate:
				updateLocation();
				break;
			}

		}
	}

	// handler receiving the current location address
	private Handler mHandler = new Handler() {

		// Fills the form from the located address and then calls updateLocation, so the result is
		// sent without pressing the update button.
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			if (bundle != null) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String strAddrss = bundle.getString("address");
						String strLocality = bundle.getString("locality");
						String strCountryCode = bundle
								.getString("country_code");
						String strCountryName = bundle
								.getString("country_name");
						String strAdminArea = bundle.getString("admin_area");
						String strPostalCode = bundle.getString("postalCode");

						// The located names come without ids: a new country takes its id from the
						// country table, and its state and city are not known yet.
						if (strCountryName != null && !strCountryName.equalsIgnoreCase(countryName)) {
							DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
							dbConnect.openDatabase();
							Cursor records = dbConnect.getWritableDatabase().rawQuery(
									"select countrid from tbl_country where countryname = ? collate nocase",
									new String[] { strCountryName });
							// With no matching row the country id becomes "".
							countryId = records.moveToFirst() ? records.getString(0) : "";
							records.close();
							dbConnect.close();
							stateId = "";
							cityId = "";
						}

						// The United States or Canada by name switches to zip mode and uses the
						// postal code, with "0" shown as empty.
						if (strCountryName != null
								&& ((strCountryName
										.equalsIgnoreCase("united states") || strCountryName
										.equalsIgnoreCase("canada")))) {

							lblCountry.setText(strCountryName);
							lnrZipCode.setVisibility(View.VISIBLE);
							lnrState.setVisibility(View.GONE);
							lnrCity.setVisibility(View.GONE);
							viewStateCity.setVisibility(View.GONE);

							if (strPostalCode.equals("0")) {
								strPostalCode = "";
							}
							txtZipCode.setText(strPostalCode);
						} else {
							// In state and city mode a missing address stops here with an alert
							// and nothing is sent.
							if (strAddrss == null) {
								Utilities
										.showAlert(thisActivity,
												"Unable to get your current location address.");
								return;
							}
							if (strAddrss != null && !strAddrss.equals("")) {
								// When the address has more than two comma-separated parts the
								// second one becomes the state, then every run of non-letters is
								// removed. Example: "12 Main Rd, Pune 411001, India" gives " Pune
								// 411001", then "Pune".
								if (strAddrss.split(",").length > 2) {
									strAdminArea = strAddrss.split(",")[1];
								}
								strAdminArea = strAdminArea.replaceAll(
										"[^a-zA-Z]+", "");
							}

							// An empty or "null" locality is replaced by the first comma-separated
							// part of the address, such as "12 Main Rd".
							if ((strLocality.equals("") || strLocality
									.equals("null"))
									&& strAddrss != null
									&& !strAddrss.equals("")) {
								strLocality = strAddrss.split(",")[0];
							}

							lblCountry.setText(strCountryName);
							lnrZipCode.setVisibility(View.GONE);
							lnrState.setVisibility(View.VISIBLE);
							lnrCity.setVisibility(View.VISIBLE);
							viewStateCity.setVisibility(View.VISIBLE);

							// A new state or city has no known id either.
							if (!stateName.equalsIgnoreCase(strAdminArea)) {
								stateId = "";
								cityId = "";
							}
							if (!cityName.equalsIgnoreCase(strLocality))
								cityId = "";
							lblState.setText(strAdminArea);
							lblCity.setText(strLocality);
						}

						// Runs the same validation and request as the update button, so an empty
						// zip code still stops with an alert.
						updateLocation();

					}
				});

			}
			// The saved current position is stored as "latitude,longitude" and split on the comma.
			String currentLoc = DesiCrushUserPreferences
					.getCurrentLatLng(thisActivity);
			if (currentLoc != null) {
				String latitude = currentLoc.split(",")[0];
				String longitude = currentLoc.split(",")[1];
			}

		}
	};

}
