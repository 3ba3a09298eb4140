/*
 * Formats a date with a new SimpleDateFormat on each call, in the default locale, so no formatter
 * instance is shared between threads.
 */
package com.xz.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * Formats the date with a SimpleDateFormat pattern, e.g. "HHmmss" gives "153012".
     */
    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
