/*
 * Wraps single Android and java.time calls in static helpers. They build, look up and delete
 * notification channels, register broadcast receivers as exported, set bitmap and configuration
 * color fields, format dates and wait on a process. The methods hold no state and do not call one
 * another, so each can be used alone. getGmsAvailabilityChannel finds the channel that
 * createGmsAvailabilityChannel builds only after that channel has been registered with the
 * NotificationManager.
 */
package app.packages;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

public abstract class PlatformCompat {
    
        /**
         * Only constructs the channel with id incoming_call; it has no effect until passed to
         * NotificationManager.createNotificationChannel.
         */
        public static NotificationChannel createIncomingCallChannel
                (
                        String name
                ) {
            return new NotificationChannel
                    (
                            "incoming_call",
                            name,
                            NotificationManager.IMPORTANCE_HIGH
                    );
    }
    
    /**
     * Uses default importance, where the incoming-call channel uses high.
     */
    public static NotificationChannel createMissedCallChannel
            (
                    String name
            ) {
        return new NotificationChannel
                (
                        "missed_call",
                        name,
                        NotificationManager.IMPORTANCE_DEFAULT
                );
    }
    
    public static NotificationChannel getGmsAvailabilityChannel
            (
                    NotificationManager notificationManager
            ) {
        // Returns null when no channel with this id has been created.
        return notificationManager.getNotificationChannel
                (
                        "com.google.android.gms.availability"
                );
    }
    
    public static void deleteRingingChannel
            (
                    NotificationManager notificationManager
            ) {
        // Deletes by the id ringing, which none of the factories here produce.
        notificationManager.deleteNotificationChannel
                (
                        "ringing"
                );
    }
    
    public static NotificationChannel createGmsAvailabilityChannel
            (
                    String name
            ) {
        return new NotificationChannel(
                "com.google.android.gms.availability",
                name,
                NotificationManager.IMPORTANCE_HIGH
        );
    }
    
    public static void registerExportedReceiver
            (
                    Activity         activity,
                    BroadcastReceiver  receiver,
                    IntentFilter        filter
            )
    {
        // RECEIVER_EXPORTED lets broadcasts sent by other apps reach the receiver. This is the
        // same call as registerExportedContextReceiver, narrowed to an Activity.
        activity.registerReceiver
                (
                        receiver,
                        filter,
                        Context.RECEIVER_EXPORTED
                );
    }
    
    public static void setPreferredColorSpace
            (
                    BitmapFactory.Options  options,
                    ColorSpace inPreferredColorSpace
            )
    {
        // Only decodes that use these options afterwards are affected.
        options.inPreferredColorSpace = inPreferredColorSpace;
    }
    
    public static void setColorMode
            (
                    Configuration   configuration,
                    int                  colorMode
            ) {
        // Stores the int unchecked; Configuration expects COLOR_MODE_* flags combined bitwise.
        configuration.colorMode = colorMode;
    }
    
    public static void registerExportedContextReceiver
            (
                    Context                 context,
                    android.content.BroadcastReceiver contextReceiver,
                    IntentFilter                 filter
            )
    {
        context.registerReceiver
                (
                        contextReceiver,
                        filter,
                        Context.RECEIVER_EXPORTED
                );
    }
    
    public static String formatLocalDate
            (
                    LocalDateTime  localDateTime
            ) {
        // ISO_LOCAL_DATE keeps year, month and day joined by hyphens and drops the time of day.
        return localDateTime.format
                (
                        DateTimeFormatter.ISO_LOCAL_DATE
                );
    }
    
    public static OffsetDateTime toUtcOffsetDateTime
            (
                    Instant      instant
            ) {
        // The date and time fields of the result read as UTC wall-clock values for that instant.
        return instant.atOffset
                (
                        ZoneOffset.UTC
                );
    }
    
    public static ColorSpace getSrgbColorSpace
            ()
    {
        // ColorSpace.get returns a shared predefined instance, so repeated calls yield the same
        // object.
        return ColorSpace.get
                (
                        ColorSpace.Named.SRGB
                );
    }
    
    /**
     * Returns once the process exits or one minute passes, whichever comes first. The boolean from
     * waitFor is dropped, so callers cannot tell which happened, and a process still running is
     * left alive.
     */
    public static void waitForProcess
            (
                    Process  process
            )
            throws    InterruptedException {
        //noinspection ResultOfMethodCallIgnored
        process.waitFor
                (
                        1L,
                        TimeUnit.MINUTES
                );
    }
}
