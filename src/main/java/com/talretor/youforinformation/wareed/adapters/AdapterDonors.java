/*
 * Fills a list of blood donors, one row per EntityDonor, showing name, mobile number and address
 * with call and SMS buttons. getView builds each row from the donor at its position and wires the
 * two buttons. When tapped, each handler reads the number from the donors list and hands it to a
 * phone or messaging app through an Intent. It then reports an analytics event through the Tracker
 * taken from the application at construction.
 */
package com.talretor.youforinformation.wareed.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.entities.EntityDonor;

import java.util.ArrayList;

public class AdapterDonors extends ArrayAdapter {

    /**
     * getView and both click handlers index this list by the adapter position.
     */
    private ArrayList<EntityDonor> donors;
    private Context context;
    private Tracker mTracker;

    public AdapterDonors(Context context, int custome_layout, ArrayList<EntityDonor> donorsList) {
        super(context, R.layout.item_blood_type, donorsList);
        this.donors = donorsList;
        this.context = context;


        // The application object must be an AnalyticsApplication, or this cast throws
        // ClassCastException; its default tracker is kept for the click handlers.
        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
        mTracker = application.getDefaultTracker();


    }


    /**
     * Builds a row from item_donor for the donor at position, wires its call and SMS buttons, and
     * applies the app typeface before returning it.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_donor, parent, false);

        TextView name = (TextView) rowView.findViewById(R.id.txt_name);
        TextView mobile = (TextView) rowView.findViewById(R.id.txt_mob_num);
        TextView address = (TextView) rowView.findViewById(R.id.txt_address);
        ImageView call = (ImageView) rowView.findViewById(R.id.img_call);
        ImageView sms = (ImageView) rowView.findViewById(R.id.img_sms);


        name.setText(donors.get(position).getDonorName());
        mobile.setText(donors.get(position).getMobile());
        address.setText(donors.get(position).getAddress());


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Below Android 6.0, ACTION_CALL places the call at once, which needs the
                // CALL_PHONE permission. From 6.0 that permission must be granted at runtime, so
                // this branch uses ACTION_DIAL, which only opens the dialer with the number filled
                // in.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + donors.get(position).getMobile()));
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not
                    // itself an Activity.
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity returns null when no installed app handles the intent; the
                    // start is then skipped, so no ActivityNotFoundException is thrown.
                    if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(callIntent);
                    }
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + donors.get(position).getMobile()));
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(callIntent);
                    }
                }

                // Sent after either branch, even when no app was started; the event action carries
                // the donor's mobile number.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(context.getString(R.string.call_donor))
                        .setAction(donors.get(position).getMobile())
                        .build());
            }
        });

        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {


                    // Opens a messaging app with the donor's number passed in the address extra.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address" , donors.get(position).getMobile());
                    context.startActivity(sendIntent);

                    // Only reached if startActivity did not throw, so a tap with no messaging app
                    // prints the exception and sends no event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(context.getString(R.string.msg_donor))
                            .setAction(donors.get(position).getMobile())
                            .build());
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        TypefaceHelper.typeface(rowView);
        return rowView;
    }


}
