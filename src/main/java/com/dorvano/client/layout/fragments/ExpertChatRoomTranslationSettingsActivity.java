package com.dorvano.client.layout.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.g_2;
import androidx.fragment.app.a0_2;
import androidx.fragment.app.a_2;
import androidx.fragment.app.x0_2;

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
import com.facebook.imagepipeline.nativecode.b;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;

import app.auth.ExpertNetworkManager;

public class ExpertChatRoomTranslationSettingsActivity extends BaseActivity {

    public static final int NO_FLAGS = 0;

    private static final String TAG = "ExpertChatRoomTranslationSettingsActivity";
    private static final String CUSTOMER_CODE_KEY = "customer_code";
    private static final String SETTINGS_KEY = "settings";

    private ActivityIndicatorBindingBase binding;

    /**
     * Hides the spinner and adds the settings fragment once. The same SETTINGS_KEY tag is used for
     * the lookup below and for the transaction, so a second call finds the fragment and only logs.
     */
    public static void showSettings(ExpertChatRoomTranslationSettingsActivity activity, TranslationSettings settings) {
        // We need to handle a couple things:
        // 1. hiding the loading spinner
        // 2. setting the fragment
        ActivityIndicatorBindingBase binding = activity.binding;
        // binding is null before getLayoutHelper runs and after onDestroy, so a late call skips
        // the spinner step.
        if (binding != null) {
            binding.activityIndicator.setVisibility(View.GONE);
        }

        // add the fragment
        if (activity.d2().C(SETTINGS_KEY) == null) {
            // May be null when the intent carries no customer code; it is passed on to the
            // fragment as it is.
            final String customerCode = activity.getIntent().getStringExtra(CUSTOMER_CODE_KEY);

            Bundle args = new Bundle();
            args.putString(CUSTOMER_CODE_KEY, customerCode);
            // The settings use the same "settings" key string that serves as the fragment tag.
            args.putParcelable(SETTINGS_KEY, settings);

            a0_2 settingsFragment = new ExpertChatRoomTranslationSettingsFragment();
            settingsFragment.J0(args);

            x0_2 fragmentManager = activity.d2();
            a_2 transaction = new a_2(fragmentManager);
            transaction.h(R.id.pref_container, settingsFragment, SETTINGS_KEY);
            transaction.d(false);
        } else {
            AppLog.info(TAG, "Fragment on screen already");
        }
    }

    @Override
    public final boolean isVoipCallActivity() {
        // True only while the settings fragment is on screen and reports isSaving(); false before
        // the settings have arrived.
        ExpertChatRoomTranslationSettingsFragment fragment = (ExpertChatRoomTranslationSettingsFragment) Utilities.b(
                ExpertChatRoomTranslationSettingsFragment.class, d2().C(SETTINGS_KEY));
        return fragment != null && fragment.isSaving();
    }

    @Override
    public final boolean i2() {
        // Always returns true after simulateBackPress(false).
        simulateBackPress(false);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.i(binding, new TranslationSettingsCallback(this, 0), null);

        // setupActionbar
        b actionBar = g2();
        if (actionBar != null) {
            actionBar.n(true);
            actionBar.p();
            actionBar.u(LayoutResources.getInstance().getNavigationBackIcon(this, false));
            actionBar.w();
        }

        final ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getApiProvider();
        // The customer code extra is the key for the request; TranslationSettingsCallback kinds 1
        // and 2 receive its two outcomes.
        final String key = getIntent().getStringExtra(CUSTOMER_CODE_KEY);
        final Blocks.Completion<TranslationSettings> completion = new Blocks.Completion<>(
                new TranslationSettingsCallback(this, 1), new TranslationSettingsCallback(this, 2));
        ((ExpertNetworkManager) provider).deleteMessage(completion, key);
    }

    @Override
    public final void onDestroy() {
        // Cleared before super.onDestroy() so that showSettings, reached later, no longer touches
        // the views.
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
        // This is the only place binding is set; showSettings and onCreate read it. Inflated
        // without a parent and not attached.
        binding = (ActivityIndicatorBindingBase) g_2.a(layoutInflater, R.layout.preference_activity, null, false);
        View view = binding.k();
        return new ViewAddItem(view);
    }
}
