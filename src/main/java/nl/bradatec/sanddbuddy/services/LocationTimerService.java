/*
 * Runs as a foreground service that times a delivery route and measures the distance travelled
 * from fused-location fixes. A handler ticks every second to count tracked or paused seconds.
 * Fixes arrive about every 10 seconds and are filtered by accuracy and jump size before their
 * distance is added to a kilometre total stored in TrackPrefs, along with speed and calories.
 * Fixes that become the new reference are checked against 100 m geofences around present items
 * when such items existed at start. Statistics on fix quality are gathered and saved as a debug
 * string on destroy.
 */
package nl.bradatec.sanddbuddy.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.activities.flux.BezorgenActivity;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ItemHelper;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;

public class LocationTimerService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final Handler handler = new Handler();
    private long trackedSeconds = 0;
    private long pausedSeconds = 0;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private FusedLocationProviderApi locationApi;
    private LocalBroadcastManager broadcastManager;
    private int offTrackCount = 0;
    /**
     * One builder is kept for the service's lifetime: onCreate sets the icon, ticker and tap
     * target once, and updateNotification only changes the title and text before reposting under
     * id 1.
     */
    private final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
    private NotificationManager notificationManager;
    boolean active = false;
    /**
     * geofenced is set when a fix triggers an item and cleared once a check finds no new trigger;
     * see checkGeofences.
     */
    private Boolean geofenced = false;
    private Boolean hasGeofences = false;
    public Location lastLocation;
    /**
     * Kilometres. Reloaded from TrackPrefs in onCreate, like the counters.
     */
    public float totalDistance;

    /**
     * These are fix-quality statistics for the debug string written in onDestroy; kryptoniteNum
     * and supermanTravel count rejected jumps of 1 km or more and their summed metres.
     */
    int kryptoniteNum;
    float supermanTravel;
    int distanceNum;
    int resettedNum;
    int accuracyNum;
    int countedNum;
    float accuracySum;
    float gpsAccuracyMax;
    /**
     * The minimums start at 1000000 so the first real reading replaces them; if no reading ever
     * arrives, that start value is saved as is.
     */
    float gpsAccuracyMin = 1000000;
    float minGeofenceDist = 1000000;

    /**
     * timerTask calls this once a second. Exactly one of the two counters grows and is saved each
     * time, and only tracked time refreshes the notification.
     */
    private void tick() {
        if (TrackPrefs.isPaused(this)) {
            pausedSeconds++;
            TrackPrefs.savePauseSeconds(this, pausedSeconds);
        } else {
            trackedSeconds++;
            TrackPrefs.saveTrackedSeconds(this, trackedSeconds);
            updateNotification();
        }
    }


    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            tick();
            // Reposting itself makes the task repeat about every second on the main thread until
            // onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private void processLocation(Context context, Location location) {
        accuracyNum++;
        if(location.getAccuracy() > gpsAccuracyMax) {
            gpsAccuracyMax = location.getAccuracy();
        }
        if(location.getAccuracy() < gpsAccuracyMin) {
            gpsAccuracyMin = location.getAccuracy();
        }
        accuracySum += location.getAccuracy();

        // diff starts as a sentinel of 100000 m, so a fix rejected for accuracy fails the diff <
        // 1000 test below and does not become lastLocation.
        float diff = 100000f;
        if (lastLocation != null) {
            // Only fixes more accurate than 75 m are used for the distance
            if(lastLocation.getAccuracy() >= 75 || location.getAccuracy() >= 75) {
                // The previous reference fix is kept; resettedNum only counts this case.
                resettedNum++;
            } else {
                diff = location.distanceTo(lastLocation);
                // Jumps of 1 km or more are treated as GPS errors
                if (diff < 1000) {
                    // Converts metres to kilometres; for example, 250 m adds 0.25 to
                    // totalDistance. offTrackCount restarts because a counted step ends any run of
                    // jumps.
                    diff = diff / 1000;
                    offTrackCount = 0;
                    totalDistance += diff;

                    TrackPrefs.saveDistance(context, totalDistance);
                    TrackPrefs.saveSpeed(context, location.getSpeed());
                    TrackPrefs.saveRawLocation(context, location);

                    if (location.getSpeed() > 0) {
                        // Calories are recomputed from gender, total tracked seconds and current
                        // speed, and only when the fix reports motion; a stationary fix keeps the
                        // stored value.
                        float calories = TrackPrefs.calculateCalories(ProfilePrefs.getGender(context), TrackPrefs.getTrackedSeconds(context), location.getSpeed());
                        TrackPrefs.saveCalories(context, calories);
                    }

                    CustomApplication.getInstance().getDataStore().saveTrack(TrackPrefs.formatLocation(location));

                    updateNotification();
                    broadcastLocation(location);
                    AppLog.logVerbose("LocationTimerService", "distance:" + diff + " total: " + totalDistance);
                    distanceNum++;
                } else {
                    // A jump leaves diff in metres (1000 or more), so the fix is not accepted
                    // below. After 10 jumps with no counted step in between, lastLocation is
                    // dropped, and the next fix starts afresh with a distance of 0.
                    kryptoniteNum++;
                    supermanTravel += diff;
                    offTrackCount++;
                    if (offTrackCount == 10) {
                        lastLocation = null;
                        offTrackCount = 0;
                    }
                }
            }
        } else {
            // The first fix, or the first after a pause or a dropped reference, adds no distance
            // but can become the new reference.
            diff = 0;
        }

        // A fix becomes the reference only when its accuracy is under 75 m and it is not a jump;
        // after a counted step diff is in kilometres and passes this test.
        if(location.getAccuracy() < 75 && diff < 1000) {
            countedNum++;
            lastLocation = location;
            TrackPrefs.saveLastLocation(context, location);
            if(hasGeofences) {
                Log.v("geofence", "trackedSeconds, modulo : " + trackedSeconds + " : " + trackedSeconds);
                checkGeofences(location);
            }
        }
    }

    /**
     * Uses distance[0], the distance in metres from distanceBetween. Up to and including 100 m
     * counts as inside, so 100 m is inside and 100.5 m is not. minGeofenceDist records the closest
     * approach seen.
     */
    private boolean isInsideGeofence(Location currentPosition, JsonObject stuk) {
        float[] distance = new float[2];

        LatLng geoFenceLatLng = ItemHelper.getLatLng(stuk);

        Location.distanceBetween(currentPosition.getLatitude(), currentPosition.getLongitude(), geoFenceLatLng.latitude, geoFenceLatLng.longitude, distance);
        boolean result;
        if(distance[0] < minGeofenceDist) {
            minGeofenceDist = distance[0];
        }
        if(distance[0] > 100 ) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.logVerbose("LocationTimerService", "onCreate");
        // The connection is asynchronous; its callbacks come after onCreate returns, by which time
        // the totals below are restored.
        startLocationUpdates();
        // hasGeofences is decided only here, so items that appear later do not enable geofence
        // checks in this instance.
        if (ItemHelper.getPresentItems(this) != null) hasGeofences = true;

        // Restoring from TrackPrefs lets a service recreated under START_STICKY continue the same
        // totals instead of starting at zero.
        trackedSeconds = TrackPrefs.getTrackedSeconds(this);
        pausedSeconds = TrackPrefs.getPauseSeconds(this);
        totalDistance = TrackPrefs.getDistance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Removing the task before posting it keeps a single repeating chain on this handler.
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 1000);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationBuilder.setSmallIcon(R.drawable.sanddlogotrans)
                .setTicker("Traject gestart")
                .setOngoing(true);
        Intent resultIntent = new Intent(this, BezorgenActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setAction("ACTION_ONGOING");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(
                this);
        stackBuilder.addParentStack(BezorgenActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        notificationBuilder.setContentIntent(resultPendingIntent);
        // Id 1 is also the id updateNotification reposts under, so the ongoing notification is
        // updated in place.
        startForeground(1, notificationBuilder.build());
        TrackPrefs.setActive(this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    private void startLocationUpdates() {
        AppLog.logVerbose("LocationTimerService", "getLocation");
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Both intervals are 10 s, so fixes are requested about every 10 seconds.
        locationRequest.setInterval(10 * 1000L);
        locationRequest.setFastestInterval(10 * 1000L);
        locationApi = com.google.android.gms.location.LocationServices.FusedLocationApi;
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (apiClient != null) apiClient.connect();

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without fine-location permission no updates are requested and this class does not retry,
        // though the timer keeps running.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            float gpsAccuracyAvg;
            // The average is 0 when no fix arrived, so no division by a zero count happens.
            if(accuracySum > 0 && accuracyNum > 0) {
                gpsAccuracyAvg = accuracySum / accuracyNum;
            } else {
                gpsAccuracyAvg = 0;
            }
            TrackPrefs.saveGpsDebug(this, "gpsAccuracyMax: " + gpsAccuracyMax + " gpsAccuracyMin: " + gpsAccuracyMin + " gpsAccuracyAvg: " + gpsAccuracyAvg + " gpsAccuracyNum: " + accuracyNum + " gpsCountedNum: " + countedNum + " gpsResettedLastLocation: " + resettedNum + " kryponitenNm: " + kryptoniteNum + " distanceNum: " + distanceNum + " supermanTravel: " + supermanTravel + " mingeofencedist: " + minGeofenceDist);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (apiClient != null) apiClient.disconnect();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // After this, onLocationChanged ignores fixes unless TrackPrefs still reports paused.
        handler.removeCallbacks(timerTask);
        stopForeground(true);
        TrackPrefs.setActive(this, false);
        CustomApplication.getInstance().cancelAllNotifications();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Finds the stored item with this id and sets its status, the coordinates of lastLocation and
     * a local yyyy-MM-dd HH:mm:ss timestamp. It then writes the whole array back and stops at the
     * first match; an item that throws is logged and skipped.
     */
    public void updateDeliveryStatus(int itemId, String status) {
        com.google.gson.JsonArray items = ProfilePrefs.getEzPostStukken(this);
        if (items == null) return;

        for (int i = 0; i < items.size(); i++) {
            JsonObject stuk;
            try {
                stuk = items.get(i).getAsJsonObject();
                if (stuk.get("id").getAsInt() == itemId) {
                    stuk.remove("bezorg_status");
                    stuk.addProperty("bezorg_status", status);

                    stuk.remove("bezorg_lat");
                    stuk.addProperty("bezorg_lat", lastLocation.getLatitude());

                    stuk.remove("bezorg_lng");
                    stuk.addProperty("bezorg_lng", lastLocation.getLongitude());

                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("nl-NL"));
                    String formattedDate = sdf.format(calendar.getTime());
                    stuk.addProperty("bezorg_changed", formattedDate);

                    items.set(i, stuk);
                    ProfilePrefs.setEzPostStukken(this, items);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void broadcastLocation(Location loc) {
        // Receivers get the location, when one is given, and the running total in kilometres.
        Intent intent = new Intent("nl.bradatec.sanddbuddy.UPDATE_LOCATION_FROM_SERVICE");
        if (loc != null) {
            intent.putExtra("nl.bradatec.sanddbuddy.UPDATED_LOCATION", loc);
        }
        intent.putExtra("distance", totalDistance);

        broadcastManager.sendBroadcast(intent);
    }

    private void updateNotification() {
        // Speed is stored in m/s, and multiplying by 3.6 gives km/h; for example, 2.5 m/s shows as
        // 9.00 km/h.
        String speed = String.format("%.2f", TrackPrefs.getSpeed(this) * 3.6) + " km/h";
        String distance = String.format("%.2f", TrackPrefs.getDistance(this)) + " km";
        String cal = String.format("%.2f", TrackPrefs.getCalories(this)) + " kcal";
        String duration = trackedSeconds + " s";
        notificationBuilder.setContentTitle("Bradatec traject").setContentText(speed + " | " + distance + " | " + cal);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * At most one item triggers per call. The first item found inside while geofenced is false is
     * marked geofenced, broadcast and shown as a notification, and the method returns with the
     * flag still set. Finishing the loop without a trigger clears the flag.
     */
    private void checkGeofences(Location loc) {
        com.google.gson.JsonArray items = ItemHelper.getPresentItems(this);
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            try {
                JsonObject stuk = items.get(i).getAsJsonObject();
                Boolean itemGeofenced = isInsideGeofence(loc, stuk);
                if ((itemGeofenced) && (geofenced == false)) {
                    geofenced = true;
                    updateDeliveryStatus(stuk.get("id").getAsInt(), "geofenced");

                    Intent intent = new Intent("nl.bradatec.sanddbuddy.GEOFENCED");
                    intent.putExtra("nl.bradatec.sanddbuddy.GEOFENCED_ITEMID", stuk.get("id").getAsInt());
                    intent.putExtra("itemid", stuk.get("id").getAsInt());
                    broadcastManager.sendBroadcast(intent);
                    CustomApplication.getInstance().showNotification(stuk);
                    return;
                }
            } catch (Exception ex) {
                // A malformed item is reported to Crashlytics and the loop moves on to the next
                // one.
                com.crashlytics.android.Crashlytics.logException(ex);
            }
        }
        geofenced = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are ignored unless tracking is marked active or paused (pausing also clears active).
        final boolean isActive = TrackPrefs.isActive(this);
        if (!isActive && !TrackPrefs.isPaused(this)) return;

        // While paused, the reference fix is cleared, so distance covered during a pause is never
        // added and the first fix after resuming counts 0.
        if (TrackPrefs.isPaused(this)) {
            lastLocation = null;
            TrackPrefs.resetLastLocation(this);
        } else {
            processLocation(this, location);
        }
    }
}
