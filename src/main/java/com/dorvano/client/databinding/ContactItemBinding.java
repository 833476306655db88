/*
 * Abstract holder for a contact row: name and email labels inside a labels layout, and a delete
 * button that is a TextView. A subclass passes in all four views, and no fields are observed.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class ContactItemBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final TextView deleteButton;

    @NonNull
    public final TextView emailLabel;

    @NonNull
    public final LinearLayout labelsLayout;

    @NonNull
    public final TextView nameLabel;

    /**
     * Three parameters are TextViews, so arguments in the wrong order still compile but bind the
     * wrong views.
     */
    public ContactItemBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , android.widget.TextView deleteButton
        , android.widget.TextView emailLabel
        , android.widget.LinearLayout labelsLayout
        , android.widget.TextView nameLabel) {
        super(_bindingComponent, _root, 0);
        this.deleteButton = deleteButton;
        this.emailLabel = emailLabel;
        this.labelsLayout = labelsLayout;
        this.nameLabel = nameLabel;
    }
}
