/*
 * Shows a grid for one step of a choice, picked by the FRAGMENT argument. CITIES lists the cities
 * from a string array in three columns. BLOOD_TYPES lists the blood types in two columns and
 * passes the stored city id to AdapterBloodTypes. The mode read in onCreate then drives the
 * analytics screen name, the hint text, the grid contents and the action bar icon, so it must be
 * set through newInstance before the fragment is created. The action bar icon pops one back stack
 * entry when tapped.
 */
package com.talretor.youforinformation.wareed.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.adapters.AdapterBloodTypes;
import com.talretor.youforinformation.wareed.adapters.AdapterCities;
import com.talretor.youforinformation.wareed.entities.EntityCity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentChooseGrdv.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentChooseGrdv#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentChooseGrdv extends Fragment {

    /**
     * These are the values of the FRAGMENT argument that choose the mode. They are compared
     * exactly, so any other value matches neither branch.
     */
    private static final String CITIES = "CITIES";
    private static final String BLOOD_TYPES = "BLOOD_TYPES";
    /**
     * Bundle keys for the city id and the mode.
     */
    private static final String CITYID = "CITYID";
    private static final String FRAGMENT = "FRAGMENT";
    private String fragment;
    private String cityid;
    private Tracker mTracker;

    private OnFragmentInteractionListener mListener;

    public FragmentChooseGrdv() {
        // Required empty public constructor
    }


    /**
     * Sets only the mode, so cityid reads back as null; the CITIES grid never uses it.
     */
    public static FragmentChooseGrdv newInstance(String param) {
        FragmentChooseGrdv fragment = new FragmentChooseGrdv();
        Bundle args = new Bundle();
        args.putString(FRAGMENT, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores the city id that the BLOOD_TYPES grid hands to its adapter.
     */
    public static FragmentChooseGrdv newInstance(String param , String city) {
        FragmentChooseGrdv fragment = new FragmentChooseGrdv();
        Bundle args = new Bundle();
        args.putString(FRAGMENT, param);
        args.putString(CITYID, city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fragment stays null and the equals calls below throw
        // NullPointerException, so the fragment must come from newInstance.
        if (getArguments() != null) {
            fragment = getArguments().getString(FRAGMENT);
            cityid = getArguments().getString(CITYID);
        }
        setHasOptionsMenu(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The screen name joins the screen string and the step's prompt with a space and is sent
        // once per fragment creation.
        if (fragment.equals(CITIES)){
            mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.choose_city));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }else if (fragment.equals(BLOOD_TYPES)){
            mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.choose_blood_type));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_grdv, container, false);
        // Clears the action bar title; the prompt is shown in txt_hint instead.
        HelperFunctions.setActionBarTitle(getActivity(), "");
        GridView gridView = (GridView) rootView.findViewById(R.id.grdv_cities);
        TextView textView = (TextView) rootView.findViewById(R.id.txt_hint);
        if (fragment.equals(CITIES)) {

            textView.setText(getString(R.string.choose_city));
            String[] cities = getResources().getStringArray(R.array.cities);
            ArrayList<EntityCity> citiesList = new ArrayList<>();
            for (int i = 0; i < cities.length; i++) {
                EntityCity e = new EntityCity();
                // IDs are one-based from array order, so the first city gets "1" and the third
                // gets "3".
                e.setCityID(String.valueOf(i + 1));
                e.setCity(cities[i]);
                citiesList.add(e);
            }
            gridView.setNumColumns(3);
            ArrayAdapter adapter = new AdapterCities(getActivity(), R.layout.item_city, citiesList);
            gridView.setAdapter(adapter);
        } else if (fragment.equals(BLOOD_TYPES)) {
            textView.setText(getString(R.string.choose_blood_type));
            String[] bloodTypes = getResources().getStringArray(R.array.blood_types);
            // Copied into a new ArrayList, which, unlike the fixed-size list from Arrays.asList,
            // can grow or shrink.
            ArrayList<String> bloodTypesList = new ArrayList<>(Arrays.asList(bloodTypes));
            gridView.setNumColumns(2);
            // cityid is null when the fragment was made with the one-argument newInstance.
            ArrayAdapter adapter = new AdapterBloodTypes(getActivity(), R.layout.item_blood_type, bloodTypesList, cityid);
            gridView.setAdapter(adapter);
        }

        TypefaceHelper.typeface(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // BLOOD_TYPES shows the back arrow and CITIES clears the icon; the menu must already hold
        // actionbar_icon, and any other mode leaves its icon unchanged.
        if (fragment.equals(BLOOD_TYPES)) {
            menu.findItem(R.id.actionbar_icon).setIcon(R.mipmap.ic_back);
        } else if (fragment.equals(CITIES)) {
            menu.findItem(R.id.actionbar_icon).setIcon(null);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.actionbar_icon:
                // Pops one back stack entry and consumes the tap; any other item returns false.
                getActivity().getSupportFragmentManager().popBackStack();
                returnValue = true;
                break;
        }

        return returnValue;
    }

    public void onButtonPressed(Uri uri) {

        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener stays null unless the activity implements the listener, which makes
        // onButtonPressed do nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
