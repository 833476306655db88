/*
 * Sets how a window's hidden system bars return, either as transient bars or as bars that stay
 * shown, and picks the API by platform level. On Android R and later it sets the insets
 * controller's bar behavior. Older releases instead get exactly one of the two immersive flags set
 * on the decor view, and the other flags are kept. The object passed in must be a Window.
 */
package com.dorvano.roots;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import com.syvonia.jfkit.utilities.Utilities;

public final class SystemBarsAppearanceBlock implements Utilities.IfLetBlock
{
    public final boolean lightAppearance;

    public SystemBarsAppearanceBlock(boolean lightAppearance)
    {
        this.lightAppearance = lightAppearance;
    }

    @Override
    public final void a_4(final Object window)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // getInsetsController can return null, and in that case no behavior is set.
            final WindowInsetsController windowInsetsController = ((Window)window).getInsetsController();
            if(windowInsetsController != null)
            {
                // True chooses transient bars that hide again after a swipe. False chooses bars
                // that stay visible once swiped in.
                if(lightAppearance)
                {
                    windowInsetsController.setSystemBarsBehavior
                    (
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    );
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    // On S and later the default behavior covers the case where bars stay visible.
                    // Before S, the by-swipe constant is used for it.
                    windowInsetsController.setSystemBarsBehavior
                    (
                        WindowInsetsController.BEHAVIOR_DEFAULT
                    );
                }
                else
                {
                    windowInsetsController.setSystemBarsBehavior
                    (
                        WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
                    );
                }
            }
        }
        else
        {
            // Before Android R the immersive mode is chosen through the legacy system UI flags.
            final int sysUIVisPrevious = ((Window)window).getDecorView().getSystemUiVisibility();
            ((Window)window).getDecorView().setSystemUiVisibility((this.lightAppearance) ?
                    ((sysUIVisPrevious | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) &
                            ~View.SYSTEM_UI_FLAG_IMMERSIVE) : ((sysUIVisPrevious |
                            View.SYSTEM_UI_FLAG_IMMERSIVE) & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        }
    }
}
