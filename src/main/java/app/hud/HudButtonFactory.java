/*
 * Static helpers that build toolbar image buttons. createBaseButton makes a transparent, unpadded
 * button that scales its image to fit with FIT_CENTER. createIconButton adds a square size and an
 * icon, and applySize turns dimension resources into layout params.
 */
package app.hud;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.FocusBackgroundListener;
import com.dorvano.roots.BaseLoggable;

import app.device.DeviceModel;
import app.device.ResourceCache;

public abstract class HudButtonFactory extends BaseLoggable {

    public static ImageButton createBaseButton(Context context) {
        ImageButton button = new ImageButton(context);

        button.setBackgroundColor(0);
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The focus listener is attached only on devices flagged focusable; elsewhere this method
        // adds no focus handling.
        if (DeviceModel.isFocusable) {
            button.setOnFocusChangeListener(
                    new FocusBackgroundListener(1)
            );
        }

        return button;
    }

    public static ImageButton createIconButton(Context context, int iconResId) {
        ImageButton button = createBaseButton(context);

        // Width and height use the same dimension resource, so icon buttons come out square.
        applySize(
                context,
                button,
                R.dimen.assistance_toolbar_button_size,
                R.dimen.assistance_toolbar_button_size
        );

        button.setImageResource(iconResId);

        return button;
    }

    public static void applySize(Context context, ImageButton button, int widthDimenId, int heightDimenId) {
        Float width = ResourceCache.getDimension(context, widthDimenId);

        if (width != null) {
            // When both ids match, the width is reused, which saves a second lookup.
            Float height = (widthDimenId == heightDimenId)
                    ? width
                    : ResourceCache.getDimension(context, heightDimenId);

            // If either dimension is missing, the button's layout params are left as they were.
            // Sizes are rounded to whole units, so 47.6 becomes 48.
            if (height != null) {
                button.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                Math.round(width.floatValue()),
                                Math.round(height.floatValue())
                        )
                );
            }
        }
    }
}
