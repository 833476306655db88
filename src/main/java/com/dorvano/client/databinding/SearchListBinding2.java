/*
 * Base exposing a search field, a RecyclerView list and their frame as final public fields, taken
 * from the views a subclass maps.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchListBinding2 extends ViewDataBinding {
    public final EditText searchField;
    public final RecyclerView listView;
    public final FrameLayout frameLayout;

    public SearchListBinding2(DataBindingComponent component, View view, RecyclerView listView, FrameLayout frameLayout, EditText searchField) {
        // The 0 declares no observable local fields for ViewDataBinding to track.
        super(component, view, 0);
        this.listView = listView;
        this.frameLayout = frameLayout;
        this.searchField = searchField;
    }
}
