/*
 * Fans one show event out to several OnShowListeners in array order, skipping null entries; the
 * array is kept by reference, so later edits to it take effect.
 */
package app.ui;

import android.content.DialogInterface;

public final class CompositeOnShowListener implements DialogInterface.OnShowListener
{
   public CompositeOnShowListener(DialogInterface.OnShowListener[] listeners)
   {
      this.listeners = listeners;
   }

   public final DialogInterface.OnShowListener[] listeners;

   @Override
   public final void onShow(DialogInterface dialog)
   {
      for(DialogInterface.OnShowListener listener : listeners)
      {
         if(listener != null)
            listener.onShow(dialog);
      }
   }
}
