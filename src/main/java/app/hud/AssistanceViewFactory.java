/*
 * Supplies another set of HUD buttons chosen by kind, plus a dialog-dismiss callback. e(Context)
 * sends most kinds from 0 to 15 to createIconButton. Kinds 5 and 6 are hand-built floating-size
 * buttons, and every other value gives a toolbar divider. a_4 closes a Dialog only while it is
 * still showing.
 */
package app.hud;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * One class serves two interfaces; kind picks the view in e(), and the dialog callback never reads it.
 */
public final class AssistanceViewFactory implements OptionalView.Builder, Utilities.IfLetBlock {
   /**
    * No range check; values without a case produce the divider.
    */
   public AssistanceViewFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final void a_4(@NonNull Object dialog) {
      // dialog must be a Dialog, or the cast throws ClassCastException. Only a dialog still showing
      // is dismissed, so a second call does nothing.
      if(((Dialog) dialog).isShowing()){
         ((Dialog) dialog).dismiss();
      }
   }

   @Override
   public final View e(@NonNull Context context) {
      // These numbers differ from those in AssistanceButtonFactory. Kind 8 here is the camera, but
      // there it is the freeze icon, so a kind only has meaning together with its factory.
      switch (this.kind){
         case 0: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_photo_sharing);
         }
         case 1: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shapes);
         }
         case 2: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_v);
         }
         case 3: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_x);
         }
         case 4: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_text);
         }
         case 5: {
            // Hand-built so the floating-button size, passed as both dimension arguments, applies
            // before the speech image is set.
            ImageButton button = HudButtonFactory.createBaseButton(context);
            HudButtonFactory.applySize(context, button, R.dimen.assistance_floating_button_size, R.dimen.assistance_floating_button_size);
            button.setImageResource(R.drawable.assistance_floating_button_speech);
            return button;
         }
         case 6: {
            // Same floating-size path as kind 5, with the stop image.
            ImageButton button = HudButtonFactory.createBaseButton(context);
            HudButtonFactory.applySize(context, button, R.dimen.assistance_floating_button_size, R.dimen.assistance_floating_button_size);
            button.setImageResource(R.drawable.assistance_floating_button_stop);
            return button;
         }
         case 7: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_augmented_reality);
         }
         case 8: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_camera);
         }
         case 9: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_cancel);
         }
         case 10: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_chat_message);
         }
         case 11: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_recycle_bin);
         }
         case 12: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_take_picture);
         }
         case 13: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_torch);
         }
         case 14: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_undo);
         }
         case 15: {
            return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_zoom);
         }
         default: {
            // Unlike the other cases, which pass one dimension twice, the divider passes the
            // divider thickness and the toolbar button size as the two dimension arguments. A
            // negative or too-large kind therefore becomes a divider, not an error.
            ImageButton button = HudButtonFactory.createBaseButton(context);
            HudButtonFactory.applySize(context, button, R.dimen.assistance_toolbar_buttons_divider_thickness, R.dimen.assistance_toolbar_button_size);
            button.setImageResource(R.drawable.assistance_toolbar_buttons_divider);
            return button;
         }
      }
   }

   /**
    * Set once at construction; e() reads it on every call.
    */
   public final int kind;
}
