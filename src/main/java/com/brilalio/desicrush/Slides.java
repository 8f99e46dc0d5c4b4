/*
 * Shows a pager of intro slides that advances by itself every three seconds, keeps a page
 * indicator image in step, and offers buttons that leave for the login or Home screen. A Timer
 * thread posts each advance to the UI thread, while the pager's switch listener updates the shared
 * currentScreen when the user swipes, so timed and manual moves share one position. The timer is
 * cancelled in onDestroy.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.brilalio.desicrush.view.HorizontalPager;

import java.util.Timer;
import java.util.TimerTask;

public class Slides extends DesiCrush {

	Activity thisActivity;

	HorizontalPager pgrSlides;
	ImageView imgPage;

	/**
	 * Starts at -1 so the first timer tick, which adds one, shows screen 0.
	 */
	int currentScreen = -1;

	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slides);

		thisActivity = this;

		pgrSlides = (HorizontalPager) findViewById(R.id.pgrSlides);
		imgPage = (ImageView) findViewById(R.id.imgPage);
		imgPage.setImageResource(R.drawable.page1);

		pgrSlides.setOnScreenSwitchListener(onScreenSwitchListener);

		timer = new Timer();
		// The first tick runs at once, then one every 3000 ms.
		timer.scheduleAtFixedRate(new SlideTask(), 0, 3000L);

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(thisActivity, Login.class));
				// finish drops the slides from the back stack, and its onDestroy stops the timer.
				finish();
			}
		});

		Button btnSignUp = (Button) findViewById(R.id.btnSignUp);
		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(thisActivity, Home.class));
				finish();
			}
		});

	}

	/**
	 * Listens for when the current screen is switched and updates the page navigation hint images.
	 */
	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(int screen) {
			currentScreen = screen;
			imgPage.setImageResource(getPage(currentScreen));
		}
	};

	private int getPage(int currentScreen) {

		// Screens 0 to 3 map to the four indicator images; any other index falls back to the
		// first.
		int resid = R.drawable.page1;
		switch (currentScreen) {
		case 0:
			resid = R.drawable.page1;
			break;
		case 1:
			resid = R.drawable.page2;
			break;
		case 2:
			resid = R.drawable.page3;
			break;
		case 3:
			resid = R.drawable.page4;
			break;
		}
		return resid;
	}

	private class SlideTask extends TimerTask {

		@Override
		public void run() {
			
			// View changes are posted to the UI thread because a TimerTask runs on the Timer's own
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The screen after the last one, also when it was swiped to by hand, is screen 0.
					currentScreen = (currentScreen + 1) % pgrSlides.getChildCount();
					pgrSlides.setCurrentScreen(currentScreen, false);
					imgPage.setImageResource(getPage(currentScreen));
					
					// With four slides: -1 becomes 0, then 1, 2, 3; after showing 3 the value
					// resets to -1 so the next tick gives 0 again.
					if((pgrSlides.getChildCount() - 1) == currentScreen){
						currentScreen = -1;
					}
				}
			});

		}

	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so nothing is posted to the views after the activity is gone.
		if (timer != null)
			timer.cancel();

		super.onDestroy();
	}

}
