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
     * The date the text gives in the format, or null for null text; text that does not parse
     * throws, so callers can try another format.
     */
    public static Date a(String text, DateFormat format) throws ParseException {
        if (text == null) {
            return null;
        }
        synchronized (format) {
            return format.parse(text);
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
