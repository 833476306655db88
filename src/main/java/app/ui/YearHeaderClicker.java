/*
 * When enabled, simulates a tap on the year header of the platform date picker as soon as the
 * dialog shows, finding the header by its framework resource name.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

public final class YearHeaderClicker implements DialogInterface.OnShowListener
{
   public YearHeaderClicker(boolean enabled, DatePickerHost host)
   {
      this.enabled = enabled;
      this.host = host;
   }

   public final boolean enabled;
   public final DatePickerHost host;

   @Override
   public final void onShow(DialogInterface dialog)
   {
      if(!enabled)
         return;

      final View datePickerView = host.getDatePicker();
      final Resources resources = Resources.getSystem();
      final int headerYear = resources.getIdentifier("date_picker_header_year", "id", "android");
      // getIdentifier returns 0 when no such id exists, and findViewById returns null when the
      // picker's layout lacks it; either way nothing is clicked.
      if(headerYear != 0)
      {
         final View year = datePickerView.findViewById(headerYear);
         if(year != null)
            year.performClick();
      }
   }
}
