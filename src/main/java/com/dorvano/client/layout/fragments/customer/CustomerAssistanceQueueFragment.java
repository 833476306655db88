/*
 * Shows a customer's place in an assistance queue: a company label, a title, and a message that
 * uses either the paused wording or the waiting wording, which can name a target. Each setter
 * stores a value only when it differs from the current one, and repaints at once only when the
 * fragment is started and its binding exists. Otherwise onStart repaints from the stored fields.
 * bindQueueState fills the company label, updateQueueViews fills the title and message, and
 * getTargetText picks the name to show. The binding exists only from onCreateView to
 * onDestroyView, and registerWithActivity reaches the activity through the weak reference that
 * setActivity stores.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.databinding.PopupBaseBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.Company;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

import app.chat.IndicatorFragment;
import androidx.core.graphics.Insets;
import app.device.DeviceModel;
import app.device.ToolbarConfig;
import app.device.ViewUtils;
import app.callbacks.BlockDispatcher;
import tracing.PerformanceTrace;
import tooltips.TooltipHelper;

public class CustomerAssistanceQueueFragment extends IndicatorFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView. The setters, insets handlers and onResume
     * check it for null, but prepareLayout and updateLayout require it and throw without it.
     */
    private PopupBaseBinding binding;

    /**
     * Held weakly so the fragment does not keep the activity alive. It is null until setActivity
     * runs, and unwrapping yields null once the activity is collected.
     */
    private WeakReference<CustomerFragmentMarker> activityRef;

    /**
     * Supplies the company label text; when null, the label is given null text.
     */
    private Company queueState;

    /**
     * Supplies the fallback target name, used only when the queue entry has no description.
     */
    private AssistanceQueueExpertData agentInfo;

    /**
     * Its description is the preferred target name in the waiting message.
     */
    private AssistanceQueueGroupData queueEntry;

    /**
     * When true, the title and message show the pause strings and the target name is ignored.
     */
    private boolean paused;

    @Override
    public final String getLogTagPrefix() {
        return "CustomerAssistanceQueueFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToParent false; the fragment framework attaches the returned root
        // view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.customer_assistance_queue_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Dropping the binding here makes later setter calls skip repainting instead of touching
        // views that no longer exist.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public final ToolbarConfig createVoiceCommands() {
        BaseApplication.getInstance();
        PerformanceTrace.getInstance();
        return null;
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);

        PopupBaseBinding binding = this.binding;
        Objects.requireNonNull(binding);

        // The click listener gets only a weak reference, so it does not keep the fragment alive.
        final WeakReference<CustomerAssistanceQueueFragment> target = new WeakReference<>(this);

        View closeButton = binding.closeButton;
        ViewUtils.setOnClickListener(closeButton, new ClickListener(target, 3));
        // The focus-change background is installed only on devices that DeviceModel flags as
        // focusable.
        if (DeviceModel.isFocusable) {
            closeButton.setOnFocusChangeListener(new FocusBackgroundListener(0));
        }

        // The tooltip reuses the same stop voice-command string that prepareVoiceCommands reads.
        if (DeviceModel.isWearmlReady) {
            String text = this.getString(R.string.voice_command_assistance_stop);
            TooltipHelper.setTooltip(closeButton, text, null);
        }
    }

    @Override
    public final void prepareVoiceCommands(Context context, ToolbarConfig toolbarConfig) {
        super.prepareVoiceCommands(context, toolbarConfig);

        WeakReference<CustomerAssistanceQueueFragment> target = new WeakReference<>(this);
        String command = this.getString(R.string.voice_command_assistance_stop);
    }

    /**
     * Grows the root's left, right and bottom padding so content clears the insets plus the
     * content padding; it never shrinks existing padding. Example: bottom padding 16, bottom inset
     * 24 and spacing 8 give max(16, 32) = 32. The method returns true even when there is no
     * binding.
     */
    @Override
    public final boolean handleSelectAction(Insets fullInsets) {
        PopupBaseBinding binding = this.binding;
        if (binding != null) {
            View root = binding.getRoot();
            int spacing = IndicatorFragment.getContentPadding(root.getContext());
            final int paddingBottom = Math.max(root.getPaddingBottom(), fullInsets.bottom + spacing);
            final int paddingLeft = Math.max(root.getPaddingLeft(), fullInsets.left + spacing);
            final int paddingRight = Math.max(root.getPaddingRight(), fullInsets.right + spacing);
            // Top padding passes through unchanged, so only the left, right and bottom edges react
            // to insets.
            root.setPadding(paddingLeft, root.getPaddingTop(), paddingRight, paddingBottom);
        }
        return true;
    }

    /**
     * Same padding computation as handleSelectAction. Example: left padding 40, left inset 0 and
     * spacing 8 give max(40, 8), so the padding stays 40.
     */
    @Override
    public final boolean handleSwipeAction(Insets fullInsets) {
        PopupBaseBinding binding = this.binding;
        if (binding != null) {
            View root = binding.getRoot();
            int spacing = IndicatorFragment.getContentPadding(root.getContext());
            final int paddingBottom = Math.max(root.getPaddingBottom(), fullInsets.bottom + spacing);
            final int paddingLeft = Math.max(root.getPaddingLeft(), fullInsets.left + spacing);
            final int paddingRight = Math.max(root.getPaddingRight(), fullInsets.right + spacing);
            root.setPadding(paddingLeft, root.getPaddingTop(), paddingRight, paddingBottom);
        }
        return true;
    }

    /**
     * Reapplies the logo, background, bubble and text colours from the current context's
     * resources. requireNonNull means it throws if called while no view exists.
     */
    @Override
    public final void updateLayout(View rootView) {
        super.updateLayout(rootView);

        PopupBaseBinding binding = this.binding;
        Objects.requireNonNull(binding);

        Context context = rootView.getContext();
        LayoutResources resources = LayoutResources.getInstance();

        ViewUtils.setImageDrawable(binding.logoView, resources.getYellowBackgroundLogo(context));

        Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
        ViewUtils.setBackgroundColor(rootView, backgroundColor);

        ViewUtils.setBackgroundKeepPadding(binding.containerLayout, resources.getBubbleBackground(context));

        Integer textColor = LayoutColorResolver.getTextColor(context);
        ViewUtils.setTextColor(binding.companyLabel, textColor);
        ViewUtils.setTextColor(binding.messageLabel, textColor);
        ViewUtils.setTextColor(binding.titleLabel, textColor);
    }

    @Override
    public final void onResume() {
        // On every resume, input focus moves to the close button; this is skipped when the views
        // are gone.
        super.onResume();

        PopupBaseBinding binding = this.binding;
        if (binding != null) {
            View closeButton = binding.closeButton;
            closeButton.requestFocus();
        }
    }
    /**
     * Sets all four paddings to the plain content padding, which undoes any growth applied by the
     * two insets handlers.
     */
    public final void onResumeLayout() {
        PopupBaseBinding binding = this.binding;
        if (binding != null) {
            View root = binding.getRoot();
            int border = IndicatorFragment.getContentPadding(root.getContext());
            root.setPadding(border, border, border, border);
        }
    }

    /**
     * Repaints from the stored fields, so values set while the fragment was stopped (when the
     * setters skipped repainting) appear now.
     */
    @Override
    public final void onStart() {
        super.onStart();

        final PopupBaseBinding binding = this.binding;
        if (binding != null) {
            CustomerAssistanceQueueFragment.bindQueueState(this, binding);
        }

        final PopupBaseBinding binding2 = this.binding;
        if (binding2 != null) {
            CustomerAssistanceQueueFragment.updateQueueViews(this, binding2);
        }
    }

    /**
     * Static helper: writes queueState.name into the company label, or null when no state is set.
     */
    public static void bindQueueState(CustomerAssistanceQueueFragment fragment, PopupBaseBinding binding) {
        String text = null;

        Company state = fragment.queueState;
        TextView label = binding.companyLabel;
        if (state != null) {
            text = state.name;
        }
        ViewUtils.setText(label, text);
    }

    /**
     * Paused state wins and shows the pause title and message. Otherwise the message is the
     * generic queue text when getTargetText returns null or "", and the targeted format otherwise.
     * In the paused branch the message label is null-checked; in the waiting branch it is passed
     * straight to ViewUtils.setText.
     */
    public static void updateQueueViews(CustomerAssistanceQueueFragment fragment, PopupBaseBinding binding) {
        String text;

        if (fragment.paused) {

            TextView label = binding.messageLabel;
            if (label != null) {
                label.setText(R.string.av_queue_pause_text);
            }

            TextView label2 = binding.titleLabel;
            if (label2 != null) {
                label2.setText(R.string.av_queue_pause_title);
            }
        }

        else {

            TextView label = binding.messageLabel;
            String targetName = fragment.getTargetText();

            if (TextUtils.isEmpty(targetName)) {
                text = fragment.getString(R.string.av_queue_text);
            }
            else {
                String format = fragment.getString(R.string.av_queue_targeted_text);
                // The name is upper-cased with the default locale before formatting. Example: a
                // target of "tier 2" is inserted as "TIER 2".
                text = String.format(Locale.getDefault(), format, targetName.toUpperCase());
            }

            ViewUtils.setText(label, text);

            TextView label2 = binding.titleLabel;
            if (label2 != null) {
                label2.setText(R.string.av_queue_title);
            }
        }
    }

    /**
     * Does nothing once the weak activity is gone. Otherwise it casts the referent to
     * CustomerActivity (anything else throws ClassCastException) and selects this fragment. Then,
     * only when queueState is non-null, it runs BlockDispatcher selector 11 with that activity.
     */
    public final void registerWithActivity() {

        CustomerFragmentMarker activity = (CustomerFragmentMarker) Utilities.unwrap(this.activityRef);
        if (activity != null) {
            CustomerActivity customerActivity = (CustomerActivity) activity;
            customerActivity.selectCustomerFragment(this);
            Utilities.ifNotNull(this.queueState, new BlockDispatcher(this, 11, customerActivity), null);
        }
    }

    public final void setActivity(CustomerActivity activity) {
        // Stored weakly; a later call replaces the previous activity.
        this.activityRef = Utilities.weakWrap(activity);
    }

    /**
     * Objects.equals treats two nulls as equal, so setting null twice causes no second repaint.
     */
    public final void setAgentInfo(AssistanceQueueExpertData info) {

        if (!Objects.equals(agentInfo, info)) {
            agentInfo = info;
            if (this.isStarted()) {
                PopupBaseBinding binding = this.binding;
                if (binding != null) {
                    updateQueueViews(this, binding);
                }
            }
        }
    }

    /**
     * Example: an entry description of "" and an agent display name "Tier 2" return "Tier 2". With
     * no entry and no agent the result is null, which updateQueueViews turns into the generic
     * text.
     */
    public final String getTargetText() {

        String name = null;

        AssistanceQueueGroupData entry = this.queueEntry;
        if (entry != null) {
            name = entry.description;
        }

        // TextUtils.isEmpty covers both null and "", so a blank description also falls through to
        // the agent name.
        if (TextUtils.isEmpty(name)) {

            name = null;

            AssistanceQueueExpertData info = this.agentInfo;
            if (info != null) {
                name = info.getDisplayName();
            }

        }

        return name;
    }

    /**
     * Same change-check-then-repaint pattern as setAgentInfo, because both values feed
     * getTargetText.
     */
    public final void setQueueEntry(AssistanceQueueGroupData data) {

        if (!Objects.equals(queueEntry, data)) {
            queueEntry = data;
            if (isStarted()) {
                PopupBaseBinding binding = this.binding;
                if (binding != null) {
                    updateQueueViews(this, binding);
                }
            }
        }
    }

    /**
     * Only the company label is repainted here; the title and message do not depend on queueState.
     */
    public final void setQueueState(Company state) {

        if (!Objects.equals(queueState, state)) {
            queueState = state;
            if (isStarted()) {
                PopupBaseBinding binding = this.binding;
                if (binding != null) {
                    bindQueueState(this, binding);
                }
            }
        }
    }

    public final void setPaused(boolean paused) {

        // Comparing the primitive avoids a repaint when the paused state is set to what it already
        // is.
        if (this.paused != paused) {
            this.paused = paused;
            if (isStarted()) {
                PopupBaseBinding binding = this.binding;
                if (binding != null) {
                    updateQueueViews(this, binding);
                }
            }
        }
    }
}
