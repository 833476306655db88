/*
 * Parses ISO 8601 text into a Date by trying four shared date formats in order. It also formats
 * dates back into text, either with the device's default zone offset or through the patterns built
 * by DateFormats.utcFormat, which end in a literal Z, each with or without milliseconds.
 */
package app.device;

import androidx.annotation.Nullable;

import com.syvonia.jfkit.data.Dates;

import app.callbacks.AppLog;
import app.dates.DateFormats;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public abstract class IsoDateConverter {

    public static final int DEFAULT_FLAGS = 0;

    private static final String TAG = "DateConverter";

    private static final DateFormat localDateFormat;
    private static final DateFormat localDateFormatMillis;
    private static final DateFormat utcDateFormat;
    private static final DateFormat utcDateFormatMillis;
    private static final DateFormat[] allFormats;

    static {
        // Pattern letter Z reads and writes a numeric offset such as +0100. The zone and locale
        // are the defaults at the time the class loads, so later changes to the defaults are not
        // picked up.
        localDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ", Locale.getDefault());
        localDateFormat.setTimeZone(TimeZone.getDefault());

        localDateFormatMillis = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ", Locale.getDefault());
        localDateFormatMillis.setTimeZone(TimeZone.getDefault());

        utcDateFormat = DateFormats.utcFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
        utcDateFormatMillis = DateFormats.utcFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");

        // Local patterns are tried before UTC ones, and each seconds-only pattern comes before its
        // millisecond twin. The first format that parses without a ParseException wins.
        allFormats = new DateFormat[]{
            localDateFormat,
            localDateFormatMillis,
            utcDateFormat,
            utcDateFormatMillis
        };
    }

    @Nullable
    public static Date parseIso8601(@Nullable String dateString) {
        if (dateString == null) {
            return null;
        }

        for (DateFormat format : allFormats) {
            try {
                Date date = Dates.a(dateString, format);

                // Found one that works, so return date
                return date;
            }
            catch (ParseException ignore) {
                // Not a match, continue to next format
            }
        }

        // Was not able to parse date string
        AppLog.debug(TAG, String.format(Locale.US, "Failed to convert ISO 8601 string to date. [dateString = '%s']", dateString));

        return null;
    }

    @Nullable
    public static String formatLocal(@Nullable Date date, boolean withFractions) {
        if (date == null) {
            return null;
        }

        // withFractions selects the pattern that adds a dot and three millisecond digits after the
        // seconds.
        return Dates.b(date, withFractions ? localDateFormatMillis : localDateFormat);
    }

    @Nullable
    public static String formatUtc(@Nullable Date date, boolean withFractions) {
        if (date == null) {
            return null;
        }

        return Dates.b(date, withFractions ? utcDateFormatMillis : utcDateFormat);
    }
}
