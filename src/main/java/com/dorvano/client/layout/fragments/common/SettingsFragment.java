/*
 * Server and option settings screen, with three boolean options shown as radio pairs and a server
 * host field whose query can name a non-production environment. State lives in the fields, not the
 * views. Each setter stores a changed value and redraws only while the fragment is started and has
 * a binding, and onStart redraws everything, so values set while the view is gone still appear
 * later. Clicks arrive through ClickDispatcher codes 7–13. The submit code runs
 * commitServerSettings, which parses the host field, updates state through the setters and reports
 * the result to the AttachmentCallback.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.chat.IndicatorFragment;
import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ViewUtils;
import app.dispatch.HashUtils;
import androidx.core.graphics.Insets;
import com.dorvano.client.databinding.AbstractExpertRadioFormBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Objects;

@SuppressWarnings({"unused"})
public class SettingsFragment extends IndicatorFragment {
    // Query parameter that carries a non-production environment name in the host field, both when
    // shown and when parsed back.
    private static final String QUERY_EXPERT = "expert";

    // Null before onCreateView and after onDestroyView; every use outside prepareLayout and
    // updateLayout checks for it.
    private AbstractExpertRadioFormBinding binding;
    // Read again at commit time, when the callback may already be gone.
    private WeakReference<AttachmentCallback> listener;

    // Initial state: the first and second options are on, the third is off, and the server is in
    // production with no custom URI.
    private boolean firstOption = true;
    private boolean secondOption = true;
    private boolean thirdOption;

    private Uri serverUri;
    private ServerEnvironment serverMode = ServerEnvironment.PRODUCTION;

    public SettingsFragment() {
    }

    // An equal value returns early, so a repeated call never redraws.
    public final void setFirstOption(boolean firstOption) {
        if (this.firstOption != firstOption) {
            this.firstOption = firstOption;
            if (isStarted() && binding != null)
                bindFirstOption(this, binding);
        }
    }

    public final void setSecondOption(boolean secondOption) {
        if (this.secondOption != secondOption) {
            this.secondOption = secondOption;
            if (isStarted() && binding != null)
                bindSecondOption(this, binding);
        }
    }

    public final void setThirdOption(boolean value) {
        if (this.thirdOption != value) {
            this.thirdOption = value;
            if (isStarted() && binding != null)
                bindThirdOption(this, binding);
        }
    }

    // Compared with Objects.equals, so null is a valid value and clearing an already null URI does
    // nothing.
    public final void setServerUri(Uri serverUri) {
        if (!Objects.equals(this.serverUri, serverUri)) {
            this.serverUri = serverUri;
            if (isStarted() && binding != null)
                updateServerHost(this, binding);
        }
    }

    // The URI and the mode feed the same host text, so a change to either rewrites the input
    // field.
    public final void setServerMode(ServerEnvironment serverMode) {
        if (this.serverMode != serverMode) {
            this.serverMode = serverMode;
            if (isStarted() && binding != null)
                updateServerHost(this, binding);
        }
    }

    // All three inset callbacks apply the same kind 2 adjustment to the root layout and report the
    // insets as handled, even when there is no view to adjust.
    @Override
    public final boolean handleDismissAction(Insets insets) {
        if (binding != null)
            ViewUtils.applyLayoutParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new MarginAdjuster(this, binding.rootLayout, insets, 2));
        return true;
    }

    @Override
    public final boolean handleLongPressAction(Insets insets) {
        if (binding != null)
            ViewUtils.applyLayoutParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new MarginAdjuster(this, binding.rootLayout, insets, 2));
        return true;
    }

    @Override
    public final boolean handleSwipeAction(Insets insets) {
        if (binding != null)
            ViewUtils.applyLayoutParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new MarginAdjuster(this, binding.rootLayout, insets, 2));
        return true;
    }

    @Override
    public final String getLogTagPrefix() {
        return "SettingsFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the framework adds the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Clearing the binding here is what the null checks in the setters and in onStart rely on
        // once the view is destroyed.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);

        // Throws without a live binding, so this must run after onCreateView.
        final AbstractExpertRadioFormBinding binding = Objects.requireNonNull(this.binding);
        // All seven listeners share this one weak reference, so none of them keeps the fragment
        // alive.
        final WeakReference<SettingsFragment> reference = new WeakReference<>(this);

        binding.fourthLabel.setText(String.format(getString(R.string.options_server_host_title),
                getString(R.string.app_name)));

        // The role group and its label are always hidden; the third option's choices show only on
        // see-through devices, though its state is bound on every device.
        ViewUtils.setVisibility(binding.roleGroup, View.GONE);
        ViewUtils.setVisibility(binding.roleLabel, View.GONE);
        ViewUtils.setVisibility(binding.thirdChoices, DeviceModel.isSeeThrough ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(binding.thirdLabel, DeviceModel.isSeeThrough ? View.VISIBLE : View.GONE);
        // Each code selects the handler in ClickDispatcher, so changing a number here changes the
        // action its button runs.
        ViewUtils.setOnClickListener(binding.roleFirstButton, new ClickDispatcher(
                reference, 7));
        ViewUtils.setOnClickListener(binding.roleSecondButton, new ClickDispatcher(
                reference, 8));
        ViewUtils.setOnClickListener(binding.thirdRadioButton, new ClickDispatcher(
                reference, 9));
        ViewUtils.setOnClickListener(binding.fourthRadioButton, new ClickDispatcher(
                reference, 10));
        ViewUtils.setOnClickListener(binding.fifthRadioButton, new ClickDispatcher(
                reference, 11));
        ViewUtils.setOnClickListener(binding.sixthRadioButton, new ClickDispatcher(
                reference, 12));
        ViewUtils.setOnClickListener(binding.submitButton, new ClickDispatcher(
                reference, 13));
    }

    @Override
    public final void updateLayout(View view) {
        super.updateLayout(view);

        final Context context = view.getContext();
        final LayoutResources resources = LayoutResources.getInstance();
        final AbstractExpertRadioFormBinding binding = Objects.requireNonNull(this.binding);

        // Colors are resolved once per call; the fifth label takes the title color and the other
        // labels take the plain text color.
        final Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
        final Integer buttonTextColor = LayoutColorResolver.getButtonTextColor(context);
        final Integer contentTextColor = LayoutColorResolver.getTextColor(context);
        final Integer dividerTextColor = LayoutColorResolver.getTitleTextColor(context);

        ViewUtils.setBackgroundColor(view, backgroundColor);
        ViewUtils.setBackgroundKeepPadding(binding.rootLayout, resources.getBubbleBackground(context));
        ViewUtils.setImageDrawable(binding.roleImage, resources.getDarkBackgroundLogo(context));

        ViewUtils.setTextColor(binding.roleLabel, contentTextColor);
        ViewUtils.setTextColor(binding.secondLabel, contentTextColor);
        ViewUtils.setTextColor(binding.fourthLabel, contentTextColor);
        ViewUtils.setTextColor(binding.fifthLabel, dividerTextColor);

        final RadioButton firstRoleButton = binding.roleFirstButton;
        ViewUtils.setTextColor(firstRoleButton, buttonTextColor);
        // Within each radio pair the segmented background flags are swapped, (false, true) then
        // (true, false), except the third/fourth pair, which is in the reverse order.
        ViewUtils.setBackgroundKeepPadding(firstRoleButton, resources.getSegmentedButtonBackground(context, false, true));
        final RadioButton secondRoleButton = binding.roleSecondButton;
        ViewUtils.setTextColor(secondRoleButton, buttonTextColor);
        ViewUtils.setBackgroundKeepPadding(secondRoleButton, resources.getSegmentedButtonBackground(context, true, false));

        final RadioButton thirdRadioButton = binding.thirdRadioButton;
        ViewUtils.setTextColor(thirdRadioButton, buttonTextColor);
        ViewUtils.setBackgroundKeepPadding(thirdRadioButton, resources.getSegmentedButtonBackground(context, true, false));
        final RadioButton fourthRadioButton = binding.fourthRadioButton;
        ViewUtils.setTextColor(fourthRadioButton, buttonTextColor);
        ViewUtils.setBackgroundKeepPadding(fourthRadioButton, resources.getSegmentedButtonBackground(context, false, true));

        final RadioButton fifthRadioButton = binding.fifthRadioButton;
        ViewUtils.setTextColor(fifthRadioButton, buttonTextColor);
        ViewUtils.setBackgroundKeepPadding(fifthRadioButton, resources.getSegmentedButtonBackground(context, false, true));
        final RadioButton sixthRadioButton = binding.sixthRadioButton;
        ViewUtils.setTextColor(sixthRadioButton, buttonTextColor);
        ViewUtils.setBackgroundKeepPadding(sixthRadioButton, resources.getSegmentedButtonBackground(context, true, false));

        final Button commitButton = binding.submitButton;
        ViewUtils.setTextColor(commitButton, buttonTextColor);
        ViewUtils.setBackgroundKeepPadding(commitButton, resources.getRoundedButtonBackground(context));
    }

    @Override
    public final void onReady() {
        // Resets the root layout's margins to plain content padding on all sides, the baseline the
        // inset handlers then raise.
        if (binding != null)
            ViewUtils.applyLayoutParams(binding.rootLayout, ViewGroup.MarginLayoutParams.class, new MarginApplier(this, binding.rootLayout, 2));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Rebinds every control from the fields, since setters called while the fragment was
        // stopped stored their values without drawing them.
        if (binding != null)
            bindFirstOption(this, binding);
        if (binding != null)
            bindSecondOption(this, binding);
        if (binding != null)
            bindThirdOption(this, binding);
        if (binding != null)
            updateServerHost(this, binding);
    }

    @Override
    public final void setNavigationVisible(boolean visible) {
        // The argument is ignored: with expert mode active navigation is hidden, and otherwise the
        // call does nothing, not even reaching the superclass.
        if (PersistenceHelper.isExpertModeActive())
            super.setNavigationVisible(false);
    }

    public final void setListener(@Nullable AttachmentCallback listener) {
        this.listener = Utilities.r(listener);
    }

    // Parses the typed host (forcing https) and takes the environment from its query.
    public static void commitServerSettings(@NonNull View showAdvanced, @NonNull SettingsFragment fragment) {
        Uri serverUri = null;
        final AbstractExpertRadioFormBinding binding = fragment.binding;
        if (binding != null) {
            final @Nullable String host = HashUtils.getText(binding.inputField);
            if (!TextUtils.isEmpty(host)) {
                final StringBuilder hostBuilder = new StringBuilder(host);
                if (hostBuilder.indexOf("://") < 0)
                    hostBuilder.insert(0, "https://");
                serverUri = Uri.parse(hostBuilder.toString());
                serverUri = serverUri.buildUpon().scheme("https").build();
            }
        }
        // Empty input or a missing binding resets the state to no custom server in production
        // mode.
        if (serverUri != null) {
            // The query is stripped before storing because it only carries the environment name;
            // while the fragment is started these setters also redraw the field.
            fragment.setServerUri(serverUri.buildUpon().clearQuery().build());
            fragment.setServerMode(ServerEnvironment.fromName(
                    serverUri.getQueryParameter(QUERY_EXPERT), ServerEnvironment.PRODUCTION));
        } else {
            fragment.setServerUri(null);
            fragment.setServerMode(ServerEnvironment.PRODUCTION);
        }
        // The listener always gets a non-null host, with an empty string standing for no custom
        // server.
        String host = fragment.serverUri != null ? fragment.serverUri.getHost() : null;
        if (host == null)
            host = "";
        final AttachmentCallback listener = (AttachmentCallback) Utilities.p(fragment.listener);
        if (listener != null) {
            // The callback takes the second option before the first, then the third.
            listener.onAttachmentSelected(fragment, host, fragment.serverMode,
                    fragment.secondOption, fragment.firstOption, fragment.thirdOption);
        }
    }

    // A true firstOption checks roleSecondButton and unchecks roleFirstButton; false does the
    // opposite.
    public static void bindFirstOption(@NonNull SettingsFragment fragment, @NonNull AbstractExpertRadioFormBinding binding) {
        applyRadioSelection(binding.getRoot().getContext(), binding.roleSecondButton,
                binding.roleFirstButton, fragment.firstOption);
    }

    // A true thirdOption checks sixthRadioButton and unchecks fifthRadioButton.
    public static void bindThirdOption(@NonNull SettingsFragment fragment, @NonNull AbstractExpertRadioFormBinding binding) {
        applyRadioSelection(binding.getRoot().getContext(), binding.sixthRadioButton,
                binding.fifthRadioButton, fragment.thirdOption);
    }

    // A true secondOption checks thirdRadioButton and unchecks fourthRadioButton.
    public static void bindSecondOption(@NonNull SettingsFragment fragment, @NonNull AbstractExpertRadioFormBinding binding) {
        applyRadioSelection(binding.getRoot().getContext(), binding.thirdRadioButton,
                binding.fourthRadioButton, fragment.secondOption);
    }

    // Non-production environments are shown as a query appended to the host.
    public static void updateServerHost(@NonNull SettingsFragment fragment, @NonNull AbstractExpertRadioFormBinding binding) {
        // Example: for a non-production mode named beta with no stored URI, this falls back to
        // ApiEndpoints.CLIENT_URL and shows its host followed by "?expert=beta".
        // commitServerSettings parses that text back to the same mode.
        Uri displayUri = fragment.serverUri;
        final ServerEnvironment mode = fragment.serverMode;
        if (mode != ServerEnvironment.PRODUCTION) {
            if (displayUri == null)
                displayUri = ApiEndpoints.CLIENT_URL;
            final Uri.Builder displayBuilder = displayUri.buildUpon();
            displayBuilder.appendQueryParameter(QUERY_EXPERT, mode.name);
            displayUri = displayBuilder.build();
        }
        // In production only the host is shown, so a custom port or path in the stored URI does
        // not appear in the field.
        if (displayUri == null)
            ViewUtils.setText(binding.inputField, null);
        else if (mode == ServerEnvironment.PRODUCTION)
            ViewUtils.setText(binding.inputField, displayUri.getHost());
        else
            ViewUtils.setText(binding.inputField, displayUri.getHost() + "?" + displayUri.getQuery());
    }

    // When both buttons are present they end up in opposite checked states, and the checked one
    // takes the button text color while the other turns gray; a null button is neither checked nor
    // unchecked.
    public static void applyRadioSelection(Context context,
                                           @Nullable RadioButton showAdvanced, @Nullable RadioButton hideAdvanced, boolean selected) {
        final Integer activeColor = LayoutColorResolver.getButtonTextColor(context);
        final Integer defaultColor = ResourceCache.getColor(context, R.color.gray);
        if (showAdvanced != null)
            showAdvanced.setChecked(selected);
        if (hideAdvanced != null)
            hideAdvanced.setChecked(!selected);
        ViewUtils.setTextColor(showAdvanced, selected ? activeColor : defaultColor);
        ViewUtils.setTextColor(hideAdvanced, selected ? defaultColor : activeColor);
    }
}
