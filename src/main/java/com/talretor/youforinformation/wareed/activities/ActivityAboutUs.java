/*
 * Shows the static about-us layout, applies the app's typeface helper to its views, and reports a
 * single screen view to the shared analytics tracker when the screen is created.
 */
package com.talretor.youforinformation.wareed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.R;

public class ActivityAboutUs extends AppCompatActivity {
    //tracker
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TypefaceHelper.typeface(ActivityAboutUs.this);
        //tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is the generic screen label and the about-us label joined by one space.
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.about_us));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
