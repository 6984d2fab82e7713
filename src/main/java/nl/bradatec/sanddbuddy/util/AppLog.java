package nl.bradatec.sanddbuddy.util;

// Logging is disabled: every method is a no-op
public class AppLog {

    /**
     * Messages passed here are discarded, but callers still build the strings.
     */
    public static void logDebug(String tag, String message) {
    }
    public static void logVerbose(String tag, String message) {
    }
    public static void logInfo(String tag, String message) {
    }
    public static void logWarning(String tag, String message) {
    }

}
