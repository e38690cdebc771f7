package cn.com.elsatro.cashiersdk.util;

/**
 * Text for display: the value itself, or "" for null.
 */
public class DataEncryptor {

    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}
