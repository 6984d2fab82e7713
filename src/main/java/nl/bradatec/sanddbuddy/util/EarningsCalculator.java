package nl.bradatec.sanddbuddy.util;

import java.util.Calendar;
import java.util.TimeZone;

public class EarningsCalculator {

    /**
     * The result depends on the device's current hour in the default time zone.
     */
    public static double calculateEarnings(int BC, double rate, double krantExtra) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Holds the hour of day minus 12 despite its name: 15:00 gives 3, 09:00 gives -3.
        long seconds  = cal.get(Calendar.HOUR_OF_DAY) - 12;

        // Before noon the exponent becomes 0, so earnings equal the base amount.
        if (seconds < 0) {
            seconds = 0;
        }
        double extraLevel = 4;
        double earningsPerMinute = krantExtra * extraLevel;

        // Growth counts the hours past noon, capped at ten.
        if (seconds > 10) {
            seconds = 10;
        }

        // Example at 15:00 with krantExtra 1: 4 × 1.04608³ ≈ 4.58.
        double earnings = earningsPerMinute * Math.pow(1.04608, seconds);

        // BC 1 replaces the value above with its own base and growth: at 15:00 with krantExtra 1,
        // 6.4 × 1.05083³ ≈ 7.43.
        if (BC == 1) {
            earnings = earningsPerMinute * 1.6 * Math.pow(1.05083, seconds);
        }

        return earnings;
    }

}
