package com.talretor.youforinformation.wareed;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;

/**
 * The app's Application: gives the app font to TypefaceHelper once and holds the shared tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceHelper.init(Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Text_Light_Regular.otf"));
    }

    /**
     * The one tracker of the app, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
