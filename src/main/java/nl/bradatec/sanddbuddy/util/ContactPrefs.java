/*
 * Keeps an e-mail address and a telephone number as strings in the private "contact" preferences
 * file, each with a setter that writes through apply() and a getter that reads it back.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactPrefs {

    public static void setEmailAddress(Context context, String emailAddress) {
        SharedPreferences sp = context.getSharedPreferences("contact", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BradatecEmailAddress", emailAddress);
        editor.apply();
    }

    public static String getEmailAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences("contact", context.MODE_PRIVATE);
        // Returns an empty string, not null, when no address has been stored, so callers must test
        // for emptiness rather than null.
        return(sp.getString("BradatecEmailAddress", ""));
    }

    public static void setTelephoneNumber(Context context, String telephoneNumber) {
        SharedPreferences sp = context.getSharedPreferences("contact", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BradatecTelephoneNumber", telephoneNumber);
        editor.apply();
    }

    public static String getTelephoneNumber(Context context) {
        SharedPreferences sp = context.getSharedPreferences("contact", context.MODE_PRIVATE);
        // Same rule as the address: "" comes back when nothing is stored.
        return(sp.getString("BradatecTelephoneNumber", ""));
    }

}
