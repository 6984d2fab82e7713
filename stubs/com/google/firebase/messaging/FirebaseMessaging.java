// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.FirebaseMessaging. Subscribed
// topics are kept in SharedPreferences ("firebase_messaging", string set "topics"); subscribing makes
// sure the app has a token first, as the real one needs one.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        FirebaseInstanceId.getInstance().getToken();
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<>()));
        // Stored as given; the real method strips a /topics/ prefix and rejects invalid names with
        // IllegalArgumentException.
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).apply();
    }
}
