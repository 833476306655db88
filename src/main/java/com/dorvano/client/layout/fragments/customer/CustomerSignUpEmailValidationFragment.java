/*
 * Shows the email validation note of customer sign-up, with a title that names the app and two
 * tappable views. The binding is created in onCreateView, dropped in onDestroyView and guarded
 * wherever it is used. prepareLayout fills in the title and wires both click listeners. The three
 * handle...Action overrides pad the text container for system insets, and applyDefaultInsets
 * resets that padding.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;
import com.dorvano.client.databinding.ValidationDialogBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Fragment for the email validation note.
 */
public class CustomerSignUpEmailValidationFragment
        extends IndicatorFragment {
    //------------------------------------------------------------------------------------------------------//
    // Overrides                                                                                            //
    //------------------------------------------------------------------------------------------------------//
    //region Overrides

    @Override
    public final boolean handleSelectAction(@NonNull Insets insets) {
        // Unlike the email form, this grows the text container's padding rather than a margin.
        // Left, right and bottom each become the larger of the current padding and the content
        // padding plus the inset; top stays as it is. Example: padding 24, content padding 16 and
        // inset left 0 give max(24, 16) = 24, so nothing changes.
        if (this.binding != null) {
            var view = this.binding.textContainer;
            var margin = IndicatorFragment.getContentPadding(view.getContext());
            view.setPadding(Math.max(view.getPaddingLeft(), margin + insets.left),
                            view.getPaddingTop(),
                            Math.max(view.getPaddingRight(), margin + insets.right),
                            Math.max(view.getPaddingBottom(), margin + insets.bottom));
        }
        return true;
    }

    @Override
    public final boolean handleSwipeAction(@NonNull Insets insets) {
        // Same padding rule as handleSelectAction; true is returned whether or not a binding
        // exists.
        if (this.binding != null) {
            var view = this.binding.textContainer;
            var margin = IndicatorFragment.getContentPadding(view.getContext());
            view.setPadding(Math.max(view.getPaddingLeft(), margin + insets.left),
                            view.getPaddingTop(),
                            Math.max(view.getPaddingRight(), margin + insets.right),
                            Math.max(view.getPaddingBottom(), margin + insets.bottom));
        }
        return true;
    }

    @Override
    public final boolean handleLongPressAction(@NonNull Insets insets) {
        // Same padding rule again; because max keeps the larger value, repeated calls never reduce
        // the padding.
        if (this.binding != null) {
            var view = this.binding.textContainer;
            var margin = IndicatorFragment.getContentPadding(view.getContext());
            view.setPadding(Math.max(view.getPaddingLeft(), margin + insets.left),
                            view.getPaddingTop(),
                            Math.max(view.getPaddingRight(), margin + insets.right),
                            Math.max(view.getPaddingBottom(), margin + insets.bottom));
        }
        return true;
    }

    @Override
    public final String getLogTagPrefix() {
        // Literal tag prefix that matches the class name.
        return "CustomerSignUpEmailValidationFragment";
    }

    //endregion
    //------------------------------------------------------------------------------------------------------//
    // Variables                                                                                            //
    //------------------------------------------------------------------------------------------------------//
    //region Variables

    /**
     * The view-binding reference.
     */
    private ValidationDialogBinding binding;

    //endregion
    //------------------------------------------------------------------------------------------------------//
    // Life-cycle / Lifecycle Observers                                                                     //
    //------------------------------------------------------------------------------------------------------//
    //region Life-cycle / Lifecycle Observers

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // The inflated layout customer_sign_up_email_validation_fragment must produce a
        // ValidationDialogBinding, or this cast throws.
        this.binding = (ValidationDialogBinding) DataBindingUtil
                .inflate(inflater, R.layout.customer_sign_up_email_validation_fragment, container, false);

        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // The binding is nulled before super, so later calls find no binding and leave the views
        // alone.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);
        if (this.binding != null) {
            var weakRef = new WeakReference<>(CustomerSignUpEmailValidationFragment.this);
            // validate_email_text is used as a format string with the app name as its only
            // argument. A second placeholder in that resource would make String.format throw
            // MissingFormatArgumentException.
            ViewUtils.setText(this.binding.titleLabel,
                              String.format(Locale.getDefault(),
                                            this.getString(R.string.validate_email_text),
                                            this.getString(R.string.app_name)));
            // Both listeners share one weak reference, so neither keeps the fragment alive. The
            // title text uses code 19 and the validate button uses code 20.
            this.binding.titleText.setOnClickListener(new ClickListener(weakRef, 19));
            this.binding.validateButton.setOnClickListener(new ClickListener(weakRef, 20));
        }
    }

    @Override
    public final void updateLayout(View view) {
        super.updateLayout(view);
        // ViewLayoutApplier with kind 5 (its ValidationDialogBinding branch) runs only while a
        // binding exists.
        Utilities.ifLet(this.binding, new ViewLayoutApplier(view, 5), null);
    }

    
    /**
     * Sets all four paddings of the text container, top included, to the content padding,
     * discarding any inset growth.
     */
    public final void applyDefaultInsets() {
        if (this.binding != null) {
            var view = this.binding.textContainer;
            var margin = IndicatorFragment.getContentPadding(view.getContext());
            view.setPadding(margin, margin, margin, margin);
        }
    }

    //endregion
}
