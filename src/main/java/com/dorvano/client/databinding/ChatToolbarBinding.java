/*
 * Abstract holder for a toolbar layout with back, menu and action buttons, title and subtitle
 * text, a status icon and the root constraint layout. A subclass supplies each view, which is kept
 * in a public final field, and the class tracks no observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ChatToolbarBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final ImageButton actionButton;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView statusIcon;

    /**
     * The status icon comes first and the action button fifth, so a subclass must follow this
     * order rather than the field order; three parameters share the ImageButton type, and swapping
     * them would not be caught.
     */
    public ChatToolbarBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , android.widget.ImageView statusIcon
        , android.widget.ImageButton backButton
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , android.widget.ImageButton menuButton
        , android.widget.ImageButton actionButton
        , android.widget.TextView titleText
        , android.widget.TextView subtitleText) {
        super(_bindingComponent, _root, 0);
        this.actionButton = actionButton;
        this.backButton = backButton;
        this.rootLayout = rootLayout;
        this.menuButton = menuButton;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.statusIcon = statusIcon;
    }
}
