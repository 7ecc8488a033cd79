/*
 * Robolectric tests of ActivityEntry. With no stored account, each of the three buttons starts the
 * expected screen with the expected extra, and the activity logs a subscription to the
 * notification topic. With a stored donor account, it goes straight to ActivityMain and finishes
 * itself. tap clicks a view and returns the intent that this click started.
 */
package com.talretor.youforinformation.wareed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talretor.youforinformation.wareed.activities.ActivityEntry;
import com.talretor.youforinformation.wareed.activities.ActivityLogin;
import com.talretor.youforinformation.wareed.activities.ActivityMain;
import com.talretor.youforinformation.wareed.entities.EntityDonor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEntryTest {

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive taps each see only
     * their own intent, and a click that started nothing yields null.
     */
    private Intent tap(ActivityEntry activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutAccountOffersSearchAndBothSignIns() {
        ActivityEntry activity = Robolectric.setupActivity(ActivityEntry.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.srch_donor).getVisibility());

        Intent search = tap(activity, R.id.srch_donor);
        assertEquals(ActivityMain.class.getName(), search.getComponent().getClassName());
        assertEquals("CHOOSE_CITY", search.getStringExtra("[SET]"));

        Intent donor = tap(activity, R.id.login_donor);
        assertEquals(ActivityLogin.class.getName(), donor.getComponent().getClassName());
        assertEquals("DONOR", donor.getStringExtra("[USER]"));

        Intent hospital = tap(activity, R.id.login_hospital);
        assertEquals(ActivityLogin.class.getName(), hospital.getComponent().getClassName());
        assertEquals("HOSPITAL", hospital.getStringExtra("[USER]"));

        boolean subscribed = false;
        // The subscription is detected through log lines tagged FirebaseMessaging that end with
        // the topic path; the |= keeps the flag true once any line matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            subscribed |= item.msg.endsWith("/topics/" + activity.getString(R.string.firebase_notification_topic));
        }
        assertTrue(subscribed);
    }

    @Test
    public void storedAccountGoesStraightToMainScreen() {
        EntityDonor donor = new EntityDonor();
        donor.setDonorID("1");
        donor.setToken("t");
        // The donor account is stored before the activity is built, because the redirect is
        // decided while the activity is being created.
        new SqliteHandler(RuntimeEnvironment.getApplication()).insertDonorAccount(donor);

        ActivityEntry activity = Robolectric.setupActivity(ActivityEntry.class);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // An empty "[SET]" is the route that MainScreenTest shows to open the articles list.
        assertEquals("", main.getStringExtra("[SET]"));
        // The entry screen finishes itself, so it is not left beneath the main screen.
        assertTrue(activity.isFinishing());
    }
}
