/*
 * Shows an email and password sign-in form. prepareLayout wires the retrieve-password and sign-in
 * buttons to ClickListener modes 13 and 14 through a weak reference. submitSignIn reads both
 * fields and passes them to a LayoutCallbacks. The account's username and password fill the fields
 * each time the fragment starts, and at once when setAccount changes the account while a view
 * exists. The three inset handlers share one padding rule, and onResumeLayout resets that padding
 * to a uniform value.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.databinding.SignInBaseBinding;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.utilities.Utilities;

import app.chat.IndicatorFragment;
import app.dispatch.HashUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CustomerSignInEmailFragment extends IndicatorFragment {

    /**
     * Static, so the caller supplies the fragment; it does nothing once the view is gone. The
     * email comes through HashUtils.getText, and the password is trimmed, so leading and trailing
     * spaces never reach onNotify.
     */
    public static void submitSignIn(CustomerSignInEmailFragment fragment, LayoutCallbacks callbacks) {
        final SignInBaseBinding binding = fragment.binding;
        if (binding != null) {
            callbacks.onNotify(HashUtils.getText(binding.emailField), binding.passwordField.getText().toString().trim());
        }
    }

    // ---- Properties -----

    private SignInBaseBinding binding;
    /**
     * A null account makes the form fields empty when they are filled.
     */
    private Customer2 account;

    // ---- Inherit -----

    @Override
    public final boolean handleSelectAction(Insets insets) {
        final SignInBaseBinding binding = this.binding;
        if (binding != null) {
            final View layout = binding.contentLayout;
            // Each side becomes the larger of its current padding and the base padding plus the
            // inset; for example, current left 16, base 16 and inset 24 give 40. Repeating the
            // call with the same insets leaves 40, so padding never shrinks here, and the top is
            // left as it is.
            final int padding = IndicatorFragment.getContentPadding(layout.getContext());
            layout.setPadding(
                Math.max(layout.getPaddingLeft(), padding + insets.left),
                layout.getPaddingTop(),
                Math.max(layout.getPaddingRight(), padding + insets.right),
                Math.max(layout.getPaddingBottom(), padding + insets.bottom)
            );
        }
        return true;
    }

    @Override
    public final boolean handleSwipeAction(Insets insets) {
        final SignInBaseBinding binding = this.binding;
        if (binding != null) {
            final View layout = binding.contentLayout;
            final int padding = IndicatorFragment.getContentPadding(layout.getContext());
            layout.setPadding(
                Math.max(layout.getPaddingLeft(), padding + insets.left),
                layout.getPaddingTop(),
                Math.max(layout.getPaddingRight(), padding + insets.right),
                Math.max(layout.getPaddingBottom(), padding + insets.bottom)
            );
        }
        return true;
    }

    @Override
    public final boolean handleLongPressAction(Insets insets) {
        final SignInBaseBinding binding = this.binding;
        if (binding != null) {
            final View layout = binding.contentLayout;
            final int padding = IndicatorFragment.getContentPadding(layout.getContext());
            layout.setPadding(
                Math.max(layout.getPaddingLeft(), padding + insets.left),
                layout.getPaddingTop(),
                Math.max(layout.getPaddingRight(), padding + insets.right),
                Math.max(layout.getPaddingBottom(), padding + insets.bottom)
            );
        }
        return true;
    }

    // ---- Overrides -----

    @Override
    public final String getLogTagPrefix() {
        return "CustomerSignInEmailFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container attaches the returned root itself.
        this.binding = DataBindingUtil.inflate(inflater, com.dorvano.client.glasses.R.layout.customer_sign_in_email_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Cleared before the base call so later callbacks find null and skip.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        // Base.
        super.prepareLayout(view, savedInstanceState);

        // Initialization.
        final WeakReference<CustomerSignInEmailFragment> owner = new WeakReference<>(this);
        final SignInBaseBinding binding = this.binding;

        // Unlike the other methods, this throws NullPointerException instead of skipping when
        // there is no binding, so it must run after onCreateView.
        Objects.requireNonNull(binding);
        // The numbers 13 and 14 select which action ClickListener runs for each button.
        binding.retrievePasswordButton.setOnClickListener(new ClickListener(owner, 13));
        binding.signInButton.setOnClickListener(new ClickListener(owner, 14));
    }

    @Override
    public final void updateLayout(View view) {
        super.updateLayout(view);

        // ViewLayoutApplier kind 0 is the branch that casts its argument to SignInBaseBinding, so
        // the kind must stay matched to this binding type.
        Utilities.i(this.binding, new ViewLayoutApplier(view, 0), null);
    }

    
    public final void onResumeLayout() {
        final SignInBaseBinding binding = this.binding;
        if (binding != null) {
            final View layout = binding.contentLayout;
            final int padding = IndicatorFragment.getContentPadding(layout.getContext());
            // Sets all four sides to the base padding, dropping any extra added by the inset
            // handlers.
            layout.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public final void onStart() {
        // Base.
        super.onStart();

        // Initialization.
        final SignInBaseBinding binding_1 = this.binding;
        if (binding_1 != null) {
            final Customer2 account = this.account;
            // Runs on every start, so text typed before the fragment stopped is replaced by the
            // account's values, or cleared when the account is null.
            binding_1.emailField.setText(account == null ? null : account.username);
        }
        final SignInBaseBinding binding_2 = this.binding;
        if (binding_2 != null) {
            final Customer2 account = this.account;
            binding_2.passwordField.setText(account == null ? null : account.password);
        }
    }

    // ---- Properties -----

    public final void setAccount(Customer2 account) {
        // This is a reference comparison: passing the same object again does nothing, even if its
        // fields have changed.
        if (this.account != account) {
            this.account = account;

            // Without a view, the fields are filled later by onStart.
            if (this.hasView()) {
                final SignInBaseBinding binding_1 = this.binding;
                if (binding_1 != null) {
                    Customer2 account_1 = this.account;
                    binding_1.emailField.setText(account_1 == null ? null : account_1.username);
                }
                final SignInBaseBinding binding_2 = this.binding;
                if (binding_2 != null) {
                    Customer2 account_2 = this.account;
                    binding_2.passwordField.setText(account_2 == null ? null : account_2.password);
                }
            }
        }
    }
}
