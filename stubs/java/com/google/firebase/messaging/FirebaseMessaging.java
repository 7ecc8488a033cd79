/*
 * Stand-in for Firebase's FirebaseMessaging: a topic subscription is logged; no push service is
 * reached. Messages reach the app's service through RemoteMessage, built by the caller.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to /topics/" + topic);
    }
}
