/*
 * Lets the user choose a from-height and a to-height from the height string array and returns them
 * to the caller. initialize shows the incoming fromheight and toheight extras in two labels.
 * Tapping either row opens a single-choice dialog with the label's current entry checked, and
 * picking an entry writes it into that label. appBackButtonClicked returns the two label texts in
 * a RESULT_OK intent under the keys fromage and toage, then finishes.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

public class SetHeight extends DesiCrush {

	Activity thisActivity;
	Resources res;
	String userid="";
	LinearLayout lnrHeightFrom,lnrHeightTo;
	TextView lblHeight1,lblHeight2;
	CharSequence[] heightArr;
	String heightfrom,heightto;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_height);
		thisActivity=this;
		res=getResources();
		userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		String SCREEN_LABEL = "Set Height";
		String APP_NAME = "DesiCrush";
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
	
	private void initialize()
	{
		lblHeight1=(TextView)findViewById(R.id.lblHeightFrom);
		lblHeight2=(TextView)findViewById(R.id.lblHeightTo);
		
		Bundle extras=getIntent().getExtras();
        if(extras!=null){
        	heightfrom=extras.getString("fromheight");
        	heightto=extras.getString("toheight");
       }
		
		heightArr=res.getStringArray(R.array.height);
		
		lnrHeightFrom=(LinearLayout)findViewById(R.id.lnrHeightFrom);
		lnrHeightTo=(LinearLayout)findViewById(R.id.lnrHeightTo);
		lnrHeightFrom.setOnClickListener(new OnCLick());
		lnrHeightTo.setOnClickListener(new OnCLick());
		
		// From here on the labels, not heightfrom and heightto, hold the current choice.
		lblHeight1.setText(heightfrom);
		lblHeight2.setText(heightto);
	}
	
	class OnCLick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch(id){
			case R.id.lnrHeightFrom:
				// Both rows use the same dialog title and array and differ only in which label
				// they read and update.
				showOptions(res.getString(R.string.within),heightArr,getPos(heightArr,lblHeight1.getText().toString()),lblHeight1);
				break;
			case R.id.lnrHeightTo:
				showOptions(res.getString(R.string.within),heightArr,getPos(heightArr,lblHeight2.getText().toString()),lblHeight2);
				break;
			}
		}
	}
	
	/**
	 * Pos is the index shown as checked. Choosing an item closes the dialog and copies that item's
	 * text into tv; Cancel leaves tv as it was.
	 */
	private void showOptions(String title,final CharSequence[] items,int Pos,final TextView tv){
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
	    builder.setTitle(title);
	    builder.setSingleChoiceItems(items,Pos, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            tv.setText(items[which].toString());
	        }
	    });
	
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Linear, case-insensitive search that returns the first matching index. It returns 0 when
	 * nothing matches or arr is null, so a label such as an empty one opens with the first item
	 * checked; a label equal to arr[2] gives 2.
	 */
	private int getPos(CharSequence[] arr,String value){
		int pos=0;
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				if(arr[i]!=null && arr[i].toString().equalsIgnoreCase(value)){
					pos= i;
					return pos;
				}
			}
		}
		return pos;
	}

	@Override
	public void appBackButtonClicked() {
		Intent intentToSetFilters = new Intent(thisActivity,SetFilters.class);
        // The heights go out under the same keys SetAge uses for ages.
        intentToSetFilters.putExtra("fromage",lblHeight1.getText().toString());
        intentToSetFilters.putExtra("toage",lblHeight2.getText().toString());
        setResult(Activity.RESULT_OK,intentToSetFilters);
        thisActivity.finish();
	}	
}
