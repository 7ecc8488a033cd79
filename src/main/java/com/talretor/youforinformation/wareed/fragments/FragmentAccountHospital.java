/*
 * Collects a hospital's sign-up data, checks it on the device and posts it to the registration
 * endpoint through the shared Volley queue. The city field is filled from a popup of the cities
 * resource, and the chosen name is turned back into a numeric id only when the request body is
 * built. A progress dialog opened on the register click is closed by whichever listener answers.
 * The reply's code then shows a dialog or toast, or requests an activation code and opens
 * ActivityActivation with the returned user id.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.VolleyHelperClass;
import com.talretor.youforinformation.wareed.activities.ActivityActivation;
import com.talretor.youforinformation.wareed.preferences.MyAlertDialogs;
import com.talretor.youforinformation.wareed.preferences.MyProgressDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hospital's registration form; a registered hospital then activates by code.
 */
public class FragmentAccountHospital extends Fragment {

  /**
   * Created on each valid register click and closed by the response or error listener of that
   * request.
   */
  MyProgressDialogs progressDialog;
  /**
   * Bound in onCreateView, then read again by the validator and by getParams; phone is sent but
   * never checked.
   */
  EditText name, mobile, password, passConfirm, city, district, address, phone, email;
  private Tracker mTracker;

  public FragmentAccountHospital() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
    // The screen view is reported once per fragment creation, not once per view creation.
    mTracker = application.getDefaultTracker();
    mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.new_hospital_form_registration));
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_account_hospital, container, false);
    name = (EditText) rootView.findViewById(R.id.edt_name);
    mobile = (EditText) rootView.findViewById(R.id.edt_mobile);
    password = (EditText) rootView.findViewById(R.id.edt_password);
    passConfirm = (EditText) rootView.findViewById(R.id.edt_pass_confirm);
    city = (EditText) rootView.findViewById(R.id.edt_city);
    district = (EditText) rootView.findViewById(R.id.edt_district);
    address = (EditText) rootView.findViewById(R.id.edt_address);
    phone = (EditText) rootView.findViewById(R.id.edt_phone);
    email = (EditText) rootView.findViewById(R.id.edt_email);
    Button btnRegister = (Button) rootView.findViewById(R.id.btn_register);

    // The same cities, without index 21, as the donor form; the id is the one-based position.
    city.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new popup is built on every tap, anchored to the city field.
        PopupMenu popupCities = new PopupMenu(getActivity(), city);
        List<String> stringList = citiesList();
        for (int i = 0; i < stringList.size(); i++) {
          // Item ids are zero-based positions in the trimmed list; the click listener uses only
          // the title.
          popupCities.getMenu().add(0, i, 0, stringList.get(i));
          MenuItem menuItem = popupCities.getMenu().getItem(i);
          SpannableString title = new SpannableString(HelperFunctions.setFontPopupMenu(getActivity(), stringList.get(i)));
          // The app-font span from HelperFunctions is kept, and a colour span is added over the
          // same range.
          title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.razzmatazz)), 0, title.length(), 0);
          menuItem.setTitle(title);
        }
        popupCities.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            // Only the displayed name is stored, and getParams maps it back to an id by matching
            // this text.
            city.setText(item.getTitle().toString());
            return true;
          }
        });
        popupCities.show();
      }
    });

    btnRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is sent and no event is logged unless every check passes.
        if (areFieldsValidForRegistration()) {
          progressDialog = new MyProgressDialogs(getActivity());
          progressDialog.showProgDialog(getString(R.string.signing_up));
          // This only queues the request; the dialog stays up until a listener closes it.
          registerNewHospital();

          // The event is sent right after queuing, so it counts attempts, not successful
          // registrations.
          mTracker.send(new HitBuilders.EventBuilder()
                  .setCategory(getResources().getString(R.string.sign_up))
                  .setAction(getResources().getString(R.string.hospital))
                  .build());
        }
      }
    });

    TypefaceHelper.typeface(rootView);
    return rootView;
  }

  private List<String> citiesList() {
    List<String> stringList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cities)));
    // The resource must hold at least 22 entries, or remove throws. The popup and getParams both
    // call this, so they see the same trimmed order.
    stringList.remove(21);
    return stringList;
  }

  public boolean areFieldsValidForRegistration() {
    // Every check runs even after an earlier one fails, so all invalid fields show their errors at
    // once.
    boolean cancel = false;

    EditText[] edits = {name, city, district, address};
    for (EditText edit : edits) {
      if (TextUtils.isEmpty(edit.getText().toString())) {
        edit.setError(getString(R.string.error_field_required));
        cancel = true;
      } else {
        edit.setError(null);
      }
    }

    // Only the length is checked, so any nine or more characters pass.
    if (mobile.getText().toString().length() < 9) {
      mobile.setError(getString(R.string.number_less_than_9));
      cancel = true;
    } else {
      mobile.setError(null);
    }

    if (password.getText().toString().length() < 5) {
      password.setError(getString(R.string.error_too_short_password));
      cancel = true;
    } else {
      password.setError(null);
    }

    // Compared separately from the length check, so a short password with a matching confirmation
    // fails only on the password field.
    if (!passConfirm.getText().toString().equals(password.getText().toString())) {
      passConfirm.setError(getString(R.string.error_unequal_passwords));
      cancel = true;
    } else {
      passConfirm.setError(null);
    }

    // Same rule as the donor form: something before "@", and a "." with text on both sides after it.
    String emailText = email.getText().toString();
    int at = emailText.indexOf("@");
    int dot = emailText.indexOf(".", at + 1);
    if (emailText.length() > 0 && (at <= 0 || dot < 0 || dot == at + 1 || dot == emailText.length() - 1)) {
      email.setError(getString(R.string.invalid_email_pattern));
      cancel = true;
    } else {
      email.setError(null);
    }

    return !cancel;
  }

  public void registerNewHospital() {
    String url = "https://donor-api.example/api/v1/hospital/register";
    StringRequest jsonRegisterationRequest = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  // Closed before parsing, so the dialog goes away even when the reply is not
                  // valid JSON.
                  progressDialog.cancelProgDialog();
                  JSONObject jsonResponse = new JSONObject(response);
                  // A reply without a "data" object throws here and shows the register-failed
                  // toast, whatever its response code.
                  JSONObject jsonPostObject = jsonResponse.getJSONObject("data");
                  String volleyResponse = jsonResponse.optString("response");
                  // A code that matches none of these branches shows nothing further.
                  if (volleyResponse.equals("9")) {
                    MyAlertDialogs alertDialog = new MyAlertDialogs(getActivity());
                    alertDialog.showOkDialog(getString(R.string.already_registered_and_activated));
                  } else if (volleyResponse.equals("2")) {
                    String user_id = jsonPostObject.optString("user_id");
                    VolleyHelperClass volleyHelper = new VolleyHelperClass(getContext());
                    // The code request is queued before the activation screen opens; if it fails,
                    // only a connection toast is shown.
                    volleyHelper.sendCodeRequest(user_id);
                    Intent active = new Intent(getActivity(), ActivityActivation.class);
                    // ActivityActivation receives the server's user id under "[USER_ID]".
                    active.putExtra("[USER_ID]", user_id);
                    startActivity(active);
                  } else if (volleyResponse.equals("4")) {
                    Toast.makeText(getActivity(), getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
                  } else if (volleyResponse.equals("10")) {
                    Toast.makeText(getActivity(), R.string.code_sent_failed_invalid_mobile, Toast.LENGTH_SHORT).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  Toast.makeText(getActivity(), getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                progressDialog.cancelProgDialog();
                // A Volley error's toString begins with the error's class name, so this text tells
                // a missing connection apart from other failures.
                if (error.toString().contains("com.android.volley.NoConnectionError")) {
                  Toast.makeText(getActivity(), getString(R.string.problem_conn), Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(getActivity(), getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                }
              }
            }
    ) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // The form fields are read when Volley builds the body, so the values sent are those
        // present at that moment.
        params.put("name", name.getText().toString());
        params.put("mobile", mobile.getText().toString());
        params.put("password", password.getText().toString());
        // Uses the same trimmed list as the popup, so position i maps to id i + 1. For example,
        // the resource entry at index 22 moves to index 21 after the removal and is sent as "22".
        List<String> stringList = citiesList();
        String cityID = "";
        for (int i = 0; i < stringList.size(); i++) {
          if (city.getText().toString().equals(stringList.get(i))) {
            // Appending to "" turns the number into its decimal text. A name not found in the list
            // leaves the city parameter empty.
            cityID += (i + 1);
            break;
          }
        }
        params.put("city", cityID);
        params.put("district", district.getText().toString());
        params.put("address", address.getText().toString());
        params.put("phone", phone.getText().toString());
        params.put("email", email.getText().toString());
        return params;
      }
    };
    // Sets a 5000 ms timeout in place of Volley's default and keeps Volley's default retry count
    // and backoff.
    jsonRegisterationRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    ((AnalyticsApplication) getActivity().getApplication()).getRequestQueue().add(jsonRegisterationRequest);
  }
}
