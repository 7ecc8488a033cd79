/*
 * Acts as the entry screen. If a donor or hospital account is already stored locally, it opens the
 * main screen and finishes. Otherwise it offers three choices: search donors, log in as a donor,
 * or log in as a hospital. On every creation it reports a screen view, requests the Firebase
 * instance token and subscribes to the notification topic. finish() does not stop onCreate, so the
 * token request, subscription and view setup also run when it redirects.
 */
package com.talretor.youforinformation.wareed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;

public class ActivityEntry extends AppCompatActivity
{
    Button searchDonor, loginDonor;
    TextView loginHospital;
    //tracker
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        //Right to left if supported
        HelperFunctions.forceRTLIfSupported(ActivityEntry.this);
        // The local database is opened only to check for stored accounts before choosing whether
        // to stay on this screen.
        SqliteHandler localDatabase = new SqliteHandler(getApplicationContext());
        TypefaceHelper.typeface(ActivityEntry.this);
        //tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.scrn_main));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //if user have account move to main activity
        if (!localDatabase.isDonorAccountEmpty() || !localDatabase.isHospitalAccountEmpty())
        {
            Intent articlesList = new Intent(getApplicationContext(), ActivityMain.class);
            articlesList.putExtra("[SET]", "");
            startActivity(articlesList);
            finish();
        }
        //read device instance id
        FirebaseInstanceId.getInstance().getToken();
        //subscribe to a topic for firebase notification service
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_notification_topic));
        searchDonor = (Button) findViewById(R.id.srch_donor);
        loginDonor = (Button) findViewById(R.id.login_donor);
        loginHospital = (TextView) findViewById(R.id.login_hospital);
        // Opens the main screen with "[SET]" set to "CHOOSE_CITY" and records a search-donor
        // action event. This activity stays open underneath.
        searchDonor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent donorsList = new Intent(getApplicationContext(), ActivityMain.class);
                donorsList.putExtra("[SET]", "CHOOSE_CITY");
                startActivity(donorsList);
                //tracker
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.action))
                        .setAction(getResources().getString(R.string.search_donor))
                        .build());
            }
        });
        // Both login buttons open the same login activity. The "[USER]" extra, DONOR here and
        // HOSPITAL below, tells it which account type to use.
        loginDonor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent login = new Intent(getApplicationContext(), ActivityLogin.class);
                login.putExtra("[USER]", "DONOR");
                startActivity(login);
            }
        });
        // Unlike the donor button, the hospital login sends no analytics event.
        loginHospital.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent login = new Intent(getApplicationContext(), ActivityLogin.class);
                login.putExtra("[USER]", "HOSPITAL");
                startActivity(login);
            }
        });
    }
}
