/*
 * Abstract view-holder for a list with a footer: the RecyclerView, a footer area holding accept
 * and refuse buttons, and a scroll-to-bottom ImageButton. A concrete binding such as
 * ListFooterBindingImpl supplies these views.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListFooterBinding extends ViewDataBinding {

    public final Button refuseButton;

    public final ConstraintLayout doneButtonsContainer;

    public final ConstraintLayout footer;

    public final LinearLayout footerLayout;

    public final RecyclerView listView;

    public final Button acceptButton;

    public final ImageButton scrollToBottomButton;

    public ListFooterBinding(final DataBindingComponent bindingComponent, final View root_, final Button refuseButton, final ConstraintLayout doneButtonsContainer, final ConstraintLayout footer, final LinearLayout footerLayout, final RecyclerView listView, final Button acceptButton, final ImageButton scrollToBottomButton) {
        // Passing 0 as the local field count means no fields are observed, matching
        // ListFooterBindingImpl's onFieldChange returning false.
        super(bindingComponent, root_, 0);
        this.refuseButton = refuseButton;
        this.doneButtonsContainer = doneButtonsContainer;
        this.footer = footer;
        this.footerLayout = footerLayout;
        this.listView = listView;
        this.acceptButton = acceptButton;
        // All seven references are set once, in parameter order, and stay fixed.
        this.scrollToBottomButton = scrollToBottomButton;
    }

}
