/*
 * Abstract holder for two TextViews, a code label and a name label, which a subclass supplies in
 * that order; it tracks no observable fields.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class SessionNameBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final TextView codeText;

    @NonNull
    public final TextView nameText;

    /**
     * Both parameters are TextViews, so only their order decides which label is which.
     */
    public SessionNameBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root
        , android.widget.TextView codeText
        , android.widget.TextView nameText) {
        super(_bindingComponent, _root, 0);
        this.codeText = codeText;
        this.nameText = nameText;
    }
}
