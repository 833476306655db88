/*
 * Shows a form with one email field and a send button that requests a password reset. The send
 * button goes to ClickListener mode 15, and submitPasswordRecovery reads the email. An empty
 * address shows an error dialog, and any other address is sent to
 * CustomerCoreManager.requestPasswordRecovery with a completion built around ActionBlock mode 3.
 * The inset handlers pass the root layout to LayoutPaddingConsumer mode 2, onResumeLayout uses
 * MarginApplier mode 1, and updateLayout styles the view through ViewLayoutApplier kind 1.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.client.databinding.AbstractSignUpBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutPaddingConsumer;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;
import app.dispatch.HashUtils;

import java.lang.ref.WeakReference;

public class CustomerSignInEmailPasswordRecoveryFragment extends IndicatorFragment {

    /**
     * Static, taking the fragment explicitly.
     */
    public static void submitPasswordRecovery(CustomerSignInEmailPasswordRecoveryFragment fragment) {
        final AbstractSignUpBinding binding = fragment.binding;
        // A missing binding gives a null address, which takes the same error-dialog path as an
        // empty field.
        final String address = binding != null ? HashUtils.getText(binding.emailField) : null;
        if (TextUtils.isEmpty(address)) {
            Context context = fragment.getContext();
            // When the fragment has no context, nothing is shown and no request is made.
            if (context != null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                // The dialog has only an OK button with no listener, so it just closes.
                builder.setTitle(R.string.error_general_description);
                builder.setMessage(R.string.error_general_failure_reason_missing_data);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
            }
        } else {
            WeakReference<CustomerSignInEmailPasswordRecoveryFragment> owner = new WeakReference<>(fragment);
            // The pending request holds the fragment weakly. ActionBlock mode 3 handles the
            // completion.
            CustomerCoreManager.getInstance().requestPasswordRecovery(address, new Blocks.SimpleCompletion(null, null, new ActionBlock(owner, 3)));
        }
    }

    // ---- Properties -----

    private AbstractSignUpBinding binding;

    // ---- Inherit -----

    @Override
    public final boolean handleSelectAction(Insets insets) {
        // Mode 2 is used here, while the identity-sharing fragment uses mode 1 for its container.
        AbstractSignUpBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.rootLayout;
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new LayoutPaddingConsumer(this, layout, insets, 2));
        }
        return true;
    }

    @Override
    public final boolean handleSwipeAction(Insets insets) {
        AbstractSignUpBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.rootLayout;
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new LayoutPaddingConsumer(this, layout, insets, 2));
        }
        return true;
    }

    /**
     * Uses the same inset handling as select and swipe.
     */
    @Override
    public final boolean handleLongPressAction(Insets insets) {
        AbstractSignUpBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.rootLayout;
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new LayoutPaddingConsumer(this, layout, insets, 2));
        }
        return true;
    }

    // ---- Overrides -----

    @Override
    public final String getLogTagPrefix() {
        return "CustomerSignInEmailPasswordRecoveryFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container attaches the returned root itself.
        this.binding = DataBindingUtil.inflate(inflater, com.dorvano.client.glasses.R.layout.customer_sign_in_email_password_recovery_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Cleared before the base call so that later calls to submitPasswordRecovery see null and
        // show the error dialog instead of reading a dead field.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        // Base.
        super.prepareLayout(view, savedInstanceState);

        // Initialization.
        AbstractSignUpBinding binding = this.binding;
        if (binding != null) {
            WeakReference<CustomerSignInEmailPasswordRecoveryFragment> owner = new WeakReference<>(this);
            // Mode 15 selects the send action in ClickListener; the fragment is held weakly.
            binding.sendButton.setOnClickListener(new ClickListener(owner, 15));
        }
    }

    @Override
    public final void updateLayout(View view) {
        super.updateLayout(view);

        // Kind 1 is the ViewLayoutApplier branch that casts to AbstractSignUpBinding, matching
        // this fragment's binding.
        Utilities.i(this.binding, new ViewLayoutApplier(view, 1), null);
    }

    
    public final void onResumeLayout() {
        AbstractSignUpBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.rootLayout;
            // The root layout goes to MarginApplier in mode 1, with no insets.
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new MarginApplier(this, layout, 1));
        }
    }
}
