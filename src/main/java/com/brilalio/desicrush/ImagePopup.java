/*
 * Shows one photo at full size, with a button that closes the screen.
 */
package com.brilalio.desicrush;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A photo sent in a conversation, shown large: ViewConversation opens it with the photo's URL in
 * the extra "image".
 */
public class ImagePopup extends DesiCrush {

	ImageView imgPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_popup);
		imgPopup = (ImageView)findViewById(R.id.imgPopup);
		((Button)findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimg)
			.showImageForEmptyUri(R.drawable.no_image_female).showImageOnFail(R.drawable.no_image_female)
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The URL is used exactly as passed. A missing extra gives a null URI, which shows the
		// empty-URI placeholder, and a failed load shows the same image.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), imgPopup, options);
	}
}
