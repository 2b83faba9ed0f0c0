/*
 * Builds short time formats and weekday abbreviations in the default locale.
 */
package com.weldaza.fma.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {
    private static final Locale[] cjkLocales = new Locale[] { Locale.CHINA, Locale.CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.KOREA, Locale.KOREAN };

    public static DateFormat getTimeFormat() {
        boolean useEnglishLocale = false;

        for (Locale l : cjkLocales) {
            // Only an exact match counts, so a default such as zh_TW keeps its own format, while
            // the listed locales get the UK short format.
            if (Locale.getDefault().equals(l)) {
                useEnglishLocale = true;
                break;
            }
        }

        return useEnglishLocale
                ? DateFormat.getTimeInstance(DateFormat.SHORT, Locale.UK)
                : DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    public static String getWeekdayName(int day) {
        Calendar calendar = Calendar.getInstance();
        // Offset the day from a fixed reference date, August 6th, 2011 (a Saturday)
        calendar.set(2011, 7, 6, 0, 0, 0);
        // Day 0 gives the reference Saturday, 1 Sunday, and -1 Friday; %ta then abbreviates it in
        // the default locale.
        calendar.add(Calendar.DATE, day);
        return String.format("%ta", calendar);
    }
}
