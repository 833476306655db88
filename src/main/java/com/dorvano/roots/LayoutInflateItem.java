/*
 * Inflates one layout resource straight into the parent view group that is given to apply.
 */
package com.dorvano.roots;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import content.ContentPage;

public final class LayoutInflateItem extends ContentPage
{
    private final int layoutRes;

    public LayoutInflateItem(final int layoutRes)
    {
        this.layoutRes = layoutRes;
    }

    @Override
    public final void apply(final ViewGroup parent, final LayoutInflater layoutInflater)
    {
        // Passing true attaches the inflated views to parent, so the returned root view is not
        // needed.
        layoutInflater.inflate(this.layoutRes, parent, true);
    }
}
