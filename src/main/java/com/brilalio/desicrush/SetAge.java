/*
 * Lets the user pick a from-age and a to-age on two number pickers and returns the chosen pair to
 * the caller. initialize seeds both pickers from the fromage and toage extras. Each picker's
 * change listener updates its label and the matching agefrom or ageto string. appBackButtonClicked
 * sends those strings back as fromage and toage in a RESULT_OK intent, then finishes.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;

import net.simonvt.numberpicker.NumberPicker;

public class SetAge extends DesiCrush {

	Activity thisActivity;
	Resources res;
	TextView lblAge1,lblAge2;
	String agefrom,ageto;
	String userid="";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_age);
		thisActivity=this;
		res=getResources();
		userid=DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		
		String SCREEN_LABEL = "Set Age";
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
		lblAge1=(TextView)findViewById(R.id.lblAge1);
		lblAge2=(TextView)findViewById(R.id.lblAge2);
		
		Bundle extras=getIntent().getExtras();
        if(extras!=null){
        	agefrom=extras.getString("fromage");
        	ageto=extras.getString("toage");
       }
        
        final NumberPicker np=(NumberPicker)findViewById(R.id.numberPickerFromAge);
        np.setMaxValue(80);
        np.setMinValue(10);
        // Both extras must hold integer text, spaces allowed; a missing extra leaves agefrom or
        // ageto null, and that or non-numeric text throws here during onCreate.
        np.setValue(Integer.parseInt(agefrom.trim()));
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);
        
        final NumberPicker np1=(NumberPicker)findViewById(R.id.numberPickerToAge);
        np1.setMaxValue(80);
        np1.setMinValue(10);
        np1.setValue(Integer.parseInt(ageto.trim()));
        np1.setFocusable(true);
        np1.setFocusableInTouchMode(true);

        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker view, int oldVal, int newVal) {
				// The from label is padded on both sides while the to label gets only a leading
				// space, so 25 shows as " 25 " and " 25".
				lblAge1.setText(" "+np.getValue()+" ");
				agefrom=""+np.getValue();
			}
        });
        
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker view, int oldVal, int newVal) {
				lblAge2.setText(" "+np1.getValue());
				ageto=""+np1.getValue();
			}
        });
	}

	@Override
	public void appBackButtonClicked() {
		// A picker the user never moved still returns the extra exactly as received, including any
		// spaces.
		Intent intentToSetFilters = new Intent(thisActivity,SetFilters.class);
        intentToSetFilters.putExtra("fromage",agefrom);
        intentToSetFilters.putExtra("toage",ageto);
        setResult(Activity.RESULT_OK,intentToSetFilters);
        thisActivity.finish();
	}
}
