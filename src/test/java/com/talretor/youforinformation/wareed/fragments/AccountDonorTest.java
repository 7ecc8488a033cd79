/*
 * Tests a signed-in donor's account screen. Each test signs in, builds ActivityMain, swaps
 * FragmentAccountDonor into frame_main, and reads or edits its fields. Save and delete go through
 * a confirm dialog, and their results arrive as toasts or a started activity, awaited with
 * waitFor. requestThreads counts Volley NetworkDispatcher threads before and after a request, to
 * check that no extra request queue is left running. The save and delete tests use their own
 * donors, so the donor signed in elsewhere keeps its values on the server.
 */
package com.talretor.youforinformation.wareed.fragments;

import static com.talretor.youforinformation.wareed.TestSupport.get;
import static com.talretor.youforinformation.wareed.TestSupport.signIn;
import static com.talretor.youforinformation.wareed.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.NetworkDispatcher;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.activities.ActivityEntry;
import com.talretor.youforinformation.wareed.activities.ActivityMain;
import com.talretor.youforinformation.wareed.entities.EntityDonor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in donor's account in ActivityMain: view, edit and save, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDonorTest {

    /** Opens "my account" in the main screen, as its menu does. */
    private static ActivityMain openMyAccount() {
        // The "[SET]" extra is empty here. commitNow runs the replace synchronously, so the
        // fragment's views exist when this returns.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("[SET]", "")).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_main, new FragmentAccountDonor()).commitNow();
        return activity;
    }

    /** Signs in, then opens "my account". */
    private static ActivityMain myAccount(String mobile, String password) throws Exception {
        // The started intent is consumed only to clear it; the test then builds ActivityMain
        // itself.
        shadowOf(signIn("DONOR", mobile, password)).getNextStartedActivity();
        return openMyAccount();
    }

    /** Live Volley network threads in this JVM; each request queue starts its own. */
    private static long requestThreads() {
        // Counts by thread type across the whole JVM, not just this activity, so comparing counts
        // before and after a request shows whether it left a new queue running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static EditText field(ActivityMain activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Taps the button, then "yes" in the confirm dialog. */
    private static void confirm(ActivityMain activity, int button) {
        activity.findViewById(button).performClick();
        // The latest dialog must be an AppCompat AlertDialog. Clicking its positive button fires
        // the confirm listener directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void formShowsTheStoredAccount() throws Exception {
        ActivityMain activity = myAccount("0500000001", "secret1");
        assertEquals("Ahmed Salem", field(activity, R.id.edt_name).getText().toString());
        assertEquals("Riyadh", field(activity, R.id.edt_city).getText().toString());
        assertEquals("Olaya", field(activity, R.id.edt_address).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.rdo_male)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rdo_donated_yes)).isChecked());
        assertEquals("2026-05-01", field(activity, R.id.edt_if_yes_donated).getText().toString());
        assertFalse(field(activity, R.id.edt_mobile).isEnabled());
    }

    @Test
    public void savedDistrictComesBackFromTheServer() throws Exception {
        ActivityMain activity = myAccount("0500000002", "secret2");
        // Taken before saving, so a request queue left behind would show up as a higher count
        // afterwards.
        long threads = requestThreads();
        field(activity, R.id.edt_address).setText("Malaz East");
        confirm(activity, R.id.btn_modify);
        String saved = activity.getString(R.string.changes_has_been_saved_successfully);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(threads, requestThreads());
        // The save also writes the new address to the local account.
        assertEquals("Malaz East", new SqliteHandler(activity).getDonorAccount().getAddress());

        // A fresh activity and fragment show that the value lasts beyond the fragment that saved
        // it.
        activity = openMyAccount();
        assertEquals("Malaz East", field(activity, R.id.edt_address).getText().toString());
    }

    @Test
    public void blockedAccountOrUnknownTokenCannotSave() throws Exception {
        // the token of the stand-in's blocked donor
        ActivityMain activity = myAccount("0500000001", "secret1");
        SqliteHandler db = new SqliteHandler(activity);
        EntityDonor donor = db.getDonorAccount();
        // Only the token changes; the rest of the row stays as the signed-in donor's.
        donor.setToken("blocked-token");
        db.deleteDonorAccount();
        db.insertDonorAccount(donor);
        confirm(activity, R.id.btn_modify);
        // The toast is these two strings joined with nothing between them.
        String blocked = activity.getString(R.string.you_cant_update) + activity.getString(R.string.account_blocked_by_admin);
        waitFor(() -> blocked.equals(ShadowToast.getTextOfLatestToast()));

        // a token the server does not know: HTTP 401
        donor.setToken("unknown-token");
        db.deleteDonorAccount();
        db.insertDonorAccount(donor);
        confirm(activity, R.id.btn_modify);
        String notSaved = activity.getString(R.string.changed_hasnot_saved);
        waitFor(() -> notSaved.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyRequiredFieldSendsNothing() throws Exception {
        ActivityMain activity = myAccount("0500000001", "secret1");
        field(activity, R.id.edt_name).setText("");
        // Clears dialogs left over from sign-in, so a null latest dialog proves the modify click
        // opened none.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_modify).performClick();
        assertEquals(activity.getString(R.string.error_field_required), field(activity, R.id.edt_name).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deleteRemovesTheAccountThereAndHere() throws Exception {
        ActivityMain activity = myAccount("0500000003", "secret3");
        long threads = requestThreads();
        confirm(activity, R.id.btn_delete_account);
        // A completed delete starts ActivityEntry, so the test waits for that start rather than a
        // toast.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(threads, requestThreads());
        assertEquals(ActivityEntry.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SqliteHandler(RuntimeEnvironment.getApplication()).isDonorAccountEmpty());
        // Asks the donor listing for B+ in city 2 (B%2B is "B+" URL-encoded) and checks the
        // deleted mobile is not in it.
        assertFalse(get("https://blood-app.example/api/v1/donors?blood_type=B%2B&city=2").contains("0500000003"));
    }
}
