/*
 * Lets a new user enter the activation code the server sent and submits it. A Handler-driven
 * countdown keeps the resend link disabled for 60 seconds after the screen opens and after each
 * resend. The activate button posts the user id and code, and the JSON reply decides the next
 * step. An activated donor is saved to the local database and the app restarts at the main screen
 * on a fresh task. A hospital is sent to the file-upload screen. Codes "6" and HTTP 404 mean a
 * wrong code, and anything else reports failure. The progress dialog field is shared by both
 * buttons and closed by whichever callback finishes.
 */
package com.talretor.youforinformation.wareed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.VolleyHelperClass;
import com.talretor.youforinformation.wareed.entities.EntityDonor;
import com.talretor.youforinformation.wareed.preferences.MyProgressDialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityActivation extends AppCompatActivity {
    EditText enterCode;
    Button activate, cancel1, cancel2;
    //progressDialog
    MyProgressDialogs progressDialog;
    /**
     * type and volleyResponse are overwritten by each activation reply. user_id is read once from
     * the intent in onCreate.
     */
    String type, volleyResponse, user_id;
    TextView sendCodeAgain, counter;
    //remaining time to send activation code
    int count = DURATION;
    final static int DURATION = 60;
    /**
     * Created with the activity on the main thread, so the countdown runnable runs on the UI
     * thread and may touch views directly.
     */
    private Handler handler = new Handler();
    //tracker
    private Tracker mTracker;

    //counts the remaining time down each second, then resets it and makes send activation code Btn clickable
    private Runnable runnable = new Runnable() {
        // Runs once per second. The first run, 100 ms after posting, shows 60 and leaves 59. Later
        // runs show 59 down to 1, so the link is enabled about 60 seconds after the countdown
        // starts.
        public void run() {
            if (count == 0) {
                sendCodeAgain.setEnabled(true);
                sendCodeAgain.setTextColor(
                        getResources().getColor(R.color.purple)
                );
                counter.setText("");
                count = DURATION;
                // Clears every pending callback and message on this handler, so no stray tick
                // restarts the countdown before the next resend.
                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);

            } else {
                sendCodeAgain.setEnabled(false);
                sendCodeAgain.setTextColor(
                        getResources().getColor(R.color.gray)
                );
                counter.setText(count + "");
                count--;
                // Reposts itself, so the countdown lives only as long as this chain of posts.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Rejects only an empty field. A code of spaces passes and goes to the server as typed.
     */
    public boolean checkValid() {
        boolean valid = true;

        //validation of activation code field
        if (TextUtils.isEmpty(enterCode.getText().toString())) {
            enterCode.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            enterCode.setError(null);
        }

        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activaion);
        //Right to left if supported
        HelperFunctions.forceRTLIfSupported(ActivityActivation.this);
        TypefaceHelper.typeface(ActivityActivation.this);
        //tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.activation));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        activate = (Button) findViewById(R.id.btn_activate);
        cancel1 = (Button) findViewById(R.id.btn_cancel1);
        cancel2 = (Button) findViewById(R.id.btn_cancel2);
        enterCode = (EditText) findViewById(R.id.edt_activation);
        sendCodeAgain = (TextView) findViewById(R.id.send_code_again);
        counter = (TextView) findViewById(R.id.txt_counter);
        //remaining time will start from code sent time until send activation code Btn become able to click
        handler.postDelayed(runnable, 100);
        //get user id passed by the calling activity
        user_id = getIntent().getStringExtra("[USER_ID]");
        //cancel buttons
        cancel1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //when user click activate Btn
        activate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkValid()) {
                    //show loading message
                    progressDialog = new MyProgressDialogs(ActivityActivation.this);
                    progressDialog.showProgDialog(getString(R.string.activating));
                    String code = enterCode.getText().toString();
                    activateRequest(user_id, code);
                    //tracker
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getResources().getString(R.string.action))
                            .setAction(getResources().getString(R.string.activation))
                            .build());
                }
            }
        });
        //when user click send code again Btn
        sendCodeAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //show loading message
                progressDialog = new MyProgressDialogs(ActivityActivation.this);
                // The resend flow closes this dialog after a fixed second, not when the request
                // completes.
                progressDialog.showProgDialog(getString(R.string.sending_code));
                //make request to send activation code
                VolleyHelperClass volleyObject = new VolleyHelperClass(getApplicationContext());
                volleyObject.sendCodeRequest(user_id);
                //actions after send code request process
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        //remove loading message
                        progressDialog.cancelProgDialog();
                        handler.postDelayed(runnable, 100);
                    }
                }, 1000);
                //tracker
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.action))
                        .setAction(getResources().getString(R.string.send_code_again))
                        .build());
            }
        });
    }

    //make activation request
    public void activateRequest(final String user_id, final String code) {
        String url = "https://blood-app.example/api/v1/user/active";
        StringRequest jsonActivateRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so it also closes when the answer cannot be read.
                        progressDialog.cancelProgDialog();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getJSONObject throws when "data" is missing. The catch then skips
                            // every branch and tells the user the account was not activated.
                            JSONObject jsonPostObject = jsonResponse.getJSONObject("data");
                            // optString yields an empty string when a key is absent, so the equals
                            // checks below cannot meet null.
                            type = jsonResponse.optString("type");
                            volleyResponse = jsonResponse.optString("response");
                            //check response and insert new donor account or upload new hospital files based on it
                            if (type.equals("donor") && volleyResponse.equals("1")) {
                                //insert new donor account at local database
                                EntityDonor donorAccount = new EntityDonor();
                                donorAccount.setDonorID(jsonPostObject.optString("id"));
                                donorAccount.setDonorName(jsonPostObject.optString("name"));
                                donorAccount.setMobile(jsonPostObject.optString("mobile"));
                                donorAccount.setBirth_date(jsonPostObject.optString("birth_date"));
                                donorAccount.setGender(jsonPostObject.optString("gender"));
                                donorAccount.setAddress(jsonPostObject.optString("district"));
                                donorAccount.setCity(jsonPostObject.optString("city"));
                                donorAccount.setBlood_type(jsonPostObject.optString("blood_type"));
                                donorAccount.setEmail(jsonPostObject.optString("email"));
                                donorAccount.setPhone(jsonPostObject.optString("phone"));
                                donorAccount.setToken(jsonPostObject.optString("token"));
                                donorAccount.setShow_info(jsonPostObject.optString("show_info"));
                                donorAccount.setBlood_donate_culture(jsonPostObject.optString("blood_donating_cultured"));
                                String donated = jsonPostObject.optString("donated");
                                // A missing or empty donated value is stored as "0" rather than an
                                // empty string.
                                if (donated.length() == 0) donated = "0";
                                donorAccount.setDonated(donated);
                                SqliteHandler localDatabase = new SqliteHandler(getApplicationContext());
                                // Deleting first replaces any donor account already stored locally
                                // with the one from this reply.
                                localDatabase.deleteDonorAccount();
                                localDatabase.insertDonorAccount(donorAccount);
                                //return to main page
                                finish();
                                Intent articlesList = new Intent(getApplicationContext(), ActivityMain.class);
                                // NEW_TASK with CLEAR_TASK drops the back stack, so pressing back
                                // from the main screen does not return here.
                                articlesList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                articlesList.putExtra("[SET]", "");
                                startActivity(articlesList);
                                Toast.makeText(getApplicationContext(),
                                        R.string.account_has_been_activated_successfully,
                                        Toast.LENGTH_SHORT).show();
                            } else if (type.equals("hospital") && volleyResponse.equals("3")) {
                                //pass userId to upload file fragment then replace current fragment
                                Intent uploadFile = new Intent(ActivityActivation.this, ActivityContainer.class);
                                uploadFile.putExtra("TYPE", "UPLOAD_FILE_HOS");
                                uploadFile.putExtra("USER_ID", user_id);
                                startActivity(uploadFile);
                            } else if (volleyResponse.equals("6")) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.wrong_activation_code),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.account_hasnot_been_activated),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.account_hasnot_been_activated),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancelProgDialog();
                        //handle response and it's errors
                        try {
                            // networkResponse is null on timeouts and connection failures; they
                            // get the not-activated message.
                            NetworkResponse networkResponse = error.networkResponse;
                            // A 404 status gives the same wrong-code message as response "6".
                            // Every other HTTP error gives the generic failure message.
                            if (networkResponse != null && networkResponse.statusCode == 404) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.wrong_activation_code),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.account_hasnot_been_activated),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            //pass user id and code to server using post method
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("code", code);
                return params;
            }
        };
        //add the request to the RequestQueue.
        jsonActivateRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every activate click reuses the app's one request queue.
        RequestQueue queueActivate = ((AnalyticsApplication) getApplication()).getRequestQueue();
        queueActivate.add(jsonActivateRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending countdown ticks so the runnable does not update views after the activity
        // is destroyed.
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(null);
    }
}
