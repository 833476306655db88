/*
 * Holds the views of a screen with a title, a text, three buttons and a Space inside a
 * ConstraintLayout exposed as root. Subclasses supply the mapped views through the constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ButtonsBaseBinding extends ViewDataBinding {
    public final Space buttonsSpace;

    public final Button chatButton;

    public final Button companyButton;

    /**
     * Distinct from the _root constructor argument; CompanySelectionBinding passes slot 0, the
     * layout root, here.
     */
    public final ConstraintLayout root;

    public final Button queueButton;

    public final TextView textView;

    public final TextView titleView;

    public ButtonsBaseBinding(
            DataBindingComponent _bindingComponent,
            View _root,
            Space buttonsSpace,
            Button chatButton,
            Button companyButton,
            ConstraintLayout root,
            Button queueButton,
            TextView textView,
            TextView titleView) {
        // No observable fields are tracked, so subclasses report changes only through their own
        // dirty flags.
        super(_bindingComponent, _root, 0);
        this.buttonsSpace = buttonsSpace;
        this.chatButton = chatButton;
        this.companyButton = companyButton;
        this.root = root;
        this.queueButton = queueButton;
        this.textView = textView;
        this.titleView = titleView;
    }
}
