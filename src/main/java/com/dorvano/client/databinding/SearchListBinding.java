/*
 * Abstract view-holder for a searchable list screen, keeping final references to its views. These
 * are the search bar and field, the RecyclerView, a label in its container, a background logo, an
 * ActivityIndicatorView and the content ConstraintLayout. SearchListBindingImpl supplies them.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class SearchListBinding extends ViewDataBinding {

    /**
     * The project's ActivityIndicatorView type, so the concrete binding must find that class at
     * its slot.
     */
    public final ActivityIndicatorView activityIndicator;

    public final ImageView backgroundLogo;

    public final ConstraintLayout contentLayout;

    public final TextView labelText;

    public final FrameLayout labelContainer;

    public final RecyclerView listView;

    public final FrameLayout searchBar;

    public final EditText searchField;

    public SearchListBinding(final DataBindingComponent bindingComponent, final View root_, final ActivityIndicatorView activityIndicator, final ImageView backgroundLogo, final ConstraintLayout contentLayout, final TextView labelText, final FrameLayout labelContainer, final RecyclerView listView, final FrameLayout searchBar, final EditText searchField) {
        // Local field count 0: no observable fields, so the search text has to be read from
        // searchField itself.
        super(bindingComponent, root_, 0);
        this.activityIndicator = activityIndicator;
        this.backgroundLogo = backgroundLogo;
        this.contentLayout = contentLayout;
        this.labelText = labelText;
        this.labelContainer = labelContainer;
        this.listView = listView;
        this.searchBar = searchBar;
        // The eight references are assigned once in parameter order and never reassigned.
        this.searchField = searchField;
    }

}
