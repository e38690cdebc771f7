/*
 * Checks that a text has at least one letter and one digit and nothing but ASCII letters and
 * digits.
 */
package cn.com.elsatro.cashiersdk.util;

public class PasswordValidator {
    public static boolean isLettersAndDigits(String text) {
        boolean letter = false;
        boolean digit = false;
        boolean letterAndDigit = false;

        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                digit = true;
            } else if (Character.isLetter(text.charAt(i))) {
                letter = true;
            }
        }

        // isLetter also accepts non-ASCII letters, so the regex is what limits the text to ASCII;
        // "abc123" passes, "abc" and empty text fail, and null text throws.
        if (digit && letter && text.matches("^[a-zA-Z0-9]+$")) {
            letterAndDigit = true;
        }

        return letterAndDigit;
    }
}
