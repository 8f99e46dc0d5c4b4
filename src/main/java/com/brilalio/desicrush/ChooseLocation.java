/*
 * Lets the user pick one country, state or city from a single-choice list and hands the pick back
 * to the screen that opened it. The intent extra "category" picks the source. Countries come from
 * the local tbl_country table, while states and cities are fetched from the server with an
 * apicode, the user id and the parent ids held in paramsList. Each loader runs on a worker thread
 * and fills the shared lstAddressData, appending an "Other" row with id "0". It also sets pos to
 * the index of the row whose name equals the passed location_name, and the list is then bound on
 * the UI thread. Done or the app back button returns the checked row's name and id through
 * setResult and finishes.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalio.desicrush.beans.AddressDetailsData;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;
import com.brilalio.desicrush.view.InertCheckBox;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseLocation extends DesiCrush{
	LinearLayout lnrLocationList;
	Activity thisActivity;
	Resources res;
	ProgressDialog loading;
	ListView lstLocation;
	AddressAdapter addressAdapter;
	/**
	 * Filled by worker threads and read on the UI thread; the adapter keeps this same instance, so
	 * a refill shows once notifyDataSetChanged is called.
	 */
	ArrayList<AddressDetailsData> lstAddressData = new ArrayList<AddressDetailsData>();
	/**
	 * addressName and addressId hold the chosen row and are returned as extras; category and the
	 * parent ids come from the launch intent.
	 */
	String addressName = "", addressId = "", category = "", category_id = "", countryId = "", stateId = "", cityId = "";
	LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
	String userid="";
	String strLocationName = "";
	/**
	 * Index in lstAddressData of the row whose name matches strLocationName, used to pre-check
	 * that row when the list is bound.
	 */
	int pos = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_location);
		thisActivity = this;
		res = getResources();
		
		// Read before initialize because the state and city requests put userid into paramsList.
		userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		initialize();
		
	}
	
	private void initialize() {
		lnrLocationList=(LinearLayout)this.findViewById(R.id.lnrLocationLsit);
		lstLocation = (ListView) this.findViewById(R.id.listLocation);
		// Single choice means checking one row unchecks the others, which lets showSelectedItems
		// take one result.
		lstLocation.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstLocation.setItemsCanFocus(false);

		customFont.set_font((TextView) findViewById(R.id.lblPageTitle));
		
		// country_id, state_id, city_id and location_name are optional and keep their "" defaults
		// when they are absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = extras.getString("category");
			category_id = extras.getString("category_id");
			if(extras.containsKey("country_id"))
			{
				countryId = extras.getString("country_id");
			}
			if(extras.containsKey("state_id"))
			{
				stateId = extras.getString("state_id");
			}
			if(extras.containsKey("city_id"))
			{
				cityId = extras.getString("city_id");
			}
			if(extras.containsKey("location_name"))
			{
				strLocationName = extras.getString("location_name");
			}
		}
		((Button) findViewById(R.id.btnDone)).setOnClickListener(new OnClick());
		((Button) findViewById(R.id.btnDone)).setOnTouchListener(new OnTouchEvent(R.drawable.edit_bt_normal,
				R.drawable.edit_bt_over));
		
		// The dialog is dismissed by whichever path ends the load: the country loader,
		// AlertRunnable, or the offline branches below.
		loading = ProgressDialog.show(thisActivity, null, res.getString(R.string.loading));
		
		
		// "country" reads the local database and needs no network; "state" and "city" check for
		// internet first and call the server.
		if(category.equals("country"))
		{
			new LoadCountryList().start();
		}
		else if(category.equals("state"))
		{
			try {
				String md5key = Utilities.calcHmac();
				// The apicode is the two characters at indexes 5 and 6 of calcHmac's result, the
				// fixed middle text, then the characters at 27 and 28, uppercased on the next
				// line; a result shorter than 29 characters makes substring throw, and the catch
				// leaves paramsList without these entries.
				String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
				
				paramsList.put("apicode",apiCode.toUpperCase());
				paramsList.put("userid",userid);
				paramsList.put("country",countryId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(Utilities.haveInternet(thisActivity))
				new AddressThread().start();
			else {
				loading.cancel();
				Utilities.showAlert(thisActivity, res
					.getString(R.string.internet_problem));
			}
		}
		else if(category.equals("city"))
		{
			try {
				// Same apicode as the state branch, with the chosen state added as region.
				String md5key = Utilities.calcHmac();
				String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
				
				paramsList.put("apicode",apiCode.toUpperCase());
				paramsList.put("userid",userid);
				paramsList.put("country",countryId);
				paramsList.put("region",stateId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(Utilities.haveInternet(thisActivity))
				new CityThread().start();
			else {
				loading.cancel();
				Utilities.showAlert(thisActivity, res
					.getString(R.string.internet_problem));
			}
		}
	}
	/**
	 * Loads every country from the local tbl_country table into lstAddressData, then binds the
	 * list on the UI thread.
	 */
	class LoadCountryList extends Thread {

		@Override
		public void run() {
			DatabaseConnection dbConnection=new DatabaseConnection(thisActivity);
			dbConnection.openDatabase();
			
			String selectQuery = "select countrid,countryname from tbl_country";	
			Cursor records = dbConnection.executeQuery(selectQuery);
			if (records != null) {
				// moveToNext places the cursor on the first row; the loop then reads getCount
				// rows, advancing after each, so with 3 rows it reads rows 0, 1 and 2.
				if (records.moveToNext()) {
					if (records.getCount() > 0) {
						for (int len = 0; len < records.getCount(); len++) 
						{
							AddressDetailsData ad = new AddressDetailsData();
							ad.addressid = records.getString(0);
							ad.addressname = records.getString(1);
							// len equals the row's index in lstAddressData because every country
							// is added, so pos can be used directly with setItemChecked.
							if(strLocationName!=null && !strLocationName.equals("") && strLocationName.equals(ad.addressname))
							{
								pos = len;
							}
							lstAddressData.add(ad);
							records.moveToNext();
						}
						// "Other" is appended only when the table returned rows, and always as the
						// last entry.
						AddressDetailsData ad = new AddressDetailsData();
						ad.addressid = "0";
						ad.addressname = "Other";
						lstAddressData.add(ad);
					}
				}
			}
			if(records!=null)
				records.close();

			if(dbConnection!=null)
				dbConnection.close();

			if (loading != null && loading.isShowing())
				loading.cancel();
			
			// Views may only be touched on the UI thread; when no rows were loaded the list is
			// left as it was.
			runOnUiThread(new Runnable() {
				public void run() {
					if(lstAddressData.size()>0)
					{
						lstLocation.setBackgroundResource(R.drawable.register_bg);
						// The adapter is created once and reused on later loads.
						if (addressAdapter != null) {
							addressAdapter.setSearchList(lstAddressData);
							addressAdapter.notifyDataSetChanged();
						} else {
							addressAdapter = new AddressAdapter(thisActivity, lstAddressData,strLocationName);
							lstLocation.setAdapter(addressAdapter);
						}
						if(strLocationName!=null && !strLocationName.equals(""))
							lstLocation.setItemChecked(pos, true);
					}
				}
			});
		}
	}
	/**
	 * Fetches the state list for countryId and parses it into lstAddressData; the outcome is
	 * handed to AlertRunnable.
	 */
	class AddressThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "";

		public void run() {
			APIClient1 api_client = null;
			if(category.equals("state"))
				api_client = new APIClient1(thisActivity, res.getString(R.string.state_api) + "&", paramsList);
			else if(category.equals("city"))
				api_client = new APIClient1(thisActivity, res.getString(R.string.city_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			// Cleared before parsing so rows from an earlier load are not repeated.
			lstAddressData.clear();
			// The codes are 3 for an error message, 2 for a failed message and 1 for a usable
			// response body. For 2 and 3, status stays "", so AlertRunnable shows the client's
			// text, which message holds.
			if (api_status == 3) { 
				String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" + response);
			} else if (api_status == 2) { 
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
			} else if (api_status == 1) { 
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();

				try {
					JSONObject respObj = new JSONObject(response);
					// A usable body looks like
					// {"getregions":{"status":...,"regions":{"region":[{"id":...,"name":...}]}}};
					// otherwise the first entry of request_errors supplies the message.
					if (respObj.has("getregions")) { 
						JSONObject regionObj = respObj.getJSONObject("getregions");
						status = regionObj.getString("status");
						if (status.equalsIgnoreCase("success")) {
							JSONObject Obj = regionObj.getJSONObject("regions");
							JSONArray regionArr = Obj.getJSONArray("region");
							if(regionArr.length()>0)
							{
								for (int region_i = 0; region_i < regionArr.length(); region_i++) 
								{
									JSONObject regObj = regionArr.getJSONObject(region_i);
									
									AddressDetailsData ad = new AddressDetailsData();
									
									ad.addressid = Utilities.decode(regObj.getString("id"));
									ad.addressname = Utilities.decode(regObj.getString("name"));
									
									// region_i matches the list index here because every region is
									// added before "Other".
									if(strLocationName!=null && !strLocationName.equals("") && strLocationName.equals(ad.addressname))
									{
										pos = region_i;
									}
									
									lstAddressData.add(ad);
								}
								AddressDetailsData ad = new AddressDetailsData();
								ad.addressid = "0";
								ad.addressname = "Other";
								lstAddressData.add(ad);
							}
						} 
						else {
							message = Utilities.decode(regionObj.getString("message"));
						}
					}
					else if (respObj.has("request_errors")) 
					{
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, such as a missing key, replaces the message with the
					// generic API problem text.
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Posted on every path, so the dialog is always dismissed and either the list or an
			// alert is shown.
			runOnUiThread(new AlertRunnable(status, message));
		}
	}
	/**
	 * Same flow as AddressThread but for cities of stateId, parsed from the "getcities" object and
	 * skipping empty names.
	 */
	class CityThread extends Thread {
		int api_status = 0;
		String status = "", message = "", response = "";

		public void run() {
			APIClient1 api_client = null;
			if(category.equals("state"))
				api_client = new APIClient1(thisActivity, res.getString(R.string.state_api) + "&", paramsList);
			else if(category.equals("city"))
				api_client = new APIClient1(thisActivity, res.getString(R.string.city_api) + "&", paramsList);
			api_status = api_client.processAndFetchResponse();
			lstAddressData.clear();
			if (api_status == 3) { 
				String error_msg = api_client.getErrorMessage();
				response = message = error_msg;
				Utilities.print("error_msg========" + response);
			} else if (api_status == 2) { 
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
			} else if (api_status == 1) { 
				String server_response = api_client.getResponse();
				response = Html.fromHtml(server_response).toString();
				response = server_response.trim();

				try {
					JSONObject respObj = new JSONObject(response);
					if(respObj.has("getcities")) 
					{ 
						JSONObject cityObj = respObj.getJSONObject("getcities");
						status = cityObj.getString("status");
						if (status.equalsIgnoreCase("success")) {
							JSONObject Obj = cityObj.getJSONObject("cities");
							JSONArray cityArr = Obj.getJSONArray("city");
							if(cityArr.length()>0)
							{
								for (int region_i = 0; region_i < cityArr.length(); region_i++) 
								{
									JSONObject citiesObj = cityArr.getJSONObject(region_i);
									
									AddressDetailsData ad = new AddressDetailsData();
									
									ad.addressid = Utilities.decode(citiesObj.getString("id"));
									ad.addressname = Utilities.decode(citiesObj.getString("name"));
									
									// For server entries "A", an empty name, then "B" with
									// location_name "B", pos becomes 1, which is B's row in the
									// list.
									if(strLocationName!=null && !strLocationName.equals("") && strLocationName.equals(ad.addressname))
									{
										pos = lstAddressData.size();
									}
									
									// Entries with an empty name are skipped, so pos counts the
									// rows already listed, not the server's entries.
									if(ad.addressname!=null && !ad.addressname.equals(""))
										lstAddressData.add(ad);
								}
								// As with states, "Other" is added only when the server sent at
								// least one city.
								AddressDetailsData ad = new AddressDetailsData();
								ad.addressid = "0";
								ad.addressname = "Other";
								lstAddressData.add(ad);
							}
						} 
						else {
							message = Utilities.decode(cityObj.getString("message"));
						}
					}
					else if (respObj.has("request_errors")) 
					{
						JSONArray errorArr = respObj.getJSONArray("request_errors");
						JSONObject errorObj = errorArr.getJSONObject(0);
						message = errorObj.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			runOnUiThread(new AlertRunnable(status, message));
		}
	}

	/**
	 * Runs on the UI thread after a server load, either binding the parsed list or showing the
	 * message.
	 */
	class AlertRunnable implements Runnable {
		String status = "", message = "";
		public AlertRunnable(String status, String message) {
			this.status = status;
			this.message = message;
		}
		public void run() {
			if (loading != null && loading.isShowing())
				loading.cancel();
			// An empty status means the body was never parsed (client error, failure, or an
			// unrecognised shape), so only the message can be shown.
			if (!status.equals("")) {
				if (status.equalsIgnoreCase("success")) {
					lstLocation.setBackgroundResource(R.drawable.register_bg);
					// A success with no rows shows neither a list nor an alert.
					if(lstAddressData.size()>0)
					{
						if (addressAdapter != null) {
							addressAdapter.setSearchList(lstAddressData);
							addressAdapter.notifyDataSetChanged();
						} else {
							addressAdapter = new AddressAdapter(thisActivity, lstAddressData,strLocationName);
							lstLocation.setAdapter(addressAdapter);
						}
						if(strLocationName!=null && !strLocationName.equals(""))
							lstLocation.setItemChecked(pos, true);
					}
				} else {
					Utilities.showAlert(thisActivity, message);
				}
			} else {
				Utilities.showAlert(thisActivity, message);
			}
		}
	}
	/**
	 * Routes the Done button to showSelectedItems.
	 */
	class OnClick implements android.view.View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnDone:
				showSelectedItems();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Returns the checked row's name and id to the caller and finishes this screen.
	 */
	private void showSelectedItems()
	{
		StringBuffer sb = new StringBuffer("Selection: ");
		// The array can keep positions whose value is false after a row is unchecked, which is why
		// isChecked is tested below.
		SparseBooleanArray checkedItems = lstLocation.getCheckedItemPositions();
		if (checkedItems != null) {
			boolean isFirstSelected = true;
			int checkedItemsCount = checkedItems.size();
			// With single choice at most one entry is true, so addressName and addressId end up as
			// that row.
			for (int i = 0; i < checkedItemsCount; ++i) {
				int position = checkedItems.keyAt(i);
				boolean isChecked = checkedItems.valueAt(i);
				if (isChecked) {
					if (!isFirstSelected) {
						sb.append(", ");
					}
					if (position > -1)
					{
						sb.append(lstAddressData.get(position).addressname);
						addressName=lstAddressData.get(position).addressname;
						addressId=lstAddressData.get(position).addressid;
					}
					isFirstSelected = false;
				}
			}

			
			// If no row is checked, addressName and addressId keep their earlier values ("" at
			// first) and are still returned with RESULT_OK.
			Intent i = new Intent(thisActivity, EditLocation.class);
			i.putExtra("addressName", addressName);
			i.putExtra("addressId", addressId);
			setResult(RESULT_OK, i);
			thisActivity.finish();
		} else {
			Toast.makeText(this, "No selection info available",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Shows each AddressDetailsData name in an item row with a caption and an InertCheckBox.
	 */
	public class AddressAdapter extends BaseAdapter {
		List<AddressDetailsData> AddressList;
		Activity context;
		LayoutInflater inflater;
		String strLocationName = "";
		public AddressAdapter(Activity context,
				List<AddressDetailsData> requestsList,String strLocationName) {
			this.AddressList = requestsList;
			this.context = context;
			this.strLocationName = strLocationName;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return AddressList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the data object, so callers read rows from
			// lstAddressData by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged for the change
		 * to show.
		 */
		public void setSearchList(List<AddressDetailsData> selectedList) {
			this.AddressList = selectedList;
		}

		public View getView(int position, View vi, ViewGroup parent) {
			final int index = position;

			final AddressDetailsData ad = AddressList.get(index);

			ActivityHolder viewHolder;
			// A new row is inflated only when no recycled view is passed in; the holder caches its
			// child views in the tag.
			if (vi == null) {
				vi = inflater.inflate(R.layout.item, null);
				viewHolder = new ActivityHolder();
				viewHolder.lblName = (TextView) vi.findViewById(R.id.itemCaption);
				viewHolder.chkBox = (InertCheckBox) vi.findViewById(R.id.itemCheckBox);
				vi.setTag(viewHolder);
			} else {
				viewHolder = (ActivityHolder) vi.getTag();
			}

			// The font is applied on every bind, so recycled rows get it too.
			customFont.set_font(viewHolder.lblName);
			
			viewHolder.lblName.setText(ad.addressname);
			
			return vi;
		}

		public class ActivityHolder {
			TextView lblName;
			InertCheckBox chkBox;
			LinearLayout lnr;
		}
	}
	/**
	 * The app's back button also returns the current selection with RESULT_OK instead of
	 * cancelling.
	 */
	@Override
	public void appBackButtonClicked() 
	{
		showSelectedItems();
	}
}
