package app.regex;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The pattern that finds the first web link in a chat text (AgreementData).
 */
public final class UrlPatterns {

    public static final Pattern PATTERN = Patterns.WEB_URL;

    private UrlPatterns() {
    }
}
