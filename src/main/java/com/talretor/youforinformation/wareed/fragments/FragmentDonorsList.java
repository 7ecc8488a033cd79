/*
 * Lists the blood donors the server returns for one blood type and one city, or shows an
 * empty-list message when none come back. newInstance packs the two values into the argument
 * bundle, and onCreate reads them back and records a screen view. onCreateView inflates the
 * layout, looks up the list and message views, then starts donorsRequest, whose Volley callback
 * fills those views. The request carries a bearer token when a hospital account is stored locally.
 * The action-bar icon becomes a back arrow that pops the fragment back stack.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.adapters.AdapterDonors;
import com.talretor.youforinformation.wareed.entities.EntityDonor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The donors of one blood type in one city. A stored hospital account sends its token, so that
 * donors who show their details to hospitals only are listed too.
 */
public class FragmentDonorsList extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same key for a value to
     * survive.
     */
    private static final String BLOOD_TYPE = "BLOOD_TYPE";
    private static final String CITYID = "CITYID";
    /**
     * Both stay null when the fragment is created without an arguments bundle.
     */
    private String bloodType;
    private String cityid;
    /**
     * Set in onCreateView and written later from the response callback, so the callback relies on
     * the view having been created first.
     */
    private ListView lstDonors;
    private TextView txtNoDonors;
    private Tracker mTracker;

    public FragmentDonorsList() {
        // Required empty public constructor
    }

    /**
     * The second parameter is stored under CITYID and later sent as the city query value.
     */
    public static FragmentDonorsList newInstance(String bloodType, String city) {
        FragmentDonorsList fragment = new FragmentDonorsList();
        Bundle args = new Bundle();
        args.putString(BLOOD_TYPE, bloodType);
        args.putString(CITYID, city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bloodType = getArguments().getString(BLOOD_TYPE);
            cityid = getArguments().getString(CITYID);
        }
        setHasOptionsMenu(true);
        // The cast requires the app's Application class to be AnalyticsApplication; otherwise it
        // throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is the screen string, a space, then the donors-list string.
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.donors_list));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_donors_list, container, false);
        // The raw blood type string itself becomes the action-bar title.
        HelperFunctions.setActionBarTitle(getActivity(), bloodType);
        lstDonors = (ListView) rootView.findViewById(R.id.lst_donors);
        txtNoDonors = (TextView) rootView.findViewById(R.id.txt_no_donors);
        // Called only after both views are looked up, because the response callback writes into
        // lstDonors and txtNoDonors.
        donorsRequest();
        TypefaceHelper.typeface(rootView);
        return rootView;
    }

    public void donorsRequest() {
        // Both values are URL-encoded, so a blood type such as "A+" is sent as "A%2B" and is not
        // read as "A " with a space.
        String url = "https://blood-app.example/api/v1/donors?blood_type=" + Uri.encode(bloodType)
                + "&city=" + Uri.encode(cityid);
        StringRequest donorsRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a top-level object holding a "data" array; any other shape
                            // throws JSONException, which is only logged, and the list and message
                            // stay unchanged.
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            ArrayList<EntityDonor> donors = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                EntityDonor donor = new EntityDonor();
                                // optString returns an empty string for a missing field, so an
                                // item without a name or mobile still becomes a donor row.
                                donor.setDonorName(item.optString("name"));
                                donor.setMobile(item.optString("mobile"));
                                // The item's "district" field is what the adapter receives as the
                                // donor's address.
                                donor.setAddress(item.optString("district"));
                                donors.add(donor);
                            }
                            // Each response installs a fresh adapter, so a repeated request
                            // replaces the rows rather than appending duplicates.
                            lstDonors.setAdapter(new AdapterDonors(getActivity(), R.layout.item_donor, donors));
                            // For example, "data": [] shows the no-donors text, while one item
                            // hides it with GONE.
                            txtNoDonors.setVisibility(donors.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, including a non-2xx status or a timeout, only shows
                        // a short toast and leaves the list as it was.
                        Toast.makeText(getActivity(), getString(R.string.problem_conn), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the hospital account is
                // read from SQLite at send time, not when the request is built.
                Map<String, String> params = new HashMap<String, String>();
                SqliteHandler handler = new SqliteHandler(getActivity());
                // With no stored hospital account, no Authorization header is added.
                if (!handler.isHospitalAccountEmpty()) {
                    params.put("Authorization", "Bearer " + handler.getHospitalAccount().getToken());
                }
                return params;
            }
        };
        ((AnalyticsApplication) getActivity().getApplication()).getRequestQueue().add(donorsRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Relies on the hosting activity's menu already containing actionbar_icon; only its image
        // is changed here.
        menu.findItem(R.id.actionbar_icon).setIcon(R.mipmap.ic_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for any other item, so the activity can still handle it.
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.actionbar_icon:
                // Pops the top back-stack entry, which returns to the screen that added this
                // fragment.
                getActivity().getSupportFragmentManager().popBackStack();
                returnValue = true;
                break;
        }

        return returnValue;
    }
}
