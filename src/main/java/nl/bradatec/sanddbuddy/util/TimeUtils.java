/*
 * Static helpers that produce the current time and a hashed login secret in the forms the backend
 * receives.
 */
package nl.bradatec.sanddbuddy.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The moment of a request as the backend reads it, e.g. "2026-12-15T22:10:05".
     */
    public static String getTimestamp() {
        // Locale.US keeps ASCII digits on every device; the time is read in the device's default
        // time zone and is written without an offset. A new formatter is made on each call, so no
        // formatter instance is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The password as sent to the backend: the SHA-256 of the user's number and the password, in
     * lower-case hex.
     */
    public static String hashPassword(String uniqueNumber, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((uniqueNumber + password).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x writes every byte as two digits, negative ones included (e.g. -1 becomes
                // ff), so the 32-byte digest always yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
