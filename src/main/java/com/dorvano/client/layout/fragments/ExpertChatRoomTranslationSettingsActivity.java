/*
 * Hosts the translation settings screen for one customer code read from the launching intent.
 * onCreate sets up an up-navigation action bar and calls ExpertNetworkManager with that code and a
 * completion typed for TranslationSettings. The static showSettings then hides the activity
 * indicator and adds ExpertChatRoomTranslationSettingsFragment, passing the code and the settings
 * as arguments. getLayoutHelper creates the layout binding and onDestroy clears it, so
 * showSettings must cope with both a null binding and a destroyed activity.
 */
package com.dorvano.client.layout.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.ApiProvider;

import app.chat.ExpertChatRoomTranslationSettingsFragment;
import app.chat.TranslationSettingsCallback;

import com.dorvano.client.databinding.ActivityIndicatorBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.ViewAddItem;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;

import app.auth.ExpertNetworkManager;

public class ExpertChatRoomTranslationSettingsActivity extends BaseActivity {

    public static final int NO_FLAGS = 0;

    private static final String TAG = "ExpertChatRoomTranslationSettingsActivity";
    private static final String CUSTOMER_CODE_KEY = "customer_code";
    private static final String SETTINGS_KEY = "settings";

    /**
     * Set by getLayoutHelper and nulled in onDestroy, so any reader outside that span must expect
     * null.
     */
    private ActivityIndicatorBindingBase binding;

    /**
     * The spinner is hidden before the destroyed check, so the indicator stops whether or not the
     * fragment is added.
     */
    public static void showSettings(ExpertChatRoomTranslationSettingsActivity activity, TranslationSettings settings) {
        // We need to handle a couple things:
        // 1. hiding the loading spinner
        // 2. setting the fragment
        ActivityIndicatorBindingBase binding = activity.binding;
        if (binding != null) {
            binding.activityIndicator.setVisibility(View.GONE);
        }

        if (activity.isDestroyed()) {
            return;
        }

        // add the fragment
        if (activity.getSupportFragmentManager().findFragmentByTag(SETTINGS_KEY) == null) {
            final String customerCode = activity.getIntent().getStringExtra(CUSTOMER_CODE_KEY);

            Bundle args = new Bundle();
            args.putString(CUSTOMER_CODE_KEY, customerCode);
            args.putParcelable(SETTINGS_KEY, settings);

            Fragment settingsFragment = new ExpertChatRoomTranslationSettingsFragment();
            settingsFragment.setArguments(args);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.pref_container, settingsFragment, SETTINGS_KEY);
            // commitAllowingStateLoss does not throw after onSaveInstanceState, so this may run
            // late. The transaction can then be lost on restore.
            transaction.commitAllowingStateLoss();
        } else {
            AppLog.info(TAG, "Fragment on screen already");
        }
    }

    @Override
    public final boolean isVoipCallActivity() {
        // True only while the tagged settings fragment exists and reports isSaving, so before
        // showSettings adds it the result is false.
        ExpertChatRoomTranslationSettingsFragment fragment = (ExpertChatRoomTranslationSettingsFragment) Utilities.b(
                ExpertChatRoomTranslationSettingsFragment.class, getSupportFragmentManager().findFragmentByTag(SETTINGS_KEY));
        return fragment != null && fragment.isSaving();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation takes the back-press path; returning true marks the event handled.
        simulateBackPress(false);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.i(binding, new TranslationSettingsCallback(this, 0), null);

        // setupActionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(LayoutResources.getInstance().getNavigationBackIcon(this, false));
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The intent's customer code, which showSettings reads again, keys the call.
        // TranslationSettingsCallback kinds 1 and 2 are the completion's two branches; kind 0 went
        // to Utilities.i above.
        final ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getClient();
        final String key = getIntent().getStringExtra(CUSTOMER_CODE_KEY);
        final Blocks.Completion<TranslationSettings> completion = new Blocks.Completion<>(
                new TranslationSettingsCallback(this, 1), new TranslationSettingsCallback(this, 2));
        ((ExpertNetworkManager) provider).deleteMessage(completion, key);
    }

    @Override
    public final void onDestroy() {
        // Cleared before super.onDestroy, so a later showSettings call skips the spinner instead
        // of touching a dead view.
        binding = null;
        super.onDestroy();
    }

    @Override
    public final String getLogName() {
        return TAG;
    }

    @Override
    public final ViewAddItem getLayoutHelper() {
        LayoutInflater layoutInflater = getLayoutInflater();
        binding = (ActivityIndicatorBindingBase) DataBindingUtil.inflate(layoutInflater, R.layout.preference_activity, null, false);
        View view = binding.getRoot();
        return new ViewAddItem(view);
    }
}
