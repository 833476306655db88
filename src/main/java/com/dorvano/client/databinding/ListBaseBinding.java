/*
 * Holds a list screen's header field binding and RecyclerView, plus four variables (three strings
 * and a LayoutTag host) for subclasses to store and bind.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.LayoutTag;

public abstract class ListBaseBinding extends ViewDataBinding {
    public final EditableFieldBinding headerBinding;

    public final RecyclerView recyclerView;

    protected String firstText;

    protected LayoutTag host;

    protected String secondText;

    protected String thirdText;

    public ListBaseBinding(DataBindingComponent _bindingComponent, View _root, EditableFieldBinding headerBinding, RecyclerView recyclerView) {
        // Reserves one observed-field slot, whereas the other base bindings here pass 0.
        super(_bindingComponent, _root, 1);
        this.headerBinding = headerBinding;
        this.recyclerView = recyclerView;
    }
}
