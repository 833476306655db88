/*
 * Abstract holder for a chat message with an image. It holds an ImageView, a root constraint
 * layout, one included quote binding and two included metadata bindings of the same type, all
 * supplied by a subclass.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class MessageContentBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TitledImageBinding metadataBinding;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * This has the same type as metadataBinding, and the subclass decides which included copy each
     * field gets.
     */
    @NonNull
    public final TitledImageBinding metadataBinding2;

    @NonNull
    public final ImageAuthorBaseBinding quoteBinding;

    public MessageContentBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , android.widget.ImageView imageView
        , com.dorvano.client.databinding.TitledImageBinding metadataBinding
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , com.dorvano.client.databinding.TitledImageBinding metadataBinding2
        , com.dorvano.client.databinding.ImageAuthorBaseBinding quoteBinding) {
        // Three observable local fields are reserved for this layout.
        super(_bindingComponent, _root, 3);
        this.imageView = imageView;
        this.metadataBinding = metadataBinding;
        this.rootLayout = rootLayout;
        this.metadataBinding2 = metadataBinding2;
        this.quoteBinding = quoteBinding;
    }
}
