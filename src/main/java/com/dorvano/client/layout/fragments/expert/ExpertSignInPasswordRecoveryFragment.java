/*
 * Inflates the password recovery screen through data binding and sets the host returned by
 * getExpertHost as the layout's activity variable.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.databinding.AbstractExpertFormBinding;
import com.dorvano.client.glasses.R;

import app.chat.IndicatorFragment;

public class ExpertSignInPasswordRecoveryFragment extends IndicatorFragment
{
    private AbstractExpertFormBinding binding = null;

    @Override
    public final String getLogTagPrefix()
    {
        return "ExpertSignInPasswordRecoveryFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        // prepareLayout reads this binding, so it must run after onCreateView has set it. Before
        // inflation the field is null.
        binding = DataBindingUtil.inflate(inflater, R.layout.expert_sign_in_password_recovery_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void prepareLayout(View view, Bundle state)
    {
        super.prepareLayout(view, state);
        binding.setActivity(getExpertHost());
    }
}
