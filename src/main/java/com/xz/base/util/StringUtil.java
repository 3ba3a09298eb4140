/*
 * Null-tolerant tests for empty and blank text, plus joining an array into one string.
 */
package com.xz.base.util;

/**
 * String checks and joining.
 */
public class StringUtil {

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isEmptyOrWhiteBlack(String str) {
        return isBlank(str);
    }

    /**
     * True for any text of at least one character, white space included.
     */
    public static boolean isNotEmpty(String str) {
        // Unlike isNotBlank, " " counts as not empty here.
        return str != null && str.length() > 0;
    }

    /**
     * Joins the parts with nothing between them, e.g. {"a ", "b"} gives "a b".
     */
    public static String convertToString(String[] parts) {
        StringBuilder sb = new StringBuilder();
        // A null element is appended as the text "null"; a null array throws NullPointerException.
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
