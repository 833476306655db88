package com.dorvano.roots;

import android.os.Build;
import android.view.WindowInsetsController;

import com.syvonia.jfkit.utilities.Utilities;

/**
 * Applied to a window's insets controller (API 30 and up): the flag, as BaseActivity passes it,
 * hides the given system bar types when set and shows them when clear.
 */
public final class SystemBarsVisibilityBlock implements Utilities.IfLetBlock
{
    public final boolean hidden;
    public final int types;

    public SystemBarsVisibilityBlock(boolean hidden, int types)
    {
        this.hidden = hidden;
        this.types = types;
    }

    @Override
    public final void a_4(final Object controller)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if(hidden) ((WindowInsetsController)controller).hide(types);
            else       ((WindowInsetsController)controller).show(types);
        }
    }
}
