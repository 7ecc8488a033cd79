/*
 * Builds ActivityMain, whose screen with an empty "[SET]" loads articles into rcv_articles while a
 * shimmer view shows; loadedList waits for the shimmer to be hidden. The tests check the count
 * shown and the count stored by SqliteHandler, and a pull to refresh that swaps in a new adapter.
 * They also check that tapping an article opens FragmentSingleArticle with related articles. Last,
 * NotificationFireBaseMessagingService must store a topic message as an article, notify once, and
 * open that article from the notification.
 */
package com.talretor.youforinformation.wareed.fragments;

import static com.talretor.youforinformation.wareed.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.activities.ActivityMain;
import com.talretor.youforinformation.wareed.services.NotificationFireBaseMessagingService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The articles list from the stand-in, one article with related ones, and the news push.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    private static RecyclerView loadedList(ActivityMain activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcv_articles);
        // The articles screen uses the view id shimmer_donors; loading is finished once it is
        // GONE.
        View shimmer = activity.findViewById(R.id.shimmer_donors);
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void listShowsStoresAndRefreshesTheArticles() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("[SET]", "")).setup().get();
        RecyclerView list = loadedList(activity);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, new SqliteHandler(activity).getArticles().size());

        // pull to refresh
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_donors);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Right after onRefresh, before any reply, the shimmer is showing again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shimmer_donors).getVisibility());
        RecyclerView.Adapter before = list.getAdapter();
        // Refresh installs a new adapter instead of updating the old one, so the test waits for
        // the reference to change.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(5, list.getAdapter().getItemCount());
        // Still five stored after the refresh, so refreshed articles replace the stored ones
        // instead of being added to them.
        assertEquals(5, new SqliteHandler(activity).getArticles().size());
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void tappingAnArticleOpensItWithRelatedOnes() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("[SET]", "")).setup().get();
        RecyclerView list = loadedList(activity);
        // RecyclerView creates child views only during layout, so it is measured and laid out at
        // 480x800 before getChildAt(0) returns a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Drains the main looper so the fragment change started by the tap has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof FragmentSingleArticle);
        assertEquals("How often can I donate?", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.rcv_related);
        assertEquals(4, related.getAdapter().getItemCount());
    }

    @Test
    public void topicMessageIsStoredAndNotifiedOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only messages from this topic are handled; the topic name comes from a string resource.
        String topic = "/topics/" + app.getString(R.string.firebase_notification_topic);
        Map<String, String> data = new HashMap<>();
        data.put("id", "300");
        data.put("title", "Donor day");
        data.put("content", "<p>Come <b>on Friday</b>.</p>");
        data.put("image", "https://blood-app.example/images/day.png");
        data.put("created_at", "2026-12-01 10:00:00");
        NotificationFireBaseMessagingService service = Robolectric.setupService(NotificationFireBaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message from any other topic posts no notification.
        service.onMessageReceived(new RemoteMessage("/topics/other", data));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage(topic, data));
        assertTrue(new SqliteHandler(app).isArticleStored("300"));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Cancelling first shows that the repeat posts nothing at all, rather than replacing the
        // first notification. The article is also stored only once.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(topic, data));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, new SqliteHandler(app).getArticles().size());

        // The intent saved inside the notification's PendingIntent is used to open ActivityMain on
        // the article.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Donor day", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // The HTML content is shown as plain text without its tags; trim drops whitespace around
        // the converted text.
        assertEquals("Come on Friday.", ((TextView) activity.findViewById(R.id.txt_content)).getText().toString().trim());
    }
}
