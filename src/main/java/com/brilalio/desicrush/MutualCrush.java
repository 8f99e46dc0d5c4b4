/*
 * Shows the match screen for two users who each have a crush on the other: the logged-in user's
 * stored profile image and the partner's image, loaded through the Universal Image Loader, plus a
 * caption with the partner's name. Send Message opens ViewConversation for the partner id and Send
 * Later closes the screen. The screen expects otherUrl, partnerid and partnername extras. Any
 * exception during setup is caught and printed, which can leave the images, caption or buttons
 * unset.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalio.desicrush.utilities.DatabaseConnection;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MutualCrush  extends DesiCrush {
	
	Activity thisActivity;
	Resources res;
	DatabaseConnection dbConnect;
	long SPLASH_WAITING_TIME = 3000;
	private DisplayImageOptions options;
	/**
	 * displayImage on this singleton needs the loader to have been initialized with a
	 * configuration beforehand.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mutual_crush);
        thisActivity = this;
        // get resource 
   	 	res = getResources();
   	 	
   	 	//init image loader options
  	 	options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loadingimg)
			.showImageForEmptyUri(R.drawable.no_image_female)
			.showImageOnFail(R.drawable.no_image_female)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

   	 	try 
        {
       	 	// getExtras returns null when the intent has no extras; the resulting exception lands
       	 	// in the catch below before any button is wired.
       	 	String otherUrl =getIntent().getExtras().getString("otherUrl");
       	 // Declared final so the anonymous click listener below can capture it.
       	 final String partnerid =getIntent().getExtras().getString("partnerid");
       	 	String partnername =getIntent().getExtras().getString("partnername");
       	 	
       	 	ImageView myImage = (ImageView)findViewById(R.id.myImage);
       	 	ImageView otherImage = (ImageView)findViewById(R.id.otherImage);
       	 	
       	 	TextView lblCrushEachOther=(TextView)findViewById(R.id.lblCrushEachOther);
       	 	// crush_each_other is a format string whose placeholder is filled with the partner's
       	 	// name.
       	 	lblCrushEachOther.setText(String.format(getString(R.string.crush_each_other), partnername));
       	 	
       	 	
       	 	imageLoader.displayImage(DesiCrushUserPreferences.getProfileImage(thisActivity), myImage,options);
       	 	imageLoader.displayImage(otherUrl, otherImage,options);
       	 	
       	 	Button btnSendMessage=(Button)findViewById(R.id.btnSendMessage);
       	 	
       	 	btnSendMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					Intent intentToConversation  = new Intent(thisActivity,ViewConversation.class);
					intentToConversation.putExtra("partnerid", partnerid);
					startActivity(intentToConversation);
				}
			});
       	 	
       	 	
       	 	
       	 	Button btnSendLater=(Button)findViewById(R.id.btnSendLater);
       	 	
       	 	btnSendLater.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					// Finishing returns the user to the screen that opened this one.
					thisActivity.finish();
				}
			});
       	 	
        }
        catch(Exception e)
        {
       	 	e.printStackTrace();
        }
	}
}
