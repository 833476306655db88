/*
 * Appends each view of a fixed list to the parent in list order and ignores the layout inflater.
 */
package com.dorvano.roots;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import content.ContentPage;

public final class ViewListAddItem extends ContentPage
{
    private final List<View> views;

    public ViewListAddItem(final List<View> views)
    {
        this.views = views;
    }

    @Override
    public final void apply(final ViewGroup parent, final LayoutInflater layoutInflater)
    {
        // An empty list adds nothing. A view that already has a parent makes addView throw, and
        // the earlier views stay added.
        for(View view : this.views)
        {
            parent.addView(view);
        }
    }
}
