/*
 * Receives Firebase Cloud Messaging messages and, unless the user has switched notifications off,
 * turns a message from the app's topic into an article. The article is stored in the local SQLite
 * database only if its id is not already there. A notification is then posted that opens
 * ActivityMain with that article in its intent extras. Messages from other senders, and any
 * message while notifications are off, are only logged.
 */
package com.talretor.youforinformation.wareed.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.activities.ActivityMain;
import com.talretor.youforinformation.wareed.entities.EntityArticle;

import java.util.ArrayList;

public class NotificationFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    /**
     * Extra keys under which the notification's intent carries the article, where it came from and
     * which view to open.
     */
    final static String ARTICLE = "[SINGLE]";
    final static String SOURCE = "[SOURCE]";
    final static String SET = "[SET]";
    static final String PREF_NOTIFICATION = "allow_notification";
    /**
     * Holds the last preference value read; it is refreshed on every incoming message.
     */
    Boolean sw_state;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) throws NumberFormatException {

        // The preference file and the key inside it share one name.
        SharedPreferences sharedPref = getSharedPreferences(PREF_NOTIFICATION, Context.MODE_PRIVATE);

        SqliteHandler db = new SqliteHandler(getApplicationContext());

        // An unset value counts as on, so notifications are allowed by default.
        sw_state = sharedPref.getBoolean(PREF_NOTIFICATION, true);

        if (sw_state) {

            // Topic messages report a sender of the form /topics/<name>, so only messages on the
            // configured topic are handled.
            if (remoteMessage.getFrom().equals("/topics/" + getString(R.string.firebase_notification_topic))) {
                // A duplicate id is skipped entirely: it is neither stored again nor notified.
                if (!db.isArticleStored(remoteMessage.getData().get("id"))) {
                    EntityArticle article = new EntityArticle();
                    article.setId(remoteMessage.getData().get("id"));
                    article.setTitle(remoteMessage.getData().get("title"));
                    // Content arrives as HTML and is stored as plain text; the title is stored raw
                    // and only stripped when shown in the notification.
                    article.setContent(Html.fromHtml(remoteMessage.getData().get("content")).toString());
                    article.setImage(remoteMessage.getData().get("image"));
                    article.setCreated_at(remoteMessage.getData().get("created_at"));

                    ArrayList<EntityArticle> items = new ArrayList<>();
                    items.add(article);
                    // insertArticles takes a list, so the single article is wrapped in a
                    // one-element list.
                    db.insertArticles(items);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(getApplicationContext());

                    mBuilder.setSmallIcon(R.drawable.ic_stat_notifications);

                    mBuilder.setContentTitle(getString(R.string.app_full_name));

                    mBuilder.setContentText(Html.fromHtml(article.getTitle())).build();

                    mBuilder.setAutoCancel(true);
                    mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                    Intent open_single = new Intent(getApplicationContext(), ActivityMain.class);
                    open_single.putExtra(ARTICLE, article);
                    open_single.putExtra(SOURCE, "NOTIFICATION");
                    open_single.putExtra(SET, "SINGLE_ARTICLE");
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK
                    // drops any existing task so the main activity opens fresh on this article.
                    open_single.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // With request code 0 and FLAG_UPDATE_CURRENT, each later notification reuses
                    // this pending intent and replaces its extras with the newest article.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, open_single, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(pendingIntent);

                    // Notification sound and lights on arrival
                    mBuilder.build().defaults |= Notification.DEFAULT_SOUND;

                    // The light blinks in the ruby color, 500 ms on and 500 ms off.
                    mBuilder.setLights(getResources().getColor(R.color.ruby), 500, 500);

                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Fixed id 1: each new article's notification replaces the previous one
                    // instead of stacking.
                    mNotificationManager.notify(1, mBuilder.build());

                }


            } else {

                Log.e("NO", "NO");

            }
        } else {
            Log.e("notifications", "OFF");
        }
    }

    @Override
    public void onMessageSent(String msgID) {
        // Exceptions from the base implementation are caught and printed, so they do not propagate
        // out of the callback.
        try {
            super.onMessageSent(msgID);
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
