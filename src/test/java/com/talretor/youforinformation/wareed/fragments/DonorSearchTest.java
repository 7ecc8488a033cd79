/*
 * Starts ActivityMain on the city grid ("[SET]" "CHOOSE_CITY"). It taps a city, then a blood type
 * in the same grdv_cities grid, and waits for lst_donors to get an adapter holding the matching
 * donors. Per the comments, position 0 is Riyadh and A+, and position 22 is Al Ahsa. A stored
 * hospital account widens the result to include donors shown only to hospitals. The call button is
 * checked by registering a dialer for the ACTION_DIAL intent, so the start can be observed.
 */
package com.talretor.youforinformation.wareed.fragments;

import static com.talretor.youforinformation.wareed.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.activities.ActivityMain;
import com.talretor.youforinformation.wareed.entities.EntityDonor;
import com.talretor.youforinformation.wareed.entities.EntityHospital;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Donor search: city, then blood type, then the stand-in's matching donors.
 */
@RunWith(RobolectricTestRunner.class)
public class DonorSearchTest {

    /** Taps the grid's item at this position, as the user does. */
    private static void tapGrid(ActivityMain activity, int position, int clickable) {
        GridView grid = (GridView) activity.findViewById(R.id.grdv_cities);
        // Gets a fresh item view from the adapter rather than a laid-out child, and clicks the
        // given view inside it.
        grid.getAdapter().getView(position, null, grid).findViewById(clickable).performClick();
        // Drains the main looper so the grid's switch from cities to blood types has run before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView search(int cityPosition, int bloodTypePosition) throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("[SET]", "CHOOSE_CITY")).setup().get();
        tapGrid(activity, cityPosition, R.id.btn_city);
        // The same grid now shows blood types, whose items are clicked through the lay view.
        tapGrid(activity, bloodTypePosition, R.id.lay);
        ListView list = (ListView) activity.findViewById(R.id.lst_donors);
        // The donor list is filled later, so the test waits until it has an adapter.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item must be an EntityDonor; any other item type fails the cast.
            names.add(((EntityDonor) list.getAdapter().getItem(i)).getDonorName());
        }
        return names;
    }

    @Test
    public void cityAndTypeListDonorsWhoShowToEveryone() throws Exception {
        // Riyadh (id 1), A+
        ListView list = search(0, 0);
        List<String> expected = new ArrayList<>();
        expected.add("Ahmed Salem");
        expected.add("Fahad Ali");
        assertEquals(expected, names(list));

        // the call button dials the donor
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0500000001"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // A fake dialer is registered as the activity that resolves the dial intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_call).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:0500000001", started.getDataString());
    }

    @Test
    public void hospitalAlsoSeesHospitalsOnlyDonors() throws Exception {
        EntityHospital hospital = new EntityHospital();
        // Only the token is set; storing this hospital row is what adds hospitals-only donors to
        // the search.
        hospital.setToken("hospital-token-1");
        new SqliteHandler(RuntimeEnvironment.getApplication()).insertHospitalAccount(hospital);
        List<String> names = names(search(0, 0));
        // Three names: the two from the first test, with Mona Saad last.
        assertEquals(3, names.size());
        assertEquals("Mona Saad", names.get(2));
    }

    @Test
    public void noDonorShowsTheEmptyText() throws Exception {
        // Al Ahsa (position 22, id 22), O+ has one donor; B- has none
        assertEquals(1, search(22, 6).getAdapter().getCount());
        ListView list = search(22, 3);
        assertEquals(0, list.getAdapter().getCount());
        // The empty text lives in the list's parent layout, not in the list itself.
        View root = (View) list.getParent();
        assertEquals(View.VISIBLE, ((TextView) root.findViewById(R.id.txt_no_donors)).getVisibility());
    }
}
