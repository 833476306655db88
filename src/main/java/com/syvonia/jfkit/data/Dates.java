package com.syvonia.jfkit.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Parsing and formatting with shared date formats, which are not thread safe on their own.
 */
public final class Dates {
    private Dates() {}

    /**
     * The date the text gives in the format, or null when it does not parse.
     */
    public static Date a(String text, DateFormat format) {
        if (text == null) {
            return null;
        }
        synchronized (format) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    public static String b(Date date, DateFormat format) {
        if (date == null) {
            return null;
        }
        synchronized (format) {
            return format.format(date);
        }
    }

    public static String format(Date date, DateFormat format) {
        return b(date, format);
    }
}
