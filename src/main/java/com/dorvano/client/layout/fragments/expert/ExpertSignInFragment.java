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
import helpers.DispatchBlock;
import helpers.TextFieldUtils;

/**
 * The fragment for sign in page.
 */

public class ExpertSignInFragment extends IndicatorFragment
{
    // region View Lifecycle

    @Override
    public final View T( LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle states)
    {
        AbstractExpertSignInBinding textFieldBinding=(AbstractExpertSignInBinding) DataBindingUtil.inflate( layoutInflater, R.layout.expert_sign_in_fragment,
                viewGroup,false);
        // Kept so setSubmitEnabled and submitSignIn can reach the fields. Both do nothing while it
        // is null.
        this.binding=textFieldBinding;
        return binding.getRoot();

    }
    @Override
    public final void a1(final View view, final Bundle savedInstanceState)
    {
        super.a1(view, savedInstanceState);
        final DispatchBlock submitBlock = new DispatchBlock(28, this);
        Utilities.i(binding, submitBlock, null);
    }


    public final void setSubmitEnabled(final boolean isEnabled)
    {
        final AbstractExpertSignInBinding binding = this.binding;
        if (binding != null)
        {
            // Only googleButton follows the enabled state.
            binding.googleButton.setEnabled(isEnabled);
        }
    }

    /*
     * Submits the entered credentials to the sign-in activity.
     */
    public static void submitSignIn(ExpertSignInFragment signInFragment , LayoutMarker activity)
    {
        final ExpertSignInFragment fragment = signInFragment;

        final AbstractExpertSignInBinding binding = fragment.binding;
        // Before the view exists, submitting does nothing.
        if (binding != null)
        {
            // The fields are read at submit time, so the latest text is sent.
            final String email = TextFieldUtils.getText( binding.emailField);
            final String password = TextFieldUtils.getText( binding.passwordField);
            // The activity must be an ExpertSignInActivity, or the cast throws ClassCastException.
            final ExpertSignInActivity signInActivity=(ExpertSignInActivity) activity;
            signInActivity.signIn(email,password);

        }
    }
    // endregion

    @Override
    public final String getLogTag()
    {
        return "ExpertSignInFragment";
    }

      private AbstractExpertSignInBinding binding;

}
