/*
 * Shows a logo image and a message label from the welcome_fragment layout. The binding exists only
 * between onCreateView and onDestroyView. A message given to setMessage is bound at once if the
 * fragment is started, and otherwise is bound in onStart. onReady sets an even content padding,
 * the inset handlers widen the left, right and bottom padding to the inset plus that padding,
 * updateLayout applies the logo and background, and every resume asks the customer host to
 * refresh.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;
import com.dorvano.client.databinding.ImageLabelBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;

import java.util.Objects;

public class WelcomeFragment extends IndicatorFragment
{
    /**
     * Null outside the view's lifetime, so every use checks it first.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ImageLabelBinding binding;
    /**
     * Kept across view recreation, so a new binding receives it again in onStart.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String message;

    @Override
    public final boolean handleDismissAction(@NonNull Insets insets)
    {
        ViewDataBinding binding = this.binding;
        if (binding != null)
        {
            View view = binding.getRoot();
            // Example: padding 16, insets.bottom 24 and current bottom 16 give max(16, 40) = 40.
            // The padding only grows, and the top stays as it is.
            int padding = getContentPadding(view.getContext());
            int bottom = Math.max(view.getPaddingBottom(), insets.bottom + padding);
            int left = Math.max(view.getPaddingLeft(), insets.left + padding);
            int right = Math.max(view.getPaddingRight(), padding + insets.right);
            view.setPadding(left, view.getPaddingTop(), right, bottom);
        }
        return true;
    }

    @Override
    public final boolean handleLongPressAction(@NonNull Insets insets)
    {
        ViewDataBinding binding = this.binding;
        if (binding != null)
        {
            View view = binding.getRoot();
            // Same padding rule as handleDismissAction.
            int padding = getContentPadding(view.getContext());
            int bottom = Math.max(view.getPaddingBottom(), insets.bottom + padding);
            int left = Math.max(view.getPaddingLeft(), insets.left + padding);
            int right = Math.max(view.getPaddingRight(), padding + insets.right);
            view.setPadding(left, view.getPaddingTop(), right, bottom);
        }
        return true;
    }

    @NonNull
    @Override
    public final String getLogTagPrefix()
    {
        return "WelcomeFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false; the returned root is attached by the fragment framework.
        ImageLabelBinding binding = this.binding = (ImageLabelBinding) DataBindingUtil.inflate(inflater, R.layout.welcome_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView()
    {
        // Cleared before super, so a later setMessage only stores the text and does not touch
        // views.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void updateLayout(View view)
    {
        // Runs after super, then sets the logo and background only when a binding exists.
        super.updateLayout(view);

        ImageLabelBinding binding = this.binding;
        if (binding != null)
        {
            Context context = view.getContext();

            LayoutResources layout = LayoutResources.getInstance();
            ViewUtils.setImageDrawable(binding.image, layout.getYellowBackgroundLogo(context));
            ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(context));
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Runs on each resume, with no check on the host.
        this.getCustomerHost().onRefresh();
    }

    @Override
    public final void onReady()
    {
        ViewDataBinding binding = this.binding;
        if (binding != null)
        {
            View view = binding.getRoot();
            int padding = getContentPadding(view.getContext());
            // Sets all four sides to the same value, replacing any larger padding the inset
            // handlers applied earlier.
            view.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        ImageLabelBinding binding = this.binding;
        if (binding != null)
        {
            // Binds a message that setMessage stored while the fragment was stopped.
            bindMessage(this, binding);
        }
    }

    public static void bindMessage(WelcomeFragment fragment, ImageLabelBinding binding)
    {
        // Reads the message from the fragment, so the label always shows the latest stored value.
        ViewUtils.setText(binding.label, fragment.message);
    }

    public final void setMessage(String message)
    {
        // Objects.equals also handles null, so setting the same text again, null included, does
        // nothing.
        if (!Objects.equals(this.message, message))
        {
            this.message = message;
            // When the fragment is not started, the text is only stored and onStart binds it
            // later.
            if (this.isStarted())
            {
                ImageLabelBinding binding = this.binding;
                if (binding != null)
                {
                    bindMessage(this, binding);
                }
            }
        }
    }
}
