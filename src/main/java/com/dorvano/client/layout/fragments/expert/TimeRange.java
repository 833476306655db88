/*
 * Defines the selectable time spans. Each has a label, a code, and a localized name built from a
 * string resource and an amount, and matchesCode tests a constant against a code.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;

import com.syvonia.jfkit.utilities.ParameterizedLazy;

/**
 * Time range options with short codes.
 * Localized names are resolved lazily from string resources.
 */
public enum TimeRange {
    /**
     * For every constant the label and the code hold the same text.
     */
    HOURS_1(com.dorvano.client.glasses.R.string.general_time_hours, 1, "1h", "1h"),
    HOURS_4(com.dorvano.client.glasses.R.string.general_time_hours, 4, "4h", "4h"),
    HOURS_8(com.dorvano.client.glasses.R.string.general_time_hours, 8, "8h", "8h"),
    DAYS_1(com.dorvano.client.glasses.R.string.general_time_days, 1, "1d", "1d"),
    WEEKS_1(com.dorvano.client.glasses.R.string.general_time_weeks, 1, "1w", "1w"),
    MONTHS_1(com.dorvano.client.glasses.R.string.general_time_months, 1, "1M", "1M"),
    YEARS_1(com.dorvano.client.glasses.R.string.general_time_years, 1, "1y", "1y"),
    YEARS_10(com.dorvano.client.glasses.R.string.general_time_years, 10, "10y", "10y");

    private final String label;
    private final String code;
    private final ParameterizedLazy<String, Context> localizedName;

    TimeRange(int nameValueResId, int amount, String label, String code) {
        this.label = label;
        this.code = code;
        // The amount is formatted into the resource string; for example, HOURS_4 passes 4 to
        // general_time_hours and DAYS_1 passes 1 to general_time_days.
        this.localizedName = ParameterizedLazy.b(context -> context.getString(nameValueResId, amount));
    }

    public static boolean matchesCode(String value, TimeRange range) {
        // The comparison is case-sensitive: "1M" matches MONTHS_1 only, "1m" matches no constant,
        // and a null value never matches.
        return range.code.equals(value);
    }

    public final String getLabel() {
        return label;
    }

    public final String getCode() {
        return code;
    }

    public final String getLocalizedName(Context context) {
        return this.localizedName.a(context);
    }
}
