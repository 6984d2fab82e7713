/*
 * Persists the state of a tracked route in SharedPreferences: elapsed and pause seconds, several
 * status flags, distance, speed, calories, the last location and a route summary with feedback. It
 * also computes calories and formats a location or an elapsed time. Most values live in the
 * private "trackdata" file, which clearTrackData wipes in one step. Raw coordinates go to
 * "raw_trackdata" and the sign-in id to "signindata", so those survive a clear. Distance, speed,
 * calories and raw location are written from a background task, so a getter called right after the
 * save can still see the old value.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.Polyline;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.data.RouteResult;

public class TrackPrefs {

    /**
     * Shared static reference to one Polyline; nothing here persists it, and clearTrackData leaves
     * it set.
     */
    public static Polyline lastPolyline;

    // Body weight is estimated from gender, the MET value from speed
    public static float calculateCalories(String gender, long elapsedSeconds, float speed) {

        // 70 is the weight used for any gender other than "M" or "F".
        float weight = 70;
        switch (gender) {
            case "M":
                weight = 80;
                break;
            case "F":
                weight = 68;
                break;
            default:
        }

        // Speed below 7 picks MET 4.1; 7 or more picks 3.8.
        float met = speed < 7 ? 4.1f : 3.8f;

        // Calories are MET × weight × hours. E.g. "M", 1800 s and speed 8 give 3.8 × 80 × 0.5 =
        // 152.
        return met * weight * (elapsedSeconds / 60f / 60f);
    }


    public static void saveTrackedSeconds(Context context, long trackedSeconds) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("trackedseconds", trackedSeconds);
        editor.apply();
    }

    public static long getTrackedSeconds(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        // Returns 0 before the first save or after clearTrackData.
        return(sp.getLong("trackedseconds", 0));
    }

    public static void setStartTime(Context context, long timeOfDayStart) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("starttime", timeOfDayStart);
        editor.apply();
    }

    public static void savePauseSeconds(Context context, long pauseSeconds) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("pauseseconds", pauseSeconds);
        editor.apply();
    }

    public static long getPauseSeconds(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        // Pause seconds are kept under their own key, apart from tracked seconds, and default to
        // 0.
        return(sp.getLong("pauseseconds", 0));
    }

    public static void setPaused(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isPaused", status);
        editor.apply();
    }

    public static boolean isPaused(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        // Returns false when no value is stored.
        return(sp.getBoolean("isPaused", false));
    }

    public static void saveRouteResult(Context context, RouteResult rr) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        // Writes all ten route-result fields through one editor, so a single apply() commits them
        // together.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("routeresult_time", rr.time);
        editor.putString("routeresult_distance", rr.distance);
        editor.putString("routeresult_speedAverage", rr.speedAverage);
        editor.putString("routeresult_calories", rr.calories);
        
        editor.putString("routeresult_feedback_returns", rr.feedbackReturns);
        editor.putString("routeresult_feedback_sortingerrors", rr.feedbackSortingErrors);
        editor.putBoolean("routeresult_feedback_stickersreturned", rr.feedbackStickersReturned);
        editor.putBoolean("routeresult_feedback_elasticslarge", rr.feedbackElasticsLarge);
        editor.putBoolean("routeresult_feedback_elasticssmall", rr.feedbackElasticsSmall);
        editor.putString("routeresult_feedback_remark", rr.feedbackRemark);

        editor.apply();
    }
 
    public static RouteResult getRouteResult(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        RouteResult rr = new RouteResult();

        // Each field is copied only when its key exists, so a missing key leaves whatever value
        // RouteResult itself starts with, rather than forcing "" or false.
        if (sp.contains("routeresult_time")) {
            rr.time = sp.getString("routeresult_time", "");
        }
        if (sp.contains("routeresult_distance")) {
            rr.distance = sp.getString("routeresult_distance", "");
        }
        if (sp.contains("routeresult_speedAverage")) {
            rr.speedAverage = sp.getString("routeresult_speedAverage", "");
        }
        if (sp.contains("routeresult_calories")) {
            rr.calories = sp.getString("routeresult_calories", "");
        }
        if (sp.contains("routeresult_feedback_returns")) {
            rr.feedbackReturns = sp.getString("routeresult_feedback_returns", "");
        }
        if (sp.contains("routeresult_feedback_sortingerrors")) {
            rr.feedbackSortingErrors = sp.getString("routeresult_feedback_sortingerrors", "");
        }
        if (sp.contains("routeresult_feedback_stickersreturned")) {
            rr.feedbackStickersReturned = sp.getBoolean("routeresult_feedback_stickersreturned", false);
        }
        if (sp.contains("routeresult_feedback_elasticslarge")) {
            rr.feedbackElasticsLarge = sp.getBoolean("routeresult_feedback_elasticslarge", false);
        }
        if (sp.contains("routeresult_feedback_elasticssmall")) {
            rr.feedbackElasticsSmall = sp.getBoolean("routeresult_feedback_elasticssmall", false);
        }
        if (sp.contains("routeresult_feedback_remark")) {
            rr.feedbackRemark = sp.getString("routeresult_feedback_remark", "");
        }

        return rr;
    }


    public static void clearTrackData(Context context) {

        // Mode 0 is MODE_PRIVATE. clear() removes every key in "trackdata", including the
        // signed-in flag, last location and route result, but leaves "raw_trackdata" and
        // "signindata" alone.
        SharedPreferences sp = context.getSharedPreferences("trackdata", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear().apply();

    }

    public static void saveDistance(final Context context, final float distance) {

        // The write runs on AsyncTask's executor, off the caller's thread. context and distance
        // are final so that the Runnable can capture them.
        Runnable task = new Runnable() {
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                editor.putFloat("distance", distance);
                editor.apply();
            }
        };
        // Returns before the value is stored, so a getDistance right after this call may still
        // read the previous distance.
        AsyncTask.execute(task);

    }

    public static float getDistance(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        return(sp.getFloat("distance", 0f));
    }

    public static void saveSpeed(final Context context, final float speed) {

        // Same background pattern as saveDistance, with the same delay before getSpeed sees the
        // value.
        Runnable task = new Runnable() {
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                editor.putFloat("speed", speed);
                editor.apply();
            }
        };
        AsyncTask.execute(task);
    }

    public static float getSpeed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        return(sp.getFloat("speed", 0f));
    }

    public static void saveCalories(final Context context, final float calories) {

        // Same background pattern as saveDistance.
        Runnable task = new Runnable() {
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                editor.putFloat("calories", calories);
                editor.apply();
            }
        };
        AsyncTask.execute(task);
    }

    public static float getCalories(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        return(sp.getFloat("calories", 0f));
    }

    public static void setActive(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isActive", status);
        editor.apply();
    }

    public static boolean isActive(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        // Returns false when no value is stored.
        return(sp.getBoolean("isActive", false));
    }

    public static void setPassiveActive(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isPassiveActive", status);
        editor.apply();
    }

    public static void setSignedIn(Context context, boolean signedIn) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        // The key is spelled "signedid", and isSignedIn reads that same key.
        editor.putBoolean("signedid", signedIn);
        editor.apply();
    }

    public static boolean isSignedIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        return(sp.getBoolean("signedid", false));
    }

    public static void setGpsActive(Context context, boolean gpsActive) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isGPSActive", gpsActive);
        editor.apply();
    }

    public static boolean isGPSActive(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        // Returns false when no value is stored.
        return sp.getBoolean("isGPSActive", false);
    }

    public static void saveGpsDebug(Context context, String gpsdebug) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gpsdebug", gpsdebug);
        editor.apply();
    }

    public static String getGPSDebug(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        return sp.getString("gpsdebug", "");
    }

    public static void saveLastLocation(Context context, final Location location) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // SharedPreferences has no double type, so each coordinate is stored as its exact 64-bit
        // pattern via doubleToLongBits and restored with longBitsToDouble in getLastLocation.
        editor.putLong("lastLocation_lat", Double.doubleToLongBits(location.getLatitude()));
        editor.putLong("lastLocation_lng", Double.doubleToLongBits(location.getLongitude()));
        // Accuracy is kept as a string and parsed back with Float.parseFloat in getLastLocation.
        editor.putString("lastLocation_accuracy", ""+location.getAccuracy());
        editor.apply();
    }

    public static void resetLastLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Long 0 is the bit pattern of 0.0, so after a reset getLastLocation returns null and the
        // "1000" accuracy is never read back.
        editor.putLong("lastLocation_lat", 0);
        editor.putLong("lastLocation_lng", 0);
        editor.putString("lastLocation_accuracy", "1000");
        editor.apply();
    }

    public static void saveRawLocation(Context context, final Location location) {

        Runnable task = new Runnable() {
            public void run() {

                // Coordinates are stored as decimal strings in a separate file, written in the
                // background like saveDistance.
                SharedPreferences sp = context.getSharedPreferences("raw_trackdata", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("raw_lastLocation_lat", "" + location.getLatitude());
                editor.putString("raw_lastLocation_lng", "" + location.getLongitude());
                editor.apply();
            }
        };
        AsyncTask.execute(task);
    }

    public static String getRawLocationQuery(Context context) {
        SharedPreferences sp = context.getSharedPreferences("raw_trackdata", context.MODE_PRIVATE);

        String rawLat = sp.getString("raw_lastLocation_lat", null);
        String rawLng = sp.getString("raw_lastLocation_lng", null);

        if ((rawLat != null) && (rawLng != null)) {
            // x carries the longitude and y the latitude; e.g. lat 52.1 and lng 5.2 give
            // "&x=5.2&y=52.1".
            return "&x=" + rawLng + "&y=" + rawLat;
        }

        // Returns an empty string when either raw coordinate is missing, so the result can always
        // be appended to a query.
        return "";
    }

    public static Location getLastLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("trackdata", context.MODE_PRIVATE);

        double latitude = Double.longBitsToDouble(sp.getLong("lastLocation_lat", Double.doubleToLongBits(0)));
        double longitude = Double.longBitsToDouble(sp.getLong("lastLocation_lng", Double.doubleToLongBits(0)));
        // The "0" default only applies before any save or reset.
        float accuracy = Float.parseFloat(sp.getString("lastLocation_accuracy", "0"));

        // A coordinate of exactly 0 on either axis counts as no location, so a point on the
        // equator or the prime meridian also yields null.
        if ((latitude == 0) || (longitude == 0))  {
            return null;
        }

        // The provider name is only a label; the Location carries just the three stored values.
        Location location =  new Location("dummyprovider");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);

        return(location) ;
    }

    public static String formatLocation(Location location) {
        // Uses Java's default double printing, e.g. "[52.1,5.2]".
        return "[" + location.getLatitude() + "," + location.getLongitude() + "]";
    }

    public static String getElapsedTimeText(Context context) {

        long elapsedSeconds = getTrackedSeconds(context);
        long elapsedMillis = elapsedSeconds * 1000;
        // Treats the seconds as an instant after the epoch and prints its time of day in GMT, so
        // no zone offset is added: 3725 s gives "01:02:05". HH wraps at 24 hours, so 90000 s
        // prints "01:00:00".
        Date date = new Date(elapsedMillis);
        SimpleDateFormat resultdateformat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        resultdateformat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return resultdateformat.format(date);


    }

    public static void saveSignInId(Context context, final String signInId) {

        // A null or empty id is not stored, so any earlier id stays. Instead, a content-view event
        // is sent through Crashlytics Answers, with ProfilePrefs' unique number as its content id.
        if (signInId == null || signInId.equalsIgnoreCase("")) {
            com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("putSignInId = null!").putContentId(ProfilePrefs.getUniqueBradatecNumber(context)));
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("signindata", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SignInId", signInId);
        editor.apply();
    }

    public static String getSignInId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("signindata", context.MODE_PRIVATE);
        // Returns "" when no id has been stored.
        return(sp.getString("SignInId", ""));
    }
}
