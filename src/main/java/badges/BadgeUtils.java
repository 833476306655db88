package badges;

import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.layout.helpers.BadgeView;

/**
 * Shows a count on the BadgeView that a tab item holds (ExpertActivity adds one to each badged
 * tab); a count of zero or less hides it.
 */
public final class BadgeUtils {

    private BadgeUtils() {
    }

    public static void setBadgeCount(final ViewGroup itemView, final int count) {
        for (int i = 0; i < itemView.getChildCount(); i++) {
            final View child = itemView.getChildAt(i);
            if (child instanceof BadgeView) {
                final BadgeView badge = (BadgeView) child;
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.show();
                } else {
                    badge.hide();
                }
            }
        }
    }
}
