/*
 * Presents a settings screen where the logged-in user picks match filters: either an "everyone"
 * mode or a set of detailed criteria such as age, height, religion and diet. On creation it loads
 * option lists from resources, puts apicode and userid into the shared paramsList and starts
 * GetFiltersThread. That thread calls the get-filters API, rewrites the local tbl_filers table and
 * posts AlertRunnable, which has loadDetails fill the labels from that table. Each row opens a
 * multi-choice dialog or the SetAge/SetHeight screen, and the chosen values live as text in the
 * row labels. Submit turns the labels into paramsList entries and runs SetFiltersThread, whose
 * success handler fetches the filters again.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.beans.UserDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends DesiCrush, which supplies getGaTracker, since this class calls it without defining it.
 */
public class SetFilters extends DesiCrush{


	/**
	 * Progress dialog shown before each API thread starts and closed by AlertRunnable or
	 * SetFiltersAlertRunnable once the response is handled; each new show replaces the reference.
	 */
	ProgressDialog loading;
	Activity thisActivity;
	Resources res;
	String userid = "";
	String filtertype = "";
	/**
	 * The defaults of 18 and 35 are sent for detailed filters until SetAge returns values or
	 * GetFiltersThread splits the server's age text; submit reads these fields, not lblAge.
	 */
	String agefrom = "18",ageto = "35";
	/**
	 * Empty until SetHeight returns a range or the server's height text is split; submit strips
	 * "feet" and "inches" from these fields in place.
	 */
	String heightfrom = "", heighto = "";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	static final int SETAGE = 123, SETHEIGHT = 124;
	ScrollView scrollFilter2Options;
	/**
	 * Tappable rows; each gets an OnClick listener that opens the editor for its criterion.
	 */
	LinearLayout lnrAge,lnrMAritalStatus,lnrInterestedIn,lnrResidencyStatus,lnrDistanceFromYou,lnrHaveChildren,lnrHeight,lnrBodytype,lnrEducation,
	lnrOccupation,lnrIncome,lnrReligion,lnrCommunity,lnrMotherTongue,lnrDiet,lnrSMoke,lnrDrinks,lnrLanguage,lnrFilter2Options;
	/**
	 * Each label shows the current selection as text, comma-joined for multi-choice criteria, or
	 * "Doesn't matter"; submit reads the criteria from these labels, so the label text is the
	 * screen's stored state.
	 */
	TextView lblAge,lblMAritalStatus,lblInterestedIn,lblResidencyStatus,lblDistanceFromYou,lblHaveChildren,lblHeight,lblBodytype,lblEducation,
	lblOccupation,lblIncome,lblReligion,lblCommunity,lblMotherTongue,lblDiet,lblSMoke,lblDrinks,lblLanguage;
	Button btnFilter1,btnFilter2,btnSubmit;
	/**
	 * filter1 means everyone mode is chosen and filter2 means detailed filters; clicking either
	 * button clears the other, and clicking a chosen one again clears it, so both can end up
	 * false.
	 */
	boolean filter1,filter2;
	/**
	 * Working set of checked options for the dialog being shown; getMultibleInterestedPos seeds it
	 * from a label and the dialog listener edits it, and neither adds the literal "Doesn't
	 * matter".
	 */
	ArrayList<String> lstOptionsArr = new ArrayList<String>();
	/**
	 * Option lists for the multi-choice dialogs, loaded in initialize; communityArr is instead
	 * rebuilt by loadCommunity each time the community row is opened.
	 */
	CharSequence[] interestedArr, maritalStatusArr,  haveChildArr, heightArr, bodyTypeArr, residencyArr, educationArr;
	CharSequence[] religionArr, communityArr, occupationArr, incomeArr, dietArr, SmokeAndDrinkArr,mothertoungeArr, languageArr, distanceArr;
    /**
     * Request parameters for the next API call, kept in insertion order; cleared and refilled on
     * submit and again after a successful save.
     */
    LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
    /**
     * Backing list for communityArr, rebuilt with "Doesn't matter" first.
     */
    ArrayList<String> lstCommunityArr = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_filters);
		thisActivity = this;
		res = getResources();
		// Read once here; used both in API parameters and as the tbl_filers key in local queries.
		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		final String SCREEN_LABEL = "Set Filters";
		final String APP_NAME = "DesiCrush";
		// Set before onStart so the app view sent there carries the app name, user id and screen
		// label.
		getGaTracker().set("&an",APP_NAME);
		getGaTracker().set("&aiid",userid);
		getGaTracker().set("&cd",SCREEN_LABEL);
		
		initialize();
	}

	public void onStart() {
		super.onStart();
		// onStart runs on each return to the foreground, so each visit sends one app-view hit.
		getGaTracker().send(MapBuilder.createAppView().build());
	}

	/**
	 * Binds views, wires listeners, loads option arrays and starts the first fetch; it must run
	 * after setContentView because findViewById searches the inflated layout.
	 */
	private void initialize() {
		btnFilter1 = (Button)findViewById(R.id.btnFIlter1);
		btnFilter2 = (Button)findViewById(R.id.btnFilter2);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		scrollFilter2Options = (ScrollView)findViewById(R.id.scrollFilterOptions2);
		lnrAge =(LinearLayout)findViewById(R.id.lnrAge);
		lnrMAritalStatus =(LinearLayout)findViewById(R.id.lnrMaritalStatus);
		lnrInterestedIn =(LinearLayout)findViewById(R.id.lnrInterestedIn);
		lnrResidencyStatus =(LinearLayout)findViewById(R.id.lnrResidencyStatus);
		lnrDistanceFromYou =(LinearLayout)findViewById(R.id.lnrDistanceFromYou);
		lnrHaveChildren =(LinearLayout)findViewById(R.id.lnrHaveChildren);
		lnrHeight =(LinearLayout)findViewById(R.id.lnrHeight);
		lnrBodytype =(LinearLayout)findViewById(R.id.lnrBodyType);
		lnrEducation =(LinearLayout)findViewById(R.id.lnrEducation);
		lnrOccupation =(LinearLayout)findViewById(R.id.lnrOccupation);
		lnrIncome =(LinearLayout)findViewById(R.id.lnrInCome);
		lnrReligion =(LinearLayout)findViewById(R.id.lnrReligion);
		lnrCommunity =(LinearLayout)findViewById(R.id.lnrCommunity);
		lnrMotherTongue =(LinearLayout)findViewById(R.id.lnrMotherTongue);
		lnrDiet =(LinearLayout)findViewById(R.id.lnrDiet);
		lnrSMoke =(LinearLayout)findViewById(R.id.lnrSmoke);
		lnrDrinks =(LinearLayout)findViewById(R.id.lnrDrinks);
		lnrLanguage =(LinearLayout)findViewById(R.id.lnrLanguage);
		lblAge =(TextView)findViewById(R.id.lblAge);
		lblMAritalStatus =(TextView)findViewById(R.id.lblMaritalStatus);
		lblInterestedIn =(TextView)findViewById(R.id.lblInterestedIn);
		lblResidencyStatus =(TextView)findViewById(R.id.lblResidencyStatus);
		lblDistanceFromYou =(TextView)findViewById(R.id.lblDistanceFromYou);
		lblHaveChildren =(TextView)findViewById(R.id.lblHaveChildren);
		lblHeight =(TextView)findViewById(R.id.lblHeight);
		lblBodytype =(TextView)findViewById(R.id.lblBodyType);
		lblEducation =(TextView)findViewById(R.id.lblEducation);
		lblOccupation =(TextView)findViewById(R.id.lblOccupation);
		lblIncome =(TextView)findViewById(R.id.lblIncome);
		lblReligion =(TextView)findViewById(R.id.lblReligion);
		lblCommunity =(TextView)findViewById(R.id.lblCommunity);
		lblMotherTongue =(TextView)findViewById(R.id.lblMotherTongue);
		lblDiet =(TextView)findViewById(R.id.lblDiet);
		lblSMoke =(TextView)findViewById(R.id.lblSmoke);
		lblDrinks =(TextView)findViewById(R.id.lblDrinks);
		lblLanguage =(TextView)findViewById(R.id.lblLanguage);
		
		// Both mode buttons start unchecked; GetFiltersThread later checks the one matching the
		// saved type.
		btnFilter2.setBackgroundResource(R.drawable.round_uncheck);
		btnFilter1.setBackgroundResource(R.drawable.round_uncheck);

		
		// A new OnClick per view, but all share one switch on view id and hold no state.
		lnrAge.setOnClickListener(new OnClick());
		lnrMAritalStatus.setOnClickListener(new OnClick());
		lnrInterestedIn.setOnClickListener(new OnClick());
		lnrResidencyStatus.setOnClickListener(new OnClick());
		lnrDistanceFromYou.setOnClickListener(new OnClick());
		lnrHaveChildren.setOnClickListener(new OnClick());
		lnrHeight.setOnClickListener(new OnClick());
		lnrBodytype.setOnClickListener(new OnClick());
		lnrEducation.setOnClickListener(new OnClick());
		lnrOccupation.setOnClickListener(new OnClick());
		lnrIncome.setOnClickListener(new OnClick());
		lnrReligion.setOnClickListener(new OnClick());
		lnrCommunity.setOnClickListener(new OnClick());
		lnrMotherTongue.setOnClickListener(new OnClick());
		lnrDiet.setOnClickListener(new OnClick());
		lnrSMoke.setOnClickListener(new OnClick());
		lnrDrinks.setOnClickListener(new OnClick());
		lnrLanguage.setOnClickListener(new OnClick());
		btnFilter1.setOnClickListener(new OnClick());
		btnFilter2.setOnClickListener(new OnClick());
		btnSubmit.setOnClickListener(new OnClick());
		
		// getStringArray returns String[], held here as CharSequence[]; the writes below store
		// Strings, which that array accepts, whereas storing a non-String CharSequence would throw
		// ArrayStoreException.
		interestedArr = res.getStringArray(R.array.looking_for_filters);
		maritalStatusArr = res.getStringArray(R.array.filter_marital_status_filters);
		haveChildArr = res.getStringArray(R.array.have_children);
		heightArr = res.getStringArray(R.array.height);
		bodyTypeArr = res.getStringArray(R.array.body_type);
		religionArr = res.getStringArray(R.array.religion);
		occupationArr = res.getStringArray(R.array.occupation);
		incomeArr = res.getStringArray(R.array.income);
		dietArr = res.getStringArray(R.array.diet);
		SmokeAndDrinkArr = res.getStringArray(R.array.smoke_and_drink);
		mothertoungeArr = res.getStringArray(R.array.mother_tounge);
		educationArr = res.getStringArray(R.array.education);
		languageArr = res.getStringArray(R.array.languages);
		distanceArr = res.getStringArray(R.array.within);
		residencyArr = res.getStringArray(R.array.residency_arr);



		// Index 0 of each list becomes the literal "Doesn't matter", the exact text the dialog
		// listener, getMultibleInterestedPos and submit compare against; residencyArr and
		// distanceArr keep their resource text at index 0.
		interestedArr[0] = "Doesn't matter";
		maritalStatusArr[0] = "Doesn't matter";
		haveChildArr[0] = "Doesn't matter";
		heightArr[0] = "Doesn't matter";
		bodyTypeArr[0] = "Doesn't matter";
		religionArr[0] = "Doesn't matter";
		occupationArr[0] = "Doesn't matter";
		incomeArr[0] = "Doesn't matter";
		dietArr[0] = "Doesn't matter";
		SmokeAndDrinkArr[0] = "Doesn't matter";
		mothertoungeArr[0] = "Doesn't matter";
		educationArr[0] = "Doesn't matter";
		languageArr[0] = "Doesn't matter";

		// The apicode takes the characters at indices 5–6 and 27–28 of the calcHmac result with
		// fixed text between them, upper-cased; the result needs at least 29 characters, or
		// substring throws and the catch leaves paramsList without apicode or userid.
		try {
		String md5key = Utilities.calcHmac();
            String apiCode =md5key.substring(5,7)+"IPH0N3"+md5key.substring(27,29);
		        paramsList.put("apicode",apiCode.toUpperCase());
				paramsList.put("userid",userid);
				

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
    	// Without a connection no fetch runs, AlertRunnable never calls loadDetails, and the
    	// labels keep their layout text.
    	if(Utilities.haveInternet(thisActivity)){
    		loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			new GetFiltersThread().start();
    	}else{
    		Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
    	}
	}
	
	/**
	 * Builds communityArr for the comma-separated religions in religionname: for each name it
	 * looks up the religionid in tbl_religion, then appends every communityname for that id.
	 * Example: "Hindu, Sikh" gives two lookups, on "Hindu" and "Sikh" after trim, and the list
	 * becomes "Doesn't matter", then the Hindu communities, then the Sikh ones. A name with no
	 * tbl_religion row leaves religionId empty, so the second query matches rows whose religionid
	 * is ''.
	 */
	private void loadCommunity(String religionname) {
		Cursor records = null;
		String selectQuery;
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		// Cleared before each build so communities from an earlier religion choice do not remain.
		lstCommunityArr.clear();
		lstCommunityArr.add("Doesn't matter");
		for (int i = 0; i < religionname.split(",").length; i++) {
			selectQuery = "select religionid from tbl_religion where religionname = '"
					+ religionname.split(",")[i].trim().replace("'", "''") + "'";
			records = dbConnection.executeQuery(selectQuery);
			String religionId = "";
			if (records != null) {
				// moveToNext steps from before the first row onto it; a false result means no
				// match, and religionId stays "".
				if (records.moveToNext()) {
					if (records.getCount() > 0) {
						religionId = records.getString(0);
					}
				}
			}
			if (records != null) {
				records.close();
			}
			
			selectQuery = "select communityname from tbl_community where religionid = '"
					+ religionId + "'";
			records = dbConnection.executeQuery(selectQuery);
			if (records != null) {
				if (records.moveToNext()) {
					if (records.getCount() > 0) {
						// The cursor already sits on row 1, so the loop reads getCount rows,
						// calling moveToNext after each read; with 3 rows it reads rows 1, 2 and 3
						// and stops when j reaches 4.
						for (int j = 1; j <= records.getCount(); j++) {
							lstCommunityArr.add(records.getString(0));
							records.moveToNext();
						}
					}
				}
			}
			
			if (records != null) {
				records.close();
			}
		}

		

		// Replacing the array on every call makes the dialog show exactly the list just built.
		communityArr = lstCommunityArr.toArray(new String[lstCommunityArr.size()]);
	
		if(dbConnection!=null){
			dbConnection.close();
		 }
	}

	 protected void onActivityResult(int requestCode, int resultCode, Intent data)  
     {  
		 
          // Only RESULT_OK with non-null data changes anything; a cancelled SetAge or SetHeight
          // leaves the fields and labels as they were.
          if (resultCode == Activity.RESULT_OK){  
        	  
               switch(requestCode)  
               {  
                    case SETAGE:   
                    	if(data!=null){
                    		agefrom = data.getExtras().getString("fromage");
                        	ageto = data.getExtras().getString("toage");
                        	// The "X to Y" label text has the same form GetFiltersThread splits on
                        	// "to".
                        	lblAge.setText(agefrom+ " to "+ageto);
                    	}
                    	
                         break;  
                    case SETHEIGHT:   
                    	
                    	if(data!=null){
                    		// Height results are read from the same extra keys as age, "fromage"
                    		// and "toage", not from the "fromheight"/"toheight" keys sent to
                    		// SetHeight.
                    		heightfrom = data.getExtras().getString("fromage");
                    		heighto = data.getExtras().getString("toage");
                    		lblHeight.setText(heightfrom+ " to "+heighto);
                    	}
                         break;
               }  
          }  
     }
   
	/**
	 * Shows a multi-choice dialog for items, with Pos as the initial checks, and writes the chosen
	 * options into tv on OK. It relies on lstOptionsArr having been seeded for the same items just
	 * before; each OnClick case does this by calling getMultibleInterestedPos in its arguments,
	 * which are evaluated before this body runs. Cancel leaves tv unchanged, and the working list
	 * is reseeded on the next open.
	 */
	private void showMultiChoiceOptions(String title, final CharSequence[] items, boolean[] Pos, final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(title);
		
		builder.setMultiChoiceItems(items, Pos, new DialogInterface.OnMultiChoiceClickListener() {
	        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	            // Checking a real option unchecks row 0 in the list, where initialize put "Doesn't
	            // matter"; checking "Doesn't matter" itself leaves lstOptionsArr as it is, so
	            // options already checked are still saved on OK.
	            if (isChecked) {
	            	if(!items[which].toString().equals("Doesn't matter")){
	            		((AlertDialog) dialog).getListView().setItemChecked(0,false);
	            		// The contains check stops duplicates when an item is checked, unchecked
	            		// and checked again.
	            		if(!lstOptionsArr.contains(items[which].toString())){
        					lstOptionsArr.add(items[which].toString().trim());
        				}
	            	}
	            } else{
	            	// Unchecking removes the option; the list order is the order of checking, with
	            	// preselected options first in array order, and that order is what the label
	            	// shows.
	            	if(lstOptionsArr.contains(items[which].toString())){
	        			lstOptionsArr.remove(items[which].toString().trim());
	        		}

	            }
	            
	        }
	    });
		
		// The label gets the text Utilities.getArrylistValues builds from lstOptionsArr with ",",
		// or "Doesn't matter" when that text is empty, for example when every real option was
		// unchecked.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(Utilities.getArrylistValues(lstOptionsArr, ",").equals("")){
					tv.setText("Doesn't matter");
				}else{
					tv.setText(Utilities.getArrylistValues(lstOptionsArr, ","));
				}
				
			}
		});

		// Cancel discards the dialog's edits by leaving tv untouched.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
    
	/**
	 * Returns the initial checked flags for arr from the label text value and seeds lstOptionsArr
	 * with the checked real options. Matching uses String.contains: a label "Divorced,Widowed"
	 * against {"Doesn't matter","Single","Divorced","Widowed"} yields {false,false,true,true} and
	 * a list of Divorced and Widowed. Any option whose text appears anywhere inside the label,
	 * even inside another option, is checked too.
	 */
	private boolean[] getMultibleInterestedPos(CharSequence arr[],String value){
		// Cleared first because every dialog shares this list.
		lstOptionsArr.clear();
        boolean[] pos = new boolean[arr.length];
        for (int i = 0; i < arr.length; i++) {
           if(value.contains(arr[i].toString())){
        	   pos[i] = true;
        	   // "Doesn't matter" is checked when the label says so but is kept out of the list,
        	   // which carries only real choices.
        	   if(!arr[i].toString().equals("Doesn't matter")){
        		   lstOptionsArr.add(arr[i].toString());
        	   }
           }else{
        	   pos[i] = false;
           }

        }
        return pos;
	}
	
	

	/**
	 * Fills every label from the current user's row in tbl_filers, using the doesnot_matter string
	 * where a column is null or empty or when no row exists. Submit compares labels with the
	 * literal "Doesn't matter", so that resource string must equal the literal for unset criteria
	 * to be sent as empty.
	 */
	private void loadDetails() {
		Cursor records = null;
		String selectQuery;
		DatabaseConnection dbConnection = new DatabaseConnection(thisActivity);
		dbConnection.openDatabase();
		selectQuery = "select * from tbl_filers where userid = '" + userid + "'";
		records = dbConnection.executeQuery(selectQuery);
		UserDetailsData usd = new UserDetailsData();
		if (records != null) {
			// Only the first matching row is read.
			if (records.moveToNext()) {
				if (records.getCount() > 0) {
					usd.age = records.getString(records.getColumnIndex("age"));
					usd.marital = records.getString(records.getColumnIndex("maritalstatus"));
					usd.interested = records.getString(records.getColumnIndex("interestedin"));
					usd.residency = records.getString(records.getColumnIndex("residencystatus"));
					usd.distance = records.getString(records.getColumnIndex("distancefromyou"));
					usd.child = records.getString(records.getColumnIndex("havechild"));
					usd.height = records.getString(records.getColumnIndex("height"));
					usd.body = records.getString(records.getColumnIndex("bodytype"));
					usd.education = records.getString(records.getColumnIndex("education"));
					usd.occupation = records.getString(records.getColumnIndex("occupation"));
					usd.annualinc = records.getString(records.getColumnIndex("annualincome"));
					usd.religion = records.getString(records.getColumnIndex("religion"));
					// The community column feeds lblCommunity through the caste field.
					usd.caste = records.getString(records.getColumnIndex("community"));
					usd.mothertongue = records.getString(records.getColumnIndex("mothertongue"));
					usd.diet = records.getString(records.getColumnIndex("diet"));
					usd.smoke = records.getString(records.getColumnIndex("smoke"));
					usd.drink = records.getString(records.getColumnIndex("drink"));
					usd.language = records.getString(records.getColumnIndex("language"));
				}
			}
		}
		
		
		if(usd.age!=null && !usd.age.equals("")){
			lblAge.setText(usd.age);
		}else{
			lblAge.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.marital!=null && !usd.marital.equals("")){
			lblMAritalStatus.setText(usd.marital);
		}else{
			lblMAritalStatus.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.interested!=null && !usd.interested.equals("")){
			lblInterestedIn.setText(usd.interested);
		}else{
			lblInterestedIn.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.residency!=null && !usd.residency.equals("")){
			lblResidencyStatus.setText(usd.residency);
		}else{
			lblResidencyStatus.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.distance!=null && !usd.distance.equals("")){
			lblDistanceFromYou.setText(usd.distance);
		}else{
			lblDistanceFromYou.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.child!=null && !usd.child.equals("")){
			lblHaveChildren.setText(usd.child);
		}else{
			lblHaveChildren.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.height!=null && !usd.height.equals("")){
			lblHeight.setText(usd.height);
		}else{
			lblHeight.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.body!=null && !usd.body.equals("")){
			lblBodytype.setText(usd.body);
		}else{
			lblBodytype.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.education!=null && !usd.education.equals("")){
			lblEducation.setText(usd.education);
		}else{
			lblEducation.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.occupation!=null && !usd.occupation.equals("")){
			lblOccupation.setText(usd.occupation);
		}else{
			lblOccupation.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.annualinc!=null && !usd.annualinc.equals("")){
			lblIncome.setText(usd.annualinc);
		}else{
			lblIncome.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.religion!=null && !usd.religion.equals("")){
			lblReligion.setText(usd.religion);
		}else{
			lblReligion.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.caste!=null && !usd.caste.equals("")){
			lblCommunity.setText(usd.caste);
		}else{
			lblCommunity.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.mothertongue!=null && !usd.mothertongue.equals("")){
			lblMotherTongue.setText(usd.mothertongue);
		}else{
			lblMotherTongue.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.diet!=null && !usd.diet.equals("")){
			lblDiet.setText(usd.diet);
		}else{
			lblDiet.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.smoke!=null && !usd.smoke.equals("")){
			lblSMoke.setText(usd.smoke);
		}else{
			lblSMoke.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.drink!=null && !usd.drink.equals("")){
			lblDrinks.setText(usd.drink);
		}else{
			lblDrinks.setText(res.getString(R.string.doesnot_matter));
		}
		
		if(usd.language!=null && !usd.language.equals("")){
			lblLanguage.setText(usd.language);
		}else{
			lblLanguage.setText(res.getString(R.string.doesnot_matter));
		}
		
		
		// Closed only after every label is set, since the values are read from this cursor above.
		if (records != null) {
			records.close();
		}
		if(dbConnection!=null){
			dbConnection.close();
		}
	}
	
	/**
	 * One listener type for all rows and buttons, dispatching on the clicked view's id.
	 */
	class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intentToSetHeight;
			switch (id) {

			case R.id.lnrMaritalStatus:
				// The Pos argument is evaluated first, seeding lstOptionsArr from the label before
				// the dialog opens.
				showMultiChoiceOptions(res.getString(R.string.marital_status),maritalStatusArr,getMultibleInterestedPos(maritalStatusArr,lblMAritalStatus.getText().toString()),lblMAritalStatus);
				break;
			case R.id.lnrInterestedIn:
				showMultiChoiceOptions(res.getString(R.string.interested_in),interestedArr,getMultibleInterestedPos(interestedArr,lblInterestedIn.getText().toString()),lblInterestedIn);
				
				break;
			case R.id.lnrHeight:
				// The current height range goes to SetHeight as its starting value; both strings
				// are empty when none has been set.
				intentToSetHeight = new Intent(
						thisActivity,
						SetHeight.class);
				intentToSetHeight.putExtra("fromheight",
						heightfrom);
				intentToSetHeight.putExtra("toheight",
						heighto);
				startActivityForResult(intentToSetHeight, SETHEIGHT);
				break;
			case R.id.lnrBodyType:
				showMultiChoiceOptions(res.getString(R.string.body_type),bodyTypeArr,getMultibleInterestedPos(bodyTypeArr,lblBodytype.getText().toString()),lblBodytype);		
				break;
			case R.id.lnrAge:
				Intent intentToSetAge = new Intent(
						thisActivity,
						SetAge.class);
				intentToSetAge.putExtra("fromage",
						agefrom);
				intentToSetAge.putExtra("toage",
						ageto);
				// SETAGE brings the chosen range back through onActivityResult.
				startActivityForResult(intentToSetAge, SETAGE);	
				break;
			case R.id.lnrReligion:
				showMultiChoiceOptions(res.getString(R.string.religion),religionArr,getMultibleInterestedPos(religionArr,lblReligion.getText().toString()),lblReligion);
				break;
			case R.id.lnrCommunity:
				// Communities depend on the chosen religions, so the row needs a religion first;
				// loadCommunity then rebuilds communityArr before the dialog reads it.
				if (lblReligion.getText().toString().equals("") || lblReligion.getText().toString().equalsIgnoreCase("Doesn't matter")) {
					Utilities.showAlert(thisActivity,res.getString(R.string.select_religion));
				} else {
					loadCommunity(lblReligion.getText().toString());
					showMultiChoiceOptions(res.getString(R.string.community),communityArr,getMultibleInterestedPos(communityArr,lblCommunity.getText().toString()),lblCommunity);
				}
				break;
			case R.id.lnrSmoke:
				// Smoke and drinks share SmokeAndDrinkArr, but each seeds its checks from its own
				// label.
				showMultiChoiceOptions(res.getString(R.string.smoke),SmokeAndDrinkArr,getMultibleInterestedPos(SmokeAndDrinkArr,lblSMoke.getText().toString()),lblSMoke);
				break;
			case R.id.lnrDrinks:
				showMultiChoiceOptions(res.getString(R.string.drink),SmokeAndDrinkArr,getMultibleInterestedPos(SmokeAndDrinkArr,lblDrinks.getText().toString()),lblDrinks);
				break;
			case R.id.lnrLanguage:
				showMultiChoiceOptions(res.getString(R.string.languages),languageArr,getMultibleInterestedPos(languageArr,lblLanguage.getText().toString()),lblLanguage);
				break;
			case R.id.lnrInterested:
				showMultiChoiceOptions(res.getString(R.string.interested),interestedArr,getMultibleInterestedPos(interestedArr,lblInterestedIn.getText().toString()),lblInterestedIn);
				break;
				
			case R.id.lnrMotherTongue:
				showMultiChoiceOptions(res.getString(R.string.mothertounge),mothertoungeArr,getMultibleInterestedPos(mothertoungeArr,lblMotherTongue.getText().toString()),lblMotherTongue);
				break;
			case R.id.lnrEducation:
				showMultiChoiceOptions(res.getString(R.string.education),educationArr,getMultibleInterestedPos(educationArr,lblEducation.getText().toString()),lblEducation);
				break;
			case R.id.lnrOccupation:
				showMultiChoiceOptions(res.getString(R.string.occupation),occupationArr,getMultibleInterestedPos(occupationArr,lblOccupation.getText().toString()),lblOccupation);
				break;
			case R.id.lnrInCome:
				showMultiChoiceOptions(res.getString(R.string.income),incomeArr,getMultibleInterestedPos(incomeArr,lblIncome.getText().toString()),lblIncome);
				break;
			case R.id.lnrDiet:
				showMultiChoiceOptions(res.getString(R.string.diet),dietArr,getMultibleInterestedPos(dietArr,lblDiet.getText().toString()),lblDiet);
				break;
			// Choosing everyone mode hides the detailed options. The first click sets filter1 true
			// and filtertype to "everyone"; a second click, with filter1 already true, unchecks
			// the button and clears filter1 but leaves filtertype at "everyone".
			case R.id.btnFIlter1:
				scrollFilter2Options.setVisibility(View.GONE);
				btnFilter2.setBackgroundResource(R.drawable.round_uncheck);
				btnFilter1.setBackgroundResource(R.drawable.round_check);
				filter2 = false;
				if(filter1){
					btnFilter1.setBackgroundResource(R.drawable.round_uncheck);
					filter1 = false;
					
				}else{
					filter1 = true;
					filtertype = "everyone";
				}
				break;
				
			case R.id.btnFilter2:
				// Detailed mode shows the options panel; a second click unchecks the button and
				// clears filter2, while the panel stays visible.
				filter1 = false;
				scrollFilter2Options.setVisibility(View.VISIBLE);
				btnFilter1.setBackgroundResource(R.drawable.round_uncheck);
				btnFilter2.setBackgroundResource(R.drawable.round_check);
				if(filter2){
					btnFilter2.setBackgroundResource(R.drawable.round_uncheck);
					filter2 = false;
				}else{
					filter2 = true;
					filtertype = "filters";
				}
				break;
			case R.id.lnrResidencyStatus:
				showMultiChoiceOptions(res.getString(R.string.residency_status),residencyArr,getMultibleInterestedPos(residencyArr,lblResidencyStatus.getText().toString()),lblResidencyStatus);
				break;
			case R.id.lnrDistanceFromYou:
				showMultiChoiceOptions(res.getString(R.string.distance_from_you),distanceArr,getMultibleInterestedPos(distanceArr,lblDistanceFromYou.getText().toString()),lblDistanceFromYou);
				break;
			case R.id.lnrHaveChildren:
				showMultiChoiceOptions(res.getString(R.string.have_children),haveChildArr,getMultibleInterestedPos(haveChildArr,lblHaveChildren.getText().toString()),lblHaveChildren);
				break;
			// Builds the save request from the current state: each label becomes its parameter
			// unless it reads "Doesn't matter", which is sent as "".
			case R.id.btnSubmit:
				
				String marital = "",interested = "",residency = "",distance = "",child = "",bodytype = "",education = "",occupation = "",salary = "",religion = "";
				String caste = "",mothertongue = "",language = "",diet = "",smokes = "",drinks = "";
				// Cleared so entries from the earlier fetch do not leak into this request.
				paramsList.clear();
				if(!lblMAritalStatus.getText().toString().equals("Doesn't matter")){
					marital = lblMAritalStatus.getText().toString();
				}
				if(!lblInterestedIn.getText().toString().equals("Doesn't matter")){
					interested = lblInterestedIn.getText().toString();
				}
				if(!lblResidencyStatus.getText().toString().equals("Doesn't matter")){
					residency = lblResidencyStatus.getText().toString();
				}
				if(!lblDistanceFromYou.getText().toString().equals("Doesn't matter")){
					distance = lblDistanceFromYou.getText().toString();
				}
				if(!lblHaveChildren.getText().toString().equals("Doesn't matter")){
					child = lblHaveChildren.getText().toString();
				}
				if(!lblBodytype.getText().toString().equals("Doesn't matter")){
					bodytype = lblBodytype.getText().toString();
				}
				if(!lblEducation.getText().toString().equals("Doesn't matter")){
					education = lblEducation.getText().toString();
				}
				if(!lblOccupation.getText().toString().equals("Doesn't matter")){
					occupation = lblOccupation.getText().toString();
				}
				if(!lblIncome.getText().toString().equals("Doesn't matter")){
					salary = lblIncome.getText().toString();
				}
				if(!lblReligion.getText().toString().equals("Doesn't matter")){
					religion = lblReligion.getText().toString();
				}
				if(!lblCommunity.getText().toString().equals("Doesn't matter")){
					caste = lblCommunity.getText().toString();
				}
				if(!lblMotherTongue.getText().toString().equals("Doesn't matter")){
					mothertongue = lblMotherTongue.getText().toString();
				}
				if(!lblLanguage.getText().toString().equals("Doesn't matter")){
					language = lblLanguage.getText().toString();
				}
				if(!lblDiet.getText().toString().equals("Doesn't matter")){
					diet = lblDiet.getText().toString();
				}
				if(!lblSMoke.getText().toString().equals("Doesn't matter")){
					smokes = lblSMoke.getText().toString();
				}
				if(!lblDrinks.getText().toString().equals("Doesn't matter")){
					drinks = lblDrinks.getText().toString();
				}
				// Everyone mode sends only apicode, userid and type, and the criteria gathered
				// above are dropped; if neither mode is chosen, paramsList is still empty when
				// SetFiltersThread starts.
				if(filter1){
					
					try {
						String md5key = Utilities.calcHmac();
	                    String apiCode =md5key.substring(5,7)+"IPH0N3"+md5key.substring(27,29);
					    paramsList.put("apicode",apiCode.toUpperCase());
 						paramsList.put("userid",userid);
						paramsList.put("type",filtertype);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}else if(filter2){
					try {
						String md5key = Utilities.calcHmac();
                        String apiCode =md5key.substring(5,7)+"IPH0N3"+md5key.substring(27,29);
						// The unit words are removed from the height fields themselves, so a value
						// such as "5feet 6inches" becomes "5 6", and that stripped text is also
						// what SetHeight receives next time.
						heightfrom = heightfrom.replace("feet", "");
						heightfrom = heightfrom.replace("inches", "");
						heighto = heighto.replace("feet", "");
						heighto = heighto.replace("inches", "");
                   
						paramsList.put("apicode",apiCode.toUpperCase());
						paramsList.put("userid",userid);
						paramsList.put("type",filtertype);
						// Age is sent from agefrom and ageto, not from lblAge's text.
						paramsList.put("agefrom",agefrom);
						paramsList.put("ageto",ageto);
						paramsList.put("marital",marital);
						paramsList.put("interested",interested);
						paramsList.put("residency",residency);
						paramsList.put("distance",distance);
						paramsList.put("child",child);
						paramsList.put("heightfrom",heightfrom);
						paramsList.put("heightto",heighto);
						paramsList.put("bodytype",bodytype);
						paramsList.put("education",education);
						paramsList.put("occupation",occupation);
						paramsList.put("salary",salary);
						paramsList.put("religion",religion);
						paramsList.put("caste",caste);
						paramsList.put("mothertongue",mothertongue);
						paramsList.put("language",language);
						paramsList.put("diet",diet);
						paramsList.put("smokes",smokes);
						paramsList.put("drinks",drinks);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				// paramsList is complete before the thread starts, and the thread reads it while
				// it runs.
				if(Utilities.haveInternet(thisActivity)){
					loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
					new SetFiltersThread().start();
		    	}else{
		    		Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		    	}
				
				break;
			}
		}

		
	}

	/**
	 * Fetches the saved filters on a worker thread; it touches views only through runOnUiThread
	 * and ends by posting AlertRunnable.
	 */
	class GetFiltersThread extends Thread {
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		String type = "";

        public GetFiltersThread() {
		}

		public void run() {

			APIClient1 api_client = new APIClient1(thisActivity,
					res.getString(R.string.getfilters_api) + "&",
					paramsList);
			// Status 3 and status 2 only log a message; message stays "", so AlertRunnable
			// substitutes the internet_problem text.
			api_status = api_client.processAndFetchResponse();
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
                Utilities.print("error_msg========" + response);

			} else if (api_status == 2) {
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
                Utilities.print("failed_msg========");
			} else if (api_status == 1) {
				String server_response = api_client.getResponse();

				try {
					JSONObject respObj = new JSONObject(server_response);

					if (respObj.has("getfilters")) {
						JSONObject filterObj = respObj
								.getJSONObject("getfilters");
						status = filterObj.getString("status");

						// On success the mode is applied to the UI and the returned criteria are
						// written to tbl_filers, which loadDetails reads afterwards.
						if (status.equalsIgnoreCase("success")) {
							DatabaseConnection dbConnect = new DatabaseConnection(thisActivity);
							dbConnect.openDatabase();
							SQLiteDatabase getDatabase = dbConnect
									.getWritableDatabase();
							UserDetailsData usd = new UserDetailsData();
							
							if(filterObj.has("message")){
								message = Utilities.decode(filterObj.getString("message"));
							}
							if(filterObj.has("type")){
								type = Utilities.decode(filterObj.getString("type"));
							}
							
							// Only type "filters" switches to detailed mode and reads the
							// criteria; any other type selects everyone mode.
							if(type.trim().equals("filters")){

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										filter1 = false;
										scrollFilter2Options.setVisibility(View.VISIBLE);
										btnFilter1.setBackgroundResource(R.drawable.round_uncheck);
										btnFilter2.setBackgroundResource(R.drawable.round_check);
										filter2 = true;
										filtertype = "filters";
									}
								});
								
								// split takes "to" as a regex, so "18 to 35" splits into "18 " and
								// " 35", and agefrom and ageto keep the spaces. A value without
								// "to" gives one piece: agefrom becomes the whole text and ageto
								// keeps its old value.
								usd.age = Utilities.decode(filterObj.getString("age"));
								if(usd.age.split("to").length>0){
									agefrom = usd.age.split("to")[0];
								}
								if(usd.age.split("to").length>1){
									ageto = usd.age.split("to")[1];
								}
								
								
								usd.marital = Utilities.decode(filterObj.getString("marital"));
								usd.interested = Utilities.decode(filterObj.getString("interested"));
								usd.residency = Utilities.decode(filterObj.getString("residency"));
								usd.distance = Utilities.decode(filterObj.getString("distance"));
								usd.child = Utilities.decode(filterObj.getString("child"));
								usd.height = Utilities.decode(filterObj.getString("height"));
								// Height uses the same split, filling heightfrom and heighto in
								// the form that submit later strips of "feet" and "inches".
								if(usd.height.split("to").length>0){
									heightfrom = usd.height.split("to")[0];
								}
								if(usd.height.split("to").length>1){
									heighto = usd.height.split("to")[1];
								}
								usd.body = Utilities.decode(filterObj.getString("bodytype"));
								usd.education = Utilities.decode(filterObj.getString("education"));
								usd.occupation = Utilities.decode(filterObj.getString("occupation"));
								usd.annualinc = Utilities.decode(filterObj.getString("income"));
								usd.religion = Utilities.decode(filterObj.getString("religion"));
								usd.caste = Utilities.decode(filterObj.getString("caste"));
								usd.mothertongue = Utilities.decode(filterObj.getString("mothertongue"));
								usd.language = Utilities.decode(filterObj.getString("language"));
								usd.diet = Utilities.decode(filterObj.getString("diet"));
								usd.smoke = Utilities.decode(filterObj.getString("smokes"));
								usd.drink = Utilities.decode(filterObj.getString("drinks"));
							}else{

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scrollFilter2Options.setVisibility(View.GONE);
										btnFilter2.setBackgroundResource(R.drawable.round_uncheck);
										btnFilter1.setBackgroundResource(R.drawable.round_check);
										filter2 = false;
										filter1 = true;
										filtertype = "everyone";
									}
								});
								
								
							}

							// Every row of tbl_filers is deleted, not only this user's, before the
							// fresh row goes in.
							String deleteUserdetailQuery = "delete from tbl_filers";
							SQLiteStatement delete_userdetail_statement = getDatabase
									.compileStatement(deleteUserdetailQuery);
							delete_userdetail_statement.execute();
							delete_userdetail_statement.close();
							
							String selectQuery = "SELECT userid FROM tbl_filers WHERE userid = '"
									+ userid + "'";
							Cursor RecordSet = dbConnect.executeQuery(selectQuery);
							// After that delete the count check finds no row for this user, so the
							// insert follows.
							if (RecordSet != null) {

								if (RecordSet.getCount() == 0) {
									selectQuery = "INSERT INTO tbl_filers";
									selectQuery = selectQuery + "(userid";
									selectQuery = selectQuery + ",age";
									selectQuery = selectQuery + ",maritalstatus";
									selectQuery = selectQuery + ",interestedin";
									selectQuery = selectQuery + ",residencystatus";
									selectQuery = selectQuery + ",distancefromyou";
									selectQuery = selectQuery + ",havechild";
									selectQuery = selectQuery + ",height";
									selectQuery = selectQuery + ",bodytype";
									selectQuery = selectQuery + ",education";
									selectQuery = selectQuery + ",occupation";
									selectQuery = selectQuery + ",annualincome";
									selectQuery = selectQuery + ",religion";
									selectQuery = selectQuery + ",community";
									selectQuery = selectQuery + ",mothertongue";
									selectQuery = selectQuery + ",diet";
									selectQuery = selectQuery + ",smoke";
									selectQuery = selectQuery + ",drink";
									selectQuery = selectQuery + ",language";
									// Nineteen placeholders, bound below in the same order as the
									// column list, with index 1 as userid.
									selectQuery = selectQuery+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
									SQLiteStatement insertAddressStatement = getDatabase.compileStatement(selectQuery);
									insertAddressStatement.bindString(1,userid);
									insertAddressStatement.bindString(2, usd.age);
									insertAddressStatement.bindString(3, usd.marital);
									insertAddressStatement.bindString(4, usd.interested);
									insertAddressStatement.bindString(5, usd.residency);
									insertAddressStatement.bindString(6, usd.distance);
									insertAddressStatement.bindString(7, usd.child);
									insertAddressStatement.bindString(8, usd.height);
									insertAddressStatement.bindString(9, usd.body);
									insertAddressStatement.bindString(10, usd.education);
									insertAddressStatement.bindString(11, usd.occupation);
									insertAddressStatement.bindString(12, usd.annualinc);
									insertAddressStatement.bindString(13, usd.religion);
									insertAddressStatement.bindString(14, usd.caste);
									insertAddressStatement.bindString(15, usd.mothertongue);
									insertAddressStatement.bindString(16, usd.diet);
									insertAddressStatement.bindString(17, usd.smoke);
									insertAddressStatement.bindString(18, usd.drink);
									insertAddressStatement.bindString(19, usd.language);
									insertAddressStatement.executeInsert();
									insertAddressStatement.close();

								}
							}
							
							if(RecordSet!=null){
								RecordSet.close();
							}
							if(dbConnect!=null){
								dbConnect.close();
							}
						} else {
							message = Utilities.decode(filterObj.getString("message"));
						}

					} else if (respObj.has("request_errors")) {
						JSONArray errorArr = respObj
								.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}

			// Posted for every api_status value, so the progress dialog is dismissed after each
			// fetch.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	/**
	 * Finishes a fetch on the UI thread: it closes the progress dialog, alerts on anything other
	 * than success, then refreshes the labels.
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
			if (loading != null) {
				if (loading.isShowing()) {
					loading.cancel();
				}
			}

			// An empty message comes from status 2 or 3 or from a response without one; the
			// connection-problem text replaces it.
			if (message.equals("")) {
				message = res.getString(R.string.internet_problem);
			}
			if(status.equals("") || !status.equalsIgnoreCase("success")){
				Utilities.showAlert(thisActivity, message);
			}
			
			// Runs after failures too, so the labels show whatever tbl_filers already holds.
			loadDetails();

		}
	}
	
	/**
	 * Finishes a save on the UI thread; both outcomes show the server message, and success also
	 * refetches the filters so the labels match what the server stored.
	 */
	class SetFiltersAlertRunnable implements Runnable{
		
		String status="",message="";
		
		public SetFiltersAlertRunnable(String status,String message){
			this.status = status;
			this.message = message;
		}
		
		@Override
		public void run(){
			
			if(loading!=null){
				if(loading.isShowing()){
					loading.cancel();
				}
			}
			
			if(status.equals("") || !status.equalsIgnoreCase("success")){
				Utilities.showAlert(thisActivity, message);
			} else{
				Utilities.showAlert(thisActivity, message);
				// Reset to the fetch parameters, apicode and userid, because GetFiltersThread
				// reads paramsList.
				paramsList.clear();
				try {
				String md5key = Utilities.calcHmac();
	            String apiCode =md5key.substring(5,7)+"IPH0N3"+md5key.substring(27,29);
		        paramsList.put("apicode",apiCode.toUpperCase());
				paramsList.put("userid",userid);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(Utilities.haveInternet(thisActivity)){
					// A new progress dialog replaces loading while the refetch runs, and
					// AlertRunnable closes it.
					loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
					new GetFiltersThread().start();
				}else{
					Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
				}
			}
		}
	}
	
	/**
	 * Saves the filters held in paramsList on a worker thread, then posts SetFiltersAlertRunnable
	 * with the server status and message.
	 */
	class SetFiltersThread extends Thread {

		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		String type = "";

		public SetFiltersThread() {
		}

		public void run() {

			APIClient1 api_client = new APIClient1(thisActivity,
					res.getString(R.string.setfilters_api) + "&",
					paramsList);

			// On status 3 or 2, status and message stay "", so SetFiltersAlertRunnable passes an
			// empty message to Utilities.showAlert; unlike AlertRunnable, it substitutes no
			// default text.
			api_status = api_client.processAndFetchResponse();
			if (api_status == 3) {
				String error_msg = api_client.getErrorMessage();
				response = error_msg;
                Utilities.print("error_msg========" + response);

			} else if (api_status == 2) {
				String failed_msg = api_client.getFailedMessage();
				response = failed_msg;
                Utilities.print("failed_msg========");
			} else if (api_status == 1) {
				String server_response = api_client.getResponse();

				try {
					JSONObject respObj = new JSONObject(server_response);

					if (respObj.has("setfilters")) {
						JSONObject filterObj = respObj
								.getJSONObject("setfilters");

						// This status decides whether SetFiltersAlertRunnable runs the refetch.
						status = filterObj.getString("status");
						message = Utilities.decode(filterObj.getString("message"));


					} 
					 else if (respObj.has("request_errors")) {
							JSONArray errorArr = respObj
									.getJSONArray("request_errors");
							JSONObject errorObj = errorArr.getJSONObject(0);
							message = errorObj.getString("message");
						}
					
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}

			// Posted for every api_status value, so the progress dialog is closed after each save
			// attempt.
			runOnUiThread(new SetFiltersAlertRunnable(status,message));
		}
	}
}
