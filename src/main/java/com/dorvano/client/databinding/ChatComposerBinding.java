/*
 * Abstract holder for a chat screen layout: a message RecyclerView, a customer status row with an
 * icon and a label, a writing label, and a composer. The composer has a text field, send text,
 * file and image buttons, an assistance button, a translation settings button and a quote area. A
 * concrete subclass hands in each view, and it is stored in a public final field. The quote is an
 * included layout held as its own ImageAuthorBaseBinding, which the subclass must register and
 * drive.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChatComposerBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final ImageButton cancelQuoteButton;

    @NonNull
    public final ConstraintLayout composerView;

    @NonNull
    public final LinearLayout customerStatusContainer;

    @NonNull
    public final ImageView customerStatusIcon;

    @NonNull
    public final TextView customerStatusLabel;

    /**
     * This is a child binding rather than a view, so reach the quote's views through its own
     * fields.
     */
    @NonNull
    public final ImageAuthorBaseBinding quoteBinding;

    /**
     * The container for the composer content; ChatRoomBinding fills it from slot 1, which is the
     * parent of the included quote.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageButton sendFileButton;

    @NonNull
    public final ImageButton sendImageButton;

    @NonNull
    public final ImageButton sendTextButton;

    @NonNull
    public final ImageButton startAssistanceButton;

    @NonNull
    public final EditText textField;

    @NonNull
    public final ImageButton translationSettingsButton;

    @NonNull
    public final TextView writingLabel;

    /**
     * The parameter order differs from the field order, and callers must follow it; same-typed
     * buttons passed in the wrong order end up swapped without any error.
     */
    public ChatComposerBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , android.widget.ImageButton cancelQuoteButton
        , androidx.constraintlayout.widget.ConstraintLayout composerView
        , android.widget.LinearLayout customerStatusContainer
        , android.widget.ImageView customerStatusIcon
        , android.widget.TextView customerStatusLabel
        , com.dorvano.client.databinding.ImageAuthorBaseBinding quoteBinding
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , android.widget.ImageButton sendFileButton
        , android.widget.ImageButton sendImageButton
        , android.widget.ImageButton sendTextButton
        , android.widget.ImageButton startAssistanceButton
        , android.widget.EditText textField
        , android.widget.ImageButton translationSettingsButton
        , android.widget.TextView writingLabel) {
        // One observable local field is reserved for this layout.
        super(_bindingComponent, _root, 1);
        this.cancelQuoteButton = cancelQuoteButton;
        this.composerView = composerView;
        this.customerStatusContainer = customerStatusContainer;
        this.customerStatusIcon = customerStatusIcon;
        this.customerStatusLabel = customerStatusLabel;
        this.quoteBinding = quoteBinding;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.sendFileButton = sendFileButton;
        this.sendImageButton = sendImageButton;
        this.sendTextButton = sendTextButton;
        this.startAssistanceButton = startAssistanceButton;
        this.textField = textField;
        this.translationSettingsButton = translationSettingsButton;
        this.writingLabel = writingLabel;
    }
}
