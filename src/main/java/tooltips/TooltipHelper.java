package tooltips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvano.client.application.ScreenEdge;

/**
 * Voice-command tooltips for smart glasses that label controls by their content description: a
 * control's tooltip is the command text, written into its content description; the edge says
 * where the glasses show it (no edge: the default side).
 */
public final class TooltipHelper {

    private TooltipHelper() {
    }

    /**
     * The content description that carries the tooltip text for the given edge.
     */
    @Nullable
    public static String wrap(@Nullable String text, @Nullable ScreenEdge edge) {
        return text;
    }

    @Nullable
    public static String buildTooltip(@Nullable String text, @Nullable ScreenEdge edge) {
        return wrap(text, edge);
    }

    public static void setTooltip(@Nullable View view, @Nullable String text, @Nullable ScreenEdge edge) {
        if (view != null) {
            view.setContentDescription(wrap(text, edge));
        }
    }

    public static void applyTooltip(@Nullable View view, @Nullable String text, @Nullable ScreenEdge edge) {
        setTooltip(view, text, edge);
    }

    public static void showTooltip(@Nullable View view, @Nullable String text, @Nullable ScreenEdge edge) {
        setTooltip(view, text, edge);
    }

    public static void attach(@Nullable View view, @Nullable String text, @Nullable ScreenEdge edge) {
        setTooltip(view, text, edge);
    }

    /**
     * Gives every text view under the view that has no tooltip its own text as tooltip.
     */
    public static void attach(@Nullable View view) {
        if (view instanceof TextView && view.getContentDescription() == null) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                view.setContentDescription(text);
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    public static void clearTooltip(@Nullable View view) {
        if (view != null) {
            view.setContentDescription(null);
        }
    }

    public static void hideTooltip(@Nullable View view) {
        clearTooltip(view);
    }

    /**
     * Makes the view reachable by focus, as TV remotes and glasses' touchpads move it.
     */
    public static void applyFocusStyle(@Nullable View view) {
        if (view != null) {
            view.setFocusable(true);
        }
    }
}
