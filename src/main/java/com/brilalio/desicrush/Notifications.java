/*
 * Shows and edits a user's email and push notification settings on an Android screen. onCreate
 * sets analytics fields and calls initialize. initialize binds the toggle buttons and time rows,
 * fills paramsList with the key, user id and time zone, and starts a NoticationChangesThread
 * against the get-notifications command. That thread parses the reply into the shared boolean and
 * string fields, then posts an AlertRunnable to the UI thread; it closes the progress dialog,
 * alerts when needed and calls displayUI to paint the fields. OnClick flips the same booleans, and
 * Save rebuilds paramsList from them and the time labels, then starts the thread again with the
 * save command.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends DesiCrush {
	Calendar calendar;
	int hour;
	int minute;
	Activity thisActivity;
	Button btnWhenIReceiveACrush, btnWhenIReceiveAMessage, btnWhenSomeoneReads;
	Button btnWhenSomeoneDeletes, btnWhenSomeoneAdds, btnWantPushNotifications;
	Button btnSave;
	Button btnPNWhenIReceiveACrush, btnPNWhenIReceiveAMessage, btnPNWhenSomeoneReads;
	Button btnPNWhenSomeoneDeletes, btnPNWhenSomeoneAdds;
	/**
	 * These eleven flags are the screen's only record of the settings. NoticationChangesThread
	 * writes them from the server reply, OnClick flips them and reads them on save, and displayUI
	 * paints buttons from them.
	 */
	boolean isWhenIReceiveACrush, isWhenIReceiveAMessage, isWhenSomeoneReads;
	boolean isWhenSomeoneDeletes, isWhenSomeoneAdds, isWantPushNotifications;
	boolean isPNWhenIReceiveACrush, isPNWhenIReceiveAMessage, isPNWhenSomeoneReads;
	boolean isPNWhenSomeoneDeletes, isPNWhenSomeoneAdds;
	LinearLayout lnrPushNotificationOptions, lnrFromtime, lnrToTime, lnrTimeZone;
	/**
	 * Minutes since midnight, set by the two picker listeners; only the labels, not these values,
	 * feed the save request.
	 */
	long fromTimeInMinutes;
	long toTimeInMinutes;
	TextView lblFromTime, lblToTime, lblTimeZoneValue;
	String userid = "";
	ProgressDialog loading;
	/**
	 * Shared request parameters read by NoticationChangesThread. Both initialize and Save fill
	 * this map before starting the thread, so it must be complete before each start.
	 */
	LinkedHashMap<String, String> paramsList;
	Resources res;
	String setHour = "";
	String setMinute = "";
	/**
	 * Times in the "hour_SUFFIX" form, for example "3_PM". They come from the server reply or are
	 * rebuilt from the labels on Save.
	 */
	String strFromTime = "", strToTime = "";
	String strTimeZone = "";
	/**
	 * Ids passed to showDialog and matched again in onCreateDialog.
	 */
	static final int FROM_TIME_DIALOG_ID = 1;
	static final int TO_TIME_DIALOG_ID = 2;

	/**
	 * The map is created here so that initialize, which runs later from onCreate, can put into it.
	 */
	public Notifications() {
		paramsList = new LinkedHashMap<String, String>();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content; Android throws if
		// the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notifications);

		// Kept so the inner listener, thread and runnable classes have an Activity context for
		// dialogs and alerts.
		thisActivity = Notifications.this;
		res = getResources();

		userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);
		String SCREEN_LABEL = "Notifications";
		String APP_NAME = "DesiCrush";
		// These tracker fields are set in onCreate, which Android runs before onStart. The
		// app-view hit sent there therefore already carries the app name, user id and screen
		// label.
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
	/**
	 * Binds every view, attaches click handlers, prepares the load parameters and starts the load.
	 * The parameters must be in paramsList before the thread starts, because the thread reads the
	 * map when it runs.
	 */
	private void initialize() {
		btnWhenIReceiveACrush = (Button) findViewById(R.id.btnWheniReceiveACrush);
		btnWhenIReceiveAMessage = (Button) findViewById(R.id.btnWhenIReceiveAMessage);
		btnWhenSomeoneReads = (Button) findViewById(R.id.btnWhenSomeOneReads);
		btnWhenSomeoneDeletes = (Button) findViewById(R.id.btnWhenSomeOneDeletes);
		btnWhenSomeoneAdds = (Button) findViewById(R.id.btnWhenSomeOneAdds);
		btnWantPushNotifications = (Button) findViewById(R.id.btnWantPushNotification);
		btnSave = (Button) findViewById(R.id.btnSave);
		lnrPushNotificationOptions = (LinearLayout) findViewById(R.id.lnrPushNotificationOptions);
		btnPNWhenIReceiveACrush = (Button) findViewById(R.id.btnPushNotificationWhenIReceiveACrush);
		btnPNWhenIReceiveAMessage = (Button) findViewById(R.id.btnPNWhenIReceiveAMessage);
		btnPNWhenSomeoneReads = (Button) findViewById(R.id.btnPNWhenSomeoneReads);
		btnPNWhenSomeoneDeletes = (Button) findViewById(R.id.btnPNWhenSomeOneDeletes);
		btnPNWhenSomeoneAdds = (Button) findViewById(R.id.btnPNWhenSomeOneAdds);

		lnrFromtime = (LinearLayout) findViewById(R.id.lnrFromTime);
		lnrToTime = (LinearLayout) findViewById(R.id.lnrToTime);
		lblFromTime = (TextView) findViewById(R.id.lblFromTimeValue);
		lblToTime = (TextView) findViewById(R.id.lblToTimeValue);

		lnrTimeZone = (LinearLayout) findViewById(R.id.lnrTimeZone);
		lblTimeZoneValue = (TextView) findViewById(R.id.lblTimeZoneValue);

		// Each view gets its own OnClick instance. The instances hold no state of their own and
		// choose the action from the clicked view's id.
		lnrFromtime.setOnClickListener(new OnClick());
		lnrToTime.setOnClickListener(new OnClick());
		btnWhenIReceiveACrush.setOnClickListener(new OnClick());
		btnWhenIReceiveAMessage.setOnClickListener(new OnClick());
		btnWhenSomeoneReads.setOnClickListener(new OnClick());
		btnWhenSomeoneDeletes.setOnClickListener(new OnClick());
		btnWhenSomeoneAdds.setOnClickListener(new OnClick());
		btnWantPushNotifications.setOnClickListener(new OnClick());
		btnSave.setOnClickListener(new OnClick());

		btnPNWhenIReceiveACrush.setOnClickListener(new OnClick());
		btnPNWhenIReceiveAMessage.setOnClickListener(new OnClick());
		btnPNWhenSomeoneReads.setOnClickListener(new OnClick());
		btnPNWhenSomeoneDeletes.setOnClickListener(new OnClick());
		btnPNWhenSomeoneAdds.setOnClickListener(new OnClick());

		try {
			// API code: two characters of the key, the fixed code, two more
			// characters of the key, all upper case
			String md5key = Utilities.calcHmac();
			// The key must be at least 29 characters long for both substrings. A shorter key
			// throws StringIndexOutOfBoundsException, the generic catch below takes it, and the
			// map is left without the api code and the keys after it.
			String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
			paramsList.put("apicode", apiCode.toUpperCase());
			paramsList.put("userid", userid);
			paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
			paramsList.put("timezonename", Utilities.getTimeZoneName());
			// The push sub-options stay hidden until a reply reaches displayUI, which then decides
			// their visibility from isWantPushNotifications.
			lnrPushNotificationOptions.setVisibility(View.GONE);
		} catch (UnsupportedEncodingException e) {
			// Both catches only log, so the load request below still goes out with whatever keys
			// were put before the failure.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a connection no thread starts, so displayUI never runs and every button keeps
		// the background set in the layout.
		if (Utilities.haveInternet(thisActivity)) {
			loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
			// invoked get notifications API to display default values before
			// loading this screen
			new NoticationChangesThread(res.getString(R.string.getnotifications_api)).start();
		} else {
			Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
		}
		btnSave.setOnTouchListener(new OnTouchEvent(R.drawable.edit_bt_normal, R.drawable.edit_bt_over));

		// Calendar.HOUR is the 0 to 11 hour of the current time. Managed dialogs are built once
		// per id by onCreateDialog and reused, so both pickers open at these values.
		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR);
		minute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * Turns the picked 24-hour time into an "hour AM/PM" label. For example, 15:20 gives 3 PM,
	 * 12:05 gives 12 PM and 0:45 gives 0 AM; the minute goes only into fromTimeInMinutes.
	 */
	TimePickerDialog.OnTimeSetListener fromTimePickerSet = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// This value holds minutes since midnight. For example, 21:30 gives
			// 21 * 60 + 30 = 1290.
			fromTimeInMinutes = hourOfDay * 60 + minute;
			String am_pm = "AM";
			if (hourOfDay >= 12) {
				if (hourOfDay != 12)
					hourOfDay -= 12;

				am_pm = "PM";
			}

			setHour = hourOfDay + "";

			// Save reads this label text back, so "3 PM" here is sent as "3_PM".
			lblFromTime.setText(setHour + " " + am_pm);
		}

	};

	/**
	 * Same conversion as fromTimePickerSet, but it writes toTimeInMinutes and the to-time label.
	 */
	TimePickerDialog.OnTimeSetListener toTimePickerSet = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			toTimeInMinutes = hourOfDay * 60 + minute;
			String am_pm = "AM";
			if (hourOfDay >= 12) {
				if (hourOfDay != 12)
					hourOfDay -= 12;
				am_pm = "PM";
			}

			setHour = hourOfDay + "";
			lblToTime.setText(setHour + " " + am_pm);
		}

	};

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case FROM_TIME_DIALOG_ID:
			return new TimePickerDialog(thisActivity, fromTimePickerSet, hour, minute, false);

		case TO_TIME_DIALOG_ID:
			return new TimePickerDialog(thisActivity, toTimePickerSet, hour, minute, false);

		}
		return null;
	}

	/**
	 * Repaints the screen from the flags and the time strings, and is only called on the UI
	 * thread. When the push master flag is off, the five push sub-buttons are not repainted, only
	 * hidden with their rows.
	 */
	private void displayUI() {
		// When I receive a crush
		if (isWhenIReceiveACrush) {
			btnWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_on);
		} else {
			btnWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_off);
		}

		// When I recieve a message
		if (isWhenIReceiveAMessage) {
			btnWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_on);
		} else {
			btnWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_off);
		}

		// When some one reads
		if (isWhenSomeoneReads) {
			btnWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_on);
		} else {
			btnWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_off);
		}

		// When some one deletes
		if (isWhenSomeoneDeletes) {
			btnWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_on);
		} else {
			btnWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_off);
		}

		// When some one adds me to his or hers favorites
		if (isWhenSomeoneAdds) {
			btnWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_on);
		} else {
			btnWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_off);
		}

		// Want push notifications
		if (isWantPushNotifications) {
			btnWantPushNotifications.setBackgroundResource(R.drawable.toggle_on);
			lnrFromtime.setVisibility(View.VISIBLE);
			lnrToTime.setVisibility(View.VISIBLE);
			lnrPushNotificationOptions.setVisibility(View.VISIBLE);
			lnrTimeZone.setVisibility(View.VISIBLE);
			if (isPNWhenIReceiveACrush) {
				btnPNWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_on);
			} else {
				btnPNWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_off);
			}

			if (isPNWhenIReceiveAMessage) {
				btnPNWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_on);
			} else {
				btnPNWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_off);
			}

			if (isPNWhenSomeoneReads) {
				btnPNWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_on);
			} else {
				btnPNWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_off);
			}

			if (isPNWhenSomeoneDeletes) {
				btnPNWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_on);
			} else {
				btnPNWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_off);
			}

			if (isPNWhenSomeoneAdds) {
				btnPNWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_on);
			} else {
				btnPNWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_off);
			}
		} else {
			btnWantPushNotifications.setBackgroundResource(R.drawable.toggle_off);
			lnrFromtime.setVisibility(View.GONE);
			lnrToTime.setVisibility(View.GONE);
			lnrPushNotificationOptions.setVisibility(View.VISIBLE);
			lnrPushNotificationOptions.setVisibility(View.GONE);
			lnrTimeZone.setVisibility(View.GONE);
		}
		Log.e("", "from time and to time: " + strFromTime + " to " + strToTime);
		// times come as "hour_AM" / "hour_PM"; skip when not loaded
		if (strFromTime.split("_").length > 1)
			lblFromTime.setText(strFromTime.split("_")[0] + " " + strFromTime.split("_")[1]);
		// For example, "12_PM" splits into ["12", "PM"] and shows "12 PM". An empty string splits
		// into [""], whose length is 1, so the label keeps its current text.
		if (strToTime.split("_").length > 1)
			lblToTime.setText(strToTime.split("_")[0] + " " + strToTime.split("_")[1]);
		// strTimeZone is only assigned by a successful get reply, so until then this sets the
		// label to the empty initial value.
		lblTimeZoneValue.setText(strTimeZone);
	}

	/**
	 * Each toggle case flips its flag and its background directly, without calling displayUI. Save
	 * validates and sends, and the two time rows open the pickers.
	 */
	class OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			case R.id.btnWheniReceiveACrush:
				if (!isWhenIReceiveACrush) {
					btnWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_on);
					isWhenIReceiveACrush = true;
				} else {
					btnWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_off);
					isWhenIReceiveACrush = false;
				}
				break;
			case R.id.btnWhenIReceiveAMessage:
				if (!isWhenIReceiveAMessage) {
					btnWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_on);
					isWhenIReceiveAMessage = true;
				} else {
					btnWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_off);
					isWhenIReceiveAMessage = false;
				}
				break;
			case R.id.btnWhenSomeOneReads:
				if (!isWhenSomeoneReads) {
					btnWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_on);
					isWhenSomeoneReads = true;
				} else {
					btnWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_off);
					isWhenSomeoneReads = false;
				}
				break;
			case R.id.btnWhenSomeOneDeletes:
				if (!isWhenSomeoneDeletes) {
					btnWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_on);
					isWhenSomeoneDeletes = true;
				} else {
					btnWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_off);
					isWhenSomeoneDeletes = false;
				}
				break;
			case R.id.btnWhenSomeOneAdds:
				if (!isWhenSomeoneAdds) {
					btnWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_on);
					isWhenSomeoneAdds = true;
				} else {
					btnWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_off);
					isWhenSomeoneAdds = false;
				}
				break;
			// Switching push on sets all five push sub-options to true, and switching it off sets
			// them all to false. Earlier individual choices are lost either way, and displayUI
			// then repaints the sub-buttons to match.
			case R.id.btnWantPushNotification:
				if (!isWantPushNotifications) {
					btnWantPushNotifications.setBackgroundResource(R.drawable.toggle_on);
					isWantPushNotifications = true;
					lnrFromtime.setVisibility(View.VISIBLE);
					lnrToTime.setVisibility(View.VISIBLE);
					lnrPushNotificationOptions.setVisibility(View.VISIBLE);
					lnrTimeZone.setVisibility(View.VISIBLE);
					isPNWhenIReceiveACrush = true;
					isPNWhenIReceiveAMessage = true;
					isPNWhenSomeoneReads = true;
					isPNWhenSomeoneDeletes = true;
					isPNWhenSomeoneAdds = true;
					displayUI();
				} else {
					btnWantPushNotifications.setBackgroundResource(R.drawable.toggle_off);
					isWantPushNotifications = false;
					lnrFromtime.setVisibility(View.GONE);
					lnrToTime.setVisibility(View.GONE);
					lnrPushNotificationOptions.setVisibility(View.GONE);
					lnrTimeZone.setVisibility(View.GONE);
					isPNWhenIReceiveACrush = false;
					isPNWhenIReceiveAMessage = false;
					isPNWhenSomeoneReads = false;
					isPNWhenSomeoneDeletes = false;
					isPNWhenSomeoneAdds = false;
					displayUI();
				}
				break;
			case R.id.btnPushNotificationWhenIReceiveACrush:
				if (!isPNWhenIReceiveACrush) {
					btnPNWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_on);
					isPNWhenIReceiveACrush = true;
				} else {
					btnPNWhenIReceiveACrush.setBackgroundResource(R.drawable.toggle_off);
					isPNWhenIReceiveACrush = false;
				}
				break;
			case R.id.btnPNWhenIReceiveAMessage:
				if (!isPNWhenIReceiveAMessage) {
					btnPNWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_on);
					isPNWhenIReceiveAMessage = true;
				} else {
					btnPNWhenIReceiveAMessage.setBackgroundResource(R.drawable.toggle_off);
					isPNWhenIReceiveAMessage = false;
				}
				break;
			case R.id.btnPNWhenSomeoneReads:
				if (!isPNWhenSomeoneReads) {
					btnPNWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_on);
					isPNWhenSomeoneReads = true;
				} else {
					btnPNWhenSomeoneReads.setBackgroundResource(R.drawable.toggle_off);
					isPNWhenSomeoneReads = false;
				}
				break;
			case R.id.btnPNWhenSomeOneDeletes:
				if (!isPNWhenSomeoneDeletes) {
					btnPNWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_on);
					isPNWhenSomeoneDeletes = true;
				} else {
					btnPNWhenSomeoneDeletes.setBackgroundResource(R.drawable.toggle_off);
					isPNWhenSomeoneDeletes = false;
				}
				break;
			case R.id.btnPNWhenSomeOneAdds:
				if (!isPNWhenSomeoneAdds) {
					btnPNWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_on);
					isPNWhenSomeoneAdds = true;
				} else {
					btnPNWhenSomeoneAdds.setBackgroundResource(R.drawable.toggle_off);
					isPNWhenSomeoneAdds = false;
				}
				break;
			case R.id.btnSave:
				// The fields take the times the labels show, so displayUI after the reply shows
				// them again.
				strFromTime = lblFromTime.getText().toString().trim();
				strToTime = lblToTime.getText().toString().trim();
				strFromTime = strFromTime.replace(" ", "_");
				strToTime = strToTime.replace(" ", "_");

				// The times are only required when push is on. With push off, an empty label is
				// sent as an empty string.
				if (isWantPushNotifications && strFromTime.length() == 0) {
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_from_time));
				} else if (isWantPushNotifications && strToTime.length() == 0) {
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_to_time));
				} else {
					try {
						// Clearing drops the load-time keys so that the save request holds only
						// the keys put below, in the insertion order that LinkedHashMap keeps.
						paramsList.clear();
						String md5key = Utilities.calcHmac();
						String apiCode = md5key.substring(5, 7) + "IPH0N3" + md5key.substring(27, 29);
						paramsList.put("apicode", apiCode.toUpperCase());
						paramsList.put("userid", userid);

						if (isWhenIReceiveACrush) {
							paramsList.put("email_notifications_crush", "yes");
						} else {
							paramsList.put("email_notifications_crush", "no");
						}

						if (isWhenIReceiveAMessage) {
							paramsList.put("email_notifications_new_message", "yes");
						} else {
							paramsList.put("email_notifications_new_message", "no");
						}

						if (isWhenSomeoneReads) {
							paramsList.put("email_notifications_read_message", "yes");
						} else {
							paramsList.put("email_notifications_read_message", "no");
						}

						if (isWhenSomeoneDeletes) {
							paramsList.put("email_notifications_deleted_message", "yes");
						} else {
							paramsList.put("email_notifications_deleted_message", "no");
						}

						if (isWhenSomeoneAdds) {
							paramsList.put("email_notifications_sb_add_me_fav", "yes");
						} else {
							paramsList.put("email_notifications_sb_add_me_fav", "no");
						}

						if (isWantPushNotifications) {
							paramsList.put("push_notifications_turn_on", "yes");

							if (isPNWhenIReceiveACrush) {
								paramsList.put("push_notifications_crush", "yes");
							} else {
								paramsList.put("push_notifications_crush", "no");
							}

							if (isPNWhenIReceiveAMessage) {
								paramsList.put("push_notifications_new_message", "yes");
							} else {
								paramsList.put("push_notifications_new_message", "no");
							}

							if (isPNWhenSomeoneReads) {
								paramsList.put("push_notifications_read_message", "yes");
							} else {
								paramsList.put("push_notifications_read_message", "no");
							}

							if (isPNWhenSomeoneDeletes) {
								paramsList.put("push_notifications_deleted_message", "yes");
							} else {
								paramsList.put("push_notifications_deleted_message", "no");
							}

							if (isPNWhenSomeoneAdds) {
								paramsList.put("push_notifications_sb_add_me_fav", "yes");
							} else {
								paramsList.put("push_notifications_sb_add_me_fav", "no");
							}
						} else {
							// With the master switch off, every push key is sent as "no", whatever
							// the sub-option flags hold.
							paramsList.put("push_notifications_turn_on", "no");
							paramsList.put("push_notifications_crush", "no");
							paramsList.put("push_notifications_new_message", "no");
							paramsList.put("push_notifications_read_message", "no");
							paramsList.put("push_notifications_deleted_message", "no");
							paramsList.put("push_notifications_sb_add_me_fav", "no");
						}

						// The times are sent in both cases, including when push notifications are
						// off.
						paramsList.put("push_notifications_from_time", strFromTime);
						paramsList.put("push_notifications_to_time", strToTime);
						paramsList.put("timezone", Utilities.getTimeZoneoFFSET());
						paramsList.put("timezonename", Utilities.getTimeZoneName());

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// As in initialize, a failure above is only logged, so a partly filled map can
					// still be sent here.
					if (Utilities.haveInternet(thisActivity)) {
						loading = ProgressDialog.show(thisActivity, "", res.getString(R.string.loading));
						new NoticationChangesThread(res.getString(R.string.notifications_api)).start();
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
					}
				}
				break;
			case R.id.lnrFromTime:
				showDialog(FROM_TIME_DIALOG_ID);
				break;
			case R.id.lnrToTime:
				// The to-time picker opens only once the from-time label has text; otherwise the
				// user is asked for the from time first.
				String strFTime = lblFromTime.getText().toString().trim();
				if (!strFTime.equals("")) {
					showDialog(TO_TIME_DIALOG_ID);
				} else {
					Utilities.showAlert(thisActivity, res.getString(R.string.enter_from_time));
				}
				break;
			}
		}
	}

	/**
	 * Runs one API call off the UI thread for the command it is given, which is either the load or
	 * the save command. It parses the reply into the activity's fields and into its own status and
	 * message, then hands them to AlertRunnable.
	 */
	class NoticationChangesThread extends Thread {
		int api_status = 0;
		String status = "";
		String message = "";
		String response = "";
		String apicommand = "";

		public NoticationChangesThread(String apicommand) {
			this.apicommand = apicommand;
		}

		public void run() {
			String url = apicommand + "&";
			APIClient1 api_client = new APIClient1(thisActivity, url, paramsList);
			// The checks below treat 1 as success, 2 as a server-side failure and 3 as an error.
			// Any other value leaves status and message empty, so AlertRunnable shows an empty
			// alert.
			api_status = api_client.processAndFetchResponse();

			if (api_status == 3) {
				// error occurred
				String error_msg = api_client.getErrorMessage();
				// On codes 2 and 3, status stays empty, so AlertRunnable takes its alert branch
				// with this message.
				response = message = error_msg;
				Utilities.print("error_msg========" + response);
			} else if (api_status == 2) {
				// request failed on server
				String failed_msg = api_client.getFailedMessage();
				response = message = failed_msg;
				Utilities.print("failed_msg========");
			} else if (api_status == 1) {
				// success
				String server_response = api_client.getResponse();
				try {
					JSONObject respObj = new JSONObject(server_response);
					// Three reply shapes are handled: "getnotifications" for a load,
					// "notifications" for a save and "request_errors". Only the load branch
					// assigns status.
					if (respObj.has("getnotifications")) {
						JSONObject notifyObj = respObj.getJSONObject("getnotifications");
						status = notifyObj.getString("status");
						if (status.equalsIgnoreCase("success")) {
							JSONObject notifySettObj = notifyObj.getJSONObject("notifications_settings");
							// These fields are written on this background thread without locking.
							// displayUI reads them after runOnUiThread posts the runnable below.
							strTimeZone = Utilities.decode(notifySettObj.getString("push_notifications_time_zone"));
							strFromTime = Utilities.decode(notifySettObj.getString("push_notifications_from_time"));
							strToTime = Utilities.decode(notifySettObj.getString("push_notifications_to_time"));
							// Any decoded value other than exactly "yes", such as "Yes" or an
							// empty string, counts as off for this flag and for each flag below.
							if (Utilities.decode(notifySettObj.getString("push_notifications_turn_on")).equals("yes"))
								isWantPushNotifications = true;
							else
								isWantPushNotifications = false;
							if (Utilities.decode(notifySettObj.getString("push_notifications_new_message")).equals("yes"))
								isPNWhenIReceiveAMessage = true;
							else
								isPNWhenIReceiveAMessage = false;
							if (Utilities.decode(notifySettObj.getString("push_notifications_crush")).equals("yes"))
								isPNWhenIReceiveACrush = true;
							else
								isPNWhenIReceiveACrush = false;
							if (Utilities.decode(notifySettObj.getString("push_notifications_sb_add_me_fav"))
									.equals("yes"))
								isPNWhenSomeoneAdds = true;
							else
								isPNWhenSomeoneAdds = false;
							if (Utilities.decode(notifySettObj.getString("push_notifications_read_message")).equals(
									"yes"))
								isPNWhenSomeoneReads = true;
							else
								isPNWhenSomeoneReads = false;
							if (Utilities
									.decode(notifySettObj.getString("push_notifications_deleted_message")).equals(
											"yes"))
								isPNWhenSomeoneDeletes = true;
							else
								isPNWhenSomeoneDeletes = false;

							if (Utilities.decode(notifySettObj.getString("email_notifications_new_message")).equals(
									"yes"))
								isWhenIReceiveAMessage = true;
							else
								isWhenIReceiveAMessage = false;
							if (Utilities.decode(notifySettObj.getString("email_notifications_crush")).equals("yes"))
								isWhenIReceiveACrush = true;
							else
								isWhenIReceiveACrush = false;
							if (Utilities.decode(notifySettObj.getString("email_notifications_sb_add_me_fav")).equals(
									"yes"))
								isWhenSomeoneAdds = true;
							else
								isWhenSomeoneAdds = false;
							if (Utilities.decode(notifySettObj.getString("email_notifications_read_message")).equals(
									"yes"))
								isWhenSomeoneReads = true;
							else
								isWhenSomeoneReads = false;
							if (Utilities.decode(notifySettObj.getString("email_notifications_deleted_message"))
									.equals("yes"))
								isWhenSomeoneDeletes = true;
							else
								isWhenSomeoneDeletes = false;
						} else {
							message = Utilities.decode(notifyObj.getString("message"));
						}
					} else if (respObj.has("notifications")) {
						JSONObject notifyObj = respObj.getJSONObject("notifications");
						message = Utilities.decode(notifyObj.getString("message"));
					} else if (respObj.has("request_errors")) {
						JSONArray reqArry = respObj.getJSONArray("request_errors");
						// Only the first error's message is shown. An empty array throws
						// JSONException, which ends in the generic API_PROBLEM message below.
						JSONObject errObj = reqArry.getJSONObject(0);
						message = Utilities.decode(errObj.getString("message"));
					}
				} catch (Exception e) {
					// A missing key or unparsable JSON anywhere above lands here. Flags assigned
					// before the failure keep their new values.
					e.printStackTrace();
					message = getString(R.string.API_PROBLEM);
				}
			}
			// Views may only be touched on the main thread, so the dialog, alert and repaint work
			// is posted there.
			runOnUiThread(new AlertRunnable(status, message, apicommand));
		}
	}

	/**
	 * Finishes one API call on the UI thread. It closes the progress dialog, shows the server
	 * message when needed and repaints the screen.
	 */
	class AlertRunnable implements Runnable {
		String status = "", message = "", apicommand = "";

		public AlertRunnable(String status, String message, String apicommand) {
			this.status = status;
			this.message = message;
			this.apicommand = apicommand;
		}

		@Override
		public void run() {
			// loading is shown before every thread start, and this guard also covers a dialog the
			// user has already dismissed.
			if (loading != null && loading.isShowing())
				loading.cancel();

			// A successful load shows no alert, and a successful save shows its message. Every
			// other case, including the save reply whose status is never assigned, alerts the
			// message, which may be empty.
			if (!status.equals("") && status.equalsIgnoreCase("success")) {
				if (apicommand.equals(res.getString(R.string.notifications_api))) {
					Utilities.showAlert(thisActivity, message);
				}
			} else {
				Utilities.showAlert(thisActivity, message);
			}
			// The repaint runs after every reply, errors included, so the screen always reflects
			// the flags as they stand at that moment.
			displayUI();
		}
	}
}
