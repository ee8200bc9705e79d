/*
 * Formats the current local time as a fixed-width stamp that sorts in time order.
 */
package com.x7890.shortcutcreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * The time now, fit for a file name, e.g. 20261215_093012.
     */
    public static String formatNow() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
