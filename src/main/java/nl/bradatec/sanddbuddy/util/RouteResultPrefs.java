/*
 * Keeps a single RouteResult in the private SharedPreferences file "routeresults". saveRouteResult
 * writes each field under its own key, loadRouteResult reads them back into a new object, and
 * clearRouteResults empties the file. Only one result is held at a time, because each save
 * overwrites the same keys.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.content.SharedPreferences;
import nl.bradatec.sanddbuddy.data.RouteResult;

public class RouteResultPrefs {

    public static void clearRouteResults(Context context) {
        SharedPreferences settings = context.getSharedPreferences("routeresults", Context.MODE_PRIVATE);
        // Removes every key in the file. commit() writes synchronously on the calling thread
        // rather than in the background like apply(), and its boolean result is ignored.
        settings.edit().clear().commit();
    }

    public static void saveRouteResult(Context context, RouteResult routeResult) {
        SharedPreferences settings = context.getSharedPreferences("routeresults", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        // A null string field passed to putString removes that key, so loadRouteResult gives ""
        // for it.
        prefsEditor.putString("time", routeResult.time);
        prefsEditor.putString("distance", routeResult.distance);
        prefsEditor.putString("speedAverage", routeResult.speedAverage);
        prefsEditor.putString("calories", routeResult.calories);
        prefsEditor.putLong("timeSeconds", routeResult.timeSeconds);
        prefsEditor.putFloat("distanceFloat", routeResult.distanceFloat);
        prefsEditor.putString("feedbackReturns", routeResult.feedbackReturns);
        prefsEditor.putString("feedbackSortingErrors", routeResult.feedbackSortingErrors);
        prefsEditor.putBoolean("feedbackStickersReturned", routeResult.feedbackStickersReturned);
        prefsEditor.putBoolean("feedbackElasticsLarge", routeResult.feedbackElasticsLarge);
        prefsEditor.putBoolean("feedbackElasticsSmall", routeResult.feedbackElasticsSmall);
        prefsEditor.putString("feedbackRemark", routeResult.feedbackRemark);

        prefsEditor.apply();
    }

    /**
     * Returns a new object every time; any absent key, as after clearRouteResults, falls back to
     * "", 0 or false.
     */
    public static RouteResult loadRouteResult(Context context) {
        SharedPreferences settings = context.getSharedPreferences("routeresults", Context.MODE_PRIVATE);
        RouteResult routeResult = new RouteResult();
        routeResult.time = settings.getString("time", "");
        routeResult.distance = settings.getString("distance", "");
        routeResult.speedAverage = settings.getString("speedAverage", "");
        routeResult.calories = settings.getString("calories", "");
        // timeSeconds and distanceFloat are stored with putLong and putFloat, so they must be read
        // with the matching getters or the read throws ClassCastException.
        routeResult.timeSeconds = settings.getLong("timeSeconds",0);
        routeResult.distanceFloat = settings.getFloat("distanceFloat",0);
        routeResult.feedbackReturns = settings.getString("feedbackReturns", "");
        routeResult.feedbackSortingErrors = settings.getString("feedbackSortingErrors", "");
        routeResult.feedbackStickersReturned = settings.getBoolean("feedbackStickersReturned", false);
        routeResult.feedbackElasticsLarge = settings.getBoolean("feedbackElasticsLarge", false);
        routeResult.feedbackElasticsSmall = settings.getBoolean("feedbackElasticsSmall", false);
        routeResult.feedbackRemark = settings.getString("feedbackRemark", "");
        return routeResult;
    }
}
