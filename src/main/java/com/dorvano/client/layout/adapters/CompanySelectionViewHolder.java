/*
 * Holds one company row: a subtitle line, a name line, a favorite star on the left and an info
 * icon on the right, with each setter updating its view only when the value changes. The
 * constructor attaches ActionClickListener instances that keep this holder only through a weak
 * reference, and the public infoListener and selectListener fields are the consumers reached from
 * those clicks. On devices where DeviceModel.isKnownDevice is set, the divider becomes the select
 * target, and each control gets a tooltip numbered by the row's position. setStyle widens the
 * horizontal padding by the given insets.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AppLog;
import app.device.ResourceCache;
import app.device.ViewUtils;
import app.device.DeviceModel;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.consumers.ActivityConsumer;
import tooltips.TooltipHelper;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.databinding.ActionHeaderBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

public final class CompanySelectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Consumer slots assigned from outside; they may be null, and a select tap then does nothing.
     */
    public ActivityConsumer infoListener;

    public ActivityConsumer selectListener;
    private final ActionHeaderBinding binding;

    private boolean favorite;
    /**
     * Zero-based row index; labels show it plus one.
     */
    private int position;
    private String subtitle;
    private String name;
    private String infoText;

    /**
     * Starts as Insets.NONE so setStyle always has a non-null value to compare.
     */
    private Insets style = Insets.NONE;

    public CompanySelectionViewHolder(ActionHeaderBinding binding) {
        super(binding.getRoot());

        this.binding = binding;

        // A weak reference lets click listeners reach the holder without keeping it alive.
        WeakReference ref = new WeakReference<>(this);
        ConstantsHolder.getConstants();

        // Listener indexes: 2 for the star, 3 for the info icon, 4 for selecting the row.
        binding.leftIcon.setOnClickListener(new ActionClickListener(ref, 2));
        binding.rightIcon.setOnClickListener(new ActionClickListener(ref, 3));

        ActionClickListener listener = new ActionClickListener(ref, 4);
        boolean wearable = DeviceModel.isKnownDevice;

        int state;

        // On wearables the divider acts as the select target; elsewhere the whole row does.
        if (wearable) {
            View dividerView = binding.divider;
            state = View.VISIBLE;
            dividerView.setVisibility(state);
            dividerView.setOnClickListener(listener);
        } else {
            this.itemView.setOnClickListener(listener);
        }

        // The constructor pushes the initial field values into the views: a null subtitle hides
        // titleText (GONE), favorite false shows the empty star, and a null infoText hides the
        // info icon. The setters skip unchanged values, so this first sync is what makes a new
        // holder's views match its fields.
        String titleValue = this.subtitle;
        ViewUtils.setText(binding.titleText, titleValue);
        state =  TextUtils.isEmpty(titleValue) ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibility(binding.titleText, state);

        boolean favoriteValue = this.favorite;
        ImageView imageView = binding.leftIcon;
        int drawableId = favoriteValue ? R.drawable.general_star_full_yellow : R.drawable.general_star_empty_white;

        if (imageView != null) {
            imageView.setImageResource(drawableId);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // info text comes and goes.
        state = TextUtils.isEmpty(this.infoText) ? View.INVISIBLE : View.VISIBLE;
        imageView = binding.rightIcon;
        ViewUtils.setVisibility(imageView, state);

        String text = this.name;
        ViewUtils.setText(binding.subtitleText, text);

        updateAccessibilityLabels();
    }

    public static void showInfoDialog(CompanySelectionViewHolder holder) {
        // Nothing is shown when the row has no info text; the dialog uses the name as its title
        // and has only an OK button.
        String infoText = holder.infoText;
        boolean empty = TextUtils.isEmpty(infoText);
        if(!empty) {
            View itemView = holder.itemView;
            Context context = itemView.getContext();

            int id = R.string.general_ok;
            String text = context.getString(id);
            LabeledBlock ok = new LabeledBlock(text, null);
            String title = holder.name;

            DialogManager.showDialog(title, infoText, null, ok, null, 0);
        }
    }

    public final void setInfoText(String infoText) {
        if (!Objects.equals(this.infoText, infoText)) {
            this.infoText = infoText;
            int state = TextUtils.isEmpty(infoText) ? View.INVISIBLE : View.VISIBLE;
            ImageView rightIcon = binding.rightIcon;
            ViewUtils.setVisibility(rightIcon, state);
        }
    }

    public final void setStyle(final Insets style) {
        final Insets old = this.style;

        if(!old.equals(style)) {
            this.style = style;
            View root = binding.getRoot();
            Context context = itemView.getContext();
            int id  = R.dimen.customer_company_selection_row_horizontal_padding;
            // A missing dimension counts as zero padding.
            Float dimen = ResourceCache.getDimension(context, id);
            int padding = 0;

            if (dimen != null) {
                padding = Math.round(dimen);
            }

            // Padding only grows: with a 16 px dimension, left inset 24 and current left padding
            // 20, left becomes max(20, 40) = 40, and a later smaller inset keeps 40.
            int left = Math.max(root.getPaddingLeft(), style.left + padding);
            int right = Math.max(root.getPaddingRight(), padding + style.right);

            root.setPadding(left, root.getPaddingTop(), right, root.getPaddingBottom());
        }
    }

    public final void setName(final String name) {
        if (!Objects.equals(this.name, name)) {
            this.name = name;
            ViewUtils.setText(this.binding.subtitleText, name);
        }
    }

    public final void updateAccessibilityLabels() {
        // Tooltips are set only on known devices; on other devices this method does nothing.
        if (!DeviceModel.isKnownDevice) {
            return;
        }
        ActionHeaderBinding binding = this.binding;
        Context context = itemView.getContext();
        int position = this.position;
        // Labels are one-based, so position 2 gives "<command> 3" with the command text taken from
        // resources.
        position = position + 1;
        Locale locale = Locale.getDefault();

        ConstantsHolder.getConstants();

        ImageView favorite = binding.leftIcon;

        int id = R.string.voice_command_company_selection_toggle_favorite;
        String format = context.getString(id);

        Object[] params = new Object[] {format, position};
        String str = String.format(locale, "%s %d", params);

        // The star's tooltip is anchored to the right edge, the info icon's to the left, and the
        // divider's passes a null edge.
        TooltipHelper.setTooltip(favorite, str, ScreenEdge.RIGHT);

        ImageView infoIconView = binding.rightIcon;

        id = R.string.voice_command_company_selection_show_info;
        format = context.getString(id);

        params = new Object[] {format, position};
        String infoStr = String.format(locale, "%s %d", params);

        TooltipHelper.setTooltip(infoIconView, infoStr, ScreenEdge.LEFT);

        View target = binding.divider;

        id = R.string.voice_command_company_selection_select_company;
        format = context.getString(id);

        params = new Object[] {format, position};
        String str2 = String.format(locale, "%s %d", params);

        TooltipHelper.setTooltip(target, str2, null);
    }

    public final boolean getFavorite() {
        return favorite;
    }

    public final void applyTextColors() {
        final ActionHeaderBinding binding = this.binding;
        Context context = itemView.getContext();

        ViewUtils.setBackgroundKeepPadding(binding.headerLayout, LayoutResources.getInstance().getBubbleBackground(context));

        TextView titleView = binding.titleText;

        Integer textColor;

        // If the color lookup fails, the error is logged and null is passed on as the subtitle
        // color instead of the exception escaping.
        try {
            textColor = LayoutResources.getInstance().getLightGrayColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error("LayoutResourcesFactory", "Failed to get subtitle text color.");
            textColor = null;
        }

        ViewUtils.setTextColor(titleView, textColor);

        ViewUtils.setTextColor(binding.subtitleText, LayoutColorResolver.getTextColor(context));
    }

    /**
     * The subtitle value is shown in titleText, and an empty value hides that view with GONE.
     */
    public final void setSubtitle(final String subtitle) {
        if (!Objects.equals(this.subtitle, subtitle)) {
            this.subtitle = subtitle;
            ActionHeaderBinding binding = this.binding;
            ViewUtils.setText(binding.titleText, subtitle);

            int visibility = TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;

            ViewUtils.setVisibility(binding.titleText, visibility);
        }
    }

    public final void setFavorite(final boolean favorite) {
        if (this.favorite != favorite) {
            this.favorite = favorite;
            ImageView icon = this.binding.leftIcon;
            int drawableId = favorite ? R.drawable.general_star_full_yellow : R.drawable.general_star_empty_white;
            // leftIcon is null-checked before its image is changed, here and in the constructor.
            if (icon != null) {
                icon.setImageResource(drawableId);
            }
        }
    }

    public final void setPosition(int position) {
        // Labels are rebuilt only when the position actually changes; the initial position is 0.
        if (this.position != position) {
            this.position = position;
            updateAccessibilityLabels();
        }
    }
}
