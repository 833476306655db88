/*
 * Hides or shows a fixed set of window inset types on a WindowInsetsController that is passed in
 * as a plain object. The direction and the types are chosen at construction.
 */
package com.dorvano.roots;

import android.view.WindowInsetsController;

import com.syvonia.jfkit.utilities.Utilities;

public final class InsetsVisibilityBlock implements Utilities.IfLetBlock
{
    public final boolean hide;
    public final int types;

    public InsetsVisibilityBlock(final boolean hide, final int types)
    {
        this.hide = hide;
        this.types = types;
    }

    @Override
    public final void a_4(Object o)
    {
        // The argument must be a WindowInsetsController; any other object throws
        // ClassCastException here.
        final WindowInsetsController windowInsetsController = (WindowInsetsController)o;
        if(hide)
        {
            windowInsetsController.hide(types);
        }
        else
        {
            windowInsetsController.show(types);
        }
    }
}
