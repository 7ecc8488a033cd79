/*
 * Fills a list or grid with blood type entries, showing each one as its letters and its final sign
 * character in two text views. Clicking a row gives it a highlight background and white text, then
 * puts FragmentDonorsList for that type into the main frame. The city passed at construction goes
 * along with the type, the step is added to the back stack with slide animations, and an analytics
 * event naming the type is sent.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.fragments.FragmentDonorsList;

import java.util.ArrayList;

public class AdapterBloodTypes extends ArrayAdapter {
    private ArrayList<String> bloodTypes;
    private Context context;
    private String city;
    private Tracker mTracker;


    /**
     * custome_layout is not used; item_blood_type is always inflated.
     */
    public AdapterBloodTypes(Context context, int custome_layout, ArrayList<String> bloodTypesList, String city) {
        super(context, R.layout.item_blood_type, bloodTypesList);
        this.bloodTypes = bloodTypesList;
        this.context = context;
        this.city = city;

        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        mTracker = application.getDefaultTracker();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.item_blood_type, parent, false);

        final LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.lay);
        final TextView txt_type = (TextView) rowView.findViewById(R.id.btn_blood_type);
        final TextView txt_sign = (TextView) rowView.findViewById(R.id.btn_bld_sign);

        final String bld_type = bloodTypes.get(position);
        // Splits off the last character, so "AB+" gives "AB" and "+"; an empty entry would make
        // substring throw.
        String type = bld_type.substring(0, bld_type.length() - 1);
        String sign = bld_type.substring(bld_type.length() - 1);

        txt_type.setText(type);
        txt_sign.setText(sign);

        // The parent context must be a FragmentActivity whose layout holds frame_main.
        final FragmentActivity host = (FragmentActivity) parent.getContext();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight is applied before the transaction, so the row shows its chosen
                // state while the slide animation runs.
                layout.setBackgroundResource(R.drawable.btn_bkgrnd_gr);
                txt_sign.setTextColor(Color.WHITE);
                txt_type.setTextColor(Color.WHITE);
                FragmentManager fragmentManager = host.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right,
                        R.anim.slide_to_left, R.anim.slide_from_left,
                        R.anim.slide_to_right);
                Fragment fragment = FragmentDonorsList.newInstance(bld_type, city);
                ft.replace(R.id.frame_main, fragment).addToBackStack("bloodType").commit();
                // The event action is the full type string, e.g. "AB+".
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(host.getString(R.string.choose_blood_type))
                        .setAction(bld_type).build());
            }
        });

        TypefaceHelper.typeface(rowView);
        return rowView;
    }


}
