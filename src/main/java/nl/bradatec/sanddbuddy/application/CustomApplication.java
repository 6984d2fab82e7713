/*
 * Holds app-wide state for the process: a static instance reference set in onCreate, the system
 * notification service, a database helper and one shared countdown. Geofence hits reach
 * showNotification, which builds a notification whose tap opens BezorgenActivity with the item's
 * id. startTimer, stopTimer and getFormattedTime share remainingSeconds and the timer field, so at
 * most one countdown runs at a time. Members other than getInstance and getDataStore rely on
 * onCreate having run, since notificationManager is only assigned there.
 */
package nl.bradatec.sanddbuddy.application;

import io.fabric.sdk.android.Fabric;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.gson.JsonObject;

import java.util.Random;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.activities.flux.BezorgenActivity;
import nl.bradatec.sanddbuddy.data.TracksDatabaseHelper;
import nl.bradatec.sanddbuddy.util.ItemHelper;

public class CustomApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance returns null until then.
     */
    private static CustomApplication instance = null;
    private NotificationManager notificationManager;
    private TracksDatabaseHelper dataStore;
    /**
     * Public and written by the timer callbacks on the main thread; read by getFormattedTime.
     */
    public int remainingSeconds = 0;
    /**
     * The one running countdown, or null before the first start and after onFinish; stopTimer
     * cancels it but keeps the reference.
     */
    CountDownTimer timer;


    // singleton pattern
    public static synchronized CustomApplication getInstance() {
        return instance;
    }

    // cancels a notification by id
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    // shows a notification from geofence
    public void showNotification(JsonObject pack) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CustomApplication.this);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        builder.setSmallIcon(R.drawable.ic_stat_notification)
                .setTicker("Bevestig Extra zeker")
                .setLargeIcon(largeIcon)
                .setContentTitle("Bevestig Extra zeker")
                .setShowWhen(true)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText("Bevestig Extra zeker: " + ItemHelper.describeItem(pack));

        Intent intent = new Intent(this, BezorgenActivity.class);
        intent.putExtra("time", System.currentTimeMillis() + " = time");
        intent.putExtra("message", "Kies het pakket in het menu ' Extra zeker'");
        intent.putExtra("type", "geofence");
        intent.putExtra("bbid", ItemHelper.getItemId(pack));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code is random in 0..7999, so two calls usually get distinct PendingIntents;
        // an equal code would reuse one intent and FLAG_UPDATE_CURRENT would overwrite its extras
        // with the latest ones.
        PendingIntent pIntent = PendingIntent.getActivity(this, new Random().nextInt(8000), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);

        Notification notification = builder.build();
        // Notification ids are the item id plus 9000, so a repeat for the same item replaces its
        // earlier notification; for item 42 the id is 9042, which is also the id
        // cancelNotification needs to remove it.
        notificationManager.notify(ItemHelper.getItemId(pack).intValue() + 9000, notification);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    // cancels all notifications
    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }


    // starts a countdown timer
    public void startTimer(int seconds) {
        if(timer != null)
            timer.cancel();
        // Set at once so the full value is readable before the first tick arrives.
        remainingSeconds = seconds;
        timer = new CountDownTimer(seconds * 1000, 1000) {
            // For example, 89,500 ms left gives (89500 + 999) / 1000 = 90 seconds.
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded up, since the first tick comes at once; clamps at zero
                // so the display never goes negative.
                remainingSeconds = (int) ((millisUntilFinished + 999) / 1000);
                if (remainingSeconds < 0)
                    remainingSeconds = 0;
            }

            public void onFinish() {
                remainingSeconds = 0;
                // Dropping the reference lets the next startTimer skip the cancel.
                timer = null;
            }

        }.start();
    }


    /**
     * Gets the Database
     *
     * @return returns the database helper
     */
    public TracksDatabaseHelper getDataStore() {
        // Normally already set by onCreate; otherwise the helper is created on first use.
        if (dataStore == null)
            dataStore = new TracksDatabaseHelper(this);
        return dataStore;
    }

    // stops the timer
    public void stopTimer() {
        if(timer != null)
            timer.cancel();
        // Zeroing here makes getFormattedTime show 00:00:00 at once; the cancelled timer stays
        // referenced until the next startTimer replaces it.
        remainingSeconds = 0;
    }

    // formats the remaining time as hh:mm:ss
    public String getFormattedTime() {
        // Hours are not wrapped at 24: 3725 seconds gives 01:02:05 and 90000 gives 25:00:00.
        int hours = remainingSeconds / 3600;
        int minutes = (remainingSeconds % 3600) / 60;
        int seconds = remainingSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new com.crashlytics.android.Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // Set before the next line, which reaches the system service through instance.
        instance = this;

        notificationManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created eagerly, so getDataStore normally returns this same helper.
        dataStore = new TracksDatabaseHelper(this);
    }
}
