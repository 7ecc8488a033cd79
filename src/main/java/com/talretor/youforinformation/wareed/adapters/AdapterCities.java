/*
 * Shows each city name as a button in a list or grid. Clicking a button highlights it, then puts
 * FragmentChooseGrdv in BLOOD_TYPES mode for the city id into the main frame, adds the step to the
 * back stack with slide animations, and logs the city name to analytics. Two positions get special
 * handling: at index 21 the button is hidden, and at index 22 the fixed id "22" replaces the
 * entity's own id.
 */
package com.talretor.youforinformation.wareed.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.entities.EntityCity;
import com.talretor.youforinformation.wareed.fragments.FragmentChooseGrdv;

import java.util.ArrayList;

public class AdapterCities extends ArrayAdapter {
    private ArrayList<EntityCity> cities;
    private Context context;

    private Tracker mTracker;


    /**
     * custome_layout is not used; item_city is always inflated.
     */
    public AdapterCities(Context context, int custome_layout, ArrayList<EntityCity> citiesList) {
        super(context, R.layout.item_city, citiesList);
        this.cities = citiesList;
        this.context = context;
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.item_city, parent, false);

        final Button cityName = (Button) rowView.findViewById(R.id.btn_city);
        cityName.setText(cities.get(position).getCity());

        // At index 21 the button is hidden and the row disabled, so that entry cannot be clicked.
        if(position == 21) {
            cityName.setVisibility(View.GONE);
            rowView.setEnabled(false);
        }

        // The parent context must be a FragmentActivity whose layout holds frame_main.
        final FragmentActivity host = (FragmentActivity) parent.getContext();
        cityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityName.setBackgroundResource(R.drawable.btn_bkgrnd_gr);
                cityName.setTextColor(Color.WHITE);
                FragmentManager fragmentManager = host.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right,
                        R.anim.slide_to_left, R.anim.slide_from_left,
                        R.anim.slide_to_right);
                String cityID = null;
                // At index 22 the id passed on is "22" whatever getCityID returns; every other
                // position uses the entity's id.
                if(position == 22) {
                    cityID = "22";
                } else {
                    cityID = cities.get(position).getCityID();
                }
                Fragment fragment = FragmentChooseGrdv.newInstance("BLOOD_TYPES", cityID);
                ft.replace(R.id.frame_main, fragment).addToBackStack("city").commit();
                // The event action is the city name, not the id passed to the fragment.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(host.getString(R.string.choose_city))
                        .setAction(cities.get(position).getCity()).build());
            }
        });

        TypefaceHelper.typeface(rowView);
        return rowView;
    }

}
