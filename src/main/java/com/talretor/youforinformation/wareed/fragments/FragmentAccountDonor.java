/*
 * Shows a donor account form that works in two modes, chosen by whether the local SQLite store
 * already holds a donor account: a blank registration form, or an edit form filled from the stored
 * account with update and delete actions. Click handlers open date pickers and popup menus that
 * write into the form fields. Both date fields share one listener, so each click handler first
 * points the shared calendar and target field at its own pair. Each action validates the fields,
 * shows a progress dialog held in a field, and queues a Volley POST on the app's request queue.
 * The response listeners close that dialog and then either open activation, replace the stored
 * account, or clear local data and restart at the entry screen.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.talretor.youforinformation.wareed.activities.ActivityActivation;
import com.talretor.youforinformation.wareed.activities.ActivityEntry;
import com.talretor.youforinformation.wareed.activities.ActivityMain;
import com.talretor.youforinformation.wareed.entities.EntityDonor;
import com.talretor.youforinformation.wareed.preferences.MyAlertDialogs;
import com.talretor.youforinformation.wareed.preferences.MyProgressDialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Can be hosted by ActivityMain (the account screen) or by any other activity (the registration
 * flow). onCreate and onCreateView check the host type to pick the analytics screen name and to
 * clear the action bar title.
 */
public class FragmentAccountDonor extends Fragment {

  //Data members
  String volleyResponse, dateFormat = "yyyy-MM-dd", user_id;
  /**
   * myCalendar has no instance of its own. Each date click handler points it at birthDateCalendar
   * or ifDonatedYesCalendar before the dialog opens. Both of those start at the current date and
   * then keep the last date picked, so reopening a picker starts there.
   */
  Calendar myCalendar, birthDateCalendar = Calendar.getInstance(), ifDonatedYesCalendar = Calendar.getInstance();
  Typeface font;
  /**
   * A new instance replaces this one before every request. The listeners cancel whichever instance
   * the field holds when the reply arrives.
   */
  MyProgressDialogs progressDialog;
  /**
   * txtContainer is the field the shared date listener writes into. It is set together with
   * myCalendar by the birth date and donation date click handlers.
   */
  EditText txtContainer, name, mobile, password, passConfirm, birthDate, bloodType, city, address, email, phone, ifYesDonated;
  RadioButton rdoEveryOne, rdoHospitalsOnly, rdoDonatedNo, rdoDonatedYes,
          rdoCulturedNo, rdoCulturedYes, rdoMale, rdoFemale;
  Button btnRegister, btnUpdateInfo, btnDeleteAccount;
  /**
   * Kept as fields only for registration. The update and delete requests use local variables
   * instead.
   */
  StringRequest jsonRegisterationRequest;
  RequestQueue queueRegisteration;
  LinearLayout layEditInfo;
  TextView formTitle, fieldsRequired;
  private Tracker mTracker;
  /*obtain the date from DatePickerDialog and set the correct format*/
  DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      myCalendar.set(Calendar.YEAR, year);
      myCalendar.set(Calendar.MONTH, monthOfYear);
      myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      setDateInTheView();
    }
  };
  /**
   * Non-null only while attached to a context that implements the interface.
   */
  private OnFragmentInteractionListener mListener;

  public FragmentAccountDonor() {
    // Required empty public constructor
  }

  /**
   * Factory method to create a new instance of this fragment.
   * The parameters are not used.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment FragmentAccountDonor.
   */
  public static FragmentAccountDonor newInstance(String param1, String param2) {
    FragmentAccountDonor fragment = new FragmentAccountDonor();
    Bundle args = new Bundle();

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {

    }

    // Casts the application to AnalyticsApplication. Any other Application class would throw
    // ClassCastException here, and again when requests look up the queue.
    AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
    mTracker = application.getDefaultTracker();

    // Picks the tracked screen name by host. ActivityMain reports the "my account" screen, and any
    // other host reports the new donor registration screen.
    if (getActivity() instanceof ActivityMain) {
      mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.my_account));
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    } else {
      mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.new_donor_form_registration));
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    View rootView = inflater.inflate(R.layout.fragment_account_donor, container, false);
    if (getActivity() instanceof ActivityMain) {
      HelperFunctions.setActionBarTitle(getActivity(), "");
    }

    name = (EditText) rootView.findViewById(R.id.edt_name);
    mobile = (EditText) rootView.findViewById(R.id.edt_mobile);
    password = (EditText) rootView.findViewById(R.id.edt_password);
    passConfirm = (EditText) rootView.findViewById(R.id.edt_pass_confirm);
    birthDate = (EditText) rootView.findViewById(R.id.edt_birth_date);
    bloodType = (EditText) rootView.findViewById(R.id.edt_blood_type);
    city = (EditText) rootView.findViewById(R.id.edt_city);
    address = (EditText) rootView.findViewById(R.id.edt_address);
    email = (EditText) rootView.findViewById(R.id.edt_email);
    phone = (EditText) rootView.findViewById(R.id.edt_phone);
    ifYesDonated = (EditText) rootView.findViewById(R.id.edt_if_yes_donated);
    rdoEveryOne = (RadioButton) rootView.findViewById(R.id.rdo_every_one);
    rdoHospitalsOnly = (RadioButton) rootView.findViewById(R.id.rdo_hospitals_only);
    rdoDonatedNo = (RadioButton) rootView.findViewById(R.id.rdo_donated_no);
    rdoDonatedYes = (RadioButton) rootView.findViewById(R.id.rdo_donated_yes);
    rdoCulturedNo = (RadioButton) rootView.findViewById(R.id.rdo_cultured_no);
    rdoCulturedYes = (RadioButton) rootView.findViewById(R.id.rdo_cultured_yes);
    rdoMale = (RadioButton) rootView.findViewById(R.id.rdo_male);
    rdoFemale = (RadioButton) rootView.findViewById(R.id.rdo_female);
    btnRegister = (Button) rootView.findViewById(R.id.btn_register);
    btnUpdateInfo = (Button) rootView.findViewById(R.id.btn_modify);
    btnDeleteAccount = (Button) rootView.findViewById(R.id.btn_delete_account);
    layEditInfo = (LinearLayout) rootView.findViewById(R.id.lay_edit_info);
    formTitle = (TextView) rootView.findViewById(R.id.txt_form_title);
    fieldsRequired = (TextView) rootView.findViewById(R.id.txt_required);

    // The presence of a stored donor account decides the mode. If one exists, the form switches to
    // edit mode: the register button and required-fields note are hidden, the edit actions are
    // shown, and the fields are filled in.
    SqliteHandler handler = new SqliteHandler(getActivity().getApplicationContext());
    if (!handler.isDonorAccountEmpty()) {
      btnRegister.setVisibility(View.GONE);
      layEditInfo.setVisibility(View.VISIBLE);
      fieldsRequired.setVisibility(View.GONE);
      formTitle.setText(getString(R.string.my_account));

      EntityDonor donor = handler.getDonorAccount();
      name.setText(donor.getDonorName());
      mobile.setText(donor.getMobile());
      // Mobile is greyed out and disabled, so it cannot be edited in this mode. Its text is still
      // sent with every update.
      mobile.setTextColor(getResources().getColor(R.color.gray));
      mobile.setEnabled(false);
      birthDate.setText(donor.getBirth_date());
      bloodType.setText(donor.getBlood_type());
      // The stored gender is "m" or "f". Any other value leaves both radio buttons unchecked.
      rdoMale.setChecked(donor.getGender().equals("m"));
      rdoFemale.setChecked(donor.getGender().equals("f"));
      // The city list with the entry at index 21 removed. The same removal is done in the city
      // popup and in both getParams methods, so list positions and city ids stay aligned
      // everywhere.
      String[] cities = getResources().getStringArray(R.array.cities);
      List<String> stringList = new ArrayList<String>(Arrays.asList(cities));
      stringList.remove(21);
      for (int i = 0; i < stringList.size(); i++) {
        // The stored city is a 1-based id into the reduced list, so "3" selects index 2. It must
        // parse as a decimal integer, or Integer.valueOf throws NumberFormatException. An id
        // outside the list leaves the field empty.
        if ((Integer.valueOf(handler.getDonorAccount().getCity()) - 1) == i) {
          city.setText(stringList.get(i));
          break;
        }
      }
      address.setText(donor.getAddress());
      // A stored literal text "null" is shown as an empty field rather than the word itself.
      email.setText(donor.getEmail().equals("null") ? "" : donor.getEmail());
      phone.setText(donor.getPhone().equals("null") ? "" : donor.getPhone());
      rdoEveryOne.setChecked(donor.getShow_info().equals("1"));
      rdoHospitalsOnly.setChecked(donor.getShow_info().equals("0"));
      // The stored donated value is "0" for no, or a date for yes. A yyyy-MM-dd date has 10
      // characters, so it passes the length-over-4 test while "0" does not.
      rdoDonatedYes.setChecked(donor.getDonated().length() > 4);
      rdoDonatedNo.setChecked(donor.getDonated().equals("0"));

      // The donation date text is copied only when the stored value was a date.
      if (rdoDonatedYes.isChecked()) {
        ifYesDonated.setText(donor.getDonated());
      }

      rdoCulturedYes.setChecked(donor.getBlood_donate_culture().equals("1"));
      rdoCulturedNo.setChecked(donor.getBlood_donate_culture().equals("0"));
    }

    // The picker opens at birthDateCalendar's current value, not at the birth date text, so on
    // first open in edit mode it starts at today's date.
    birthDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        DatePickerDialog pickBirthDate = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, datePicker,
                birthDateCalendar.get(Calendar.YEAR),
                birthDateCalendar.get(Calendar.MONTH),
                birthDateCalendar.get(Calendar.DAY_OF_MONTH));

        // Must run before the user can pick a date, so the shared datePicker listener writes into
        // the birth date field and its calendar.
        myCalendar = birthDateCalendar;
        txtContainer = birthDate;

        // Forces spinner mode and hides the calendar view on the Holo dialog theme.
        pickBirthDate.getDatePicker().setSpinnersShown(true);
        pickBirthDate.getDatePicker().setCalendarViewShown(false);

        pickBirthDate.show();
      }
    });

    bloodType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Builds the menu on each click. Each blood type string becomes an item whose id is its
        // array index, with the app's popup font and a colour span applied over the whole title.
        PopupMenu popupBldTypes = new PopupMenu(getActivity(), bloodType);
        String[] blood = getResources().getStringArray(R.array.blood_types);
        List<String> stringList = new ArrayList<String>(Arrays.asList(blood));
        for (int i = 0; i < stringList.size(); i++) {
          popupBldTypes.getMenu().add(0, i, 0, stringList.get(i));
          MenuItem menuItem = popupBldTypes.getMenu().getItem(i);
          SpannableString title = new SpannableString(HelperFunctions.setFontPopupMenu(getActivity(), stringList.get(i)));
          title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.razzmatazz)), 0, title.length(), 0);
          menuItem.setTitle(title);
        }

        popupBldTypes.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            // toString() drops the spans, so the field holds plain text equal to the array entry.
            bloodType.setText(item.getTitle().toString());
            return true;
          }
        });
        popupBldTypes.show();
      }
    });

    city.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same reduced city list as the prefill and getParams code. This keeps any chosen
        // title exactly equal to an entry that getParams can turn back into an id.
        PopupMenu popupCities = new PopupMenu(getActivity(), city);
        String[] cities = getResources().getStringArray(R.array.cities);
        List<String> stringList = new ArrayList<String>(Arrays.asList(cities));
        stringList.remove(21);
        for (int i = 0; i < stringList.size(); i++) {
          popupCities.getMenu().add(0, i, 0, stringList.get(i));
          MenuItem menuItem = popupCities.getMenu().getItem(i);
          SpannableString title = new SpannableString(HelperFunctions.setFontPopupMenu(getActivity(), stringList.get(i)));
          title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.razzmatazz)), 0, title.length(), 0);
          menuItem.setTitle(title);
        }

        popupCities.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            // The field must hold an entry's exact text, or getParams sends an empty city id.
            city.setText(item.getTitle().toString());
            return true;
          }
        });
        popupCities.show();
      }
    });

    ifYesDonated.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same pattern as the birth date picker, but it retargets the shared listener at
        // ifDonatedYesCalendar and the donation date field.
        DatePickerDialog pickDonatedDate = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, datePicker,
                ifDonatedYesCalendar.get(Calendar.YEAR),
                ifDonatedYesCalendar.get(Calendar.MONTH),
                ifDonatedYesCalendar.get(Calendar.DAY_OF_MONTH));

        myCalendar = ifDonatedYesCalendar;
        txtContainer = ifYesDonated;

        pickDonatedDate.getDatePicker().setSpinnersShown(true);
        pickDonatedDate.getDatePicker().setCalendarViewShown(false);

        pickDonatedDate.show();
      }
    });


    // The listener is attached after the prefill, so setting the radio from stored data does not
    // run it. Unchecking Yes clears and disables the date field, so a stale date is not kept.
    rdoDonatedYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView,
                                   boolean isChecked) {
        // Is the toggle button is pressed then do the action

        if (isChecked) {
          ifYesDonated.setEnabled(true);
        } else {
          ifYesDonated.setText("");
          ifYesDonated.setEnabled(false);
        }

      }

    });

    // Sends the analytics event as soon as the request is queued, whatever the server later
    // replies.
    btnRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (areFieldsValidForRegistration()) {

          progressDialog = new MyProgressDialogs(getActivity());
          progressDialog.showProgDialog(getString(R.string.signing_up));
          registerNewDonor();

          mTracker.send(new HitBuilders.EventBuilder()
                  .setCategory(getResources().getString(R.string.sign_up))
                  .setAction(getResources().getString(R.string.donor))
                  .build());

        }
      }
    });


    // Validates first, then asks for confirmation. The progress dialog, the request and the
    // analytics event happen only when the user taps yes.
    btnUpdateInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (areFieldsValidForEdit()) {

          MyAlertDialogs alertDialogBuilder = new MyAlertDialogs(getActivity());
          alertDialogBuilder.createConfirmDialog(getString(R.string.confirm_save_changes))
                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                      progressDialog = new MyProgressDialogs(getActivity());
                      progressDialog.showProgDialog(getString(R.string.saving_changes));
                      updateDonorInfo();

                      mTracker.send(new HitBuilders.EventBuilder()
                              .setCategory(getResources().getString(R.string.update_info))
                              .setAction(getResources().getString(R.string.donor))
                              .build());
                    }
                  });
          alertDialogBuilder.showConfirmDialog();

        }
      }
    });

    // Delete skips validation and sends no form values. Only the confirmation stands between the
    // click and the request.
    btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        MyAlertDialogs alertDialogBuilder = new MyAlertDialogs(getActivity());
        alertDialogBuilder.createConfirmDialog(getString(R.string.confirm_delete_account))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {

                    progressDialog = new MyProgressDialogs(getActivity());
                    progressDialog.showProgDialog(getString(R.string.deleting_account));
                    deleteDonorAccount();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getResources().getString(R.string.delete_account))
                            .setAction(getResources().getString(R.string.donor))
                            .build());

                  }
                });
        alertDialogBuilder.showConfirmDialog();

      }
    });

    // Applies the font helper to the whole inflated tree once the views are set up.
    TypefaceHelper.typeface(rootView);

    return rootView;
  }

  /**
   * Formats myCalendar with yyyy-MM-dd in Locale.US, so digits are always ASCII. For example, year
   * 1990, monthOfYear 0 and day 5 become "1990-01-05", because Calendar months start at 0.
   */
  public void setDateInTheView() {

    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
    txtContainer.setText(sdf.format(myCalendar.getTime()));

  }

  /**
   * Runs every check even after one fails, so all errors show at once. Each field's error is set
   * or cleared, and the result is true only when no check set cancel.
   */
  public boolean areFieldsValidForRegistration() {
    boolean cancel = false;

    //Check if input validation required and not entered
    EditText[] edits = {name, bloodType, city, birthDate, address};
    // Name, blood type, city, birth date and address must all be non-empty. Phone has no check.
    for (int i = 0; i < edits.length; i++) {
      String field = edits[i].getText().toString();
      if (TextUtils.isEmpty(field)) {
        edits[i].setError(getString(R.string.error_field_required));
        cancel = true;
      } else {
        edits[i].setError(null);
      }
    }

    // Counts characters, not digits. Any text of 9 or more characters passes.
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

    // Compared exactly. Two empty fields pass this check, but the length check above already
    // rejects an empty password.
    if (!passConfirm.getText().toString().equals(password.getText().toString())) {
      passConfirm.setError(getString(R.string.error_unequal_passwords));
      cancel = true;
    } else {
      passConfirm.setError(null);
    }

    if (email.getText().toString().length() > 0) {
      String emailText = email.getText().toString();
      try {
        if (emailText.startsWith("@") || !emailText.contains("@") || !emailText.contains(".") ||
                emailText.substring(emailText.indexOf("@") + 1, emailText.indexOf(".", emailText.indexOf("@"))).length() <= 0 ||
                emailText.substring(emailText.indexOf(".", emailText.indexOf("@")) + 1, emailText.length()).length() <= 0) {
          email.setError(getString(R.string.invalid_email_pattern));
          cancel = true;
        } else {
          email.setError(null);
        }
      } catch (StringIndexOutOfBoundsException e) {
        e.printStackTrace();
        email.setError(getString(R.string.invalid_email_pattern));
        cancel = true;
      }
    } else {
      email.setError(null);
    }

    // A donation date is required only when Yes is checked.
    if (rdoDonatedYes.isChecked() && TextUtils.isEmpty(ifYesDonated.getText().toString())) {
      ifYesDonated.setError(getString(R.string.error_field_required));
      cancel = true;
    } else {
      ifYesDonated.setError(null);
    }

    return !cancel;
  }

  /**
   * Differs from registration in two ways: mobile has no check, and the password may be left
   * empty. Other fields get the same checks.
   */
  public boolean areFieldsValidForEdit() {
    boolean cancel = false;

    //Check if input validation required and not entered
    EditText[] edits = {name, bloodType, city, birthDate, address};
    for (int i = 0; i < edits.length; i++) {
      String field = edits[i].getText().toString();
      if (TextUtils.isEmpty(field)) {
        edits[i].setError(getString(R.string.error_field_required));
        cancel = true;
      } else {
        edits[i].setError(null);
      }
    }

    //check passwords only if the are not empty and should be the same
    if (password.getText().toString().length() > 0) {
      if (password.getText().toString().length() < 5) {
        password.setError(getString(R.string.error_too_short_password));
        cancel = true;
      } else {
        password.setError(null);
      }
    } else {
      password.setError(null);
    }

    // Runs even when the password is empty, so text typed only in the confirm field is rejected.
    if (!passConfirm.getText().toString().equals(password.getText().toString())) {
      passConfirm.setError(getString(R.string.error_unequal_passwords));
      cancel = true;
    } else {
      passConfirm.setError(null);
    }

    if (email.getText().toString().length() > 0) {
      String emailText = email.getText().toString();
      try {
        if (emailText.startsWith("@") || !emailText.contains("@") || !emailText.contains(".") ||
                emailText.substring(emailText.indexOf("@") + 1, emailText.indexOf(".", emailText.indexOf("@"))).length() <= 0 ||
                emailText.substring(emailText.indexOf(".", emailText.indexOf("@")) + 1, emailText.length()).length() <= 0) {
          email.setError(getString(R.string.invalid_email_pattern));
          cancel = true;
        } else {
          email.setError(null);
        }
      } catch (StringIndexOutOfBoundsException e) {
        e.printStackTrace();
        email.setError(getString(R.string.invalid_email_pattern));
        cancel = true;
      }
    } else {
      email.setError(null);
    }

    if (rdoDonatedYes.isChecked() && TextUtils.isEmpty(ifYesDonated.getText().toString())) {
      ifYesDonated.setError(getString(R.string.error_field_required));
      cancel = true;
    } else {
      ifYesDonated.setError(null);
    }

    return !cancel;
  }

  /**
   * POSTs the form values as form parameters to the registration endpoint. The listener handles
   * the reply by the "response" code inside it.
   */
  public void registerNewDonor() {
    String url = "https://donor-api.example/api/v1/donor/register";
    jsonRegisterationRequest = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  // Closed first, so the dialog goes away on every path, including a reply that
                  // fails to parse.
                  progressDialog.cancelProgDialog();
                  JSONObject jsonResponse = new JSONObject(response);
                  // getJSONObject throws if "data" is missing, so a reply without it reaches the
                  // catch, which shows the registration failure.
                  JSONObject jsonPostObject = jsonResponse.getJSONObject("data");

                  // optString returns "" when the key is absent. That, or any code not listed
                  // below, only closes the dialog and shows nothing.
                  volleyResponse = jsonResponse.optString("response");
                  if (volleyResponse.equals("9")) {
                    MyAlertDialogs alertDialog = new MyAlertDialogs(getActivity());
                    alertDialog.showOkDialog(getString(R.string.already_registered_and_activated));
                  } else if (volleyResponse.equals("2")) {
                    // Code "2" asks VolleyHelperClass to send a code for the returned user_id. It
                    // then opens ActivityActivation, passing the id under the extra key
                    // "[USER_ID]".
                    user_id = jsonPostObject.optString("user_id");
                    VolleyHelperClass volleyHelper = new VolleyHelperClass(getContext());
                    volleyHelper.sendCodeRequest(user_id);
                    Intent active = new Intent(getActivity(), ActivityActivation.class);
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
                // Recognises a missing connection by the error class name in toString(). Every
                // other failure gets the generic registration-failed toast.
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
        params.put("name", name.getText().toString());
        params.put("mobile", mobile.getText().toString());
        params.put("password", password.getText().toString());
        params.put("birth_date", birthDate.getText().toString());
        // Gender is "m" only when Male is checked. Any other state, including neither button
        // checked, sends "f".
        params.put("gender", rdoMale.isChecked() ? "m" : "f");
        params.put("blood_type", bloodType.getText().toString());
        String[] cities = getResources().getStringArray(R.array.cities);
        List<String> stringList = new ArrayList<String>(Arrays.asList(cities));
        stringList.remove(21);
        // Turns the city text back into a 1-based id. The third entry of the reduced list sends
        // "3", and text matching no entry sends "".
        String cityID = "";
        for (int i = 0; i < stringList.size(); i++) {
          if (city.getText().toString().equals(stringList.get(i))) {
            cityID += (i + 1);
            break;
          }
        }
        params.put("city", cityID);
        params.put("district", address.getText().toString());
        params.put("email", email.getText().toString());
        params.put("phone", phone.getText().toString());
        // Sends "1" only when Everyone is checked, so a form with neither option checked sends
        // "0".
        params.put("show_info", rdoEveryOne.isChecked() ? "1" : "0");
        // Sends "0" when No is checked. Otherwise it sends the donation date text, which is empty
        // if neither radio is checked.
        params.put("donated", rdoDonatedNo.isChecked() ? "0" : ifYesDonated.getText().toString());
        params.put("blood_donating_cultured", rdoCulturedNo.isChecked() ? "0" : "1");
        return params;
      }
    };
    // A 5000 ms timeout with Volley's default retry count and backoff multiplier.
    jsonRegisterationRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Every call reuses the app's one request queue.
    queueRegisteration = ((AnalyticsApplication) getActivity().getApplication()).getRequestQueue();
    queueRegisteration.add(jsonRegisterationRequest);
  }

  /**
   * Sends the same form fields as registration, plus a bearer token. On code "1" it rebuilds an
   * EntityDonor from the reply and replaces the stored account with it.
   */
  public void updateDonorInfo() {
    String url = "https://donor-api.example/api/v1/user/update";
    StringRequest jsonUpdateRequest = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  progressDialog.cancelProgDialog();
                  JSONObject jsonResponse = new JSONObject(response);
                  String responseNum = jsonResponse.optString("response");
                  if (responseNum.equals("1")) {
                    // getJSONObject throws when "data" is missing. The catch then shows the
                    // not-saved toast even though the code was "1".
                    JSONObject jsonPostObject = jsonResponse.getJSONObject("data");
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
                    // An empty donated value is stored as "0", so the prefill check treats it as
                    // not donated rather than as a date.
                    if (donated.length() == 0) donated = "0";
                    donorAccount.setDonated(donated);

                    if (donorAccount != null) {
                      // Deletes then inserts, so the stored account becomes the server's copy.
                      // onCreateView reads it the next time the form is built.
                      SqliteHandler handler = new SqliteHandler(getActivity().getApplicationContext());
                      handler.deleteDonorAccount();
                      handler.insertDonorAccount(donorAccount);
                    }

                    Toast.makeText(getActivity(), getString(R.string.changes_has_been_saved_successfully), Toast
                            .LENGTH_SHORT).show();

                  } else if (responseNum.equals("5")) {
                    // Code "5" joins the two strings into one toast. Every other code falls to the
                    // generic not-saved toast.
                    Toast.makeText(getActivity(), getString(R.string.you_cant_update) + getString(R.string.account_blocked_by_admin),
                            Toast.LENGTH_SHORT).show();
                  } else {
                    Toast.makeText(getActivity(), getString(R.string.changed_hasnot_saved), Toast.LENGTH_SHORT).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  Toast.makeText(getActivity(), getString(R.string.changed_hasnot_saved), Toast.LENGTH_SHORT).show();
                }

              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {

                progressDialog.cancelProgDialog();
                Toast.makeText(getActivity(), getString(R.string.changed_hasnot_saved), Toast.LENGTH_SHORT)
                        .show();
              }
            }
    ) {

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        SqliteHandler handler = new SqliteHandler(getActivity());
        params.put("Authorization", "Bearer " + handler.getDonorAccount().getToken());
        return params;
      }

      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name.getText().toString());
        params.put("mobile", mobile.getText().toString());
        params.put("password", password.getText().toString());
        params.put("birth_date", birthDate.getText().toString());
        params.put("gender", rdoMale.isChecked() ? "m" : "f");
        params.put("blood_type", bloodType.getText().toString());
        String[] cities = getResources().getStringArray(R.array.cities);
        List<String> stringList = new ArrayList<String>(Arrays.asList(cities));
        stringList.remove(21);
        String cityID = "";
        for (int i = 0; i < stringList.size(); i++) {
          if (city.getText().toString().equals(stringList.get(i))) {
            cityID += (i + 1);
            break;
          }
        }
        params.put("city", cityID);
        params.put("district", address.getText().toString());
        params.put("email", email.getText().toString());
        params.put("phone", phone.getText().toString());
        params.put("show_info", rdoEveryOne.isChecked() ? "1" : "0");
        params.put("donated", rdoDonatedNo.isChecked() ? "0" : ifYesDonated.getText().toString());
        params.put("blood_donating_cultured", rdoCulturedNo.isChecked() ? "0" : "1");
        return params;
      }
    };
    jsonUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    RequestQueue queue = ((AnalyticsApplication) getActivity().getApplication()).getRequestQueue();
    queue.add(jsonUpdateRequest);
  }

  /**
   * Sends no form parameters, only the bearer header. The reply is judged by its boolean "success"
   * key, not by a response code.
   */
  public void deleteDonorAccount() {
    String url = "https://donor-api.example/api/v1/user/delete";
    StringRequest jsonDeleteRequest = new StringRequest(
            Request.Method.POST,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  progressDialog.cancelProgDialog();

                  JSONObject jsonResponse = new JSONObject(response);
                  // A missing "success" key or a false value shows the not-deleted toast. A
                  // non-boolean value makes getBoolean throw, and the catch shows the same toast.
                  if (jsonResponse.has("success")) {
                    if (jsonResponse.getBoolean("success")) {
                      SqliteHandler handler = new SqliteHandler(getActivity());
                      // Clears local data before navigating, so the entry screen starts with no
                      // stored account.
                      handler.logoutClean();

                      getActivity().finish();
                      // NEW_TASK together with CLEAR_TASK starts ActivityEntry in a fresh task, so
                      // Back cannot return to the deleted account's screens.
                      Intent login = new Intent(getActivity(),
                              ActivityEntry.class);
                      login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                              Intent.FLAG_ACTIVITY_CLEAR_TASK);
                      startActivity(login);
                      Toast.makeText(getActivity(), getString(R.string.account_has_been_deleted_successfully),
                              Toast.LENGTH_SHORT).show();


                    } else {
                      Toast.makeText(getActivity(), getString(R.string.account_hasnot_deleted), Toast
                              .LENGTH_SHORT).show();
                    }
                  } else {
                    Toast.makeText(getActivity(), getString(R.string.account_hasnot_deleted), Toast
                            .LENGTH_SHORT).show();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  Toast.makeText(getActivity(), getString(R.string.account_hasnot_deleted), Toast.LENGTH_SHORT).show();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {

                progressDialog.cancelProgDialog();
                Toast.makeText(getActivity(), getString(R.string.account_hasnot_deleted), Toast.LENGTH_SHORT)
                        .show();
              }
            }
    ) {

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        SqliteHandler handler = new SqliteHandler(getActivity());
        params.put("Authorization", "Bearer " + handler.getDonorAccount().getToken());
        return params;
      }

    };
    jsonDeleteRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    RequestQueue queue = ((AnalyticsApplication) getActivity().getApplication()).getRequestQueue();
    queue.add(jsonDeleteRequest);
  }


  /**
   * Forwards the Uri only while a listener is attached. Otherwise the call does nothing.
   */
  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    // A context that does not implement the interface leaves mListener null rather than failing.
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so no call reaches the activity after the fragment is detached.
    mListener = null;
  }

  /**
   * Implemented by activities that contain this fragment to receive
   * interactions from it.
   */
  public interface OnFragmentInteractionListener {
    /**
     * Receives whatever Uri onButtonPressed is given.
     */
    void onFragmentInteraction(Uri uri);
  }
}
