/*
 * Abstract view holder for a layout with a RecyclerView list and an activity indicator. A concrete
 * subclass looks up both views and passes them in, and the base class observes no fields.
 */
package com.dorvano.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class ActivityListBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final ActivityIndicatorView activityIndicator;

    @NonNull
    public final RecyclerView listView;

    public ActivityListBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , ActivityIndicatorView activityIndicator
        , RecyclerView listView) {
        super(_bindingComponent, _root, 0);
        this.activityIndicator = activityIndicator;
        this.listView = listView;
    }
}
