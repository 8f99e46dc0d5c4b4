/*
 * Lets the logged-in user request a new email address: a button click validates the two entries,
 * fills a parameter map and starts a worker thread that calls the change-email API. The result is
 * then shown on the UI thread in an alert. The click handler and the worker share the paramsList
 * field and the loading dialog, so the handler fills the map before starting the thread, and
 * AlertRunnable cancels the dialog that the click opened. The user id is read once in onCreate and
 * sent with every request.
 */
package com.brilalio.desicrush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.brilalio.desicrush.utilities.APIClient1;
import com.brilalio.desicrush.utilities.DesiCrushUserPreferences;
import com.brilalio.desicrush.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeEmailAddresses extends DesiCrush {
    /**
     * Kept so the inner classes and the worker thread can pass the activity as a Context.
     */
    Activity thisActivity;
    EditText txtNewEmail, txtConfirmEmail;
    Button btnUpdateEmail;
    Resources res;
    /**
     * Stays empty until onCreate reads the stored logged-in ID, which is sent as the userid
     * parameter.
     */
    String userid = "";
    /**
     * Written on the UI thread by each valid click and read by the worker thread. Because put
     * replaces existing keys, a second click overwrites apicode, userid and newemail rather than
     * adding entries.
     */
    LinkedHashMap<String, String> paramsList = new LinkedHashMap<String, String>();
    /**
     * Opened just before the worker starts and cancelled by AlertRunnable; it is null until the
     * first request.
     */
    ProgressDialog loading;

    /**
     * On Create method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_email_address);
        thisActivity = this;
        res = getResources();
        // Read before initialize so that the click handler has an id to send.
        userid = DesiCrushUserPreferences.getLoggedInUserID(thisActivity);

        final String SCREEN_LABEL = "Change Email Address";
        final String APP_NAME = "DesiCrush";

        // Set app name and screen name.
        getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
        getGaTracker().set(Fields.APP_NAME, APP_NAME);
        // Runs last because the listeners it installs use thisActivity and res.
        initialize();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen-view hit under the screen and app names set in onCreate; this happens on
        // every start, so coming back to the screen counts again.
        getGaTracker().send(MapBuilder.createAppView().build());

    }

    /**
     * Method to find the views and set their touch and click events
     */
    private void initialize() {
        txtNewEmail = (EditText) findViewById(R.id.txtNewEmail);
        txtConfirmEmail = (EditText) findViewById(R.id.txtConfirmEmail);
        btnUpdateEmail = (Button) findViewById(R.id.btnUpdateEmail);
        // Swaps the button between the normal and over drawables while it is touched.
        btnUpdateEmail.setOnTouchListener(new OnTouchEvent(R.drawable.profile_option_bt_normal,
                R.drawable.profile_option_bt_over));
        btnUpdateEmail
                .setOnClickListener(new OnClick());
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
            // Dismisses the progress dialog first; the null check covers a runnable that runs when
            // no dialog was ever shown. Both branches then show message, so success and failure
            // differ only in the text supplied.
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
            // The switch acts only on btnUpdateEmail and ignores any other id.
            int id = v.getId();

            switch (id) {
                case R.id.btnUpdateEmail:
                    String new_email = txtNewEmail.getText().toString().trim();
                    String confirm_email = txtConfirmEmail.getText().toString()
                            .trim();

                    // Each failed check shows one alert, focuses the field at fault and returns
                    // before any request, so only the first failing check is reported.
                    if (new_email.length() == 0) {
                       Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_new_email));
                        txtNewEmail.requestFocus();
                        return;
                    }

                    if (!Utilities.ValidEmail(new_email)) {
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_valid_new_email));
                        txtNewEmail.requestFocus();
                        return;

                    }

                    // The confirmation must be present, well formed and equal to the new email.
                    if (confirm_email.length() == 0) {
                        Utilities.showAlert(thisActivity,
                                res.getString(R.string.enter_confirm_new_email));
                        txtConfirmEmail.requestFocus();
                        return;
                    }

                    if (!Utilities.ValidEmail(confirm_email)) {
                        Utilities.showAlert(thisActivity,res
                                .getString(R.string.enter_confirm_valid_new_email));
                        txtConfirmEmail.requestFocus();
                        return;
                    }

                    if (!new_email.equals(confirm_email)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.emails_doesnot_match));
                        txtConfirmEmail.requestFocus();
                        return;
                    }

                    try {
                        // The apicode takes characters 5–6 and 27–28 of this key around a fixed
                        // literal and is upper-cased; the key needs at least 29 characters, or
                        // substring throws.
                        String md5key = Utilities.calcHmac();
                        String apicode = md5key.substring(5, 7) + "IPH0N3"
                                + md5key.substring(27, 29);

                        paramsList.put("apicode", apicode.toUpperCase());
                        paramsList.put("userid", userid);
                        paramsList.put("newemail", new_email);

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        // Any failure here is only printed, and the request below still starts
                        // with whatever paramsList already held.
                        e.printStackTrace();
                    }

                    // Checked after the map is filled; without a connection only an alert appears,
                    // and no dialog or thread is started.
                    if (Utilities.haveInternet(thisActivity)) {

                        loading = ProgressDialog.show(thisActivity, "",
                                res.getString(R.string.loading));

                        // The network call runs off the UI thread, and the dialog stays up until
                        // the worker posts AlertRunnable.
                        new ChangeEmailThread().start();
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
     * Class to know change email status
     */
    class ChangeEmailThread extends Thread {
        /**
         * Result code from APIClient1: 1 brings a body to parse, 2 a failed message and 3 an error
         * message. Any other value leaves status and message empty, so the alert shows empty text.
         */
        int api_status = 0;
        String status = "";
        String message = "";
        String response = "";

        @Override
        public void run() {

            // The API address is a string resource with "&" appended, and it is handed to the
            // client together with the shared paramsList.
            APIClient1 api_client = new APIClient1(thisActivity,
                    res.getString(R.string.changeemail_api) + "&", paramsList);

            api_status = api_client.processAndFetchResponse();

            // For status 3 or 2 the text goes into response and message; status keeps its empty
            // default when posted.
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
                    // A body that is not JSON, or a changeemail object without status or message,
                    // throws here, and message is set to the API_PROBLEM text.
                    JSONObject resp_obj = new JSONObject(response);
                    // The changeemail object holds the outcome, and its message goes through
                    // Utilities.decode before it is shown.
                    if (resp_obj.has("changeemail")) {
                        JSONObject email_obj = resp_obj
                                .getJSONObject("changeemail");

                        status = email_obj.getString("status");
                        message = Utilities.decode(email_obj
                                .getString("message"));

                    } else if (resp_obj.has("request_errors")) {
                        JSONArray error_array = resp_obj
                                .getJSONArray("request_errors");

                        // Only the first request error is shown, and its message is used without
                        // decoding. An empty array throws and takes the API_PROBLEM path. If
                        // neither key exists, message stays empty.
                        JSONObject error_obj = error_array.getJSONObject(0);

                        message = error_obj.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = getString(R.string.API_PROBLEM);
                }

            }

            // Alerts and the dialog must be handled on the UI thread, so the result is posted
            // there instead of being shown from this worker.
            runOnUiThread(new AlertRunnable(status, message));

        }
    }


}
