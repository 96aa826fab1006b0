package com.cytavex.roadcontrol.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text and back with a SimpleDateFormat pattern, in the device's time zone.
 */
public class DateUtil {

    public static String parseDateToStr(Date date, String format) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. English keeps
        // month and day names the same on every device.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseStrToDate(String str, String format) {
        try {
            // Text left over after a match is ignored, so "2024-05-01x" still parses with
            // "yyyy-MM-dd".
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
