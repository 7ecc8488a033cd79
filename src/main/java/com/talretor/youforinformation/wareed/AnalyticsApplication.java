package com.talretor.youforinformation.wareed;

import android.app.Application;
import android.graphics.Typeface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;

/**
 * The app's Application: gives the app font to TypefaceHelper once and holds the shared tracker
 * and request queue.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;
    private RequestQueue mRequestQueue;

    /**
     * Application.onCreate runs before any activity, so the font is registered before screens call
     * TypefaceHelper.typeface.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceHelper.init(Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Text_Light_Regular.otf"));
    }

    /**
     * The one tracker of the app, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        // The lock stops two threads from both seeing null and building two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    /**
     * The one request queue of the app, made on first use, so its threads are started only once.
     */
    synchronized public RequestQueue getRequestQueue() {
        // The same lock keeps a second queue, with its own threads, from being started.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}
