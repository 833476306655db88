/*
 * Shows a two-field sign-up form and fills the first and last name from a Customer2 once the
 * fragment is started. The submit button reports through a ClickListener holding a weak reference.
 * submitForm hands the first field, passed through HashUtils.hashOf, and the trimmed second field
 * to LayoutCallbacks.onAlert. Select, swipe and long-press insets all adjust the form layout's
 * margins through LayoutPaddingConsumer with mode 5, and resetInsets sets the margins back to the
 * content padding. The binding lives between onCreateView and onDestroyView.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.chat.IndicatorFragment;

import com.dorvano.client.databinding.FormBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutPaddingConsumer;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.ViewUtils;
import app.dispatch.HashUtils;

import java.lang.ref.WeakReference;

public class CustomerSignUpFragment extends IndicatorFragment
{
    /**
     * May be set before the view exists; onStart applies it then, or setCustomer writes it
     * straight away once the fragment is started.
     */
    private Customer2 customer;
    
    private FormBinding binding;
    
    @Override
    public final String getLogTagPrefix()
    {
        return "CustomerSignUpFragment";
    }
    
    /* Binding */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        binding = (FormBinding) DataBindingUtil.inflate(inflater, R.layout.customer_sign_up_fragment, container, false);
        return binding.getRoot();
    }
    
    @Override
    public final void onDestroyView()
    {
        binding = null;
        super.onDestroyView();
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (binding != null)
        {
            final FormBinding binding = this.binding;
            final WeakReference<CustomerSignUpFragment> reference = new WeakReference<>(this);
            // The listener keeps only a weak reference, so it does not hold the fragment alive;
            // kind 21 is passed to ClickListener as it stands.
            binding.submitButton.setOnClickListener(new ClickListener(reference, 21));
        }
    }
    
    
    public final void resetInsets()
    {
        if (binding != null)
        {
            final FormBinding binding = this.binding;
            final ConstraintLayout layout = binding.formLayout;
            ViewUtils.applyLayoutParams(layout, ViewGroup.MarginLayoutParams.class, params -> {
                // All four margins, top included, go back to the content padding.
                final int margin = IndicatorFragment.getContentPadding(layout.getContext());
                params.setMargins(margin, margin, margin, margin);
            });
        }
    }
    
    @Override
    public final void updateLayout(final View view)
    {
        super.updateLayout(view);
        // Layout updates go through Utilities.i with the current binding, which is null once the
        // view is destroyed, and a ViewLayoutApplier built from this view.
        Utilities.i(binding, new ViewLayoutApplier(view, 4), null);
    }
    
    @Override
    public final void onStart()
    {
        super.onStart();
        // Reapplies the stored customer on each start, so names set while the fragment was stopped
        // show up now. A null customer writes null to both inputs.
        final Customer2 customer = this.customer;
        final FormBinding binding = this.binding;
        if (binding != null)
        {
            ViewUtils.setText(binding.firstInput, customer == null ? null : customer.firstName);
            ViewUtils.setText(binding.secondInput, customer == null ? null : customer.lastName);
        }
    }
    
    public final void setCustomer(final Customer2 customer)
    {
        this.customer = customer;
        // Before start the value is only stored for onStart; after start it goes to the inputs at
        // once. Example: calling setCustomer on a stopped fragment and then starting it shows that
        // customer's names once, from onStart.
        if (isStarted())
        {
            final Customer2 customer2 = this.customer;
            final FormBinding binding = this.binding;
            if (binding != null)
            {
                ViewUtils.setText(binding.firstInput, customer2 == null ? null : customer2.firstName);
                ViewUtils.setText(binding.secondInput, customer2 == null ? null : customer2.lastName);
            }
        }
    }
    
    @Override
    public final boolean handleSelectAction(final Insets insets)
    {
        if (binding != null)
        {
            final FormBinding binding = this.binding;
            final ConstraintLayout layout = binding.formLayout;
            // All three inset handlers build the same consumer with mode 5, so they lay out the
            // form margins identically.
            final LayoutPaddingConsumer consumer = new LayoutPaddingConsumer(this, layout, insets, 5);
            ViewUtils.applyLayoutParams(layout, ViewGroup.MarginLayoutParams.class, consumer);
        }
        // Returns true even without a view, so the insets count as handled either way.
        return true;
    }
    
    @Override
    public final boolean handleSwipeAction(final Insets insets)
    {
        if (binding != null)
        {
            final FormBinding binding = this.binding;
            final ConstraintLayout layout = binding.formLayout;
            final LayoutPaddingConsumer consumer = new LayoutPaddingConsumer(this, layout, insets, 5);
            ViewUtils.applyLayoutParams(layout, ViewGroup.MarginLayoutParams.class, consumer);
        }
        return true;
    }
    
    /* Utilities */
    public static void submitForm(final CustomerSignUpFragment fragment, final LayoutCallbacks callbacks)
    {
        // Static and given the callbacks explicitly; when the view is gone it does nothing, so a
        // submit arriving after onDestroyView is dropped.
        final FormBinding binding = fragment.binding;
        if (binding != null)
        {
            final String hash = HashUtils.hashOf(binding.firstInput);
            // Only the second input is trimmed here; the first reaches onAlert through
            // HashUtils.hashOf, which is given the input view itself.
            callbacks.onAlert(hash, binding.secondInput.getText().toString().trim());
        }
    }
    
    @Override
    public final boolean handleLongPressAction(final Insets insets)
    {
        if (binding != null)
        {
            final FormBinding binding = this.binding;
            final ConstraintLayout layout = binding.formLayout;
            final LayoutPaddingConsumer consumer = new LayoutPaddingConsumer(this, layout, insets, 5);
            ViewUtils.applyLayoutParams(layout, ViewGroup.MarginLayoutParams.class, consumer);
        }
        return true;
    }
}
