/*
 * Robolectric tests of ActivityMain. Each test builds the activity from an intent, lets the main
 * looper run so fragment transactions commit, then checks the fragment in frame_main, the dialog,
 * the started intents or the local SQLite store. Menu items come from a PopupMenu's menu filled by
 * the activity's own onCreateOptionsMenu and are passed back to onOptionsItemSelected, so the menu
 * logic runs without a real action bar. Tests that need an account sign in through
 * TestSupport.signIn, which uses the real login screen.
 */
package com.talretor.youforinformation.wareed.activities;

import static com.talretor.youforinformation.wareed.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.entities.EntityArticle;
import com.talretor.youforinformation.wareed.entities.EntityHospital;
import com.talretor.youforinformation.wareed.fragments.FragmentAccountDonor;
import com.talretor.youforinformation.wareed.fragments.FragmentArticlesList;
import com.talretor.youforinformation.wareed.fragments.FragmentChooseGrdv;
import com.talretor.youforinformation.wareed.fragments.FragmentSingleArticle;
import com.talretor.youforinformation.wareed.services.NotificationFireBaseMessagingService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * ActivityMain: its "[SET]" routes, the sign-in reminder and its navigation menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setup runs create, start, resume and visible, so the activity has issued its first fragment
     * transaction by the time this returns.
     */
    private static ActivityMain main(Intent intent) {
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    private static Fragment shown(ActivityMain activity) {
        // Idles the main looper first because fragment transactions commit asynchronously; without
        // this, findFragmentById could return no fragment or a stale one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The item of the menu that the activity makes, as the action bar shows it. */
    private static MenuItem menuItem(ActivityMain activity, int id) {
        // The PopupMenu serves only as a source of a real Menu instance, and frame_main is just a
        // convenient anchor view.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.frame_main)).getMenu();
        // A fresh menu is filled on every call, so visibility reflects the account state at that
        // moment.
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static void select(ActivityMain activity, int id) {
        activity.onOptionsItemSelected(menuItem(activity, id));
    }


    @Test
    public void eachSetRouteShowsItsFragment() {
        // An empty "[SET]" routes to the articles list, and "CHOOSE_CITY" routes to the city
        // chooser.
        assertTrue(shown(main(new Intent().putExtra("[SET]", ""))) instanceof FragmentArticlesList);
        assertTrue(shown(main(new Intent().putExtra("[SET]", "CHOOSE_CITY"))) instanceof FragmentChooseGrdv);

        EntityArticle article = new EntityArticle();
        article.setId("77");
        article.setTitle("Iron and you");
        article.setContent("Eat well.");
        // The article travels as a Serializable extra under "[SINGLE]"; the title check proves the
        // fragment received this article.
        ActivityMain activity = main(new Intent().putExtra("[SET]", "SINGLE_ARTICLE").putExtra("[SINGLE]", article));
        assertTrue(shown(activity) instanceof FragmentSingleArticle);
        assertEquals("Iron and you", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void reminderShowsAfterDonorSignIn() {
        // "[ALERT_USER_LOGIN]" set to "ALERT" makes the activity open a dialog whose message is
        // the reminder to reset the last donation time.
        ActivityMain activity = main(new Intent().putExtra("[SET]", "").putExtra("[ALERT_USER_LOGIN]", "ALERT"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dont_forget_reset_last_donation_time), message.getText().toString());
    }

    @Test
    public void notificationsOffMakesTheServiceDropNews() {
        ActivityMain activity = main(new Intent().putExtra("[SET]", ""));
        // The preference read below defaults to true when absent, so reading false proves that
        // this selection wrote it.
        select(activity, R.id.nav_notifications);
        assertFalse(activity.getSharedPreferences("allow_notification", Context.MODE_PRIVATE)
                .getBoolean("allow_notification", true));

        NotificationFireBaseMessagingService service = Robolectric.setupService(NotificationFireBaseMessagingService.class);
        // A topic message carrying only an "id" of "900", as the service would receive for a new
        // article.
        service.onMessageReceived(new RemoteMessage("/topics/" + activity.getString(R.string.firebase_notification_topic),
                Collections.singletonMap("id", "900")));
        // With notifications off, the service must neither store article 900 nor post a
        // notification.
        assertFalse(new SqliteHandler(activity).isArticleStored("900"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void myAccountOnlyWithStoredDonor() throws Exception {
        ActivityMain activity = main(new Intent().putExtra("[SET]", ""));
        // With no donor stored, the activity hides the my-account item.
        assertFalse(menuItem(activity, R.id.nav_my_account).isVisible());

        signIn("DONOR", "0500000001", "secret1");
        // A new activity is built after sign-in, so it starts with the donor account already
        // stored.
        activity = main(new Intent().putExtra("[SET]", ""));
        assertTrue(menuItem(activity, R.id.nav_my_account).isVisible());
        select(activity, R.id.nav_my_account);
        assertTrue(shown(activity) instanceof FragmentAccountDonor);
    }

    @Test
    public void logoutClearsAccountAndEntryOffersSignInAgain() throws Exception {
        // the sign-in started ActivityMain
        shadowOf(signIn("DONOR", "0500000001", "secret1")).getNextStartedActivity();
        // A hospital account is stored as well, so the test proves that logout clears both account
        // tables, not only the donor one.
        EntityHospital hospital = new EntityHospital();
        hospital.setToken("hospital-token-1");
        new SqliteHandler(RuntimeEnvironment.getApplication()).insertHospitalAccount(hospital);
        ActivityMain activity = main(new Intent().putExtra("[SET]", ""));
        select(activity, R.id.nav_logout);
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEntry.class.getName(), entry.getComponent().getClassName());
        assertTrue(new SqliteHandler(activity).isDonorAccountEmpty());
        assertTrue(new SqliteHandler(activity).isHospitalAccountEmpty());

        // Replaying the intent sent by logout shows that ActivityEntry no longer finds an account:
        // it stays open and starts nothing.
        ActivityEntry start = Robolectric.buildActivity(ActivityEntry.class, entry).setup().get();
        assertFalse(start.isFinishing());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aboutUsStartsTheAboutPage() {
        ActivityMain activity = main(new Intent().putExtra("[SET]", ""));
        select(activity, R.id.nav_about_us);
        assertEquals(ActivityAboutUs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Also creates ActivityAboutUs itself, so the test fails if that activity cannot start.
        Robolectric.setupActivity(ActivityAboutUs.class);
    }
}
