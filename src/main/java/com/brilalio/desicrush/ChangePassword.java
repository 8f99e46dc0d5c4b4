/*
 * Lets the logged-in user replace their password. A button click checks the current, new and
 * confirmation entries, then stores them in paramsList with a computed apicode and the user id. It
 * then starts a worker thread that sends the map to the change-password API. The worker parses the
 * reply and passes status and message to AlertRunnable on the UI thread, which closes the loading
 * dialog the click opened and shows the message. The user id is read once in onCreate.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends DesiCrush {
    /**
     * Kept so the inner listener, the runnable and the worker thread can pass the activity as a
     * Context.
     */
    Activity thisActivity;
    EditText txtCurrentPassword, txtNewPassword, txtConfirmPassword;
    Button btnUpdatePassword;
    Resources res;
    /**
     * Replaced in onCreate by the stored logged-in ID and sent as userid.
     */
    String userid = "";
    /**
     * Written by the click handler and read by the worker thread; a repeat click replaces apicode,
     * userid, oldpassword and newpassword in place instead of adding keys.
     */
    LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
    /**
     * Shown when a request starts and cancelled when AlertRunnable runs; it stays null until the
     * first request.
     */
    ProgressDialog loading;

    /**
     * On Create method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Has to precede setContentView, since Android refuses window features once the content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password);
        thisActivity = this;
        res = getResources();
        // Read before initialize so that every click sends the stored id.
        userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

        final String SCREEN_LABEL = "Change Password";
        final String APP_NAME = "DesiCrush";

        // Set app name and screen name.
        getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
        getGaTracker().set(Fields.APP_NAME, APP_NAME);
        // Called after thisActivity and res are set, because the click listener it attaches reads
        // both.
        initialize();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a screen view under the names set in onCreate, once for each time the activity
        // starts.
        getGaTracker().send(MapBuilder.createAppView().build());

    }

    /**
     * Method to find the views, set their click events and fonts
     */
    private void initialize() {
        txtCurrentPassword = (EditText) findViewById(R.id.txtCurrentPassword);
        txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        btnUpdatePassword = (Button) findViewById(R.id.btnUpdatepassword);

        btnUpdatePassword.setOnClickListener(new OnClick());
        // Switches the button between the normal and over drawables while it is pressed.
        btnUpdatePassword.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal,
                R.drawable.profile_option_bt_over));
        // The page title and the update button both get the bold face through customFont.
        customFont.set_bold_font((TextView) findViewById(R.id.lblPageTitle));
        customFont.set_bold_font(btnUpdatePassword);

    }

    /**
     * Update View in MainUiThread
     */
    @SuppressWarnings("unused")
    class AlertRunnable implements Runnable {
        String status = "";
        String message = "";

        public AlertRunnable(String status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public void run() {
            // Closes the dialog before the alert; the null and isShowing checks let this run even
            // if no dialog is open. Either branch shows the same message text.
            if(loading != null && loading.isShowing())
                loading.cancel();
            if (!status.equals("") && status.equalsIgnoreCase("success")) {
                 Utilities.showAlert(thisActivity, message);
            } else {
                Utilities.showAlert(thisActivity, message);
            }

        }

    }

    /**
     * Inner class to perform click event
     *
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the update button is handled, and any other id falls through to default.
            int id = v.getId();

            switch (id) {
                case R.id.btnUpdatepassword:
                    // All three entries are trimmed, so input of only spaces counts as empty, and
                    // leading and trailing spaces are not sent.
                    String current_password = txtCurrentPassword.getText()
                            .toString().trim();
                    String new_password = txtNewPassword.getText().toString()
                            .trim();
                    String confirm_password = txtConfirmPassword.getText()
                            .toString().trim();

                    // Checks run in order and each returns after one alert and a focus change, so
                    // only the first problem is reported and no request is made.
                    if (current_password.length() == 0) {
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_current_password));
                        txtCurrentPassword.requestFocus();
                        return;
                    }

                    if (new_password.length() == 0) {
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_new_password));
                        txtNewPassword.requestFocus();
                        return;
                    }
                    // The minimum length is six after trimming: "abc12" (5) is rejected and
                    // "abc123" (6) passes. There is no upper limit or character rule.
                    if (new_password.length() < 6) {
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_six_password));
                        txtConfirmPassword.requestFocus();
                        return;
                    }
                    if (confirm_password.length() == 0) {
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_confirm_password));
                        txtConfirmPassword.requestFocus();
                        return;
                    }
                    // The comparison is case-sensitive; it runs only after both fields are known
                    // to be non-empty.
                    if (!new_password.equals(confirm_password)) {
                        Utilities.showAlert(
                                thisActivity,
                                res.getString(R.string.passwords_doesnot_match));
                        txtConfirmPassword.requestFocus();
                        return;
                    }
                    try {
                        // The apicode combines characters 5–6 and 27–28 of this key with a fixed
                        // literal and is upper-cased; a key shorter than 29 characters makes
                        // substring throw.
                        String md5key = Utilities.calcHmac();
                        String apicode = md5key.substring(5, 7) + "IPH0N3"
                                + md5key.substring(27, 29);

                        paramsList.put("apicode", apicode.toUpperCase());
                        paramsList.put("userid", userid);
                        paramsList.put("oldpassword", current_password);
                        paramsList.put("newpassword", new_password);

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        // Exceptions are only printed, and the request is still started below with
                        // the map's previous contents.
                        e.printStackTrace();
                    }

                    // Without a connection only an alert is shown, and neither the dialog nor the
                    // thread is started.
                    if (Utilities.haveInternet(thisActivity)) {

                        loading = ProgressDialog.show(thisActivity, "",
                                res.getString(R.string.loading));

                        // Runs the API call on a worker thread, keeping the UI thread responsive
                        // while the dialog is up.
                        new ChangePasswordThread().start();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_problem));
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Class to know change password status
     */
    class ChangePasswordThread extends Thread {
        /**
         * 1 means a body to parse, 2 the client's failed message and 3 its error message; any
         * other code posts an empty status and message.
         */
        int api_status = 0;
        String status = "";
        String message = "";
        String response = "";

        @Override
        public void run() {
            // The endpoint is a string resource with "&" appended, passed along with the shared
            // paramsList.
            APIClient1 api_client = new APIClient1(thisActivity,
                    res.getString(R.string.changepassword_api) + "&",
                    paramsList);

            api_status = api_client.processAndFetchResponse();

            // Statuses 3 and 2 store the client's message in response and message, and post an
            // empty status.
            if (api_status == 3) {

                String error_msg = api_client.getErrorMessage();
                response = message = error_msg;
                Utilities.print("error_msg========" + response);
            } else if (api_status == 2) {
                String failed_msg = api_client.getFailedMessage();
                response = message = failed_msg;

            } else if (api_status == 1) {
                // The body is parsed as received, without trimming.
                response = api_client.getResponse();
                try {
                    // Text that is not JSON, or a changepassword object missing status or message,
                    // throws and becomes the API_PROBLEM text.
                    JSONObject resp_obj = new JSONObject(response);
                    // The changepassword object carries the outcome; its message is passed through
                    // Utilities.decode first.
                    if (resp_obj.has("changepassword")) {
                        JSONObject password_obj = resp_obj
                                .getJSONObject("changepassword");

                        status = password_obj.getString("status");
                        message = Utilities.decode(password_obj
                                .getString("message"));

                    } else if (resp_obj.has("request_errors")) {
                        JSONArray error_array = resp_obj
                                .getJSONArray("request_errors");

                        // Only the first request error is used, and its message is not decoded. An
                        // empty array throws into the API_PROBLEM path. With neither key present,
                        // message stays empty.
                        JSONObject error_obj = error_array.getJSONObject(0);

                        message = error_obj.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = getString(R.string.API_PROBLEM);
                }

            }

            // The dialog and alert must be touched on the UI thread, so the result is handed over
            // with runOnUiThread.
            runOnUiThread(new AlertRunnable(status, message));

        }
    }

}
