/*
 * Shows a user's photos full-screen in a swipeable pager, starting at the position passed in.
 * initialize reads the "user_preview_image", "image_position" and "user_name" extras and then
 * starts AddToFlipper on a background thread. AddToFlipper posts one UI-thread task per photo, and
 * each task inflates a pinch-zoom page and loads its full-size image. image_position is shared by
 * the previous/next buttons and the pager's switch listener, which keep it, the "Showing x of n"
 * counter and the button states in step.
 */
package com.brilalio.desicrush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilalio.desicrush.view.HorizontalPager;
import com.brilalio.desicrush.view.PinchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class UserImagePreview extends DesiCrush {

	/* Element instance of different controls */
	ImageView imgPrevious, imgNext,imgOriginalImage;
	ProgressBar pbar;
	HorizontalPager pageSwiper;
	TextView lblPageTitle,lblCount;

	/* Variable instance of different controls */
	Activity thisActivity;

	/* variable */
	int file_length, image_position = 0;
	String IMAGE_ATTACHMENT_PATH = "";
	Bundle extras;
	/**
	 * The file name is the text before the first comma, ahead of a "##" suffix. Only that name is
	 * used here.
	 */
	ArrayList<String> arrUserImageURLs = new ArrayList<String>();
	DisplayImageOptions options;
	String strUserName = "";

	/************ Image Loading Variables ******************/
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	ProgressDialog loading;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_image_preview);

		thisActivity = this;

		initialize();

	}

	@SuppressLint("NewApi")
	public void initialize() {

		pageSwiper = (HorizontalPager) findViewById(R.id.imgUser);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		lblCount = (TextView) findViewById(R.id.lblCount);

		imgPrevious = (ImageView) findViewById(R.id.imgPrevious);
		imgNext = (ImageView) findViewById(R.id.imgNext);
		
		lblPageTitle = (TextView) findViewById(R.id.lblPageTitle);
		imgOriginalImage = (ImageView) findViewById(R.id.imgOriginalImage);

		customFont.set_bold_font(lblPageTitle);

		imgPrevious.setOnClickListener(new OnClick());
		imgNext.setOnClickListener(new OnClick());

		// ================================= Load Image Loader
		// ============================//
		extras = getIntent().getExtras();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loadingimg)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		 imageLoader = ImageLoader.getInstance();
		
		if (extras != null) {
			arrUserImageURLs = extras.getStringArrayList("user_preview_image");
			image_position = extras.getInt("image_position", 0);
			strUserName = extras.getString("user_name");
		}
		
		lblPageTitle.setText(strUserName+" Images");

		// file_length is fixed at this point. The button and counter logic treat file_length - 1
		// as the last page.
		file_length = arrUserImageURLs.size();

		// Runs on a separate thread, but each view change inside it is posted to the UI thread.
		new AddToFlipper().start();

	}

	// ================================ Image Swiping Method
	// ====================//

	class AddToFlipper extends Thread {

		int width, height;
		final int NONE = 0;
		final int DRAG = 1;
		final int ZOOM = 2;
		int mode = NONE;
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		Matrix savedMatrix = new Matrix();

		public void run() {

			if (arrUserImageURLs.size() > 0) {
				// Counting from 1 lets pos = i - 1 be a fresh final copy that each posted runnable
				// can capture.
				for (int i = 1; i <= arrUserImageURLs.size(); i++) {

					final int pos = i - 1;

					Matrix matrix = new Matrix();
					
					// Run Ui Thread to set the images
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LinearLayout pinch_lyt = (LinearLayout) FrameLayout
									.inflate(
											thisActivity,
											R.layout.user_preview_image_inflate,
											null);
							PinchImageView mZoomView = (PinchImageView) pinch_lyt
									.findViewById(R.id.pinch_zoom_image);

							
							// Show the full-size image instead of the "130_" thumbnail
							String split_image_name;
							if(arrUserImageURLs.get(pos).split("##")[0].split(",")[0].startsWith("130_")){
								split_image_name = arrUserImageURLs.get(pos).split("##")[0].split(",")[0].replaceFirst("130_", "");
							}else{
								split_image_name =	arrUserImageURLs.get(pos).split("##")[0].split(",")[0];
							}
							
							/** Load Library function to load the image */
							imageLoader.displayImage(getString(R.string.image_host) + "/images/membersphotos/"+split_image_name,
									mZoomView,options);

							// Pages are added in list order because runOnUiThread queues the tasks
							// in the order they are posted, so each page index matches its list
							// index.
							pageSwiper.addView(pinch_lyt);
							pbar.setVisibility(View.GONE);

						}
					});
				}

			}

			// Posted after all the page tasks, so the pager already holds every page when it jumps
			// to image_position. With an empty list the counter reads "Showing 1 of 0".
			runOnUiThread(new Runnable() {
				public void run() {
					lblCount.setText("Showing "+(image_position+1)+" of "+file_length);
					pageSwiper.setCurrentScreen(image_position, true);
				}
			});

			pageSwiper.setOnScreenSwitchListener(onScreenSwitchListener);

		}

	}

	class OnClick implements View.OnClickListener {
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.imgPrevious:

				// At either end the button is disabled and the position unchanged; moving away
				// from an end enables the other button again.
				if (image_position == 0) {

					imgPrevious.setEnabled(false);
				} else {

					imgNext.setEnabled(true);
					image_position = image_position - 1;
					pageSwiper.setCurrentScreen(image_position, true);
				}

				break;

			case R.id.imgNext:

				// file_length - 1 is the last index. With 5 photos, next is disabled once the
				// position reaches 4.
				if (image_position == (file_length - 1)) {
					imgNext.setEnabled(false);
				} else {

					imgPrevious.setEnabled(true);
					image_position = image_position + 1;
					pageSwiper.setCurrentScreen(image_position, true);
				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Listens for the user switching the screen.
	 */
	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {

		@Override
		public void onScreenSwitched(final int screen) {

			pbar.setVisibility(View.VISIBLE);
			// Keeps the button position in step with swipes so previous/next continue from the
			// shown page, and enables a button that was disabled at an end once it has a page to go
			// to.
			image_position = screen;
			lblCount.setText("Showing "+(image_position+1)+" of "+file_length);
			
			if (image_position == 0) {
				imgPrevious.setImageResource(R.drawable.image_previous_normal);

			} else {
				imgPrevious.setImageResource(R.drawable.image_previous_over);
				imgPrevious.setEnabled(true);

			}

			if (image_position == (file_length - 1)) {
				imgNext.setImageResource(R.drawable.image_next_normal);
			} else {

				imgNext.setImageResource(R.drawable.image_next_over);
				imgNext.setEnabled(true);

			}
		
			// The large image uses the stored name as it is, without removing the "130_" prefix,
			// and without the display options used for the pages.
			imageLoader.displayImage(getString(R.string.image_host) + "/images/membersphotos/"+arrUserImageURLs.get(image_position).split("##")[0].split(",")[0],imgOriginalImage);
			pbar.setVisibility(View.GONE);
		}
	};

	@Override
	public void appBackButtonClicked() {

		// Overrides the base activity's back hook to report RESULT_OK to the caller before
		// closing.
		setResult(RESULT_OK);

		thisActivity.finish();

	}

}
