/*
 * Reads fields out of one delivery item held as a Gson JsonObject and turns them into statuses, an
 * address line, an id and a map position. Each accessor wraps its read in a try/catch, so a
 * missing field (get returns null) or a JSON null (getAsString throws) yields the default set at
 * the top of the method instead of an exception. getPresentItems applies isPresent and
 * hasDeliveryStatus to the item list kept by ProfilePrefs.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.model.LatLng;

public class ItemHelper {

    public static String getDeliveryStatus(JsonObject item) {

        // Stays "?" when bezorg_status is absent, JSON null or not a primitive.
        String deliveryStatus = "?";

        try {
            deliveryStatus =  item.get("bezorg_status").getAsString();
        } catch (Exception ex) {
        }
        return deliveryStatus;
    }

    public static String getRegistrationStatus(JsonObject item) {

        String registrationStatus = "?";

        try {
            registrationStatus =  item.get("registratie_status").getAsString();
        } catch (Exception ex) {
        }
        return registrationStatus;
    }

    public static Boolean isMisSorted(JsonObject item) {

        Boolean misSorted = Boolean.FALSE;

        try {
            // Exact, case-sensitive match, so "foutsortering" gives false.
            misSorted =  item.get("registratie_status").getAsString().equals("Foutsortering");
        } catch (Exception ex) {
        }
        return misSorted;
    }

    public static Boolean isPresent(JsonObject item) {

        Boolean isPresent = Boolean.FALSE;

        try {
            isPresent =  item.get("registratie_status").getAsString().equals("Aanwezig");
        } catch (Exception ex) {
        }
        return isPresent;
    }

    public static Boolean isDelivered(JsonObject item) {

        Boolean isDelivered = Boolean.FALSE;

        try {
            isDelivered = item.get("bezorg_status").getAsString().equals("bezorgd");
        } catch (Exception ex) {
        }
        return isDelivered;
    }

    public static Boolean isNotDelivered(JsonObject item) {

        Boolean isNotDelivered = Boolean.FALSE;

        try {
            String bezorgstatus = item.get("bezorg_status").getAsString();
            // An empty bezorg_status returns false early; it would also fail the equals check
            // below.
            if (bezorgstatus.equals("")) {
                return false;
            }
            isNotDelivered = item.get("bezorg_status").getAsString().equals("niet bezorgd");
        } catch (Exception ex) {
        }
        return isNotDelivered;
    }


    public static Boolean isGeofenced(JsonObject item) {

        Boolean isGeofence = Boolean.FALSE;

        try {
            isGeofence = item.get("bezorg_status").getAsString().equals("geofenced");
        } catch (Exception ex) {
        }
     return isGeofence;
    }

    public static Boolean hasDeliveryStatus(JsonObject item) {

        Boolean hasDeliveryStatus = Boolean.TRUE;

        try {
            // The try stores true when bezorg_status is "" and the result is negated, so "" gives
            // false and any other string true; a missing or null field leaves TRUE in place and so
            // also returns false.
            hasDeliveryStatus = item.get("bezorg_status").getAsString().equals("");
        } catch (Exception ex) {
        }
          return !hasDeliveryStatus;
    }

    public static Boolean hasRegistrationStatus(JsonObject item) {

        Boolean hasRegistrationStatus = Boolean.TRUE;

        try {
            // Same logic as hasDeliveryStatus, applied to registratie_status.
            hasRegistrationStatus = item.get("registratie_status").getAsString().equals("");
        } catch (Exception ex) {
        }
        return !hasRegistrationStatus;
    }

    public static Boolean isAbsent(JsonObject item) {

        Boolean isAbsent = Boolean.FALSE;

        try {
            String status = item.get("registratie_status").getAsString();
            AppLog.logDebug("EZUtils", "registratie_status: " + status);
            isAbsent = status.equals("Afwezig");
        } catch (Exception ex) {
            AppLog.logDebug("EZUtils", ex.getMessage());
        }

        return isAbsent;
    }

    // Items that are registered as present and have no delivery status yet
    public static JsonArray getPresentItems(Context ctx) {

        // Never returns null. When nothing is stored, an empty JsonArray is returned.
        JsonArray ezStukken = ProfilePrefs.getEzPostStukken(ctx);
        if (ezStukken == null)
            return new JsonArray();

        JsonArray results = new JsonArray();

        for (int i = 0; i < ezStukken.size(); i++) {

            // Every element must be a JSON object, since getAsJsonObject is outside any try.
            JsonObject item = ezStukken.get(i).getAsJsonObject();

            Boolean present = isPresent(item);
            Boolean hasDeliveryStatus = hasDeliveryStatus(item);

            // E.g. registratie_status "Aanwezig" with bezorg_status "" or absent is kept; the same
            // item with bezorg_status "bezorgd" is dropped.
            if (present && !hasDeliveryStatus) {
                results.add(item);
            }
        }

        return results;
    }

    public static String describeItem(JsonObject item) {

        return formatAddress(item);
    }

    public static String formatAddress(JsonObject item) {

        String itemDescription = "";

        try {
            // Joins straat, huisnum and pc6 with single spaces; if any one of the three is
            // missing, the whole text falls back to the placeholder below.
            itemDescription = item.get("straat").getAsString() + " " + item.get("huisnum").getAsString() + " " + item.get("pc6").getAsString();
        } catch (Exception ex) {
            AppLog.logDebug("EZUtils", ex.getMessage());
            itemDescription = "[could not load item]";
        }

        return itemDescription;
    }

    public static Integer getItemId(JsonObject item) {

        Integer id = 0;

        try {
            // Returns 0 when id is missing or not numeric.
            id = item.get("id").getAsInt();
        } catch (Exception ex) {
        }

        return id;
    }

    public static LatLng getLatLng(JsonObject item) {

        double lat = 0.0d;
        double lng = 0.0d;

        try {
            // If lat reads but lng fails, lat keeps its value and lng stays 0.0; with both missing
            // the result is (0, 0).
            lat = item.get("lat").getAsDouble();
            lng = item.get("lng").getAsDouble();
        } catch (Exception ex) {
        }

        return new LatLng(lat, lng);
    }
}
