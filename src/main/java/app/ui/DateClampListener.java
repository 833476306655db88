/*
 * Keeps a DatePicker within minDate and maxDate. On each date change it rebuilds the chosen day in
 * the time zone taken from the args, clamps its time to the range and moves the picker to the
 * clamped day if that differs.
 */
package app.ui;

import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import dialog.DialogHelper;

public final class DateClampListener implements DatePicker.OnDateChangedListener
{
   public DateClampListener(Bundle args, long minDate, long maxDate, DatePicker datePicker)
   {
      this.args = args;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.datePicker = datePicker;
   }

   public final Bundle args;
   public final long minDate;
   public final long maxDate;
   public final DatePicker datePicker;

   @Override
   public final void onDateChanged(DatePicker dp, int year, int month, int dayOfMonth)
   {
      // Constrain datePicker to range minDate -> maxDate
      final Calendar calendar = Calendar.getInstance(DialogHelper.getTimeZone(args));
      calendar.set(year, month, dayOfMonth, 0, 0, 0);
      // For example, with minDate on the tenth and a pick of the fifth, the time is raised to
      // minDate and the picker is moved to the tenth.
      calendar.setTimeInMillis(Math.min(Math.max(calendar.getTimeInMillis(), minDate), maxDate));

      // Skip the update when the picker already shows the clamped date
      final DatePicker datePicker_ = datePicker;
      // If moving the picker calls back into this listener, the day now matches and this returns,
      // which ends the cycle.
      if(datePicker_.getYear() == calendar.get(Calendar.YEAR)
         && datePicker_.getMonth() == calendar.get(Calendar.MONTH)
         && datePicker_.getDayOfMonth() == calendar.get(Calendar.DAY_OF_MONTH))
         return;

      datePicker_.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
         calendar.get(Calendar.DAY_OF_MONTH));
   }
}
