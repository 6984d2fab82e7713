/*
 * Reads and writes app state in the private SharedPreferences file "profile", covering profile
 * fields, login and feature flags, tokens, delivery info and cached JSON data. Each method opens
 * that file through the given Context, so a value written by one method is seen by any other
 * method that uses the same key. JSON arrays and objects are stored as their toString() text and
 * parsed back with a new Gson on every read; all such getters except getStreetScout return null
 * when the key is absent. Every write goes through apply(), so the in-memory value changes at once
 * and the disk write happens in the background. Boolean getters differ in their defaults, and
 * several report true until false is stored.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.content.SharedPreferences;
import nl.bradatec.sanddbuddy.data.UserProfile;

public class ProfilePrefs {

    /**
     * Returns null when "EZPOSTSTUKKEN" was never written or has been cleared, so callers must
     * check before use. Otherwise the stored string is parsed into a JsonArray by a new Gson
     * instance.
     */
    public static com.google.gson.JsonArray getEzPostStukken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String json = settings.getString("EZPOSTSTUKKEN", null);
        if (json != null) {
            // The text comes from setEzPostStukken's toString(), so it parses back to an equal
            // array; a value that is not JSON text makes fromJson throw JsonSyntaxException.
            com.google.gson.JsonArray result = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonArray.class);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Removes only the "BettyBlocks" object; the separate "BettyBlocksAnswer" array stays until
     * clearBettyBlocksAnswer is called.
     */
    public static void clearBettyBlocks(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("BettyBlocks");
        prefsEditor.apply();
    }

    /**
     * Returns the object stored by setBettyBlocks, or null when absent. Each call parses a fresh
     * object, so edits to it are kept only by passing it back to setBettyBlocks.
     */
    public static com.google.gson.JsonObject getBettyBlocks(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String json = settings.getString("BettyBlocks", null);
        if (json != null) {
            com.google.gson.JsonObject result = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonObject.class);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Stores result.toString(), the string getBettyBlocks later hands to Gson.fromJson. A null result throws
     * NullPointerException before anything is written.
     */
    public static void setBettyBlocks(Context context, com.google.gson.JsonObject result) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("BettyBlocks", result.toString());
        prefsEditor.apply();
    }

    /**
     * Removes only the answer array; the "BettyBlocks" object is left in place.
     */
    public static void clearBettyBlocksAnswer(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("BettyBlocksAnswer");
        prefsEditor.apply();
    }

    /**
     * Null when nothing is stored, like the other JsonArray getters in this class.
     */
    public static com.google.gson.JsonArray getBettyBlocksAnswer(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String json = settings.getString("BettyBlocksAnswer", null);
        if (json != null) {
            com.google.gson.JsonArray result = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonArray.class);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Defaults to true when setEzPostStukkenGereed has never written the key, so false has to be
     * stored explicitly.
     */
    public static boolean isEzPostStukkenGereed(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("EZPOSTSTUKKENGEREED", true);
    }

    /**
     * Also defaults to true while the key is absent, and stays true until setFirstEzStart(context,
     * false) is stored.
     */
    public static boolean isFirstEzStart(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("firstEZStart", true);
    }

    /**
     * Unlike the other object getters this never returns null. With no stored value it hands back
     * a new, empty JsonObject, and changes to that object are not kept until setStreetScout is called.
     */
    public static com.google.gson.JsonObject getStreetScout(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String json = settings.getString("STREETSCOUT", null);
        if (json != null) {
            com.google.gson.JsonObject result = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonObject.class);
            return result;
        } else {
            return new com.google.gson.JsonObject();
        }
    }

    /**
     * Clears the list and its done marker in one apply, so getStemPassen then returns null and
     * isStemPassenDone returns false.
     */
    public static void clearStemPassen(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("STEMPASSEN");
        prefsEditor.remove("STEMPASSENDONE");
        prefsEditor.apply();
    }

    /**
     * Null when absent or after clearStemPassen; otherwise the array that setStemPassen stored.
     */
    public static com.google.gson.JsonArray getStemPassen(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String json = settings.getString("STEMPASSEN", null);
        if (json != null) {
            com.google.gson.JsonArray result = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonArray.class);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Only ever writes true; clearStemPassen removes the key again, which makes isStemPassenDone
     * fall back to false.
     */
    public static void setStemPassenDone(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("STEMPASSENDONE", true);
        prefsEditor.apply();
    }

    /**
     * False until setStemPassenDone has run, and false again after clearStemPassen.
     */
    public static boolean isStemPassenDone(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("STEMPASSENDONE", false);
    }

    /**
     * Removes "WIJKVEILING" only; "MIJNWIJKVEILING" from setMijnWijkveiling and the acceptance,
     * first and start flags keep their values.
     */
    public static void clearWijkveiling(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("WIJKVEILING");
        prefsEditor.apply();

    }

    /**
     * Null when absent or after clearWijkveiling; otherwise the array setWijkveiling stored.
     */
    public static com.google.gson.JsonArray getWijkveiling(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        String json = settings.getString("WIJKVEILING", null);
        if (json != null) {
            com.google.gson.JsonArray result = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonArray.class);
            return result;
        } else {
            return null;
        }
    }

    /**
     * False until setAcceptedWijkveiling runs; that setter only writes true, and clearWijkveiling
     * does not remove this key.
     */
    public static boolean isAcceptedWijkveiling(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("acceptedwijkveiling", false);
    }

    public static void setAcceptedWijkveiling(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("acceptedwijkveiling", true);
        prefsEditor.apply();
    }

    /**
     * Returns 0 when setLastNews has never stored a value.
     */
    public static long getLastNews(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getLong("lastnews", 0);
    }

    /**
     * Empty string, not null, when no depot is stored; this key is separate from the profile's
     * "SubDepotCode".
     */
    public static String getDepot(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("depot", "");
    }

    /**
     * Reads "PushToken", a different key from the "fcmToken" that setFcmToken writes, so a token
     * stored there is not returned here.
     */
    public static String getPushToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("PushToken", "");
    }

    public static void setLastNews(Context context, long lastnews) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putLong("lastnews", lastnews);
        prefsEditor.apply();
    }

    /**
     * A null array throws NullPointerException at toString() before anything is written; otherwise
     * getEzPostStukken later returns an equal array.
     */
    public static void setEzPostStukken(Context context, com.google.gson.JsonArray data) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("EZPOSTSTUKKEN", data.toString());
        prefsEditor.apply();
    }

    /**
     * Read back by getFcmToken. Passing null to putString acts as removing the key, so getFcmToken
     * then returns "".
     */
    public static void setFcmToken(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("fcmToken", token);
        prefsEditor.apply();
    }

    /**
     * Writes any boolean key in the shared "profile" file, so it can drive the named getters:
     * setFlag(context, "flex", true) makes isFlex return true. A key that holds a string, such as
     * "depot", is replaced by a boolean, and getDepot then throws ClassCastException.
     */
    public static void setFlag(Context context, String sReg, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean(sReg, value);
        prefsEditor.apply();
    }

    /**
     * getUserProfile reads each of these keys back into the same field it came from here, so a key
     * and field pair changed in one method must be changed in the other. The "UniqueBradatecNumber",
     * "SubDepotCode" and "gender" keys are also used by their own accessors in this class, which
     * therefore see the values written here.
     */
    public static void saveUserProfile(Context context, UserProfile userProfile) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("EmailAddress", userProfile.getEmail());
        prefsEditor.putString("UniqueBradatecNumber", userProfile.getUniqueNumber());
        prefsEditor.putString("FirstName", userProfile.getFirstName());
        prefsEditor.putString("LastName", userProfile.getLastName());
        prefsEditor.putString("TelephoneNumber", userProfile.getPhone());
        prefsEditor.putString("SubDepotCode", userProfile.getSubDepotCode());
        prefsEditor.putString("gender", userProfile.getGender());
        prefsEditor.apply();
    }

    /**
     * Removes the values that saveUserProfile writes.
     */
    public static void clearProfile(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("profile", Context.MODE_PRIVATE).edit();
        // The same seven keys saveUserProfile writes, so afterwards getUserProfile yields empty
        // strings throughout and getProfileName returns "".
        for (String key : new String[]{"EmailAddress", "UniqueBradatecNumber", "FirstName", "LastName", "TelephoneNumber", "SubDepotCode", "gender"}) {
            prefsEditor.remove(key);
        }
        prefsEditor.apply();
    }

    /**
     * Goes through getUserProfile, so it reads the same keys that saveUserProfile writes and
     * clearProfile removes.
     */
    public static String getProfileName(Context context) {
        UserProfile profile = getUserProfile(context);
        // Trimming drops the joining space when a part is empty: first name "A" with no last name
        // gives "A ", trimmed to "A"; with neither stored the result is "".
        return (profile.getFirstName() + " " + profile.getLastName()).trim();
    }

    /**
     * Read back by isAutoLogin, which returns false while the key is absent.
     */
    public static void setAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("autoLogin", autoLogin);
        prefsEditor.apply();
    }

    /**
     * Empty string when setLastDelivery has never run; the value comes back exactly as stored,
     * with no date parsing here.
     */
    public static String getLastDelivery(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("last_delivery", "");
    }

    /**
     * Counterpart of getBettyBlocksAnswer; stores toString() text, and a null array throws before
     * writing.
     */
    public static void setBettyBlocksAnswer(Context context, com.google.gson.JsonArray result) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("BettyBlocksAnswer", result.toString());
        prefsEditor.apply();
    }

    /**
     * Replaces the whole stored object. Since getStreetScout returns a parsed copy, a caller adds
     * fields by reading, changing and then passing the object back here.
     */
    public static void setStreetScout(Context context, com.google.gson.JsonObject result) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("STREETSCOUT", result.toString());
        prefsEditor.apply();
    }

    /**
     * Stored exactly as given; no date format is checked.
     */
    public static void setLastDelivery(Context context, String date) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("last_delivery", date);
        prefsEditor.apply();
    }

    /**
     * Read back by isUserPass, which defaults to false.
     */
    public static void setUserPass(Context context, boolean userPass) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("UserPass", userPass);
        prefsEditor.apply();
    }

    /**
     * Defaults to the string "0", unlike the other string getters here, which default to "" or
     * null.
     */
    public static String getLastDeliveryId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("last_delivery_id", "0");
    }

    /**
     * Counterpart of getStemPassen; storing a new list leaves "STEMPASSENDONE" as it was.
     */
    public static void setStemPassen(Context context, com.google.gson.JsonArray stemPassen) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("STEMPASSEN", stemPassen.toString());
        prefsEditor.apply();
    }

    /**
     * Stored as text, so a caller that needs a number must parse it; getLastDeliveryId returns "0"
     * when nothing is stored.
     */
    public static void setLastDeliveryId(Context context, String id) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("last_delivery_id", id);
        prefsEditor.apply();
    }

    /**
     * The key is "getAcceptedVoorwaarden", the same text isAcceptedVoorwaarden reads, so both must
     * change together.
     */
    public static void setAcceptedVoorwaarden(Context context, boolean accepted) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("getAcceptedVoorwaarden", accepted);
        prefsEditor.apply();
    }

    /**
     * Empty string when the key is absent, including after a null token was stored.
     */
    public static String getFcmToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("fcmToken", "");
    }

    /**
     * Overwrites the list that getWijkveiling returns; a null array throws before writing.
     */
    public static void setWijkveiling(Context context, com.google.gson.JsonArray wijkveiling) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("WIJKVEILING", wijkveiling.toString());
        prefsEditor.apply();
    }

    /**
     * Uses the same key as saveUserProfile, so it changes the unique number that getUserProfile
     * returns, and clearProfile removes it.
     */
    public static void setUniqueBradatecNumber(Context context, String UniqueBradatecNumber) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("UniqueBradatecNumber", UniqueBradatecNumber);
        prefsEditor.apply();
    }

    /**
     * is2daysWijkveilingStart defaults to true, so it reports false only once false has been
     * stored here or through setFlag.
     */
    public static void set2daysWijkveilingStart(Context context, boolean val) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("2daysWijkveilingStart", val);
        prefsEditor.apply();
    }

    /**
     * Writes "MIJNWIJKVEILING", a key apart from "WIJKVEILING", so getWijkveiling and
     * clearWijkveiling do not touch it.
     */
    public static void setMijnWijkveiling(Context context, com.google.gson.JsonArray data) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("MIJNWIJKVEILING", data.toString());
        prefsEditor.apply();
    }

    /**
     * Read back by getPass; setPass2 uses the separate "pass2" key.
     */
    public static void setPass(Context context, String pass) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("pass", pass);
        prefsEditor.apply();
    }

    /**
     * isWijkveilingFirst returns true until false is stored here.
     */
    public static void setWijkveilingFirst(Context context, boolean wijkveilingFirst) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("WIJKVEILING_FIRST", wijkveilingFirst);
        prefsEditor.apply();
    }

    /**
     * False until setFlex runs; no method in this class writes false, though setFlag(context,
     * "flex", false) would.
     */
    public static boolean isFlex(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("flex", false);
    }

    public static void setFlex(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("flex", true);
        prefsEditor.apply();
    }

    public static void setPass2(Context context, String pass) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("pass2", pass);
        prefsEditor.apply();
    }

    /**
     * Read back through isFlag(context, "recentPerformanceNeedsUpdate"), which defaults to false.
     */
    public static void setRecentPerformanceNeedsUpdate(Context context, boolean needsUpdate) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("recentPerformanceNeedsUpdate", needsUpdate);
        prefsEditor.apply();
    }

    /**
     * Only ever writes true; isFlag(context, "fcmIsRegistered") reads it back.
     */
    public static void setFcmIsRegistered(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("fcmIsRegistered", true);
        prefsEditor.apply();
    }

    /**
     * Counterpart of isEzPostStukkenGereed, which reads true while the key is absent.
     */
    public static void setEzPostStukkenGereed(Context context, boolean ezPostStukkenGereed) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("EZPOSTSTUKKENGEREED", ezPostStukkenGereed);
        prefsEditor.apply();
    }

    /**
     * Reads any boolean key with default false. For keys whose named getter defaults to true, such
     * as "PushEnabled" or "firstEZStart", an absent key gives false here and true there.
     */
    public static boolean isFlag(Context context, String sReg) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean(sReg, false);
    }

    /**
     * Shares its key with the profile, so it returns whatever saveUserProfile or
     * setUniqueBradatecNumber last wrote, or "" after clearProfile.
     */
    public static String getUniqueBradatecNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("UniqueBradatecNumber", "");
    }

    /**
     * A null value removes the key, after which getFotoChallenge returns null, just as it does
     * after clearFotoChallenge.
     */
    public static void setFotoChallenge(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("FOTO_CHALLENGE", value);
        prefsEditor.apply();
    }

    /**
     * Counterpart of isFirstEzStart; storing false is what ends its default of true.
     */
    public static void setFirstEzStart(Context context, boolean firstEzStart) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("firstEZStart", firstEzStart);
        prefsEditor.apply();
    }

    /**
     * Empty string when setPass has never stored a value.
     */
    public static String getPass(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("pass", "");
    }

    /**
     * Prefixes the key with "boarding": isBoarded(context, "x") reads "boardingx", the entry that
     * setBoarded(context, "x") writes and isFlag(context, "boardingx") also sees.
     */
    public static boolean isBoarded(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("boarding" + key, false);
    }

    public static String getPass2(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("pass2", "");
    }

    /**
     * Only ever stores true for the given key.
     */
    public static void setBoarded(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("boarding" + key, true);
        prefsEditor.apply();
    }

    /**
     * Read by getDepot. This key is not among those that saveUserProfile writes, so clearProfile
     * leaves it in place.
     */
    public static void setDepot(Context context, String depot) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("depot", depot);
        prefsEditor.apply();
    }

    public static boolean isUserPass(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("UserPass", false);
    }

    /**
     * Reads the same "getAcceptedVoorwaarden" key that setAcceptedVoorwaarden writes; false while
     * absent.
     */
    public static boolean isAcceptedVoorwaarden(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("getAcceptedVoorwaarden", false);
    }

    public static boolean isAutoLogin(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("autoLogin", false);
    }

    /**
     * Defaults to true while set2daysWijkveilingStart has not written the key.
     */
    public static boolean is2daysWijkveilingStart(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("2daysWijkveilingStart", true);
    }

    /**
     * Defaults to true while setWijkveilingFirst has not written the key.
     */
    public static boolean isWijkveilingFirst(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("WIJKVEILING_FIRST", true);
    }

    /**
     * Defaults to true. setFlag(context, "PushEnabled", value) writes the same key, while isFlag
     * on that key defaults to false.
     */
    public static boolean isPushEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getBoolean("PushEnabled", true);
    }

    /**
     * Builds a new UserProfile from the seven keys saveUserProfile writes, passing "" for any
     * absent key, so the returned object is never null.
     */
    public static UserProfile getUserProfile(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        UserProfile userProfile = new UserProfile();
        userProfile.setEmail(settings.getString("EmailAddress", ""));
        userProfile.setUniqueNumber(settings.getString("UniqueBradatecNumber", ""));
        userProfile.setFirstName(settings.getString("FirstName", ""));
        userProfile.setLastName(settings.getString("LastName", ""));
        userProfile.setPhone(settings.getString("TelephoneNumber", ""));
        userProfile.setSubDepotCode(settings.getString("SubDepotCode", ""));
        userProfile.setGender(settings.getString("gender", ""));
        return userProfile;
    }

    /**
     * Reads the key that saveUserProfile fills from getSubDepotCode(); returns "" after
     * clearProfile.
     */
    public static String getSubDepotCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("SubDepotCode", "");
    }

    /**
     * Same key that saveUserProfile writes from getGender(); "" when absent.
     */
    public static String getGender(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("gender", "");
    }

    /**
     * Returns null rather than "" when absent, so callers must check before use.
     */
    public static String getFotoChallenge(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("FOTO_CHALLENGE", null);
    }

    /**
     * Removes only the challenge text; "FOTO_DATA" and "FOTO_CHALLENGE_URL" each have their own
     * clear method.
     */
    public static void clearFotoChallenge(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("FOTO_CHALLENGE");
        prefsEditor.apply();
    }

    /**
     * Null when absent or after clearFotoData.
     */
    public static String getFotoData(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("FOTO_DATA", null);
    }

    public static void clearFotoData(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("FOTO_DATA");
        prefsEditor.apply();
    }

    /**
     * Null when absent; cleared separately by clearFotoChallengeUrl.
     */
    public static String getFotoChallengeUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return settings.getString("FOTO_CHALLENGE_URL", null);
    }

    public static void clearFotoChallengeUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("FOTO_CHALLENGE_URL");
        prefsEditor.apply();
    }

    /**
     * After this getEzPostStukken returns null, while isEzPostStukkenGereed keeps its own stored
     * value.
     */
    public static void clearEzPostStukken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("EZPOSTSTUKKEN");
        prefsEditor.apply();
    }

}
