/*
 * Builds one heads-up display button per e(Context) call, picked by the kind fixed at
 * construction. Most kinds hand a toolbar drawable to HudButtonFactory.createIconButton. Kinds 11
 * and 23 assemble a base button by hand and size it with the floating-button dimension for both
 * arguments. Kind 26 uses a state-dependent label image at toolbar size, and every kind outside 0
 * to 28 falls to the default. Kind is the only state, so repeated calls on one factory always take
 * the same branch.
 */
package app.hud;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.layout.OptionalView;

import factories.LabelFactory;

public final class AssistanceButtonFactory implements OptionalView.Builder {
    /**
     * Accepts any int without a check; a value with no case reaches the default branch instead of
     * failing.
     */
    public AssistanceButtonFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final View e(@NonNull Context context) {
        // The case numbers are what callers rely on, and they do not follow the drawable names.
        // For example, 8 gives the freeze icon and 19 the meeting icon in the middle of the
        // drawing tools, so renumbering a case silently changes what existing callers receive.
        switch(this.kind){
            case 0: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection);
            }
            case 1: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection);
            }
            case 2: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves);
            }
            case 3: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circles);
            }
            case 4: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful);
            }
            case 5: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rects);
            }
            case 6: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic);
            }
            case 7: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarms);
            }
            case 8: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_freeze);
            }
            case 9: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1);
            }
            case 10: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2);
            }
            case 11: {
                // Built by hand rather than through createIconButton so the floating-button size
                // can be applied, passed as both dimension arguments, before the microphone image
                // is set.
                ImageButton button = HudButtonFactory.createBaseButton(context);
                HudButtonFactory.applySize(context, button, R.dimen.assistance_floating_button_size, R.dimen.assistance_floating_button_size);
                button.setImageResource(R.drawable.assistance_floating_button_microphone);
                return button;
            }
            case 12: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling);
            }
            case 13: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable);
            }
            case 14: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage);
            }
            case 15: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface);
            }
            case 16: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangles);
            }
            case 17: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping);
            }
            case 18: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_arrows);
            }
            case 19: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_meeting);
            }
            case 20: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_spinning_clockwise);
            }
            case 21: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_spinning_counterclockwise);
            }
            case 22: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_straight);
            }
            case 23: {
                // Same hand-built floating-size path as kind 11, differing only in the pause
                // image.
                ImageButton button = HudButtonFactory.createBaseButton(context);
                HudButtonFactory.applySize(context, button, R.dimen.assistance_floating_button_size, R.dimen.assistance_floating_button_size);
                button.setImageResource(R.drawable.assistance_floating_button_pause);
                return button;
            }
            case 24: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_blink);
            }
            case 25: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_pencil);
            }
            case 26: {
                // StateListDrawable returns the first entry whose state set matches the view's
                // current state, in the order added. A button that is both pressed and selected
                // therefore shows the pressed entry, not the selected one.
                StateListDrawable drawable = new StateListDrawable();
                // The pressed and default entries pass the same arguments, -7829368 and "1". Only
                // the selected entry differs, passing -1, so selection is the one state that
                // changes the look.
                drawable.addState(new int[]{android.R.attr.state_pressed}, LabelFactory.create(-7829368, "1"));
                drawable.addState(new int[]{android.R.attr.state_selected}, LabelFactory.create(-1, "1"));
                // An empty state set matches every state, so this entry must stay last; added
                // earlier, it would hide the pressed and selected entries.
                drawable.addState(new int[0], LabelFactory.create(-7829368, "1"));
                ImageButton button = HudButtonFactory.createBaseButton(context);
                // Uses the toolbar button size, unlike the floating size in kinds 11 and 23, so
                // this label button lines up with the icon buttons.
                HudButtonFactory.applySize(context, button, R.dimen.assistance_toolbar_button_size, R.dimen.assistance_toolbar_button_size);
                button.setImageDrawable(drawable);
                return button;
            }
            case 27: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_oval);
            }
            case 28: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark);
            }
            // Covers negative kinds and any kind above 28, so an out-of-range value yields the
            // rectangle-shape icon rather than an error.
            default: {
                return HudButtonFactory.createIconButton(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_rect);
            }
        }
    }

    // selects the button that e() builds
    public final int kind;
}
