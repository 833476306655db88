/*
 * Dispatches on a variant fixed at construction. With variant 0, a_4 sets up the activity's top
 * bar and loading indicator from a binding. With any other variant, a_4 hands loaded
 * TranslationSettings to a DispatchRunnable on the UI thread. Failures go to i, which queues an
 * error dialog regardless of variant. The activity is held strongly for as long as the callback
 * lives.
 */
package app.chat;

import android.app.Activity;
import android.widget.ImageView;

import com.dorvano.client.databinding.ActivityIndicatorBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import bindings.TopBarBinding;

import alerts.ErrorDialogModel;

import app.dialogs.DialogManager;

/**
 * Callback blocks used by {@link ExpertChatRoomTranslationSettingsActivity}.
 */
public final class TranslationSettingsCallback implements Utilities.IfLetBlock, Blocks.SuccessBlock,
        Blocks.FailureBlock {

    public final int variant;
    public final ExpertChatRoomTranslationSettingsActivity activity;

    public TranslationSettingsCallback(ExpertChatRoomTranslationSettingsActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public void a_4(Object value) {
        int variant = this.variant;
        ExpertChatRoomTranslationSettingsActivity context = this.activity;
        switch (variant) {
            case 0: {
                // Variant 0 expects an ActivityIndicatorBindingBase; a value of any other type
                // throws ClassCastException.
                final ActivityIndicatorBindingBase binding = (ActivityIndicatorBindingBase) value;
                TopBarBinding topBarBinding = binding.topBar;
                LayoutResources layoutResources = LayoutResources.getInstance();
                ImageView logoView = topBarBinding.logoView;
                logoView.setImageDrawable(layoutResources.getActyLogo(context, true));
                // 0 is View.VISIBLE and 8 is View.GONE, so the logo is shown in place of the title
                // text.
                logoView.setVisibility(0);
                topBarBinding.titleView.setVisibility(8);
                topBarBinding.toolbar.setBackgroundColor(context.getColor(R.color.black));
                context.setSupportActionBar(topBarBinding.toolbar);
                ActivityIndicatorView indicatorView = binding.activityIndicator;
                // The indicator is made visible and given the loading-settings warning text.
                indicatorView.setVisibility(0);
                indicatorView.setText(context.getString(R.string.operator_chat_settings_loading_settings_warning));
                return;
            }
            default: {
                final TranslationSettings obj = (TranslationSettings) value;
                // Posted with runOnUiThread, which runs the runnable at once when already on the
                // UI thread and queues it otherwise.
                context.runOnUiThread(new DispatchRunnable(context, 0, obj));
                return;
            }
        }
    }

    @Override
    public void i(Throwable error) {
        // Failures are shown as an error alert, whatever the variant.
        DialogManager.enqueueRequest(() -> new ErrorDialogModel(error));
    }
}
