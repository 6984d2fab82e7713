/*
 * Turns the current hour in the device's default time zone into an earnings figure: krantExtra
 * times 4 is grown by a fixed factor per hour past noon, with a larger multiplier and factor when
 * BC is 1.
 */
package nl.bradatec.sanddbuddy.util;

import java.util.Calendar;
import java.util.TimeZone;

public class EarningsCalculator {

    public static double calculateEarnings(int BC, double rate, double krantExtra) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // The hour of day minus 12: 15:00 gives 3, 09:00 gives -3.
        long hoursPastNoon = cal.get(Calendar.HOUR_OF_DAY) - 12;

        // Before noon this stays 0, so the power term is 1: with krantExtra 1 the result is 4, or
        // 6.4 when BC is 1.
        if (hoursPastNoon < 0) {
            hoursPastNoon = 0;
        }
        double extraLevel = 4;
        double earningsPerMinute = krantExtra * extraLevel;

        // Growth counts the hours past noon, capped at ten.
        if (hoursPastNoon > 10) {
            hoursPastNoon = 10;
        }

        double earnings = earningsPerMinute * Math.pow(1.04608, hoursPastNoon);

        if (BC == 1) {
            earnings = earningsPerMinute * 1.6 * Math.pow(1.05083, hoursPastNoon);
        }

        return earnings;
    }

}
