/*
 * Runs the sign-in screen for either donor or hospital accounts; the kind comes from the "[USER]"
 * intent extra and picks the logo, the analytics screen name and which of two request methods a
 * sign-in tap calls. A tap first runs validFields, then queues a form-encoded POST with the mobile
 * and password to the login endpoint and shows a progress dialog. The response callbacks parse the
 * JSON reply and branch on its "type" and "response" strings. Depending on the branch, they store
 * the account in SQLite and open the main screen, start the activation or upload screen, or show
 * an error. The fields type, volleyResponse, user_id and progressDialog are written by the tap
 * handler and these callbacks, and both request methods share them.
 */
package com.talretor.youforinformation.wareed.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.talretor.youforinformation.wareed.entities.EntityHospital;
import com.talretor.youforinformation.wareed.preferences.MyAlertDialogs;
import com.talretor.youforinformation.wareed.preferences.MyProgressDialogs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {


    TextView createAcc ,forgotPassword;
    ImageView formLogo;
    Typeface font;
    /**
     * Created anew on each valid sign-in tap and cancelled by whichever response or error callback
     * runs; the callbacks rely on it having been assigned.
     */
    MyProgressDialogs progressDialog;
    /**
     * Shared analytics tracker taken from the application; it sends one screen hit in onCreate and
     * one event per valid sign-in tap.
     */
    private Tracker mTracker;
    /**
     * The reply's "type" string, overwritten by each parsed response and read only inside that
     * same callback.
     */
    String type;
    /**
     * Account id taken from the reply's "data" object when activation or the hospital upload step
     * follows.
     */
    String user_id;
    /**
     * Value of the "[USER]" extra; the code acts only on "DONOR" or "HOSPITAL", and any other
     * value matches none of the branches.
     */
    String userType;
    /**
     * The reply's "response" code as a string, such as "1" or "5"; it is compared with equals, so
     * "01" would match no branch.
     */
    String volleyResponse;
    private EditText mPasswordView;
    /**
     * Supplies the "mobile" POST parameter; validFields checks the length of its text.
     */
    private AutoCompleteTextView mMobileView;

    /**
     * Shows a reminder dialog and then unregisters itself, so one registration shows the dialog at
     * most once; unregisterReceiver throws if the receiver is not currently registered with this
     * activity.
     */
    private android.content.BroadcastReceiver onCompleteLogin = new android.content.BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            MyAlertDialogs alertDialog=new MyAlertDialogs(ctxt);
            alertDialog.showOkDialog(getString(R.string.dont_forget_reset_last_donation_time));

            Log.e("onCompleteLogin", "onCompleteLogin");
            unregisterReceiver(onCompleteLogin);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        HelperFunctions.forceRTLIfSupported(this);
        // Apply custom typeface to the views
        TypefaceHelper.typeface(this);

        // get user type
        userType = getIntent().getStringExtra("[USER]");


        // Google analytics
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The screen hit is sent only for the two known user types, and its name is the screen
        // label, a space, then the login label.
        if (userType.equals("DONOR")) {
            mTracker.setScreenName(getString(R.string.screen) + " " +  getString(R.string.login_donor));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else if (userType.equals("HOSPITAL")) {
            mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.login_hospital2));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Initialize fonts
        font = Typeface.createFromAsset(getResources().getAssets(), "fonts/GE_SS_Text_Light_Regular.otf");

        // Views
        mMobileView = (AutoCompleteTextView) findViewById(R.id.mobile);
        // Focus starts on the mobile field, the first of the two inputs.
        mMobileView.requestFocus();
        mPasswordView = (EditText) findViewById(R.id.password);
        formLogo = (ImageView) findViewById(R.id.img_form_logo);
        createAcc = (TextView) findViewById(R.id.txt_create_account);
        forgotPassword = (TextView) findViewById(R.id.txt_forgot_password);

        // Change form logo based on user type
        if (userType.equals("DONOR")) {
            formLogo.setImageResource(R.drawable.ic_donor_logo);
        } else if (userType.equals("HOSPITAL")) {
            formLogo.setImageResource(R.drawable.ic_hospital_logo);
        }

        // Start Sign up form
        createAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the same user type on under the key "TYPE", without the brackets used for
                // "[USER]"; the receiving activity must read that exact key.
                Intent intent = new Intent(getApplicationContext(), ActivityRegPolicyTerms.class);
                intent.putExtra("TYPE", userType);
                startActivity(intent);

            }
        });
        // Start Forgot password activity
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActivityLogin.this,ActivityWebview.class);
                intent.putExtra("[TYPE]", "RESET_PASS");
                startActivity(intent);

            }
        });
        // Sign in user
        Button mMobileSignInButton = (Button) findViewById(R.id.mobile_sign_in_button);
        mMobileSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Valid fields
                boolean isValid = validFields();
                // Validation runs first, so an invalid form only shows field errors and sends
                // nothing.
                if (isValid) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the tapped button's window token before the
                    // request goes out.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Login user
                    // If user is DONOR
                    if (userType.equals("DONOR")) {
                        // Each branch queues its request and then logs the analytics event; the
                        // request runs asynchronously, so this order has no effect on the reply.
                        loginDonorRequestVolley();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getResources().getString(R.string.action))
                                .setAction(getResources().getString(R.string.login_donor))
                                .build());
                    } else if (userType.equals("HOSPITAL")) {

                        loginHospitalRequestVolley();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getResources().getString(R.string.action))
                                .setAction(getResources().getString(R.string.login_hospital2))
                                .build());
                    }
                    // The dialog is shown after the request is queued. Volley delivers responses
                    // on the main thread, which cannot run a callback until this click handler
                    // returns, so progressDialog is already set when cancelProgDialog is called.
                    progressDialog=new MyProgressDialogs(ActivityLogin.this);
                    progressDialog.showProgDialog(getString(R.string.signing_in));
                }
            }
        });
        // Text Input Layout
        TextInputLayout textInputLayout1 = (TextInputLayout) findViewById(R.id.text_input1);
        TextInputLayout textInputLayout2 = (TextInputLayout) findViewById(R.id.text_input2);
        // Only the two text input layouts get the asset font here; TypefaceHelper styled the other
        // views at the top of onCreate.
        textInputLayout1.setTypeface(font);
        textInputLayout2.setTypeface(font);
    }


    // LOGIN REQUESTS
    //------------------------

    public void loginDonorRequestVolley() {

        //sending data to volley
        RequestQueue queue = ((AnalyticsApplication) getApplication()).getRequestQueue();
        // Every login tap reuses the app's one request queue.
        String url = "https://blood-donors.example/api/v1/user/login";
        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    // Runs on the main thread once the donor login reply arrives. A body
                    // containing "Unauthorised" anywhere is treated as bad credentials before any
                    // parsing. Otherwise the body must be a JSON object with a "data" object, and
                    // its "type" decides between the donor, hospital and unknown branches.
                    @Override
                    public void onResponse(String response) {
                        try {
                            //handling loginResponce from volley to start activity Activities specific and show error
                            if(response.contains("Unauthorised")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.password_user_wrong), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject jsonResponse = new JSONObject(response);
                                // getJSONObject throws if "data" is absent. The catch below then
                                // shows the sign-in failure, and the progress dialog is still
                                // closed afterwards.
                                JSONObject jsonPostObject = jsonResponse.getJSONObject("data");
                                //check which data volley response !
                                type = jsonResponse.optString("type");
                                // optString yields an empty string for a missing key. A reply
                                // without "type" therefore ends at the sign-in failure toast, and
                                // a donor reply without "response" matches no code at all.
                                volleyResponse = jsonResponse.optString("response");

                                if (type.equals("donor")) {
                                    // Handled codes are "1" (store account, open main screen), "2"
                                    // (send code, open activation), "4" (wrong credentials) and
                                    // "5" (blocked dialog). Any other code, including "3", which
                                    // only the hospital request handles, shows nothing and just
                                    // closes the dialog.
                                    if (volleyResponse.equals("1")) {

                                        EntityDonor donorAccount = new EntityDonor();
                                        donorAccount.setDonorID(jsonPostObject.optString("id"));
                                        donorAccount.setDonorName(jsonPostObject.optString("name"));
                                        donorAccount.setMobile(jsonPostObject.optString("mobile"));
                                        donorAccount.setBirth_date(jsonPostObject.optString("birth_date"));
                                        donorAccount.setGender(jsonPostObject.optString("gender"));

                                        // The donor's address is filled from the "district" key;
                                        // no separate "address" key is read, unlike the hospital
                                        // branch.
                                        donorAccount.setAddress(jsonPostObject.optString("district"));
                                        donorAccount.setCity(jsonPostObject.optString("city"));

                                        donorAccount.setBlood_type(jsonPostObject.optString("blood_type"));
                                        donorAccount.setEmail(jsonPostObject.optString("email"));
                                        donorAccount.setPhone(jsonPostObject.optString("phone"));
                                        donorAccount.setToken(jsonPostObject.optString("token"));
                                        donorAccount.setShow_info(jsonPostObject.optString("show_info"));
                                        donorAccount.setBlood_donate_culture(jsonPostObject.optString("blood_donating_cultured"));

                                        // Default "donated" to "0" when missing
                                        String donated = jsonPostObject.optString("donated");
                                        // Example: a reply without "donated" gives an empty string
                                        // and stores "0"; a reply with "donated": "2" stores "2"
                                        // unchanged.
                                        if (donated.length() == 0)
                                            donated = "0";
                                        donorAccount.setDonated(donated);

                                        // Insert donor account data in database
                                        if (donorAccount != null) {
                                            SqliteHandler handler = new SqliteHandler(getApplicationContext());
                                            // The local copy is written before the main screen is
                                            // started.
                                            handler.insertDonorAccount(donorAccount);
                                        }

                                        Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                                        // NEW_TASK together with CLEAR_TASK clears the current
                                        // task, so this login screen and the screens before it are
                                        // removed and Back from the main screen does not return
                                        // here.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("[SET]", "");
                                        // Only the donor path adds "[ALERT_USER_LOGIN]"; the
                                        // hospital path sends "[SET]" alone.
                                        intent.putExtra("[ALERT_USER_LOGIN]", "ALERT");
                                        startActivity(intent);
                                        Toast.makeText(getBaseContext(), getString(R.string.signed_in_successfully), Toast.LENGTH_SHORT).show();



                                    } else if (volleyResponse.equals("2")) {
                                        // This id both goes to sendCodeRequest and travels as
                                        // "[USER_ID]"; if "data" has no "id", optString makes it
                                        // an empty string.
                                        user_id=jsonPostObject.optString("id");

                                        // Send confirmation code for user
                                        VolleyHelperClass v = new VolleyHelperClass(getApplicationContext());
                                        v.sendCodeRequest(user_id);

                                        Intent intent=new Intent(ActivityLogin.this,ActivityActivation.class);
                                        intent.putExtra("[USER_ID]",user_id);
                                        // No finish or task flags here, so Back from activation
                                        // returns to this form.
                                        startActivity(intent);
                                    }
                                         else if (volleyResponse.equals("4")) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.password_user_wrong), Toast.LENGTH_SHORT).show();
                                    }else if (volleyResponse.equals("5")) {
                                        MyAlertDialogs alertDialog=new MyAlertDialogs(ActivityLogin.this);
                                        alertDialog.showOkDialog(  getString(R.string.account_blocked_by_admin));
                                    }
                                } else if (type.equals("hospital")) {
                                    // A hospital account used on the donor form is refused with a
                                    // message instead of being signed in.
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_donor_account), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                        }
                        // Reached after every branch and after a caught JSONException, so the
                        // dialog closes once the reply has been handled.
                        progressDialog.cancelProgDialog();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog closes first, then the error is classified by matching a
                        // class name inside its string form. Example: a NoConnectionError prints
                        // as "com.android.volley.NoConnectionError..." and gets the connection
                        // message, while a TimeoutError matches neither name and gets the generic
                        // failure.
                        progressDialog.cancelProgDialog();

                        if(error.toString().contains("com.android.volley.NoConnectionError")){
                            Toast.makeText(getApplicationContext(), getString(R.string.problem_conn), Toast.LENGTH_SHORT).show();
                        } else if(error.toString().contains("com.android.volley.AuthFailureError")){
                            Toast.makeText(getApplicationContext(), getString(R.string.password_user_wrong), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares a form-encoded body, matching how Volley encodes the map returned by
                // getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Post request param
                Map<String, String> params = new HashMap<String, String>();
                // The fields are read when Volley builds the request body, not when the request
                // object is created, so the values sent are whatever the inputs hold at that
                // moment.
                params.put("mobile", mMobileView.getText().toString());
                params.put("password", mPasswordView.getText().toString());

                //returning parameter
                return params;
            }
        };

        // Starts with a 5000 ms timeout and keeps Volley's default retry count and backoff
        // multiplier. With the library defaults of one retry and a multiplier of 1, a timed-out
        // first try is sent once more with a 10000 ms timeout before the error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }


    /**
     * Same flow as the donor request against the same endpoint, with hospital fields and one extra
     * outcome, code "3". The roles of "donor" and "hospital" in the type check are swapped, so a
     * donor account on this form gets its own refusal message.
     */
    public void loginHospitalRequestVolley() {

        //sending data to volley
        RequestQueue queue = ((AnalyticsApplication) getApplication()).getRequestQueue();
        String url = "https://blood-donors.example/api/v1/user/login";
        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //handling loginResponce from volley to start activity Activities specific and show error

                            if(response.contains("Unauthorised")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.password_user_wrong), Toast.LENGTH_SHORT).show();
                            } else {

                                JSONObject jsonResponse = new JSONObject(response);
                                // Parsed before the type check, so even a reply that is refused as
                                // the wrong account kind must carry a "data" object.
                                JSONObject jsonPostObject = jsonResponse.getJSONObject("data");
                                //check which data volley response !
                                type = jsonResponse.optString("type");
                                volleyResponse = jsonResponse.optString("response");

                                if (type.equals("hospital")) {
                                    if (volleyResponse.equals("1")) {

                                        EntityHospital hospitalAccount = new EntityHospital();
                                        hospitalAccount.setHospitalName(jsonPostObject.optString("name"));
                                        hospitalAccount.setAddress(jsonPostObject.optString("address"));
                                        hospitalAccount.setCity(jsonPostObject.optString("city"));
                                        hospitalAccount.setDistrict(jsonPostObject.optString("district"));
                                        hospitalAccount.setPhone(jsonPostObject.optString("phone"));
                                        hospitalAccount.setToken(jsonPostObject.optString("token"));
                                        hospitalAccount.setEmail(jsonPostObject.optString("email"));
                                        hospitalAccount.setMobile(jsonPostObject.optString("mobile"));


                                        // Insert hospital account data in database
                                        if (hospitalAccount != null) {
                                            SqliteHandler handler = new SqliteHandler(getApplicationContext());
                                            handler.insertHospitalAccount(hospitalAccount);

                                            Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("[SET]", "");
                                            startActivity(intent);
                                            // finish is called as well, although CLEAR_TASK
                                            // already removes this screen from the task.
                                            finish();
                                        }
                                        Toast.makeText(getApplicationContext(), getString(R.string.signed_in_successfully), Toast.LENGTH_SHORT).show();


                                    } else if (volleyResponse.equals("2")) {

                                        user_id=jsonPostObject.optString("id");

                                        // Send confirmation code for user
                                        VolleyHelperClass v = new VolleyHelperClass(getApplicationContext());
                                        v.sendCodeRequest(user_id);

                                        Intent intent=new Intent(ActivityLogin.this,ActivityActivation.class);
                                        intent.putExtra("[USER_ID]",user_id);
                                        startActivity(intent);

                                    } else if (volleyResponse.equals("3")) {
                                        // Code "3" is handled only here: it opens the container
                                        // screen in its "UPLOAD_FILE_HOS" mode with the id under
                                        // "USER_ID", keys without the brackets used for
                                        // activation.
                                        user_id=jsonPostObject.optString("id");
                                        Intent intent=new Intent(ActivityLogin.this,ActivityContainer.class);
                                        intent.putExtra("TYPE","UPLOAD_FILE_HOS");
                                        intent.putExtra("USER_ID",user_id);
                                        startActivity(intent);

                                    } else if (volleyResponse.equals("4")) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.password_user_wrong), Toast.LENGTH_SHORT).show();
                                    }else if (volleyResponse.equals("5")) {
                                        MyAlertDialogs alertDialog=new MyAlertDialogs(ActivityLogin.this);
                                        alertDialog.showOkDialog(  getString(R.string.account_blocked_by_admin));
                                    }

                                } else if (type.equals("donor")) {

                                    // A donor account used on the hospital form is refused with
                                    // its own message.
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_hospital_account), Toast.LENGTH_SHORT).show();
                                } else {

                                    Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                        }
                        // Closes the dialog after every branch, including a caught JSONException.
                        progressDialog.cancelProgDialog();

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same string-based classification as the donor request. An
                        // AuthFailureError, which Volley raises for 401 and 403 replies, is shown
                        // as wrong credentials; the "Unauthorised" body check above covers only
                        // successful replies.
                        progressDialog.cancelProgDialog();

                        if(error.toString().contains("com.android.volley.NoConnectionError")){
                            Toast.makeText(getApplicationContext(), getString(R.string.problem_conn), Toast.LENGTH_SHORT).show();
                        } else if(error.toString().contains("com.android.volley.AuthFailureError")){
                            Toast.makeText(getApplicationContext(), getString(R.string.password_user_wrong), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Post request param
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mMobileView.getText().toString());
                params.put("password", mPasswordView.getText().toString());

                //returning parameter
                return params;
            }
        };

        // Same 5000 ms starting timeout and default retries as the donor request, so a slow reply
        // can cause the login POST to be sent a second time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }


    // Valid login fields
    // ------------------

    public boolean validFields() {
        // Both checks always run, even after the first fails, so both fields can show errors at
        // once, and a passing field has its earlier error cleared with null. Example: mobile
        // "12345678" (8 characters) and password "abcd" (4) both fail, while "123456789" and
        // "abcde" pass. Lengths count characters, so spaces or letters also count toward the
        // minimums.
        boolean isValid = true;

        // Check for a valid mobile Number.
        if (mMobileView.getText().toString().length() < 9) {
            mMobileView.setError(getString(R.string.number_less_than_9));
            isValid = false;
        } else {
            mMobileView.setError(null);
        }
        // Check for a valid Password.
        if (mPasswordView.getText().toString().length() < 5) {
            mPasswordView.setError(getString(R.string.error_too_short_password));
            isValid = false;
        } else {
            mPasswordView.setError(null);
        }

        return isValid;
    }



}
