/*
 * Selectable row showing a label, a presence status icon, an info button and a separator, with a
 * focus border on focusable devices. Clicks on the row and on the button go through
 * ActionClickListener codes 0 and 1, and focus changes go through FocusChangeListener; each of
 * these holds this holder weakly. notifyClick and showInfoDialog are static entry points that take
 * the holder. Setters store the new value and touch the views only when it differs, and the info
 * button is visible only while the subtitle is non-empty.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ViewUtils;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import com.dorvano.client.databinding.ImageButtonRowBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.data.PresenceStatus;

import tooltips.TooltipHelper;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Consumer;

import androidx.core.graphics.Insets;

public final class SelectableViewHolder extends StatefulViewHolder {
    private final ImageButtonRowBinding binding;
    /**
     * Set through the static setClickListener; notifyClick does nothing while this is null.
     */
    private Consumer<SelectableViewHolder> clickListener;
    /**
     * Border drawn while the row has focus; it is null when the device is not focusable or has no
     * contrasting color.
     */
    private Drawable focusDrawable;
    private String label;
    private String subtitle;
    private PresenceStatus status;

    private String description;

    public final void updateFocus() {
        // Only focusable devices change the background: the border shows while the row has focus
        // and is removed otherwise, with the padding kept.
        if (DeviceModel.isFocusable) {
            View view = this.itemView;
            ViewUtils.setBackgroundKeepPadding(view, view.hasFocus() ? this.focusDrawable : null);
        }
    }

    public SelectableViewHolder(ImageButtonRowBinding imageButtonRowBinding) {
        super(imageButtonRowBinding.getRoot());
        int i;
        Integer contrastColor;
        this.binding = imageButtonRowBinding;
        WeakReference weakReference = new WeakReference(this);
        // The button and the row get separate listeners, with codes 1 and 0; the focus listener
        // shares the row's weak reference.
        imageButtonRowBinding.mButton.setOnClickListener(new ActionClickListener(weakReference, 1));
        View view = this.itemView;
        WeakReference weakReference2 = new WeakReference(this);
        view.setOnClickListener(new ActionClickListener(weakReference2, 0));
        boolean focusable = DeviceModel.isFocusable;
        if (focusable) {
            view.setOnFocusChangeListener(new FocusChangeListener(weakReference2));
        }
        // This runs before setColors supplies a border, so at this point it only clears the
        // background on focusable devices.
        updateFocus();
        // The subtitle is still null here, so the info button starts GONE (8) until setSubtitle
        // gives it text.
        if (TextUtils.isEmpty(this.subtitle)) {
            i = 8;
        } else {
            i = 0;
        }
        ViewUtils.setVisibility(imageButtonRowBinding.mButton, i);
        imageButtonRowBinding.mLabel.setText(this.label);
        updateStatusIcon();
        Context context2 = this.itemView.getContext();
        LayoutResources instance = LayoutResources.getInstance();
        Drawable infoIcon = instance.getInfoIcon(context2);
        Integer overlayColor = instance.getOverlayColor(context2);
        Integer textColor = LayoutColorResolver.getTextColor(context2);
        ShapeDrawable shapeDrawable = null;
        // The contrasting color is looked up only on focusable devices, so no border drawable is
        // built on other devices.
        if (focusable) {
            contrastColor = instance.getContrastingTextColor(context2);
        } else {
            contrastColor = null;
        }
        if (contrastColor != null) {
            shapeDrawable = CustomerQueueAdapter.createBorderDrawable(context2, contrastColor.intValue());
        }
        setColors(textColor, overlayColor, infoIcon, shapeDrawable);
    }

    public static final void notifyClick(SelectableViewHolder selectableViewHolder) {
        Consumer<SelectableViewHolder> clickListener2 = selectableViewHolder.clickListener;
        if (clickListener2 != null) {
            clickListener2.accept(selectableViewHolder);
        }
    }

    public final void setSubtitle(String str) {
        int i;
        if (!Objects.equals(this.subtitle, str)) {
            this.subtitle = str;
            if (TextUtils.isEmpty(str)) {
                i = 8;
            } else {
                i = 0;
            }
            ViewUtils.setVisibility(this.binding.mButton, i);
        }
    }

    public static final void showInfoDialog(SelectableViewHolder selectableViewHolder) {
        DialogManager.showDialog(selectableViewHolder.label, selectableViewHolder.subtitle, null, new LabeledBlock(selectableViewHolder.itemView.getContext().getString(R.string.general_ok), null), null, 0);
    }

    public final void setLabel(String str) {
        if (!Objects.equals(this.label, str)) {
            this.label = str;
            this.binding.mLabel.setText(str);
        }
    }

    public final void setStatus(PresenceStatus presenceStatus) {
        if (this.status != presenceStatus) {
            this.status = presenceStatus;
            updateStatusIcon();
        }
    }

    public final void setDescription(String str) {
        // The description is stored on every change, but the views are touched only on
        // WearML-ready devices: empty text clears the content description, and any other text
        // becomes a tooltip.
        if (!Objects.equals(this.description, str)) {
            this.description = str;
            if (DeviceModel.isWearmlReady) {
                if (TextUtils.isEmpty(str)) {
                    ViewUtils.setContentDescription(this.itemView, null);
                } else {
                    TooltipHelper.setTooltip(this.itemView, this.description, null);
                }
            }
        }
    }

    public static final void setClickListener(SelectableViewHolder selectableViewHolder, Consumer consumer) {
        selectableViewHolder.clickListener = consumer;
    }

    /* A missing status is shown as offline. */
    public final void updateStatusIcon() {
        ImageView imageView = this.binding.mImage;
        Context context = this.itemView.getContext();
        PresenceStatus presenceStatus = this.status == null ? PresenceStatus.OFFLINE : this.status;
        int drawableId;
        // Only BUSY and ONLINE have their own icons; every other status uses the offline icon.
        switch (presenceStatus) {
            case BUSY:
                drawableId = R.drawable.assistance_queue_selection_status_busy;
                break;
            case ONLINE:
                drawableId = R.drawable.assistance_queue_selection_status_online;
                break;
            default:
                drawableId = R.drawable.assistance_queue_selection_status_offline;
                break;
        }
        ViewUtils.setImageDrawable(imageView, ResourceCache.getDrawable(context, drawableId, false));
    }

    @Override
    public final void onStateChanged(Insets insets) {
        View root = this.binding.getRoot();
        // Only the horizontal padding follows the insets; top and bottom padding keep their
        // values.
        root.setPadding(insets.left, root.getPaddingTop(), insets.right, root.getPaddingBottom());
    }

    public final void setColors(Integer num, Integer num2, Drawable drawable, ShapeDrawable shapeDrawable) {
        // The focus background is redrawn only when the border drawable changes; the button image,
        // label color and separator color are applied on every call.
        if (!Objects.equals(this.focusDrawable, shapeDrawable)) {
            this.focusDrawable = shapeDrawable;
            updateFocus();
        }
        ImageButtonRowBinding imageButtonRowBinding = this.binding;
        ViewUtils.setImageDrawable(imageButtonRowBinding.mButton, drawable);
        ViewUtils.setTextColor(imageButtonRowBinding.mLabel, num);
        ViewUtils.setBackgroundColor(imageButtonRowBinding.mSeparator, num2);
    }
}
