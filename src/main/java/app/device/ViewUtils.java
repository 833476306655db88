package app.device;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.function.Consumer;

/**
 * Utilities that pertain to view related operations.
 */
public abstract class ViewUtils extends Views {

    /**
     * Applies layout parameter changes to a view and requests a new layout.
     *
     * @param target           the children view to apply changes to
     * @param layoutParamsType the expected layout parameters type
     * @param config           the configuration to use
     * @param <T>              Any type of ViewGroup.LayoutParams or derivative
     */
    public static <T extends ViewGroup.LayoutParams> void applyLayoutParams(
            View target, Class<T> layoutParamsType, final Consumer<T> config) {

        // Nothing is changed and no layout is requested when layoutParams is null.
        final T layoutParams = Utilities.b(layoutParamsType, target.getLayoutParams());

        // If the parameters can be casted properly then apply the given layout parameter changes.
        if (layoutParams != null) {
            // The consumer edits the view's own params object in place; changed fields take effect
            // only after the layout request that follows.
            config.accept(layoutParams);
            target.requestLayout();
        }
    }

    /**
     * Applies layout parameter changes to a view and requests a new layout.
     * The layout parameter type used by the call is
     * <code>ViewGroup.LayoutParams</code>.
     *
     * @param target the children view to apply changes to
     * @param config the configuration to use
     */
    public static void applyDefaultLayoutParams(View target, Consumer<ViewGroup.LayoutParams> config) {
        // ViewGroup.LayoutParams is the base type, so any view that has layout params qualifies.
        applyLayoutParams(target, ViewGroup.LayoutParams.class, config);
    }

    /**
     * Sets the content description (alternative/secondary text) associated with
     * this [view].
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setContentDescription(@Nullable View view, @Nullable String value) {
        // A null view is ignored; a null value clears the description.
        if (view != null)
            view.setContentDescription(value);
    }

    /**
     * Attempts to set the drawable content of an image related [view].
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setImageDrawable(@Nullable ImageView view, @Nullable Drawable value) {
        if (view != null) {
            view.setImageDrawable(value);
            // Refreshing lets the new drawable pick up the view's current state, such as pressed
            // or selected.
            view.refreshDrawableState();
        }
    }

    /**
     * Attempts to set a click listener for the specified [view].
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setOnClickListener(@Nullable View view, @Nullable View.OnClickListener value) {
        if (view != null) {
            view.setOnClickListener(value);
        }
    }

    /**
     * Attempts to set the text value of a text related [view].
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setText(@Nullable TextView view, @Nullable String value) {
        if (view != null)
            view.setText(value);
    }

    /**
     * Attempts to set the color value of a text related [view].
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setTextColor(@Nullable TextView view, @ColorInt @Nullable Integer value) {
        // A null color leaves the current text color unchanged, unlike setBackgroundColor, which
        // clears the background.
        if (value != null && view != null)
            view.setTextColor(value.intValue());
    }

    public static void setImage(@Nullable ImageView view, @Nullable Drawable value) {
        setImageDrawable(view, value);
    }

    public static void setButtonBackground(@Nullable View view, @Nullable Drawable value) {
        setBackgroundKeepPadding(view, value);
    }

    /**
     * Attempts to set the background drawable of a [view] and keeps the
     * view's padding.
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setBackgroundKeepPadding(@Nullable View view, @Nullable Drawable value) {
        if (view != null) {
            int bottom, end, start, top;

            // Padding is captured first because setting a background that has its own padding
            // replaces the view's padding.
            bottom = view.getPaddingBottom();
            end = view.getPaddingEnd();
            start = view.getPaddingStart();
            top = view.getPaddingTop();

            view.setBackground(value);
            view.setPaddingRelative(start, top, end, bottom);
            view.refreshDrawableState();
        }
    }

    /**
     * Attempts to set the background color of a [view]. This function
     * will clear the background for a null value.
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setBackgroundColor(@Nullable View view, @Nullable @ColorInt Integer value) {
        // Clear the background when no color is provided.
        if (value == null)
            setBackgroundKeepPadding(view, (Drawable) null);
        else if (view != null)
            view.setBackgroundColor(value);
    }

    /**
     * Attempts to set the visibility of the specified [view]. This
     * function will do nothing if the view is null.
     *
     * @param view  the view
     * @param value the new value
     */
    public static void setVisibility(@Nullable View view, int value) {
        // Value is expected to be View.VISIBLE, View.INVISIBLE or View.GONE.
        if (view != null)
            view.setVisibility(value);
    }
}
