/*
 * Paints a view's background dark gray while it has focus and resets it to transparent when focus
 * leaves. The kind field selects a branch, and the default branch and kind 0 set the same colors.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.View;

public final class FocusBackgroundListener implements View.OnFocusChangeListener
{
    public final int kind;
    
    public FocusBackgroundListener(final int kind)
    {
        this.kind = kind;
    }
    
    // -12303292 is 0xFF444444 (dark gray); the background is cleared when focus is lost.
    @Override
    public final void onFocusChange(final View view, final boolean hasFocus)
    {
        switch (this.kind)
        {
            default:
            {
                view.setBackgroundColor(hasFocus ? -12303292 : 0);
                break;
            }
            case 0:
            {
                view.setBackgroundColor(hasFocus ? -12303292 : 0);
                break;
            }
        }
    }
}
