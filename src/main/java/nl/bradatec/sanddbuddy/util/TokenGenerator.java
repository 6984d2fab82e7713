/*
 * Builds a token from 42 characters drawn by SecureRandom from digits and upper-case letters,
 * followed by a number derived from the input.
 */
package nl.bradatec.sanddbuddy.util;

import java.security.SecureRandom;
import java.util.Random;

public class TokenGenerator {
    static Random random = new SecureRandom();

    private static int prefixLength = 42;

    // Random alphanumeric prefix followed by the encoded number.
    public static String generateToken(int number) {
        String prefix = randomAlphanumeric(prefixLength);
        // For number 8: (8 + 42) * 42 = 2100 is appended after the prefix; for large inputs the
        // int arithmetic wraps around.
        int offsetNumber = number + prefixLength;
        return prefix + offsetNumber * prefixLength;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not an int.
     */
    public static String generateToken(String number) {
        return generateToken(Integer.parseInt(number));
    }

    private static String randomAlphanumeric(int count) {
        String letters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder pw = new StringBuilder(count);
        for (int i=0; i<count; i++)
            pw.append(letters.charAt(random.nextInt(letters.length())));
        return pw.toString();
    }

}
