package app.formatting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Timestamps {

    private Timestamps() {
    }

    /**
     * The current local time as " yyyy-MM-dd HH:mm:ss", ready to follow a name.
     */
    public static String now() {
        return new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
