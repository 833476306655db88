/*
 * Colors the three buttons of an AlertDialog when it is shown. It takes the theme's primary text
 * color as the base and passes each button, its role name, the stored args and the enabled flag to
 * DialogHelper.tintButton. Running as an OnShowListener means the buttons are looked up only after
 * the dialog has been shown.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;

public final class ButtonColorizer implements DialogInterface.OnShowListener
{
   public ButtonColorizer(AlertDialog dialog, FragmentActivity context, Bundle args, boolean enabled)
   {
      this.dialog = dialog;
      this.context = context;
      this.args = args;
      this.enabled = enabled;
   }

   public final AlertDialog dialog;
   public final FragmentActivity context;
   public final Bundle args;
   public final boolean enabled;

   @Override
   public final void onShow(DialogInterface dialog)
   {
      final AlertDialog dialog_ = this.dialog;
      final Button positiveButton = dialog_.getButton(DialogInterface.BUTTON_POSITIVE);
      final Button negativeButton = dialog_.getButton(DialogInterface.BUTTON_NEGATIVE);
      final Button neutralButton = dialog_.getButton(DialogInterface.BUTTON_NEUTRAL);

      final TypedValue value = new TypedValue();
      final Context context_ = context;

      // Use the theme's text color as the "normal" color.
      context_.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
      final int color;
      // A nonzero resourceId means the attribute points at a color resource that still has to be
      // loaded; otherwise data already holds the color value itself.
      if(value.resourceId != 0)
         color = context_.getColor(value.resourceId);
      else
         color = value.data;

      final Bundle args_ = args;
      final boolean enabled_ = this.enabled;
      DialogHelper.tintButton(positiveButton, "positive", args_, enabled_, color);
      DialogHelper.tintButton(negativeButton, "negative", args_, enabled_, color);
      DialogHelper.tintButton(neutralButton, "neutral", args_, enabled_, color);
   }
}
