/*
 * Adds one prebuilt view to the parent given to apply; the layout inflater is not used.
 */
package com.dorvano.roots;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import content.ContentPage;

public final class ViewAddItem extends ContentPage
{
    private final View view;

    public ViewAddItem(final View view)
    {
        this.view = view;
    }

    @Override
    public final void apply(final ViewGroup parent, final LayoutInflater layoutInflater)
    {
        // addView throws if the view already has a parent, so the view must be detached before it
        // is applied again.
        parent.addView(this.view);
    }
}
