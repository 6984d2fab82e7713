package nl.bradatec.sanddbuddy.util;

import android.content.Context;

import com.google.a.g;
import com.google.a.l;
import com.google.android.gms.maps.model.LatLng;

public class ItemHelper {

    /**
     * Returns "?" if any exception occurs during the lookup.
     */
    public static String getDeliveryStatus(l item) {

        String deliveryStatus = "?";

        try {
            deliveryStatus =  item.c("bezorg_status").c();
        } catch (Exception ex) {
        }
        return deliveryStatus;
    }

    public static String getRegistrationStatus(l item) {

        String registrationStatus = "?";

        try {
            registrationStatus =  item.c("registratie_status").c();
        } catch (Exception ex) {
        }
        return registrationStatus;
    }

    public static Boolean isMisSorted(l item) {

        Boolean misSorted = Boolean.FALSE;

        try {
            // This is an exact, case-sensitive match, and any exception gives FALSE. isPresent,
            // isAbsent, isDelivered and isGeofenced follow the same rule.
            misSorted =  item.c("registratie_status").c().equals("Foutsortering");
        } catch (Exception ex) {
        }
        return misSorted;
    }

    public static Boolean isPresent(l item) {

        Boolean isPresent = Boolean.FALSE;

        try {
            isPresent =  item.c("registratie_status").c().equals("Aanwezig");
        } catch (Exception ex) {
        }
        return isPresent;
    }

    public static Boolean isDelivered(l item) {

        Boolean isDelivered = Boolean.FALSE;

        try {
            isDelivered = item.c("bezorg_status").c().equals("bezorgd");
        } catch (Exception ex) {
        }
        return isDelivered;
    }

    public static Boolean isNotDelivered(l item) {

        Boolean isNotDelivered = Boolean.FALSE;

        try {
            String bezorgstatus = item.c("bezorg_status").c();
            // An empty status returns false before the comparison.
            if (bezorgstatus.equals("")) {
                return false;
            }
            isNotDelivered = item.c("bezorg_status").c().equals("niet bezorgd");
        } catch (Exception ex) {
        }
        return isNotDelivered;
    }


    public static Boolean isGeofenced(l item) {

        Boolean isGeofence = Boolean.FALSE;

        try {
            isGeofence = item.c("bezorg_status").c().equals("geofenced");
        } catch (Exception ex) {
        }
     return isGeofence;
    }

    public static Boolean hasDeliveryStatus(l item) {

        // Starts as TRUE so that, after the negation on return, a failed lookup reports no
        // delivery status.
        Boolean hasDeliveryStatus = Boolean.TRUE;

        try {
            // True here means the value is empty. The result is negated on return.
            hasDeliveryStatus = item.c("bezorg_status").c().equals("");
        } catch (Exception ex) {
        }
          return !hasDeliveryStatus;
    }

    public static Boolean hasRegistrationStatus(l item) {

        Boolean hasRegistrationStatus = Boolean.TRUE;

        try {
            // Same inverted logic as hasDeliveryStatus: a failed lookup ends up as false.
            hasRegistrationStatus = item.c("registratie_status").c().equals("");
        } catch (Exception ex) {
        }
        return !hasRegistrationStatus;
    }

    public static Boolean isAbsent(l item) {

        Boolean isAbsent = Boolean.FALSE;

        try {
            String status = item.c("registratie_status").c();
            AppLog.logDebug("EZUtils", "registratie_status: " + status);
            isAbsent = status.equals("Afwezig");
        } catch (Exception ex) {
            AppLog.logDebug("EZUtils", ex.getMessage());
        }

        return isAbsent;
    }

    // Items that are registered as present and have no delivery status yet
    public static g getPresentItems(Context ctx) {

        // Never returns null. When nothing is stored, an empty g is returned.
        g ezStukken = ProfilePrefs.getEzPostStukken(ctx);
        if (ezStukken == null)
            return new g();

        g results = new g();

        for (int i = 0; i < ezStukken.a(); i++) {

            l item = ezStukken.a(i).l();

            Boolean present = isPresent(item);
            Boolean hasDeliveryStatus = hasDeliveryStatus(item);

            // Keeps items that are present and whose delivery status is empty or could not be
            // read.
            if (present && !hasDeliveryStatus) {
                results.a(item);
            }
        }

        return results;
    }

    public static String describeItem(l item) {

        return formatAddress(item);
    }

    public static String formatAddress(l item) {

        String itemDescription = "";

        try {
            itemDescription = item.c("straat").c() + " " + item.c("huisnum").c() + " " + item.c("pc6").c();
        } catch (Exception ex) {
            AppLog.logDebug("EZUtils", ex.getMessage());
            // Shown in place of the address when any part of it throws.
            itemDescription = "[could not load item]";
        }

        return itemDescription;
    }

    public static Integer getItemId(l item) {

        // Stays 0 when the id cannot be read.
        Integer id = 0;

        try {
            id = item.c("id").f();
        } catch (Exception ex) {
        }

        return id;
    }

    public static LatLng getLatLng(l item) {

        double lat = 0.0d;
        double lng = 0.0d;

        try {
            // If lat succeeds and lng throws, lat keeps its value and lng stays 0.0. If both fail,
            // the result is (0,0).
            lat = item.c("lat").d();
            lng = item.c("lng").d();
        } catch (Exception ex) {
        }

        return new LatLng(lat, lng);
    }
}
