/*
 * Shows a feedback prompt after an assistance session with three rated buttons and a skip entry.
 * Each is wired to a ClickAction that sends a FeedbackRequest and then asks the customer host to
 * dismiss the screen. The view is inflated in onCreateView and the binding lives until
 * onDestroyView. So onViewCreated and updateLayout require the binding, and the inset handlers do
 * nothing without it. Tooltips are attached only when DeviceModel.isWearmlReady is set. The select
 * and swipe inset handlers never shrink the root padding, and resetInsets brings it back to the
 * uniform content padding.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.chat.IndicatorFragment;

import com.dorvano.client.databinding.ChatToolbarBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.data.FeedbackType;
import com.dorvano.roots.BaseApplication;

import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ToolbarConfig;
import app.device.ViewUtils;
import tracing.PerformanceTrace;
import tooltips.TooltipHelper;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class AssistanceFeedbackFragment extends IndicatorFragment
{
    
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private ChatToolbarBinding binding;
    
    @Override
    public final String getLogTagPrefix()
    {
        return "CustomerAssistanceFeedbackFragment";
    }
    
    /* Binding */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned root itself.
        binding = (ChatToolbarBinding) DataBindingUtil.inflate(inflater, R.layout.customer_assistance_feedback_fragment, container, false);
        return binding.getRoot();
    }
    
    @Override
    public final void onDestroyView()
    {
        // Cleared first so later callbacks see null and skip their work instead of touching a
        // destroyed view.
        binding = null;
        super.onDestroyView();
    }
    
    /**
     * Returns null, so this fragment supplies no ToolbarConfig of its own from here.
     */
    @Override
    public final ToolbarConfig createVoiceCommands()
    {
        BaseApplication.getInstance();
        PerformanceTrace.start();
        return null;
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (DeviceModel.isWearmlReady)
        {
            TooltipHelper.attach(view);
        }
        // Throws NullPointerException when no live view exists, for example after onDestroyView.
        final ChatToolbarBinding binding = Objects.requireNonNull(
            this.binding
        );
        // A null FeedbackType marks the skip entry, and ClickAction then sends nothing and only
        // dismisses. The tooltip string and the type are chosen separately for each button.
        this.bindFeedbackButton(binding.backButton, R.string.voice_command_assistance_feedback_very_bad, FeedbackType.BAD);
        this.bindFeedbackButton(binding.menuButton, R.string.voice_command_assistance_feedback_good, FeedbackType.GOOD);
        this.bindFeedbackButton(binding.actionButton, R.string.voice_command_assistance_feedback_bad, FeedbackType.NEUTRAL);
        this.bindFeedbackButton(binding.titleText, R.string.general_skip, null);
    }
    
    public final void bindFeedbackButton(final View button, final int commandId, final FeedbackType type)
    {
        // The listener holds only a weak reference, so a click arriving after the fragment is gone
        // is ignored by ClickAction rather than keeping the fragment alive.
        final WeakReference<AssistanceFeedbackFragment> reference = new WeakReference<>(this);
        // Kind 0 is the only branch ClickAction handles; any other kind would make the click do
        // nothing.
        button.setOnClickListener(new ClickAction(reference, 0, type));
        if (DeviceModel.isWearmlReady)
        {
            // getString on the fragment needs it to be attached, so this must run while the
            // fragment has a host.
            TooltipHelper.setTooltip(button, this.getString(commandId), null);
        }
    }
    
    @Override
    public final void prepareVoiceCommands(Context context, final ToolbarConfig toolbar)
    {
        super.prepareVoiceCommands(context, toolbar);
        final WeakReference<AssistanceFeedbackFragment> reference =
            new WeakReference<>(this);
        final String notGood = context.getString(R.string.voice_command_assistance_feedback_very_bad);
        final WeakReference<AssistanceFeedbackFragment> reference2 =
            new WeakReference<>(this);
        final String bad = context.getString(R.string.voice_command_assistance_feedback_bad);
        final WeakReference<AssistanceFeedbackFragment> reference3 =
            new WeakReference<>(this);
        final String good = context.getString(R.string.voice_command_assistance_feedback_good);
        final WeakReference<AssistanceFeedbackFragment> reference4 =
            new WeakReference<>(this);
        final String skip = context.getString(R.string.general_skip);
    }
    
    @Override
    public final void updateLayout(final View text)
    {
        super.updateLayout(text);
        final ChatToolbarBinding binding = Objects.requireNonNull(
            this.binding
        );
        final Context context = text.getContext();
        final LayoutResources instance = LayoutResources.getInstance();
        ViewUtils.setImageDrawable(binding.statusIcon, instance.getYellowBackgroundLogo(context));
        // The plain background color goes on the view passed in, while the bubble drawable goes on
        // rootLayout.
        ViewUtils.setBackgroundColor(text, LayoutColorResolver.getBackgroundColor(context));
        ViewUtils.setBackgroundKeepPadding(binding.rootLayout, instance.getBubbleBackground(context));
        // The button backgrounds come from ResourceCache: red for the BAD button, green for GOOD
        // and yellow for NEUTRAL. The skip text gets only a text color.
        ViewUtils.setBackgroundKeepPadding(binding.backButton, ResourceCache.getDrawable(context, R.drawable.assistance_feedback_red, false));
        ViewUtils.setBackgroundKeepPadding(binding.menuButton, ResourceCache.getDrawable(context, R.drawable.assistance_feedback_green, false));
        ViewUtils.setBackgroundKeepPadding(binding.actionButton, ResourceCache.getDrawable(context, R.drawable.assistance_feedback_yellow, false));
        final Integer textColor = LayoutColorResolver.getTextColor(context);
        ViewUtils.setTextColor(binding.subtitleText, textColor);
        ViewUtils.setTextColor(binding.titleText, textColor);
    }
    
    
    public final void resetInsets()
    {
        if (binding != null)
        {
            final ChatToolbarBinding binding = this.binding;
            final View view = binding.getRoot();
            // Sets all four sides to the content padding, undoing whatever the inset handlers
            // added.
            final int padding = IndicatorFragment.getContentPadding(view.getContext());
            view.setPadding(padding, padding, padding, padding);
        }
    }
    
    @Override
    public final boolean handleSelectAction(final Insets insets)
    {
        if (binding != null)
        {
            final ChatToolbarBinding binding = this.binding;
            final View view = binding.getRoot();
            final int padding = IndicatorFragment.getContentPadding(view.getContext());
            // Each side except the top takes the larger of its current padding and the content
            // padding plus the inset. Example: content padding 16, left inset 24 and current left
            // 16 give max(16, 40) = 40, and a later call with inset 0 still leaves 40.
            view.setPadding(
                Math.max(view.getPaddingLeft(), padding + insets.left),
                view.getPaddingTop(),
                Math.max(view.getPaddingRight(), padding + insets.right),
                Math.max(view.getPaddingBottom(), padding + insets.bottom)
            );
        }
        // Returns true even when there is no view, so the caller treats the insets as handled
        // either way.
        return true;
    }
    
    @Override
    public final boolean handleSwipeAction(final Insets insets)
    {
        if (binding != null)
        {
            final ChatToolbarBinding binding = this.binding;
            final View view = binding.getRoot();
            final int padding = IndicatorFragment.getContentPadding(view.getContext());
            // Applies the same padding rule as handleSelectAction, and also never shrinks the
            // padding.
            view.setPadding(
                Math.max(view.getPaddingLeft(), padding + insets.left),
                view.getPaddingTop(),
                Math.max(view.getPaddingRight(), padding + insets.right),
                Math.max(view.getPaddingBottom(), padding + insets.bottom)
            );
        }
        return true;
    }
}
