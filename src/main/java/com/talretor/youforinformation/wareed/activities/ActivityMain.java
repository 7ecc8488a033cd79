/*
 * Hosts the app's fragments in R.id.frame_main and drives navigation from the overflow menu. Every
 * creation reports a screen view. On a fresh start it then picks the first fragment from the
 * intent extras and may show the post-sign-in reminder; on recreation it leaves the fragment
 * manager to restore the shown fragment. The menu reads the donor table and the notification
 * preference each time it is built. Logout clears the local accounts and restarts at ActivityEntry
 * in a new task.
 */
package com.talretor.youforinformation.wareed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.entities.EntityArticle;
import com.talretor.youforinformation.wareed.fragments.FragmentAccountDonor;
import com.talretor.youforinformation.wareed.fragments.FragmentArticlesList;
import com.talretor.youforinformation.wareed.fragments.FragmentChooseGrdv;
import com.talretor.youforinformation.wareed.fragments.FragmentSingleArticle;
import com.talretor.youforinformation.wareed.preferences.MyAlertDialogs;

/**
 * Main screen. The "[SET]" extra picks the first fragment: "" the articles, "CHOOSE_CITY" the
 * donor search, "SINGLE_ARTICLE" the article under "[SINGLE]". Its overflow menu navigates.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * The same name serves as the preferences file and the key that the notification service reads.
     */
    static final String PREF_NOTIFICATION = "allow_notification";
    //tracker
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_main);
        //Right to left if supported
        HelperFunctions.forceRTLIfSupported(ActivityMain.this);
        TypefaceHelper.typeface(ActivityMain.this);
        //tracker
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is the "screen" string followed by the app's full name.
        mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.app_full_name));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // On recreation the fragment manager restores the fragment it held. Adding one again would
        // stack a second copy, and returning here also keeps the reminder from showing twice.
        if (savedInstanceState != null) {
            return;
        }
        // A missing extra gives null, which falls through to the articles list just like "".
        String set = getIntent().getStringExtra("[SET]");
        if ("CHOOSE_CITY".equals(set)) {
            showFragment(FragmentChooseGrdv.newInstance("CITIES"));
        } else if ("SINGLE_ARTICLE".equals(set)) {
            // The "[SINGLE]" extra must hold an EntityArticle, which is why that class is
            // Serializable.
            showFragment(FragmentSingleArticle.newInstance((EntityArticle) getIntent().getSerializableExtra("[SINGLE]")));
        } else {
            showFragment(new FragmentArticlesList());
        }
        //reminder after a donor signs in
        if ("ALERT".equals(getIntent().getStringExtra("[ALERT_USER_LOGIN]"))) {
            MyAlertDialogs alertDialog = new MyAlertDialogs(ActivityMain.this);
            alertDialog.showOkDialog(getString(R.string.dont_forget_reset_last_donation_time));
        }
    }

    private void showFragment(Fragment fragment) {
        // replace swaps out whatever the frame holds and adds no back-stack entry, so Back leaves
        // the activity instead of returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Both menu resources are inflated into the same menu, so their items appear together.
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        // My account shows only while a donor row is stored, and a new SqliteHandler is opened
        // each time the menu is built.
        menu.findItem(R.id.nav_my_account).setVisible(!new SqliteHandler(getApplicationContext()).isDonorAccountEmpty());
        // With no value saved yet, notifications count as on.
        menu.findItem(R.id.nav_notifications).setChecked(getSharedPreferences(PREF_NOTIFICATION, Context.MODE_PRIVATE)
                .getBoolean(PREF_NOTIFICATION, true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_articles:
                showFragment(new FragmentArticlesList());
                return true;
            case R.id.nav_search_donors:
                showFragment(FragmentChooseGrdv.newInstance("CITIES"));
                return true;
            case R.id.nav_my_account:
                showFragment(new FragmentAccountDonor());
                return true;
            case R.id.nav_about_us:
                startActivity(new Intent(ActivityMain.this, ActivityAboutUs.class));
                return true;
            case R.id.nav_notifications:
                // Flips the check mark first, then saves the new state under the name that serves
                // as both file and key.
                item.setChecked(!item.isChecked());
                getSharedPreferences(PREF_NOTIFICATION, Context.MODE_PRIVATE).edit()
                        .putBoolean(PREF_NOTIFICATION, item.isChecked()).apply();
                return true;
            case R.id.nav_logout:
                new SqliteHandler(getApplicationContext()).logoutClean();
                Intent entry = new Intent(ActivityMain.this, ActivityEntry.class);
                // NEW_TASK with CLEAR_TASK discards the activities behind, so Back cannot return
                // to a signed-in screen after logout.
                entry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(entry);
                finish();
                return true;
        }
        // the actionbar_icon goes on to the fragment in the frame
        return super.onOptionsItemSelected(item);
    }
}
