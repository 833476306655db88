/*
 * Shows the email step of customer sign-up and passes the entered address to the host. The view
 * binding lives from onCreateView to onDestroyView, and views are reached only after a null check
 * on it. The held customer reaches the email field through bindCustomerData, which runs on each
 * resume and from setCustomer once the fragment is started. prepareLayout wires the check button.
 * The three handle...Action overrides widen the root margins for system insets, and
 * applyDefaultInsets resets them.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;
import com.dorvano.client.databinding.EmailFormBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Fragment for entering the email address.
 */
public class CustomerSignUpEmailCheckFragment
        extends IndicatorFragment {
    //------------------------------------------------------------------------------------------------------//
    // Overrides                                                                                            //
    //------------------------------------------------------------------------------------------------------//
    //region Overrides

    @Override
    public final boolean handleSelectAction(@NonNull Insets insets) {
        // The select, swipe and long-press handlers are identical. Each of the left, right and
        // bottom margins becomes the larger of its current value and the inset plus the content
        // padding; the top margin is left alone. Example: bottom margin 16, inset bottom 48 and
        // padding 16 give max(16, 64) = 64. Margins only grow, so a later, smaller inset does not
        // shrink them, and true is returned even when there is no binding.
        if (binding != null) {
            var view = binding.mRootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, (params) -> {
                var margin = IndicatorFragment.getContentPadding(view.getContext());
                params.bottomMargin = Math.max(params.bottomMargin, insets.bottom + margin);
                params.leftMargin = Math.max(params.leftMargin, insets.left + margin);
                params.rightMargin = Math.max(params.rightMargin, insets.right + margin);
            });
        }
        return true;
    }

    @Override
    public final boolean handleSwipeAction(@NonNull Insets insets) {
        // Same margin rule as handleSelectAction.
        if (binding != null) {
            var view = binding.mRootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, (params) -> {
                var margin = IndicatorFragment.getContentPadding(view.getContext());
                params.bottomMargin = Math.max(params.bottomMargin, insets.bottom + margin);
                params.leftMargin = Math.max(params.leftMargin, insets.left + margin);
                params.rightMargin = Math.max(params.rightMargin, insets.right + margin);
            });
        }
        return true;
    }

    @Override
    public final boolean handleLongPressAction(@NonNull Insets insets) {
        // Same margin rule as handleSelectAction; calling it again with the same insets leaves the
        // margins unchanged, since max keeps the earlier result.
        if (binding != null) {
            var view = binding.mRootLayout;
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, (params) -> {
                var margin = IndicatorFragment.getContentPadding(view.getContext());
                params.bottomMargin = Math.max(params.bottomMargin, insets.bottom + margin);
                params.leftMargin = Math.max(params.leftMargin, insets.left + margin);
                params.rightMargin = Math.max(params.rightMargin, insets.right + margin);
            });
        }
        return true;
    }

    @Override
    public final String getLogTagPrefix() {
        // This is a fixed literal, so renaming the class does not change the log tag prefix.
        return "CustomerSignUpEmailCheckFragment";
    }

    //endregion
    //------------------------------------------------------------------------------------------------------//
    // Variables                                                                                            //
    //------------------------------------------------------------------------------------------------------//
    //region Variables

    /**
     * The view-binding reference.
     */
    private EmailFormBinding binding;

    /**
     * The customer data object.
     */
    private Customer2 customer;

    //endregion
    //------------------------------------------------------------------------------------------------------//
    // Methods                                                                                              //
    //------------------------------------------------------------------------------------------------------//
    //region Dispatch methods

    /**
     * Dispatches the message.
     */
    public static void submitEmail(final CustomerSignUpEmailCheckFragment self,
                                   final LayoutCallbacks host) {
        // Without a live view there is no field to read, so nothing reaches the host. The text is
        // trimmed, so whitespace-only input counts as empty.
        if (self.binding != null) {
            // Example: input of two spaces trims to an empty string and triggers the alert below;
            // the address format is not checked here.
            var email = self.binding.mEmailField.getText().toString().trim();
            // A blank email shows the missing-data alert, as the password recovery form does, and
            // the sign-up goes no further.
            if (email.isEmpty()) {
                new androidx.appcompat.app.AlertDialog.Builder(self.requireContext())
                        .setTitle(R.string.error_general_description)
                        .setMessage(R.string.error_general_failure_reason_missing_data)
                        .setPositiveButton(R.string.general_ok, null)
                        .show();
                return;
            }
            host.onMessage(email);
        }
    }

    /**
     * Applies the currently held customer, if any, to the text fields.
     */
    public static void bindCustomerData(final CustomerSignUpEmailCheckFragment self,
                                        final EmailFormBinding binding) {
        // With no customer, null goes to ViewUtils.setText. Either way the field is overwritten,
        // so any text the user typed is replaced on every call.
        var email = (self.customer == null) ? null : self.customer.username;
        ViewUtils.setText(binding.mEmailField, email);
    }

    //endregion
    //------------------------------------------------------------------------------------------------------//
    // Getters / Setters                                                                                    //
    //------------------------------------------------------------------------------------------------------//
    //region Getters / Setters

    /**
     * Applies the customer for the sign-up.
     *
     * @param value The new value.
     */
    public final void setCustomer(@Nullable Customer2 value) {
        // The customer is stored even while the view is gone, and the next onResume then writes it
        // into the field.
        this.customer = value;
        // Both checks matter: before start the field is filled by onResume anyway, and after
        // onDestroyView the binding is null.
        if (this.isStarted() && (this.binding != null)) {
            CustomerSignUpEmailCheckFragment.bindCustomerData(CustomerSignUpEmailCheckFragment.this, binding);
        }
    }

    //endregion
    //------------------------------------------------------------------------------------------------------//
    // Life-cycle / Lifecycle Observers                                                                     //
    //------------------------------------------------------------------------------------------------------//
    //region Life-cycle / Lifecycle Observers

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // The layout customer_sign_up_email_check_fragment must produce an EmailFormBinding, or
        // the cast throws. attachToRoot is false because the fragment framework adds the returned
        // root view itself.
        this.binding = (EmailFormBinding) DataBindingUtil
                .inflate(inflater, R.layout.customer_sign_up_email_check_fragment, container, false);

        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // The binding is cleared before super, so any later call, such as setCustomer or
        // submitEmail, sees null and skips the views.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);
        if (this.binding != null) {
            // The weak reference lets the fragment be collected even while the button's listener,
            // built with code 18, still exists.
            var weakRef = new WeakReference<>(CustomerSignUpEmailCheckFragment.this);
            this.binding.mCheckButton.setOnClickListener(new ClickListener(weakRef, 18));
        }
    }

    @Override
    public final void updateLayout(View view) {
        super.updateLayout(view);
        // ViewLayoutApplier with kind 3 is applied only while a binding exists.
        Utilities.ifLet(this.binding, new ViewLayoutApplier(view, 3), null);
    }

    
    /**
     * Sets all four root margins, top included, to the content padding, which undoes any growth
     * from the action handlers. Those handlers can only raise the margins from here.
     */
    public final void applyDefaultInsets() {
        if (this.binding != null) {
            var view = this.binding.mRootLayout;
            var margin = IndicatorFragment.getContentPadding(view.getContext());
            ViewUtils.applyLayoutParams(view, ViewGroup.MarginLayoutParams.class, (params) -> {
                params.setMargins(margin, margin, margin, margin);
            });
        }
    }

    
    @Override
    public final void onResume() {
        super.onResume();
        if (this.binding != null) {
            // Rebinding on every resume refreshes the email from the held customer and replaces
            // any edit made before the fragment was paused.
            CustomerSignUpEmailCheckFragment.bindCustomerData(CustomerSignUpEmailCheckFragment.this,
                                                              this.binding);
        }
    }

    //endregion
}
