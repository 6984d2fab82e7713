/*
 * Stores the "sctoken" and "auth" strings in their own private SharedPreferences file "sctoken",
 * kept apart from the profile file; each getter returns "" until its matching setter has written a
 * value.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SctokenPrefs {

    public static String getSctoken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sctoken", Context.MODE_PRIVATE);
        return settings.getString("sctoken", "");
    }

    /**
     * Written with apply(), so getSctoken sees the new value at once; a null value removes the
     * key.
     */
    public static void setSctoken(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("sctoken", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("sctoken", value);
        prefsEditor.apply();
    }

    public static String getAuth(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sctoken", Context.MODE_PRIVATE);
        return settings.getString("auth", "");
    }

    public static void setAuth(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("sctoken", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("auth", value);
        prefsEditor.apply();
    }

}
