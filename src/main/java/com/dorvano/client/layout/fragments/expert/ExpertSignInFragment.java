/*
 * Sign-in screen fragment whose email field, password field and googleButton live in a data
 * binding created in onCreateView. prepareLayout hands this fragment to a CallbackDispatcher of
 * kind 28. submitSignIn reads both fields and passes them to ExpertSignInActivity.signIn. The
 * enable and reset methods let callers lock or clear the form, and each does nothing while the
 * binding is absent.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.databinding.AbstractExpertSignInBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.syvonia.jfkit.utilities.Utilities;

import app.chat.IndicatorFragment;
import app.dispatch.CallbackDispatcher;
import app.dispatch.HashUtils;

/**
 * The fragment for sign in page.
 */

public class ExpertSignInFragment extends IndicatorFragment
{
    // region View Lifecycle

    @Override
    public final View onCreateView( LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle states)
    {
        AbstractExpertSignInBinding textFieldBinding=(AbstractExpertSignInBinding) DataBindingUtil.inflate( layoutInflater, R.layout.expert_sign_in_fragment,
                viewGroup,false);
        this.binding=textFieldBinding;
        return binding.getRoot();

    }
    @Override
    public final void prepareLayout(final View view, final Bundle savedInstanceState)
    {
        super.prepareLayout(view, savedInstanceState);
        // Kind 28 sets the activity, prefills the stored expert and wires the sign-in button.
        final CallbackDispatcher submitBlock = new CallbackDispatcher(28, this);
        Utilities.i(binding, submitBlock, null);
    }


    public final void setSubmitEnabled(final boolean isEnabled)
    {
        final AbstractExpertSignInBinding binding = this.binding;
        if (binding != null)
        {
            // Only googleButton is toggled here; the text fields are handled by setFieldsEnabled.
            binding.googleButton.setEnabled(isEnabled);
        }
    }

    /** The email and password fields are locked while a sign-in runs. */
    public final void setFieldsEnabled(final boolean isEnabled)
    {
        final AbstractExpertSignInBinding binding = this.binding;
        if (binding != null)
        {
            binding.emailField.setEnabled(isEnabled);
            binding.passwordField.setEnabled(isEnabled);
        }
    }

    /** Empties both fields, so the credentials have to be entered again. */
    public final void reset()
    {
        final AbstractExpertSignInBinding binding = this.binding;
        if (binding != null)
        {
            binding.emailField.setText(null);
            binding.passwordField.setText(null);
        }
    }

    /*
     * Submits the entered credentials to the sign-in activity.
     */
    public static void submitSignIn(ExpertSignInFragment signInFragment , LayoutMarker activity)
    {
        final ExpertSignInFragment fragment = signInFragment;

        final AbstractExpertSignInBinding binding = fragment.binding;
        // A null binding, as before onCreateView, makes the submit do nothing.
        if (binding != null)
        {
            final String email = HashUtils.getText( binding.emailField);
            final String password = HashUtils.getText( binding.passwordField);
            // The marker passed in must be an ExpertSignInActivity, or this cast throws
            // ClassCastException.
            final ExpertSignInActivity signInActivity=(ExpertSignInActivity) activity;
            signInActivity.signIn(email,password);

        }
    }
    // endregion

    @Override
    public final String getLogTagPrefix()
    {
        return "ExpertSignInFragment";
    }

      /**
       * Null until onCreateView runs, which is why every method here checks it before use.
       */
      private AbstractExpertSignInBinding binding;

}
