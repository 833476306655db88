/*
 * Stand-in for React Native's status bar module (React Native is not served by a registry here).
 * Only the member the app calls: applying a status bar style to an activity's window.
 */
package com.facebook.react.modules.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

public final class StatusBarModule {

    private StatusBarModule() {
    }

    /**
     * Applies the style: "dark-content" draws dark status bar icons (for a light bar); any other
     * style draws light icons.
     */
    public static void b(Activity activity, String style) {
        final boolean darkContent = "dark-content".equals(style);
        if (Build.VERSION.SDK_INT >= 30) {
            final WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        darkContent ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        final int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(darkContent
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
