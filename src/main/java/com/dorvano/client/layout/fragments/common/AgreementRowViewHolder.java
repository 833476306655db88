/*
 * Binds one agreement row: a checkbox showing the holder's checked flag, and a text label whose
 * URL spans are rewritten as SafeUrlSpan. Taps reach the holder through weak references made in
 * the constructor. From the holder they go to the adapter's listener, cast to AgreementFragment,
 * as selectItem, deselectItem or notifyTextEntered. setAgreement, setChecked and setPadding skip
 * work when the value is unchanged, so repeated binds by AgreementListAdapter stay cheap.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.graphics.Insets;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import agreement.AgreementEntry;

import com.dorvano.client.databinding.CheckboxBindingBase;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.DeviceModel;
import app.device.SafeUrlSpan;
import app.device.ViewUtils;

import app.callbacks.AppLog;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * View holder for agreement list rows.
 */
public final class AgreementRowViewHolder extends RecyclerView.ViewHolder {

    public static final int NO_POSITION = 0;

    /**
     * Weak, so a holder never keeps the adapter alive; callbacks return early once it has been
     * cleared.
     */
    private final WeakReference<AgreementListAdapter> ownerRef;
    private final CheckboxBindingBase binding;

    private Insets padding = Insets.NONE;

    private AgreementEntry agreement;
    /**
     * Starts false and decides each toggle; the CheckBox view only displays it.
     */
    private boolean checked;

    public AgreementRowViewHolder(
            final AgreementListAdapter root,
            final CheckboxBindingBase b) {

        super(b.getRoot());
        this.binding = b;
        this.ownerRef = new WeakReference<>(root);
        // ClickDispatcher and LinkClickHandler reach this holder through this weak reference.
        final WeakReference ref = new WeakReference<>(this);

        // Set up click listener for checkbox
        final CheckBox checkbox = b.checkBox;
        // checked is still false here. The constructor ends by binding a null agreement, which
        // clears the label until setAgreement runs.
        checkbox.setChecked(this.checked);
        checkbox.setOnClickListener(new ClickDispatcher(ref, 3));
        // Focus highlighting is added only when DeviceModel.isFocusable is set.
        if (DeviceModel.isFocusable) {
            checkbox.setOnFocusChangeListener(new FocusHighlightListener());
        }

        // Handle link clicks in the agreement text.
        b.textLabel.setMovementMethod(new LinkClickHandler(this, ref));

        // Bind the view at this point.
        this.bindAgreementText();
    }

    /**
     * Click handler for row checkbox.
     *
     * @param button The checkbox.
     */
    public static void onCheckClick(View button, AgreementRowViewHolder that) {
        CheckBox checkBox = (CheckBox) button;

        AgreementEntry entry = that.agreement;

        // If the agreement, adapter or listener is missing, the click ends with no state change.
        if (entry == null) {
            return;
        }

        Object adapter = Utilities.p(that.ownerRef);

        if (adapter == null) {
            return;
        }

        ListHost obj = ((AgreementListAdapter) adapter).getListener();

        if (obj == null) {
            return;
        }

        // The toggle reads the holder's flag, not the view. When checked is true the row is
        // cleared and the entry deselected; otherwise the row is checked and the entry selected.
        // setChecked keeps the view in step.
        if (that.checked) {
            that.setChecked(false);
            ((AgreementFragment) obj).deselectItem(entry);

        } else {
            that.setChecked(true);
            ((AgreementFragment) obj).selectItem(entry);
        }
    }

    /**
     * Callback for the link click.
     *
     * @param that The entry.
     * @param link The clicked link.
     */
    public static void onLinkClick(AgreementRowViewHolder that, String link) {
        AgreementListAdapter adp = that.ownerRef.get();
        if (adp == null) {
            return;
        }

        ListHost host = adp.getListener();
        if (host != null) {
            ((AgreementFragment) host).notifyTextEntered(link);
        }
    }

    /**
     * Applies padding after a configuration change.
     *
     * @param spacing Item padding.
     */
    public final void setPadding(final Insets spacing) {
        if (!this.padding.equals(spacing)) {
            this.padding = spacing;
            // Only left and right padding are applied; vertical padding is forced to zero.
            this.itemView.setPadding(spacing.left, 0, spacing.right, 0);
        }
    }

    /**
     * Configures the views when they are created.
     */
    public final void bindViews() {
        final CheckboxBindingBase rowBinding = this.binding;
        final View view = this.itemView;
        final Context ctx = view.getContext();

        // Set background for base view.
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(ctx));

        // Set text color.
        final TextView label = rowBinding.textLabel;
        final Integer color = LayoutColorResolver.getTitleTextColor(ctx);

        // Links take the title text color, and keep their current color when that color is
        // missing.
        if (color != null) {
            int linkColor = color;
            if (label != null) {
                label.setLinkTextColor(linkColor);
            }
        }

        ViewUtils.setTextColor(label, LayoutColorResolver.getTextColor(ctx));

        Integer tint;

        // A missing tint resource is logged and ignored, which leaves the checkbox's default tint.
        try {
            tint = LayoutResources.getInstance().getCheckboxTint(ctx);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error("LayoutResourcesFactory", "Failed to get checkbox tint color.");
            tint = null;
        }

        if (tint != null) {
            // A single empty state set matches every state, so the one tint applies whether the
            // box is checked, pressed or disabled.
            ColorStateList list = new ColorStateList(new int[][]{{}}, new int[]{tint});
            rowBinding.checkBox.setButtonTintList(list);
        }
    }

    /**
     * Configures the views when the agreement text changes.
     */
    public final void bindAgreementText() {
        final AgreementEntry entry = this.agreement;
        final TextView label = this.binding.textLabel;
        SpannableString text;

        if (entry == null) {
            text = null;
        } else {
            text = new SpannableString(entry.text);

            // Every span built in this call shares this one LinkTarget.
            final LinkTarget t = new LinkTarget();
            final int len = text.length();
            final URLSpan[] spans = text.getSpans(0x00000000, len, URLSpan.class);

            // The spans array is fixed before the loop, so spans can be swapped while iterating.
            // Each URLSpan is replaced over the same range by a SafeUrlSpan with the same URL.
            for (final URLSpan span : spans) {
                final int start = text.getSpanStart(span);
                final int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new SafeUrlSpan(span.getURL(), t), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        label.setText(text);
    }

    /**
     * Sets the checked flag.
     * Binds the checkbox at this point.
     *
     * @param isChecked The checked state.
     */
    public final void setChecked(boolean isChecked) {
        // Skips redundant CheckBox updates when the same state is bound again.
        if (this.checked == isChecked) {
            return;
        }

        this.checked = isChecked;
        this.binding.checkBox.setChecked(isChecked);
    }

    /**
     * Sets the current agreement and rebinds if needed.
     *
     * @param entry Agreement entry.
     */
    public final void setAgreement(AgreementEntry entry) {
        // Equal entries keep the current text, so binding the same agreement again does not
        // rebuild the spans.
        if (Objects.equals(this.agreement, entry)) {
            return;
        }

        this.agreement = entry;
        this.bindAgreementText();
    }
}
