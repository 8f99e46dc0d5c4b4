/*
 * Lets the signed-in user fill in or change a profile made of fixed-choice attributes, and sends
 * it to a web API either as a sign-up or as an update, depending on the "intent_from" extra. On
 * creation the screen binds its rows and labels, loads the choice lists from string-array
 * resources and pre-fills each label from the local tbl_profile row, falling back to defaults.
 * Tapping a row opens a single-choice dialog, a multi-choice dialog or a date picker that writes
 * the chosen text straight into that row's label, so the labels themselves hold the form state.
 * Submitting checks the labels in a fixed order, copies them into paramsList and hands that map to
 * a background thread. The thread calls the API, on success mirrors the labels into tbl_profile,
 * and posts an AlertRunnable back to the UI thread to report the result and close the screen.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The choice arrays declared further down are filled in initialize from resources; communityArr is
 * rebuilt later instead, on each tap of the caste row.
 */
public class EditProfile extends DesiCrush {
	Resources res;
	ProgressDialog loading;
	/**
	 * Read once in onCreate and then used for analytics, the request parameters and the where
	 * clause of the local UPDATE.
	 */
	String userid = "";
	Activity thisActivity;
	/**
	 * Request parameters in insertion order. The map is a field reused across submit attempts, so
	 * each put overwrites the same key from an earlier attempt and no key is ever removed;
	 * editProfile fills it on the UI thread before EditProfileThread starts and reads it.
	 */
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	/**
	 * Working selection for the interest multi-choice dialog; getMultibleInterestedPos rebuilds it
	 * from the label text before the dialog opens, and the dialog's OK button joins it back into
	 * lblInterested.
	 */
	ArrayList<String> lstInterestedArr = new ArrayList<String>();
	/**
	 * Working selection for the language dialog; getMultibleLanguagePos rebuilds it from
	 * lblLanguages each time the row is tapped.
	 */
	ArrayList<String> lstLanguagesArr = new ArrayList<String>();
	LinearLayout lnrUpdate;
	LinearLayout lnrtexts;
	EditText txtUserName;
	EditText txtProfileHeadLine;

	/**
	 * Each label shows the current choice for its row and is the only place that choice is kept:
	 * validation, paramsList and the local UPDATE all read the label text.
	 */
	TextView lblGender, lblLookingFor, lblInterested, lblMaritalStatus,
			lblHaveChild, lblHeight, lblBodyType, lblDOB, lblReligion,
			lblCaste, lblMotherTounge, lblEducation, lblOccupation, lblIncome,
			lblDiet, lblSmoke, lblDrink, lblLanguages;
	Calendar today;
	/**
	 * Seed values for the date picker. month is zero-based as DatePickerDialog expects, so the
	 * default 1 means February 1950; loadProfileDetails replaces all three only when a profile row
	 * is found.
	 */
	int yr = 1950, month = 1, day = 1;
	/**
	 * Passed to showDialog by the date row and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Copied from the launching intent's extras. The value "registration" switches to sign-up
	 * mode: the headline field stays visible and is required, the country is sent, and the
	 * registration command is called. countryname is sent only in that mode.
	 */
	String strInterest = "", strLanguage = "", intent_from = "",
			countryname = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_profile);
		thisActivity = this;
		res = getResources();

		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

		String SCREEN_LABEL = "Edit Profile";
		String APP_NAME = "DesiCrush";

		// The tracker fields are set here, before onStart runs, so the app-view hit sent there
		// carries the app name, the user id and the screen label.
		getGaTracker().set("&an", APP_NAME);
		getGaTracker().set("&aiid", userid);
		getGaTracker().set("&cd", SCREEN_LABEL);
		// initialize also pre-fills the form from the database, so the screen opens with the
		// stored profile.
		initialize();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sent each time the activity becomes visible, not only on first creation.
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Wires the rows, binds the views, loads the choice arrays, applies the launch mode and then
	 * pre-fills the form. The order matters: loadProfileDetails falls back to element 0 of these
	 * arrays and writes into the labels, so both must be set up before it runs.
	 */
	private void initialize() {

		((LinearLayout) findViewById(R.id.lnrGender))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrLookingFor))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrMaritalStatus))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrDOB))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrHaveCHild))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrHeight))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrBodyType))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrReligion))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrCaste))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrMotherTounge))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrEducation))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrOccupation))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrIncome))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrDiet))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrSmoke))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrDrink))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrGender))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrInterested))
				.setOnClickListener(new OnClick());
		((LinearLayout) findViewById(R.id.lnrLanguages))
				.setOnClickListener(new OnClick());

		lblGender = (TextView) findViewById(R.id.lblGender);
		lblLookingFor = (TextView) findViewById(R.id.lblLookingFor);
		lblMaritalStatus = (TextView) findViewById(R.id.lblMaritalStatus);
		lblDOB = (TextView) findViewById(R.id.lblDOB);
		lblHaveChild = (TextView) findViewById(R.id.lblHaveChild);
		lblHeight = (TextView) findViewById(R.id.lblHeight);
		lblBodyType = (TextView) findViewById(R.id.lblBodyType);
		lblReligion = (TextView) findViewById(R.id.lblReligion);
		lblCaste = (TextView) findViewById(R.id.lblCaste);
		lblMotherTounge = (TextView) findViewById(R.id.lblMotherTounge);
		lblEducation = (TextView) findViewById(R.id.lblEducation);
		lblOccupation = (TextView) findViewById(R.id.lblOccupation);
		lblIncome = (TextView) findViewById(R.id.lblIncome);
		lblDiet = (TextView) findViewById(R.id.lblDiet);
		lblSmoke = (TextView) findViewById(R.id.lblSmoke);
		lblDrink = (TextView) findViewById(R.id.lblDrink);
		lblInterested = (TextView) findViewById(R.id.lblInterested);
		lblLanguages = (TextView) findViewById(R.id.lblLanguages);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtProfileHeadLine = (EditText) findViewById(R.id.txtProfileHeadline);
		lnrUpdate = (LinearLayout) findViewById(R.id.lnrUpdate);
		lnrtexts = (LinearLayout) findViewById(R.id.lnrtexts);
		lnrUpdate.setOnClickListener(new OnClick());
		// getStringArray returns String[], so the items handed to the dialogs are Strings; the
		// "Any" and "Please Select" comparisons in the dialogs compare against these Strings.
		this.genderArr = res.getStringArray(R.array.gender);
		this.lookingForArr = res.getStringArray(R.array.looking_for);
		this.interestedArr = res.getStringArray(R.array.interested);
		this.maritalStatusArr = res.getStringArray(R.array.marital_status);
		this.haveChildArr = res.getStringArray(R.array.have_children);
		this.heightArr = res.getStringArray(R.array.height);
		this.bodyTypeArr = res.getStringArray(R.array.body_type);
		this.religionArr = res.getStringArray(R.array.religion);

		this.occupationArr = res.getStringArray(R.array.occupation);
		this.incomeArr = res.getStringArray(R.array.income);
		this.dietArr = res.getStringArray(R.array.diet);
		this.SmokeAndDrinkArr = res.getStringArray(R.array.smoke_and_drink);
		this.mothertoungeArr = res.getStringArray(R.array.mother_tounge);
		this.educationArr = res.getStringArray(R.array.education);
		this.languageArr = res.getStringArray(R.array.languages);

		// The extras are read before the mode branch below, which compares intent_from with
		// "registration".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent_from = extras.getString("intent_from");
			countryname = extras.getString("countryname");
		}

		// Sign-up mode keeps the headline field visible and retitles the page; in edit mode the
		// headline is hidden and editProfile does not require it.
		if (intent_from.equals("registration")) {
			lnrtexts.setBackgroundColor(Color.TRANSPARENT);
			((TextView) findViewById(R.id.lblPageTitle))
					.setText("Registration");
		} else {
			txtProfileHeadLine.setVisibility(View.GONE);
		}

		// Runs last, because it needs the labels bound and the arrays loaded.
		loadProfileDetails();
	}

	/**
	 * Routes a click by view id. Choice rows open a dialog that is pre-selected at the label's
	 * current value, the date row opens the picker dialog, and the update row submits the form.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {

			case R.id.lnrGender:
				// getPos maps the label text back to a list index so the dialog opens with the
				// current choice checked. Text that is not in the list, such as a stored value
				// that differs from the resource entries, checks the first entry instead.
				showOptions(res.getString(R.string.gender), genderArr,
						getPos(genderArr, lblGender.getText().toString()),
						lblGender);
				break;
			case R.id.lnrLookingFor:
				showOptions(res.getString(R.string.looking_for), lookingForArr,
						getPos(lookingForArr, lblLookingFor.getText()
								.toString()), lblLookingFor);
				break;
			// Interests use the same single-choice dialog as the other rows here, so only one
			// entry can be picked from this row.
			case R.id.lnrInterested:
				showOptions(res.getString(R.string.interested), interestedArr,
						getPos(interestedArr, lblInterested.getText()
								.toString()), lblInterested);
				break;
			case R.id.lnrMaritalStatus:

				showOptions(res.getString(R.string.marital_status),
						maritalStatusArr,
						getPos(maritalStatusArr, lblMaritalStatus.getText()
								.toString()), lblMaritalStatus);

				break;
			case R.id.lnrHaveCHild:
				showOptions(res.getString(R.string.have_kid), haveChildArr,
						getPos(haveChildArr, lblHaveChild.getText().toString()),
						lblHaveChild);

				break;
			case R.id.lnrDOB:
				// The Activity builds the picker through onCreateDialog only on the first
				// showDialog call for this id and reuses it afterwards, so later changes to yr,
				// month and day do not move the picker.
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.lnrHeight:
				showOptions(res.getString(R.string.height), heightArr,
						getPos(heightArr, lblHeight.getText().toString()),
						lblHeight);
				break;
			case R.id.lnrBodyType:
				showOptions(res.getString(R.string.body_type), bodyTypeArr,
						getPos(bodyTypeArr, lblBodyType.getText().toString()),
						lblBodyType);
				break;
			case R.id.lnrReligion:
				// Religion uses its own dialog variant because a new religion must also reset the
				// caste label.
				showReligionOptions(
						res.getString(R.string.religion),
						religionArr,
						getPos(religionArr, lblReligion.getText().toString()),
						lblReligion);
				break;
			case R.id.lnrCaste:
				// The community list depends on the religion, so the caste row is refused until a
				// religion other than the placeholder has been chosen.
				if (lblReligion.getText().toString().equals("")
						|| lblReligion.getText().toString()
								.equalsIgnoreCase("Please Select")) {
					Utilities.showAlert(thisActivity,
							res.getString(R.string.select_religion));
				} else {
					// communityArr is rebuilt from the database on every tap, before getPos looks
					// up the current caste in it, so the dialog always lists the communities of
					// the religion shown in the label.
					loadCommunity(lblReligion.getText().toString());
					showOptions(
							res.getString(R.string.community),
							communityArr,
							getPos(communityArr, lblCaste.getText().toString()),
							lblCaste);
				}
				break;
			case R.id.lnrMotherTounge:
				showOptions(res.getString(R.string.mothertounge),
						mothertoungeArr,
						getPos(mothertoungeArr, lblMotherTounge.getText()
								.toString()), lblMotherTounge);
				break;
			case R.id.lnrEducation:
				showOptions(res.getString(R.string.education), educationArr,
						getPos(educationArr, lblEducation.getText().toString()),
						lblEducation);
				break;
			case R.id.lnrOccupation:
				showOptions(
						res.getString(R.string.occupation),
						occupationArr,
						getPos(occupationArr, lblOccupation.getText().toString()),
						lblOccupation);
				break;
			case R.id.lnrIncome:
				showOptions(res.getString(R.string.income), incomeArr,
						getPos(incomeArr, lblIncome.getText().toString()),
						lblIncome);
				break;
			case R.id.lnrDiet:
				showOptions(res.getString(R.string.diet), dietArr,
						getPos(dietArr, lblDiet.getText().toString()), lblDiet);
				break;
			case R.id.lnrSmoke:
				showOptions(res.getString(R.string.smoke), SmokeAndDrinkArr,
						getPos(SmokeAndDrinkArr, lblSmoke.getText().toString()),
						lblSmoke);
				break;

			case R.id.lnrDrink:
				showOptions(res.getString(R.string.drink), SmokeAndDrinkArr,
						getPos(SmokeAndDrinkArr, lblDrink.getText().toString()),
						lblDrink);
				break;
			case R.id.lnrLanguages:
				// getMultibleLanguagePos is evaluated as an argument before the dialog is built,
				// so lstLanguagesArr and the checked states both start from the current label
				// text.
				showMultiChoiceOptionsLanguage(
						res.getString(R.string.languages),
						languageArr,
						getMultibleLanguagePos(languageArr, lblLanguages
								.getText().toString()), lblLanguages);
				break;
			case R.id.lnrUpdate:
				// Submits the form; the result arrives later on the UI thread through
				// AlertRunnable.
				editProfile();
				break;
			}
		}
	}

	/**
	 * Checks the form, fills paramsList and starts the network thread. The checks run top to
	 * bottom and only the first failure is shown, so the user fixes one field per attempt. The
	 * user name and gender are trimmed before testing; every other label fails only when it is
	 * exactly empty or equals "Please Select", ignoring case.
	 */
	private void editProfile() {

		if (txtUserName.getText().toString().trim().length() < 1) {
			Utilities.showAlert(thisActivity, res.getString(R.string.user_name));
		} else if (intent_from.equals("registration")
				&& txtProfileHeadLine.getText().toString().trim().length() < 1) {
			Utilities.showAlert(thisActivity, "Please enter profile heading");
		} else if (lblGender.getText().toString().trim().length() < 1
				|| lblGender.getText().toString().trim()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_gender));
		} else if (lblLookingFor.getText().toString().equals("")
				|| lblLookingFor.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_looking_for));
		} else if (lblMaritalStatus.getText().toString().equals("")
				|| lblMaritalStatus.getText().toString().trim()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_marital_status));
		} else if (lblInterested.getText().toString().equals("")
				|| lblInterested.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_interest));
		} else if (lblHaveChild.getText().toString().equals("")
				|| lblHaveChild.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_have_children));
		} else if (lblHeight.getText().toString().equals("")
				|| lblHeight.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_height));
		} else if (lblBodyType.getText().toString().equals("")
				|| lblBodyType.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_body_type));
		} else if (lblReligion.getText().toString().equals("")
				|| lblReligion.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_religion));
		} else if (lblCaste.getText().toString().equals("")
				|| lblCaste.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_caste));
		} else if (lblMotherTounge.getText().toString().equals("")
				|| lblMotherTounge.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_mother_tounge));
		} else if (lblEducation.getText().toString().equals("")
				|| lblEducation.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_education));
		} else if (lblOccupation.getText().toString().equals("")
				|| lblOccupation.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_occupation));
		} else if (lblIncome.getText().toString().equals("")
				|| lblIncome.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_income));
		} else if (lblDiet.getText().toString().equals("")
				|| lblDiet.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_diet));
		} else if (lblSmoke.getText().toString().equals("")
				|| lblSmoke.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_smoke));
		} else if (lblDrink.getText().toString().equals("")
				|| lblDrink.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity, res.getString(R.string.select_drink));
		} else if (lblLanguages.getText().toString().equals("")
				|| lblLanguages.getText().toString()
						.equalsIgnoreCase("Please Select")) {
			Utilities.showAlert(thisActivity,res.getString(R.string.select_languages));
		} else {
			try {

				// The API code is built from two slices of the HMAC digest
				String md5key = Utilities.calcHmac();
				// Characters 5–6 and 27–28 of the key go around the fixed middle part, so the key
				// must be at least 29 characters long; with a shorter key substring throws, and
				// the catch below only prints the exception.
				String apiCode = md5key.substring(5, 7) + "IPH0N3"
						+ md5key.substring(27, 29);

				// The whole code is upper-cased, the fixed middle included.
				paramsList.put("apicode", apiCode.toUpperCase());
				paramsList.put("userid", userid);
				paramsList.put("username", txtUserName.getText().toString());
				// These two keys are added only for sign-up. In edit mode they are never put, and
				// since the mode does not change within one activity they never appear in its
				// requests.
				if (intent_from.equals("registration")) {
					paramsList.put("profheadline", txtProfileHeadLine.getText()
							.toString());
					paramsList.put("country", countryname);
				}

				paramsList.put("gender", lblGender.getText().toString());
				paramsList.put("seeking", lblLookingFor.getText().toString());
				paramsList.put("relationship", lblMaritalStatus.getText()
						.toString());
				// Sent as the yyyy-MM-dd text written by the picker or loaded from tbl_profile; it
				// is not checked here.
				paramsList.put("dob", lblDOB.getText().toString());
				paramsList.put("interested", lblInterested.getText().toString());
				paramsList.put("children", lblHaveChild.getText().toString());
				paramsList.put("height", lblHeight.getText().toString());
				paramsList.put("bodytype", lblBodyType.getText().toString());
				paramsList.put("religion", lblReligion.getText().toString());
				paramsList.put("caste", lblCaste.getText().toString());
				paramsList.put("mothertongue", lblMotherTounge.getText()
						.toString());
				paramsList.put("education", lblEducation.getText().toString());
				paramsList.put("occupation", lblOccupation.getText().toString());
				paramsList.put("income", lblIncome.getText().toString());
				paramsList.put("diet", lblDiet.getText().toString());
				paramsList.put("smoke", lblSmoke.getText().toString());
				paramsList.put("drink", lblDrink.getText().toString());
				String langs = lblLanguages.getText().toString()
						.replaceAll(" ", "");
				Log.e("", "langs: " + langs);
				// Sent as the label shows it, that is the names joined by the language dialog with
				// ",", or the stored or default text if the dialog was never confirmed.
				paramsList.put("languages", lblLanguages.getText().toString());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The progress dialog stays up until AlertRunnable cancels it on the UI thread after
			// the thread finishes; with no connection nothing is sent and only an alert is shown.
			if (Utilities.haveInternet(thisActivity)) {
				loading = ProgressDialog.show(thisActivity, "",
						res.getString(R.string.loading));
				new EditProfileThread().start();
			} else {
				Utilities.showAlert(thisActivity,
						res.getString(R.string.internet_problem));
			}

		}

	}

	/**
	 * Rebuilds communityArr for the given religion in two queries: first the religion's id from
	 * tbl_religion, then its community names from tbl_community. Index 0 holds the "Please Select"
	 * placeholder and the names follow in cursor order, so three community rows give a four-entry
	 * array with the names at indices 1 to 3. If no religion row matches, religionId stays empty
	 * and the second query matches rows whose religionid is ''.
	 */
	private void loadCommunity(String religionname) {
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		Cursor records = null;
		String religionId = "";
		String selectQuery = "select religionid from tbl_religion where religionname = '"
				+ religionname + "'";

		records = dbConnection.executeQuery(selectQuery);
		// moveToNext puts the cursor on the first row; only that row's id is used, even if several
		// rows share the name.
		if (records != null && records.moveToNext() && records.getCount() > 0) {
			religionId = records.getString(0);
		}
		if (records != null)
			records.close();

		Cursor recordsCommunity = null;
		String selectCommunityQuery = "select communityname from tbl_community where religionid = '"
				+ religionId + "'";

		recordsCommunity = dbConnection.executeQuery(selectCommunityQuery);
		if (recordsCommunity != null) {
			// One extra slot for the placeholder at index 0.
			communityArr = new String[(recordsCommunity.getCount() + 1)];
		}
		communityArr[0] = "Please Select";
		// The first moveToNext positions the cursor on row 0; the loop then reads a row and
		// advances, so len runs from 1 to count while the cursor runs from 0 to count-1. The final
		// moveToNext moves past the end, and its false result is ignored.
		if (recordsCommunity != null && recordsCommunity.moveToNext()
				&& recordsCommunity.getCount() > 0) {

			for (int len = 1; len <= recordsCommunity.getCount(); len++) {

				communityArr[len] = recordsCommunity.getString(0);

				recordsCommunity.moveToNext();
			}
		}

		if (recordsCommunity != null)
			recordsCommunity.close();

		// The connection is closed only after both cursors are closed.
		if (dbConnection != null)
			dbConnection.close();

	}

	/**
	 * The Activity calls this only the first time showDialog uses a given id, so the picker is
	 * seeded from yr, month and day as they are at that moment. Any id other than DATE_DIALOG_ID
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
		switch (id) {

		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, yr, month,
					day);
			break;

		}
		return dialog;
	}

	/**
	 * Checks the picked date against the window set by the two calendars below and, if it is
	 * accepted, writes it to lblDOB as yyyy-MM-dd. A date outside the window leaves the label
	 * unchanged and shows the select_dob alert.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar currentcal = Calendar.getInstance();
			currentcal.set(year, monthOfYear + 1, dayOfMonth);

			Calendar betweencal1 = Calendar.getInstance();
			betweencal1.set(1994, 12, 31);

			Calendar betweencal = Calendar.getInstance();
			betweencal.set(1920, 1, 1);

			if (currentcal.after(betweencal1)) {
				Utilities.showAlert(thisActivity, res.getString(R.string.select_dob));
			} else if (currentcal.before(betweencal)) {
				Utilities.showAlert(thisActivity, res.getString(R.string.select_dob));
			} else {
				// Two-digit day: 7 becomes "07", while 12 stays "12".
				String dayOftoday;
				if (dayOfMonth < 10)
					dayOftoday = "0" + dayOfMonth;
				else
					dayOftoday = dayOfMonth + "";
				String monthOfToday;
				// monthOfYear is zero-based, so values below 9 are months 1 to 9 and get a leading
				// zero: 8 gives "09" and 9 gives "10". Picking 5 March 1980 arrives as (1980, 2,
				// 5) and is written as "1980-03-05".
				if (monthOfYear < 9)
					monthOfToday = "0" + (monthOfYear + 1);
				else
					monthOfToday = "" + (monthOfYear + 1);

				lblDOB.setText(year + "-" + monthOfToday + "-" + dayOftoday);

			}

		}
	};

	/**
	 * Choice lists for the dialogs. Most are loaded in initialize from string arrays; communityArr
	 * is built by loadCommunity and stays null until the caste row is first tapped with a religion
	 * set, and religionArr is also replaced by LoadReligionList when that thread runs.
	 */
	CharSequence[] genderArr, lookingForArr, religionArr, bodyTypeArr,
			heightArr, haveChildArr, maritalStatusArr, interestedArr,
			communityArr, occupationArr, incomeArr, dietArr, SmokeAndDrinkArr,
			mothertoungeArr, educationArr, languageArr;

	/**
	 * Single-choice dialog. Pos is the index to pre-check, and a tap on an item closes the dialog
	 * at once and writes that item's text into tv, so there is no OK button. Cancel leaves tv
	 * unchanged.
	 */
	private void showOptions(final String title, final CharSequence[] items,
			int Pos, final TextView tv) {

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, Pos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						tv.setText(items[which].toString());
						// The gender row is recognised by its dialog title, so its choice is also
						// saved to preferences; loadProfileDetails reads that value back when
						// tbl_profile has no gender.
						if (title.equals(res.getString(R.string.gender))) {

							DesiCrushUserPreferences.setLoggedInGender(
									thisActivity, items[which].toString());
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Same single-choice dialog as showOptions, except that any choice, even picking the current
	 * religion again, resets the caste label to the placeholder. The caste list belongs to one
	 * religion, and editProfile then demands a new caste before it submits.
	 */
	private void showReligionOptions(final String title,
			final CharSequence[] items, int Pos, final TextView tv) {

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, Pos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						tv.setText(items[which].toString());
						lblCaste.setText("Please Select");
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Multi-choice dialog for interests over lstInterestedArr, which getMultibleInterestedPos
	 * fills before the dialog opens. "Any" excludes the others: checking it unchecks every other
	 * item in both Pos and the list view, and checking any other item unchecks "Any". OK writes
	 * the list, comma-joined, into lblInterested, whatever tv is; Cancel keeps the label but
	 * leaves lstInterestedArr as edited.
	 */
	private void showMultiChoiceOptions(final String title,
			final CharSequence[] items, final boolean[] Pos, final TextView tv) {

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, Pos,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {

						if (isChecked) {
							// Example: with "Any" checked, ticking another item runs the else
							// loop, which clears "Any" from Pos, the view and the list and adds
							// the ticked item once, because the contains test stops repeat adds on
							// later passes.
							if (items[which].equals("Any")) {
								for (int i = 0; i < items.length; i++) {
									if (!items[i].equals("Any")) {
										Pos[i] = false;
										((AlertDialog) dialog).getListView()
												.setItemChecked(i, false);
										lstInterestedArr.remove(items[i]
												.toString().trim());
									} else {
										lstInterestedArr.add(items[i]
												.toString().trim());
									}
								}

							} else {
								for (int i = 0; i < items.length; i++) {
									if (items[i].equals("Any")) {
										Pos[i] = false;
										((AlertDialog) dialog).getListView()
												.setItemChecked(i, false);
										lstInterestedArr.remove(items[i]
												.toString().trim());
									} else {
										if (!lstInterestedArr
												.contains(items[which]
														.toString().trim())) {
											lstInterestedArr.add(items[which]
													.toString().trim());
										}
									}
								}
							}
						} else {
							// Unchecking removes the item's trimmed text, if present, and leaves
							// every other check as it is.
							if (lstInterestedArr.contains(items[which]
									.toString().trim())) {
								lstInterestedArr.remove(items[which]
										.toString().trim());
							}
						}

					}
				});
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						lblInterested.setText(Utilities.getArrylistValues(
								lstInterestedArr, ","));

					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Multi-choice dialog for languages over lstLanguagesArr. Checking adds the trimmed name
	 * unless it is the placeholder or already present; unchecking removes it. OK replaces
	 * lblLanguages with the list joined by ","; Cancel leaves the label as it was, and the next
	 * open rebuilds the list from the label.
	 */
	private void showMultiChoiceOptionsLanguage(final String title,
			final CharSequence[] items, final boolean[] Pos, final TextView tv) {

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, Pos,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {

						if (isChecked) {
							if (!items[which].toString().equals(
									"Please Select")) {
								if (!lstLanguagesArr.contains(items[which]
										.toString())) {
									lstLanguagesArr.add(items[which]
											.toString().trim());
								}
							}
						} else {
							if (lstLanguagesArr
									.contains(items[which].toString())) {
								lstLanguagesArr.remove(items[which].toString()
										.trim());
							}
						}

					}
				});
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						lblLanguages.setText(Utilities.getArrylistValues(
								lstLanguagesArr, ","));

					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Pre-fills the form from the current user's tbl_profile row, reading only the first row. For
	 * each column a non-null, non-empty value is shown as stored; otherwise a default is shown,
	 * usually element 0 of the matching choice array. With no row at all the labels keep their
	 * layout text. It runs on the UI thread from initialize, after the arrays are loaded.
	 */
	private void loadProfileDetails() {
		DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
		dbConnect.openDatabase();
		Cursor records = null;
		String selectionQuery = "select * from tbl_profile where userid = '"
				+ DesiCrushUserPreferences.getLoggedInUserID(thisActivity)
				+ "'";

		records = dbConnect.executeQuery(selectionQuery);
		if (records != null && records.getCount() > 0) {
			if (records.moveToNext()) {
				// A stored user name is shown and its field disabled, so the name cannot be edited
				// here.
				if (records.getString(records
						.getColumnIndex("username")) != null
						&& !records.getString(
								records.getColumnIndex("username"))
								.equals("")) {
					txtUserName.setText(records.getString(records
							.getColumnIndex("username")));
					txtUserName.setEnabled(false);
				}
				if (records.getString(records
						.getColumnIndex("gender")) != null
						&& !records.getString(
								records.getColumnIndex("gender"))
								.equals("")) {
					lblGender.setText(records.getString(records
							.getColumnIndex("gender")));

					Utilities
							.print("read gender from data base==>"
									+ records.getString(records
											.getColumnIndex("gender")));

				} else {
					// With no stored gender, the label falls back to the gender saved in
					// preferences by the gender dialog.
					Utilities.print("read gender from userpreference=>"
							+ DesiCrushUserPreferences
									.getLoggedInGender(thisActivity));
					lblGender
							.setText(DesiCrushUserPreferences
									.getLoggedInGender(thisActivity));
				}
				if (records.getString(records
						.getColumnIndex("lookingfor")) != null
						&& !records.getString(
								records.getColumnIndex("lookingfor"))
								.equals("")) {

					Utilities.print("inside read data base ==>"
							+ records.getString(records
									.getColumnIndex("lookingfor")));

					// lookingfor is stored as a word and mapped, ignoring case, to an index:
					// "male" shows entry 0, "female" shows entry 1 and any other non-empty value
					// shows entry 2, so lookingForArr needs at least three entries.
					if (records.getString(
							records.getColumnIndex("lookingfor"))
							.equalsIgnoreCase("male")) {
						lblLookingFor.setText(lookingForArr[0]);
					} else if (records
							.getString(
									records.getColumnIndex("lookingfor"))
							.equalsIgnoreCase("female")) {
						lblLookingFor.setText(lookingForArr[1]);
					} else {
						lblLookingFor.setText(lookingForArr[2]);
					}
				} else {
					Utilities.print("inside arrary ==>" + lookingForArr[0]);
					// An empty or null value shows entry 0, the same entry as a stored "male".
					lblLookingFor.setText(lookingForArr[0]);
				}

				if (records.getString(records
						.getColumnIndex("maritalstatus")) != null
						&& !records
								.getString(
										records.getColumnIndex("maritalstatus"))
								.equals("")) {
					lblMaritalStatus.setText(records.getString(records
							.getColumnIndex("maritalstatus")));
				} else {
					lblMaritalStatus.setText(maritalStatusArr[0]);
				}

				if (records.getString(records
						.getColumnIndex("dateofbirth")) != null
						&& !records
								.getString(
										records.getColumnIndex("dateofbirth"))
								.equals("")) {
					lblDOB.setText(records.getString(records
							.getColumnIndex("dateofbirth")));
					// The stored date is expected as three '-'-separated integers, year first, and
					// it seeds the picker fields (the picker's month is zero-based).
					String[] dobARR = (records.getString(records
							.getColumnIndex("dateofbirth")))
							.split("-");
					yr = Integer.parseInt(dobARR[0]);
					month = Integer.parseInt(dobARR[1]) - 1;
					day = Integer.parseInt(dobARR[2]);

				} else {
					// With no stored date, today seeds the picker. Calendar.MONTH is zero-based,
					// so the label, yyyy-MM-dd as the picker writes it, adds one to it.
					today = Calendar.getInstance();
					yr = today.get(Calendar.YEAR);
					month = today.get(Calendar.MONTH);
					day = today.get(Calendar.DAY_OF_MONTH);

					lblDOB.setText(String.format(Locale.US, "%d-%02d-%02d", yr, month + 1, day));
				}
				if (records.getString(records
						.getColumnIndex("havechild")) != null
						&& !records
								.getString(
										records.getColumnIndex("havechild"))
								.equals("")) {
					lblHaveChild.setText(records.getString(records
							.getColumnIndex("havechild")));
				} else {
					lblHaveChild.setText(haveChildArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("height")) != null
						&& !records
								.getString(
										records.getColumnIndex("height"))
								.equals("")) {
					lblHeight.setText(records.getString(records
							.getColumnIndex("height")));
				} else {
					lblHeight.setText(heightArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("bodytype")) != null
						&& !records
								.getString(
										records.getColumnIndex("bodytype"))
								.equals("")) {
					lblBodyType.setText(records.getString(records
							.getColumnIndex("bodytype")));
				} else {
					lblBodyType.setText(bodyTypeArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("religion")) != null
						&& !records
								.getString(
										records.getColumnIndex("religion"))
								.equals("")) {
					lblReligion.setText(records.getString(records
							.getColumnIndex("religion")));
				} else {
					lblReligion.setText(religionArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("caste")) != null
						&& !records
								.getString(
										records.getColumnIndex("caste"))
								.equals("")) {
					lblCaste.setText(records.getString(records
							.getColumnIndex("caste")));
				} else {
					// communityArr is still null while initialize runs, so the placeholder text is
					// used directly.
					lblCaste.setText(communityArr != null ? communityArr[0]
							: "Please Select");
				}
				if (records.getString(records
						.getColumnIndex("mothertongue")) != null
						&& !records.getString(
								records.getColumnIndex("mothertongue"))
								.equals("")) {
					lblMotherTounge.setText(records.getString(records
							.getColumnIndex("mothertongue")));
				} else {
					lblMotherTounge.setText(mothertoungeArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("education")) != null
						&& !records
								.getString(
										records.getColumnIndex("education"))
								.equals("")) {
					lblEducation.setText(records.getString(records
							.getColumnIndex("education")));
				} else {
					lblEducation.setText(educationArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("annualincome")) != null
						&& !records
								.getString(
										records.getColumnIndex("annualincome"))
								.equals("")) {
					lblIncome.setText(records.getString(records
							.getColumnIndex("annualincome")));
				} else {
					lblIncome.setText(incomeArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("occupation")) != null
						&& !records
								.getString(
										records.getColumnIndex("occupation"))
								.equals("")) {
					lblOccupation.setText(records.getString(records
							.getColumnIndex("occupation")));
				} else {
					lblOccupation.setText(occupationArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("diet")) != null
						&& !records
								.getString(
										records.getColumnIndex("diet"))
								.equals("")) {
					lblDiet.setText(records.getString(records
							.getColumnIndex("diet")));
				} else {
					lblDiet.setText(dietArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("smoke")) != null
						&& !records
								.getString(
										records.getColumnIndex("smoke"))
								.equals("")) {
					lblSmoke.setText(records.getString(records
							.getColumnIndex("smoke")));
				} else {
					lblSmoke.setText(SmokeAndDrinkArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("drink")) != null
						&& !records
								.getString(
										records.getColumnIndex("drink"))
								.equals("")) {
					lblDrink.setText(records.getString(records
							.getColumnIndex("drink")));
				} else {
					lblDrink.setText(SmokeAndDrinkArr[0]);
				}

				if (records.getString(records
						.getColumnIndex("interestedin")) != null
						&& !records.getString(
								records.getColumnIndex("interestedin"))
								.equals("")) {
					lblInterested.setText(records.getString(records
							.getColumnIndex("interestedin")));
				} else {
					lblInterested.setText(interestedArr[0]);
				}
				if (records.getString(records
						.getColumnIndex("language")) != null
						&& !records
								.getString(
										records.getColumnIndex("language"))
								.equals("")) {
					lblLanguages.setText(records.getString(records
							.getColumnIndex("language")));
				} else {
					lblLanguages.setText(languageArr[0]);
				}

			}
		}
		if (records != null)
			records.close();

		if (dbConnect != null)
			dbConnect.close();

		// After the cursor is closed, the name field is set from preferences and disabled whether
		// or not a row was found, so the preference value is what is shown and what editProfile
		// sends.
		txtUserName.setText(DesiCrushUserPreferences
				.getLoggedInUserName(thisActivity));
		txtUserName.setEnabled(false);

	}

	/**
	 * Returns the index of the first entry equal to value, ignoring case, or 0 when none matches.
	 * For example "please select" matches an entry "Please Select", and an empty label also gives
	 * 0.
	 */
	private int getPos(CharSequence[] arr, String value) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].toString().equalsIgnoreCase(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Builds the checked-state array for the interest dialog and refills lstInterestedArr with the
	 * matching entries. Matching is by substring of the label text, so the label "A,B" checks the
	 * entries "A" and "B", and an entry contained in a longer chosen name is checked as well.
	 */
	private boolean[] getMultibleInterestedPos(CharSequence[] arr, String value) {
		lstInterestedArr.clear();

		boolean[] pos = new boolean[arr.length];
		for (int i = 0; i < arr.length; i++) {
			if (value.contains(arr[i].toString())) {
				pos[i] = true;
				lstInterestedArr.add(arr[i].toString());
			} else {
				pos[i] = false;
			}
		}
		return pos;
	}

	/**
	 * The same substring matching as above, refilling lstLanguagesArr. The "Please Select" entry
	 * is never checked, as in the dialog.
	 */
	private boolean[] getMultibleLanguagePos(CharSequence[] arr, String value) {

		boolean[] pos = new boolean[arr.length];
		lstLanguagesArr.clear();

		for (int i = 0; i < arr.length; i++) {
			// The placeholder is excluded here so that a label still showing "Please Select" opens
			// the dialog with nothing checked and an empty list.
			if (value.contains(arr[i].toString()) && !arr[i].toString().equals("Please Select")) {
				pos[i] = true;
				lstLanguagesArr.add(arr[i].toString());
			} else {
				pos[i] = false;
			}
		}
		return pos;
	}

	/**
	 * Runs on the UI thread with the outcome of EditProfileThread. It first dismisses the progress
	 * dialog. On "success" it shows the message with an Ok button that returns RESULT_OK and
	 * finishes the activity; for any other status it shows the message, or the internet_problem
	 * text when the message is empty.
	 */
	class AlertRunnable implements Runnable {
		String status = "";
		String message = "";

		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}

		@Override
		public void run() {
			if (loading != null && loading.isShowing()) {
				loading.cancel();
			}

			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				new AlertDialog.Builder(thisActivity)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
										setResult(RESULT_OK);
										thisActivity.finish();
									}
								}).setMessage(message).create().show();

			} else {
				if (message.equals(""))
					message = res.getString(R.string.internet_problem);
				Utilities.showAlert(thisActivity, message);
			}

		}
	}

	/**
	 * Calls the API off the UI thread with paramsList, then posts one AlertRunnable carrying its
	 * status and message. The command name selects the endpoint and is also the key of the reply
	 * object read below.
	 */
	private class EditProfileThread extends Thread {

		int api_status = 0;
		String status = "", message = "", response = "";

		@Override
		public void run() {

			String command = "";
			if (intent_from.equals("registration")) {
				command = res.getString(R.string.registration_api);
			} else {
				command = res.getString(R.string.updatemydetails_api);
			}

			// processAndFetchResponse runs on this worker thread, and its result code picks one of
			// the three branches below.
			APIClient1 api_client = new APIClient1(thisActivity, command + "&",
					paramsList);
			api_status = api_client.processAndFetchResponse();

			// Codes 3 and 2 only store the client's error or failed text in response. message
			// stays empty, so AlertRunnable falls back to internet_problem; any other code that
			// matches no branch has the same outcome.
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
				Utilities.print("error_msg========" + response);
			}
			else if (api_status == 2) {
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
				Utilities.print("failed_msg========");
			}
			else if (api_status == 1) {
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();
				try {
					// The reply is read as an object keyed by the command name, holding status and
					// message, or as a request_errors array. If the command object has a status
					// other than success, message stays empty and the generic alert is shown.
					JSONObject respObj = new JSONObject(response);
					if (respObj.has(command)) {
						JSONObject commObj = respObj.getJSONObject(command);
						status = commObj.getString("status");
						if (status.equalsIgnoreCase("success")) {

							DatabaseConnection dbConnect = new DatabaseConnection(
									thisActivity);
							dbConnect.openDatabase();
							SQLiteDatabase getDatabase = dbConnect
									.getWritableDatabase();
							// The local row is updated only after the server accepts. It uses the
							// same label texts that were sent, trimmed here, bound as parameters 1
							// to 19 in the order of the SET list, so changing a column means
							// keeping both lists in step.
							String insertAddressQuery = "UPDATE tbl_profile SET ";

							insertAddressQuery += "username = ?";
							insertAddressQuery += ",gender = ?";
							insertAddressQuery += ",lookingfor = ?";
							insertAddressQuery += ",maritalstatus = ?";
							insertAddressQuery += ",dateofbirth = ?";
							insertAddressQuery += ",interestedin = ?";
							insertAddressQuery += ",havechild = ?";
							insertAddressQuery += ",height = ?";
							insertAddressQuery += ",bodytype = ?";
							insertAddressQuery += ",religion = ?";
							insertAddressQuery += ",caste = ?";
							insertAddressQuery += ",mothertongue = ?";
							insertAddressQuery += ",education = ?";
							insertAddressQuery += ",occupation = ?";
							insertAddressQuery += ",annualincome = ?";
							insertAddressQuery += ",diet = ?";
							insertAddressQuery += ",smoke = ?";
							insertAddressQuery += ",drink = ?";
							insertAddressQuery += ",language = ?";
							insertAddressQuery += " where userid = '" + userid
									+ "'";

							SQLiteStatement insertAddressStatement = getDatabase
									.compileStatement(insertAddressQuery);
							insertAddressStatement.bindString(1, txtUserName
									.getText().toString());
							insertAddressStatement.bindString(2, lblGender
									.getText().toString().trim());
							insertAddressStatement.bindString(3, lblLookingFor
									.getText().toString().trim());
							insertAddressStatement.bindString(4,
									lblMaritalStatus.getText().toString()
											.trim());
							insertAddressStatement.bindString(5, lblDOB
									.getText().toString().trim());
							insertAddressStatement.bindString(6, lblInterested
									.getText().toString().trim());
							insertAddressStatement.bindString(7, lblHaveChild
									.getText().toString().trim());
							insertAddressStatement.bindString(8, lblHeight
									.getText().toString().trim());
							insertAddressStatement.bindString(9, lblBodyType
									.getText().toString().trim());
							insertAddressStatement.bindString(10, lblReligion
									.getText().toString().trim());
							insertAddressStatement.bindString(11, lblCaste
									.getText().toString().trim());
							insertAddressStatement.bindString(12,
									lblMotherTounge.getText().toString().trim());
							insertAddressStatement.bindString(13, lblEducation
									.getText().toString().trim());
							insertAddressStatement.bindString(14, lblOccupation
									.getText().toString().trim());
							insertAddressStatement.bindString(15, lblIncome
									.getText().toString().trim());
							insertAddressStatement.bindString(16, lblDiet
									.getText().toString().trim());
							insertAddressStatement.bindString(17, lblSmoke
									.getText().toString().trim());
							insertAddressStatement.bindString(18, lblDrink
									.getText().toString().trim());
							insertAddressStatement.bindString(19,
									lblLanguages.getText().toString().trim());
							insertAddressStatement.executeInsert();
							insertAddressStatement.close();

							if (dbConnect != null)
								dbConnect.close();
							// The success message is passed through Utilities.decode before it is
							// shown; the request_errors message below is shown as received.
							message = Utilities.decode(commObj.getString("message"));

						}
					} else if (respObj.has("request_errors")) {
						JSONArray errorArr = respObj
								.getJSONArray("request_errors");
						// Only the first reported error is shown.
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}

				} catch (Exception e) {
					// A malformed reply or a database failure sets the API_PROBLEM text, while
					// status keeps whatever was read before the failure.
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// The dialogs and the activity may be touched only on the UI thread, so the result is
			// posted there.
			runOnUiThread(new AlertRunnable(status, message));

		}
	}

	/**
	 * Replaces religionArr with every religionname in tbl_religion, in cursor order and without
	 * the placeholder entry that loadCommunity adds. It runs on its own thread and writes the
	 * shared field directly.
	 */
	class LoadReligionList extends Thread {
		public void run() {
			DatabaseConnection dbConnection = new DatabaseConnection(
					thisActivity);
			dbConnection.openDatabase();
			Cursor records = null;
			String selectQuery = "select religionname from tbl_religion";
			records = dbConnection.executeQuery(selectQuery);
			if (records != null) {
				religionArr = new String[records.getCount()];
			}
			if (records != null && records.moveToNext()
					&& records.getCount() > 0) {

				// Same walk as in loadCommunity, but writing from index 0, so count rows fill
				// exactly count slots.
				for (int len = 0; len < records.getCount(); len++) {
					religionArr[len] = records.getString(0);

					records.moveToNext();
				}
			}

			if (records != null)
				records.close();

			if (dbConnection != null)
				dbConnection.close();
		}
	}
}
