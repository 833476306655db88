package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.layout.LayoutTag;

/**
 * Base with a button, an included header and an included keypad footer.
 */
public abstract class ButtonPanelBinding extends androidx.databinding.ViewDataBinding {

        @NonNull
        public final Button actionButton;
        protected String mText;
        @Nullable
        protected LayoutTag mViewModel;

    @NonNull
    public final EditableFieldBinding headerBinding;

    @NonNull
    public final KeypadBaseBinding footerBinding;

    public ButtonPanelBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , android.widget.Button actionButton
        , com.dorvano.client.databinding.EditableFieldBinding headerBinding
        , com.dorvano.client.databinding.KeypadBaseBinding footerBinding) {
        super(_bindingComponent, _root, 2);
        this.actionButton = actionButton;
        this.headerBinding = headerBinding;
        this.footerBinding = footerBinding;
    }
        public abstract void setText(@Nullable String text);
        /**
         * Returns mText as a subclass last stored it, or null if none has.
         */
        @Nullable
        public final String getText() {
            return mText;
        }
        public abstract void setViewModel(@Nullable LayoutTag viewModel);
}
