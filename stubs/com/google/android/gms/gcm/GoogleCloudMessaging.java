// Stand-in for Google Cloud Messaging (play-services-gcm): com.google.android.gms.gcm.GoogleCloudMessaging.
// getMessageType reads the pushed intent's "message_type" extra: "gcm" (a message) when there is none.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
