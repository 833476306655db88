/*
 * Builds ids scoped to this installation in the form installId<label>; for example, label 12 gives
 * the install id followed by <12>.
 */
package shapes;

import app.device.DeviceInfo;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ElementIds {

    /**
     * Atomic, so concurrent newId calls get distinct numbers, starting at 1.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    public static String tag(final String label) {
        return String.format(Locale.US, "%s<%s>", DeviceInfo.installId, label);
    }

    public static String newId() {
        return tag(String.valueOf(nextId.getAndIncrement()));
    }

    public static final String markTag = tag("MARK");
    public static final String livePointerTag = tag("LIVEPOINTER");

    public static final String blinkTag = tag("BLINK");
}
