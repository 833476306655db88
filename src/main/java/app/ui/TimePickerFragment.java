/*
 * Builds a time picker dialog from the argument bundle and forwards dismissal to an optional
 * callback. V0 starts from the current time, the device 24-hour setting, a one-minute interval and
 * display 2, lets bundle keys override each of these, and keeps the dialog it returns in the
 * dialog field.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.f0_2;

import com.google.android.gms.internal.measurement.z1_2;

import java.util.Calendar;
import java.util.Locale;

import util.DialogHelper;

public class TimePickerFragment extends DialogFragment {
    public TimePickerDialog dialog;
    public PickerCallback dismissListener;
    public PickerCallback initializer;
    public PickerCallback selectedListener;

    @Override
    public final Dialog V0() {
        boolean primaryDisplay;
        Bundle arguments = q();
        f0_2 activity = o();
        PickerCallback onTimeSetListener = this.selectedListener;
        Calendar instance = Calendar.getInstance();
        // value is in epoch milliseconds; without it the calendar keeps the current time.
        if (arguments != null && arguments.containsKey("value")) {
            instance.setTimeInMillis(arguments.getLong("value"));
        }
        // The zone is set after the instant, so the hour and minute below are read in that zone.
        instance.setTimeZone(DialogHelper.getTimeZone(arguments));
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY (0 to 23) and Calendar.MINUTE.
        int hour = instance.get(11);
        int minute = instance.get(12);
        boolean is24HourFormat = DateFormat.is24HourFormat(activity);
        int display = 2;
        if (arguments != null) {
            is24HourFormat = arguments.getBoolean("is24Hour", DateFormat.is24HourFormat(activity));
        }
        int minuteInterval = 1;
        if (arguments != null) {
            int requestedInterval = arguments.getInt("minuteInterval");
            int intervalConstant = TimePickerDialog.MINUTE_INTERVAL;
            // Only intervals that divide an hour evenly are accepted.
            if (requestedInterval >= 1 && requestedInterval <= 30 && 60 % requestedInterval == 0) {
                minuteInterval = arguments.getInt("minuteInterval");
            } else {
                minuteInterval = 1;
            }
        }
        if (arguments != null && arguments.getString("display", (String) null) != null) {
            // Uppercasing with Locale.US keeps the result independent of the device locale.
            display = z1_2.w(arguments.getString("display").toUpperCase(Locale.US));
        }
        TimePickerDialog timePickerDialog;
        if (display == 1) {
            timePickerDialog = new TimePickerDialog(activity, onTimeSetListener, hour, minute, minuteInterval, is24HourFormat, display, 0);
        } else {
            timePickerDialog = new TimePickerDialog(activity, onTimeSetListener, hour, minute, minuteInterval, is24HourFormat, display);
        }
        if (arguments != null) {
            // Setup needs the arguments; the show listener also needs a non-null activity.
            DialogHelper.setupDialog(arguments, timePickerDialog, this.initializer);
            if (activity != null) {
                int shownDisplay = 2;
                if (arguments.getString("display", (String) null) != null) {
                    // Parsed again the same way as above, so primaryDisplay is true exactly when
                    // display is 1.
                    shownDisplay = z1_2.w(arguments.getString("display").toUpperCase(Locale.US));
                }
                if (shownDisplay == 1) {
                    primaryDisplay = true;
                } else {
                    primaryDisplay = false;
                }
                timePickerDialog.setOnShowListener(new ButtonColorizer(timePickerDialog, activity, arguments, primaryDisplay));
            }
        }
        this.dialog = timePickerDialog;
        return timePickerDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The superclass handles dismissal first; the callback is optional.
        super.onDismiss(dialogInterface);
        PickerCallback pickerCallback = this.dismissListener;
        if (pickerCallback != null) {
            pickerCallback.onDismiss(dialogInterface);
        }
    }
}
