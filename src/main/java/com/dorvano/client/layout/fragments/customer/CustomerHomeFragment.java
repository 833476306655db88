/*
 * Drives the customer home screen, which has three sections: an account row, a support-button row
 * and a contact card. All three are reached through the one SettingsRowBindingBase inflated in
 * onCreateView. onStart registers a core-manager observer and a persistence listener, loads the
 * stored default company and customer, resolves any company code queued by queueCompanyLookup,
 * starts the company fetch and binds every section; onStop unregisters both listeners. The two
 * setters keep copies and, while started, rebind only the sections that read the changed value.
 * The flags buttonsVisible, phoneTextTruncated and hasPendingItems are pushed to views or to the
 * host only when they flip, and click and layout listeners reach the fragment through weak
 * references.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.chat.IndicatorFragment;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.dialogs.DialogManager;
import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ToolbarConfig;
import app.device.ViewUtils;
import app.auth.CustomerNetworkManager;
import tooltips.TooltipHelper;
import tracing.PerformanceTrace;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.databinding.ButtonsBaseBinding;
import com.dorvano.client.databinding.CustomerCardBaseBinding;
import com.dorvano.client.databinding.ListItemBindingBase;
import com.dorvano.client.databinding.SettingsRowBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.activities.CompanyInfoCallback;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * View setup is split in two: prepareLayout attaches listeners, while updateLayout and onStart
 * bind content. Both paths expect viewBinding to have been set by onCreateView first.
 */
public class CustomerHomeFragment extends IndicatorFragment {

    /**
     * Leaves the button untouched: for a non-null button it only records a performance mark, and a
     * null button is ignored.
     */
    public static void prepareButton(@Nullable final Button button) {
        if (button != null) {
            PerformanceTrace.mark();
        }
    }

    /**
     * Gives the row root a bubble background, sets the message and title colors, and gives all
     * three buttons the same text color and a rounded background.
     */
    public static void applyButtonStyles(@NonNull final ButtonsBaseBinding binding) {
        final Context context = binding.getRoot().getContext();
        final LayoutResources res = LayoutResources.getInstance();

        final View topLayout = binding.root;
        ViewUtils.setBackgroundKeepPadding(topLayout, res.getBubbleBackground(context));

        final TextView messageView = binding.textView;
        ViewUtils.setTextColor(messageView, LayoutColorResolver.getTextColor(context));
        ViewUtils.setTextColor(binding.titleView, LayoutColorResolver.getTitleTextColor(context));

        final Integer colorButtonText = LayoutColorResolver.getButtonTextColor(context);
        for (final Button button : Arrays.asList(binding.chatButton, binding.companyButton, binding.queueButton)) {
            ViewUtils.setTextColor(button, colorButtonText);
            ViewUtils.setBackgroundKeepPadding(button, res.getRoundedButtonBackground(context));
        }

        // Runs last, so the line limit is computed from the message view's current height after
        // styling.
        CustomerHomeFragment.fitTextToLines(messageView);
    }

    /**
     * Caps the line count at height divided by line height, and Math.max keeps a zero line height
     * from dividing by zero. For example, a height of 120 px with 40 px lines allows 3 lines, and
     * a view not yet measured (height 0) gets 0.
     */
    public static void fitTextToLines(@NonNull final TextView textView) {
        final CharSequence text = textView.getText();
        textView.setMaxLines(textView.getHeight() / Math.max(1, textView.getLineHeight()));
        textView.setText(text);
    }

    /**
     * Does nothing while no company is set; otherwise the result of copy() on the current company
     * goes into a dialog request.
     */
    public static void dispatchCustomerInfo(@NonNull final CustomerHomeFragment owner) {
        final Company current = owner.customerInfo;
        final Company company = current != null ? current.copy() : null;
        if (company != null) {
            DialogManager.enqueueRequest(new BlockDispatcher(owner, 14, company));
        }
    }

    /**
     * Reflects phoneTextTruncated: a truncated support text shows the top icon and makes the
     * subtitle clickable, and otherwise the icon is removed from layout and the subtitle's click
     * listener is cleared. It is called from onStart and from updateEllipsisState when the flag
     * flips.
     */
    public static void updateCallButton(@NonNull final CustomerHomeFragment owner,
                                        @NonNull final SettingsRowBindingBase binding) {
        final CustomerCardBaseBinding fieldsInclude = binding.fieldsInclude;
        if (owner.phoneTextTruncated) {
            fieldsInclude.topIcon.setVisibility(View.VISIBLE);
            final WeakReference<CustomerHomeFragment> ownerRef = new WeakReference<>(owner);
            fieldsInclude.subtitleLabel.setOnClickListener(new ClickListener(ownerRef, 7));
        } else {
            fieldsInclude.topIcon.setVisibility(View.GONE);
            fieldsInclude.subtitleLabel.setOnClickListener(null);
        }
    }

    /**
     * Shows or hides the button row and its spacer together, according to buttonsVisible.
     */
    public static void updateButtonsVisibility(@NonNull final CustomerHomeFragment owner,
                                               @NonNull final SettingsRowBindingBase binding) {
        if (owner.buttonsVisible) {
            binding.rowInclude.root.setVisibility(View.VISIBLE);
            binding.spacer.setVisibility(View.VISIBLE);
        } else {
            binding.rowInclude.root.setVisibility(View.GONE);
            binding.spacer.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches company information for the provided company code and optional QR code.
     * If the fragment is currently started, it fetches the info immediately;
     * otherwise, the codes are kept until the fragment starts.
     *
     * @param companyCode The company code.
     * @param qrCode      An optional associated QR code.
     */
    public final void queueCompanyLookup(final String companyCode, @Nullable final String qrCode) {
        if (this.isStarted()) {
            this.fetchCompanyInfo(new Company(companyCode), qrCode, true);
        } else {
            // Only the most recent pair is kept: a second call before the start overwrites both
            // fields, so a later call without a QR code clears an earlier one.
            this.pendingCompanyCode = companyCode;
            this.pendingQrCode = qrCode;
        }
    }

    /**
     * Binds the user's account information to the account section of the presented layout.
     *
     * @param binding The {@link ListItemBindingBase} instance of the account section.
     */
    public final void bindAccountSection(@NonNull final ListItemBindingBase binding) {
        ConstantsHolder.getConstants();
        // In restricted mode this section is left unbound, and prepareLayout also hides it.
        if (ConstantsHolder.getConstants().restrictedMode) {
            return;
        }

        final Context context = binding.getRoot().getContext();
        final LayoutResources resources = LayoutResources.getInstance();

        final Drawable drawableBackground = resources.getBubbleBackground(context);
        ViewUtils.setBackgroundKeepPadding(binding.rootLayout, drawableBackground);

        final Drawable drawableIcon = resources.getDisclosureIcon(context);
        ViewUtils.setImageDrawable(binding.disclosureView, drawableIcon);

        final TextView subtitleText = binding.subtitleText;
        final TextView titleText = binding.titleText;

        final Customer2 info = this.getAccountInfo();
        // A missing account and a guest account both take the guest branch.
        final boolean isUser = info != null && !info.guest;

        final Drawable modeIcon;
        if (isUser) {
            modeIcon = resources.getUserAccountIcon(context);

            subtitleText.setVisibility(View.GONE);
            // The user title may need two lines for the display name; the guest layout uses one
            // title line and shows the subtitle instead.
            titleText.setMaxLines(2);
            titleText.setText(this.getResources().getString(R.string.home_account_user_title, info.getDisplayName()));
        } else {
            modeIcon = resources.getGuestAccountIcon(context);

            subtitleText.setVisibility(View.VISIBLE);
            titleText.setMaxLines(1);
            titleText.setText(R.string.home_account_guest_title);
        }
        ViewUtils.setImageDrawable(binding.avatarView, modeIcon);

        // Users, and any skinned layout, get the plain text color on both labels; only an
        // unskinned guest layout uses the title color.
        if (isUser || resources.isSkinned()) {
            final Integer colorText = LayoutColorResolver.getTextColor(context);
            ViewUtils.setTextColor(subtitleText, colorText);
            ViewUtils.setTextColor(titleText, colorText);
        } else {
            final Integer colorTitle = LayoutColorResolver.getTitleTextColor(context);
            ViewUtils.setTextColor(subtitleText, colorTitle);
            ViewUtils.setTextColor(titleText, colorTitle);
        }
    }

    public final void fetchCompanyInfo(@NonNull final Company company,
                                       @Nullable final String qrCode,
                                       final boolean changed) {
        final LogTagSupplier L = this.getLogTag();
        final String companyCode = company.code;
        // Builds the context string that is logged here and passed to both callbacks. With code
        // AB12 and no QR code it reads "companyCode = 'AB12'; qrCode = 'null'", because %s prints
        // null as that word.
        final String caller = String.format(Locale.US, "companyCode = '%s'; qrCode = '%s'", companyCode, qrCode);
        AppLog.debugTagged(L, "Fetching company info. [" + caller + "]");

        // The core manager's client must be a CustomerNetworkManager, or this cast throws
        // ClassCastException.
        final CustomerNetworkManager serviceProvider =
                (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        // Both callbacks receive the fragment, tag, context string, company and changed flag; only
        // CompanyInfoCallback also receives the QR code.
        final Blocks.Completion completion =
                new Blocks.Completion<>(
                        new CompanyInfoCallback(this, L, caller, company, changed, qrCode),
                        new CompositeCallback(this, L, caller, company, changed)
                );
        serviceProvider.runTask(completion, companyCode, qrCode);
    }

    /**
     * Configures the interaction buttons section, updating visibility, text, and focus.
     *
     * @param binding The {@link ButtonsBaseBinding} instance used to manage button views.
     */
    public final void bindSupportButtons(@NonNull final ButtonsBaseBinding binding) {
        final Company current = this.customerInfo;
        final Company defaultCompany = current != null ? current.copy() : null;
        if (defaultCompany != null) {
            final Button companyButton = binding.companyButton;
            CustomerHomeFragment.prepareButton(companyButton);

            // Chat needs the company to allow it and the app to be outside restricted mode, while
            // the queue depends only on the company. For example, chatAllowed true, queueAllowed
            // false and restricted mode give supportAny false, so the row is hidden.
            final boolean supportCall = defaultCompany.chatAllowed && !ConstantsHolder.getConstants().restrictedMode;
            final boolean supportQueue = defaultCompany.queueAllowed;
            final boolean supportAny = supportCall || supportQueue;
            final boolean buttonsVisible = supportAny;
            // The flag is pushed to the views only on a change and only while started; onStart
            // pushes it again without checking, which covers changes made while stopped.
            if (this.buttonsVisible != buttonsVisible) {
                this.buttonsVisible = buttonsVisible;
                if (this.isStarted()) {
                    final SettingsRowBindingBase viewBinding = this.viewBinding;
                    if (viewBinding != null) {
                        CustomerHomeFragment.updateButtonsVisibility(this, viewBinding);
                    }
                }
            }

            final Button chatButton = binding.chatButton;
            final Button queueButton = binding.queueButton;

            if (supportAny) {
                CustomerHomeFragment.applyButtonStyles(binding);

                final TextView messageView = binding.textView;
                messageView.setText(R.string.home_direct_support_text_custom);

                // INVISIBLE keeps the company button's space in the layout, unlike GONE.
                companyButton.setVisibility(View.INVISIBLE);

                // The queue button always shows in this branch but is disabled when the company
                // does not allow queueing.
                queueButton.setEnabled(supportQueue);
                queueButton.setVisibility(View.VISIBLE);
                PerformanceTrace.mark();

                // In restricted mode supportCall is already false, so the chat button and its
                // spacer are removed rather than shown disabled.
                if (ConstantsHolder.getConstants().restrictedMode) {
                    binding.buttonsSpace.setVisibility(View.GONE);

                    chatButton.setVisibility(View.GONE);
                    PerformanceTrace.mark();
                } else {
                    binding.buttonsSpace.setVisibility(View.VISIBLE);

                    chatButton.setEnabled(supportCall);
                    chatButton.setVisibility(View.VISIBLE);
                    PerformanceTrace.mark();
                }

                // Reaching the else branch means supportQueue is false while supportAny is true,
                // so supportCall is true and the focused chat button is visible and enabled.
                if (supportQueue) {
                    queueButton.requestFocus();
                } else {
                    chatButton.requestFocus();
                }
            } else {
                // With neither feature allowed the buttons are not restyled; the row itself stays
                // hidden because buttonsVisible was set to false above.
                CustomerHomeFragment.prepareButton(chatButton);
                CustomerHomeFragment.prepareButton(queueButton);
            }
        } else {
            final Button chatButton = binding.chatButton;
            CustomerHomeFragment.prepareButton(chatButton);
            final Button queueButton = binding.queueButton;
            CustomerHomeFragment.prepareButton(queueButton);

            // With no company loaded, the row shows unless the app is in restricted mode, and in
            // that case it offers only the company button.
            final boolean restricted = ConstantsHolder.getConstants().restrictedMode;
            final boolean buttonsVisible = !restricted;
            if (this.buttonsVisible != buttonsVisible) {
                this.buttonsVisible = buttonsVisible;
                if (this.isStarted()) {
                    final SettingsRowBindingBase viewBinding = this.viewBinding;
                    if (viewBinding != null) {
                        CustomerHomeFragment.updateButtonsVisibility(this, viewBinding);
                    }
                }
            }

            final Button companyButton = binding.companyButton;
            if (restricted) {
                CustomerHomeFragment.prepareButton(companyButton);
            } else {
                CustomerHomeFragment.applyButtonStyles(binding);

                final TextView messageView = binding.textView;
                // Skinned layouts use the custom support text, and others use the default text.
                final int resId = LayoutResources.getInstance().isSkinned() ?
                        R.string.home_direct_support_text_custom : R.string.home_direct_support_text;
                messageView.setText(resId);

                binding.buttonsSpace.setVisibility(View.GONE);

                chatButton.setVisibility(View.GONE);
                companyButton.setVisibility(View.VISIBLE);
                queueButton.setVisibility(View.GONE);
                PerformanceTrace.mark();

                companyButton.requestFocus();
            }
        }
    }

    /**
     * Configures the contact information section, updating text fields, colors and icons.
     *
     * @param binding The {@link CustomerCardBaseBinding} instance containing contact UI elements.
     */
    public final void bindContactInfo(@NonNull final CustomerCardBaseBinding binding) {
        final TextView topLabel = binding.titleLabel;
        final TextView centerLabel = binding.subtitleLabel;
        final TextView bottomLabel = binding.footerLabel;

        final Customer2 accountInfo = this.getAccountInfo();
        final String userPhone = accountInfo != null ? Customer2.formatCode(accountInfo.code) : null;
        // The placeholder is shown when there is no account or when the formatted code is empty.
        topLabel.setText(TextUtils.isEmpty(userPhone) ? "###-###-###" : userPhone);

        final Company textSource = this.customerInfo;
        final Company defaultCompany = textSource != null ? textSource.copy() : null;
        final String supportPhoneText;
        if (defaultCompany != null) {
            final String text = defaultCompany.homeText;
            // A company's own homeText wins when it is non-empty; an empty one falls back to the
            // custom string, not the default one.
            supportPhoneText = TextUtils.isEmpty(text) ? this.getString(R.string.home_phone_support_text_custom) : text;
        } else {
            supportPhoneText = LayoutResources.getInstance().isSkinned() ?
                    this.getString(R.string.home_phone_support_text_custom) :
                    this.getString(R.string.home_phone_support_text);
        }
        centerLabel.setText(supportPhoneText);

        final Company titleSource = this.customerInfo;
        final Company titleCompany = titleSource != null ? titleSource.copy() : null;
        // This version's company carries no phone support title, so the default one shows.
        final String supportPhoneTitle = null;
        bottomLabel.setText(TextUtils.isEmpty(supportPhoneTitle) ?
                this.getString(R.string.home_phone_support_title) :
                supportPhoneTitle);

        // The top container shows only for a known company that supports neither calls nor the queue.
        final Company stateSource = this.customerInfo;
        final Company stateCompany = stateSource != null ? stateSource.copy() : null;
        final boolean hideTop = stateCompany == null || stateCompany.chatAllowed || stateCompany.queueAllowed;
        binding.topContainer.setVisibility(hideTop ? View.GONE : View.VISIBLE);

        final Context context = binding.getRoot().getContext();
        final LayoutResources res = LayoutResources.getInstance();

        ViewUtils.setBackgroundKeepPadding(binding.bottomContainer, res.getBubbleBackground(context));
        final Integer colorText = LayoutColorResolver.getTextColor(context);
        ViewUtils.setTextColor(topLabel, colorText);
        ViewUtils.setTextColor(centerLabel, colorText);
        ViewUtils.setTextColor(bottomLabel, LayoutColorResolver.getTitleTextColor(context));

        final Drawable drawablePhone = res.getHomeIcon(context);
        ViewUtils.setImageDrawable(binding.leftIcon, drawablePhone);

        final ImageView topView = binding.topIcon;
        // The last argument is passed straight to ResourceCache; its effect is defined there.
        final Drawable drawableTop = ResourceCache.getDrawable(context,
                R.drawable.customer_home_fragment_more_button_icon,
                true);
        if (drawableTop != null) {
            // mutate() stops the color filter from reaching other drawables that share this
            // resource's constant state.
            drawableTop.mutate();
            // The cast requires the host activity to be a CustomerActivity, or it throws
            // ClassCastException.
            drawableTop.setColorFilter(res.getButtonBackgroundColor((CustomerActivity) this.requireActivity()), PorterDuff.Mode.SRC_IN);
        }
        ViewUtils.setImageDrawable(topView, drawableTop);

        final Drawable drawableCenter = res.getShareIcon(context);
        ViewUtils.setImageDrawable(binding.bottomIcon, drawableCenter);

        // Runs after the support text is set, so the truncation check sees the final text.
        this.updateEllipsisState(centerLabel);
    }

    public final void updateEllipsisState(@NonNull final TextView textView) {
        CustomerHomeFragment.fitTextToLines(textView);
        boolean ellipsized = false;
        final Layout layout = textView.getLayout();
        if (layout != null) {
            final int line = layout.getLineCount() - 1;
            if (line >= 0) {
                ellipsized = layout.getEllipsisCount(line) > 0;
            }
        }
        // The call-button views are refreshed only when the flag flips and the fragment is started
        // with a view.
        if (this.phoneTextTruncated != ellipsized) {
            this.phoneTextTruncated = ellipsized;
            if (this.isStarted()) {
                final SettingsRowBindingBase viewBinding = this.viewBinding;
                if (viewBinding != null) {
                    CustomerHomeFragment.updateCallButton(this, viewBinding);
                }
            }
        }
    }

    /**
     * Recomputes whether there are pending items, counting those in {@link StorageManager} and,
     * unless the core manager ignores them, those of {@link CustomerCoreManager}.
     * When the result changes, the layout is notified via {@link LayoutCallbacks#refreshIndicator()}.
     */
    public final void updateCartState() {
        final CustomerCoreManager coreManager = CustomerCoreManager.getInstance();

        final int state = PersistenceHelper.DEFAULT_STATE;
        int count = StorageManager.countPendingItems();
        // The two counts are summed. For example, 0 stored items and 2 workflows give 2, so
        // hasPendingItems becomes true.
        count += coreManager.getWorkflowsCount();

        final boolean hasPendingItems = count > 0;
        // The host is told only on a flip, and only when getCustomerHost returns a host.
        if (this.hasPendingItems != hasPendingItems) {
            this.hasPendingItems = hasPendingItems;

            final LayoutCallbacks callbacks = this.getCustomerHost();
            if (callbacks != null) {
                callbacks.onRefresh();
            }
        }
    }

    /**
     * Each call starts a new workflows-token request, and its callback holds the fragment only
     * through a weak reference. onStart calls it, and so do both setters while started.
     */
    public final void loadCustomerData() {
        final WeakReference<CustomerHomeFragment> ownerRef = new WeakReference<>(this);
        CustomerCoreManager.getInstance().requestWorkflowsToken(new Blocks.Completion<>(
                (Blocks.CompletionBlock) new FragmentCallbacks(ownerRef, 2)));
    }

    @Override
    public final boolean handleSelectAction(@NonNull final Insets insets) {
        // Padding only grows: each side becomes the larger of its current padding and the inset
        // plus the content offset, and the top is left as it is. For example, a bottom padding of
        // 16, an inset of 48 and an offset of 24 give 72.
        final ViewDataBinding viewBinding = this.viewBinding;
        if (viewBinding != null) {
            final View viewRoot = viewBinding.getRoot();

            final Context context = viewRoot.getContext();
            final int safeOffset = IndicatorFragment.getContentPadding(context);
            final int safeInsetBottom = insets.bottom;

            final int paddingBottom = Math.max(viewRoot.getPaddingBottom(), safeInsetBottom + safeOffset);
            final int paddingLeft = Math.max(viewRoot.getPaddingLeft(), insets.left + safeOffset);
            final int paddingRight = Math.max(viewRoot.getPaddingRight(), insets.right + safeOffset);
            viewRoot.setPadding(paddingLeft, viewRoot.getPaddingTop(), paddingRight, paddingBottom);
        }
        // Returns true even when there is no view to pad.
        return true;
    }

    @Override
    public final boolean handleSwipeAction(@NonNull final Insets insets) {
        // Same padding rule as handleSelectAction, so a later smaller inset never shrinks the
        // padding.
        final ViewDataBinding viewBinding = this.viewBinding;
        if (viewBinding != null) {
            final View viewRoot = viewBinding.getRoot();

            final Context context = viewRoot.getContext();
            final int safeOffset = IndicatorFragment.getContentPadding(context);
            final int safeInsetBottom = insets.bottom;

            final int paddingBottom = Math.max(viewRoot.getPaddingBottom(), safeInsetBottom + safeOffset);
            final int paddingLeft = Math.max(viewRoot.getPaddingLeft(), insets.left + safeOffset);
            final int paddingRight = Math.max(viewRoot.getPaddingRight(), insets.right + safeOffset);
            viewRoot.setPadding(paddingLeft, viewRoot.getPaddingTop(), paddingRight, paddingBottom);
        }
        return true;
    }

    @NonNull
    @Override
    public final String getLogTagPrefix() {
        return "CustomerHomeFragment";
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                        @Nullable final Bundle savedInstanceState) {
        // Stored so the other methods can reach the sections; the layout's binding must be a
        // SettingsRowBindingBase, or the cast throws ClassCastException.
        this.viewBinding = (SettingsRowBindingBase) DataBindingUtil.inflate(inflater,
                R.layout.customer_home_fragment, container, false);
        return this.viewBinding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super, so the null checks in the setters, onStart and the padding methods
        // skip view work once the view is gone.
        this.viewBinding = null;
        super.onDestroyView();
    }

    @Override
    public final ToolbarConfig createVoiceCommands() {
        // Always returns null after recording a performance mark.
        BaseApplication.getInstance();
        PerformanceTrace.mark();
        return null;
    }

    @Override
    public final void prepareLayout(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);

        final SettingsRowBindingBase viewBinding = this.viewBinding;
        // Throws NullPointerException if called before onCreateView or after onDestroyView.
        Objects.requireNonNull(viewBinding);

        final View itemView = viewBinding.listItem.rootLayout;
        ConstantsHolder.getConstants();
        // In restricted mode the account row is hidden and gets no click listener.
        if (ConstantsHolder.getConstants().restrictedMode) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);

            final WeakReference<CustomerHomeFragment> ownerRef = new WeakReference<>(this);
            itemView.setOnClickListener(new ClickListener(ownerRef, 6));

            if (DeviceModel.isWearmlReady) {
                TooltipHelper.applyFocusStyle(itemView);
            }
        }

        final ButtonsBaseBinding rowInclude = viewBinding.rowInclude;
        final View chatButton = rowInclude.chatButton;
        final WeakReference<CustomerHomeFragment> ownerRef = new WeakReference<>(this);
        chatButton.setOnClickListener(new ClickListener(ownerRef, 10));

        final View companyButton = rowInclude.companyButton;
        companyButton.setOnClickListener(new ClickListener(ownerRef, 11));

        final View queueButton = rowInclude.queueButton;
        queueButton.setOnClickListener(new ClickListener(ownerRef, 12));

        final TextView messageView = rowInclude.textView;
        messageView.addOnLayoutChangeListener(new TextViewLayoutListener(ownerRef, 1));

        // When this device flag is set, the buttons get tooltips, the card's bottom icon is hidden
        // and the card row gets no click listener.
        final boolean tvMode = DeviceModel.isWearmlReady;
        if (tvMode) {
            TooltipHelper.setTooltip(chatButton, this.getString(R.string.home_button_chat), null);
            TooltipHelper.setTooltip(companyButton, this.getString(R.string.home_button_company), null);
            TooltipHelper.setTooltip(queueButton, this.getString(R.string.home_button_queue), null);
        }

        final CustomerCardBaseBinding fieldsInclude = viewBinding.fieldsInclude;
        final WeakReference<CustomerHomeFragment> cardOwnerRef = new WeakReference<>(this);
        fieldsInclude.topIcon.setOnClickListener(new ClickListener(cardOwnerRef, 8));

        fieldsInclude.subtitleLabel.addOnLayoutChangeListener(new TextViewLayoutListener(cardOwnerRef, 0));

        if (tvMode) {
            fieldsInclude.bottomIcon.setVisibility(View.GONE);
        } else {
            fieldsInclude.row.setOnClickListener(new ClickListener(cardOwnerRef, 9));
        }
    }

    @Override
    public final void updateLayout(@NonNull final View view) {
        super.updateLayout(view);

        final SettingsRowBindingBase viewBinding = this.viewBinding;
        // Like prepareLayout, this throws when no view binding exists.
        Objects.requireNonNull(viewBinding);

        final Context context = view.getContext();
        ViewUtils.setBackgroundColor(view, LayoutColorResolver.getBackgroundColor(context));

        // Binds the account, the buttons, then the contact card; the contact card's truncation
        // check runs last.
        this.bindAccountSection(viewBinding.listItem);
        this.bindSupportButtons(viewBinding.rowInclude);
        this.bindContactInfo(viewBinding.fieldsInclude);
    }

    /**
     * Sets all four sides to the content padding, replacing any larger padding added by the inset
     * handlers. For example, an offset of 24 gives 24 on every side.
     */
    public final void applyDefaultPadding() {
        final ViewDataBinding viewBinding = this.viewBinding;
        if (viewBinding != null) {
            final View viewRoot = viewBinding.getRoot();
            final Context context = viewRoot.getContext();
            final int panelInset = IndicatorFragment.getContentPadding(context);
            viewRoot.setPadding(panelInset, panelInset, panelInset, panelInset);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Listeners are registered before the defaults are loaded, and onStop removes both.
        this.sessionListener = new CustomerQueueObserver(this);
        CustomerCoreManager.getInstance().addObserver(this.sessionListener);
        this.persistenceObserver = new PersistenceObserver(this);
        PersistenceHelper.addListener(this.persistenceObserver);

        Company company = PersistenceHelper.getDefaultCompany();
        this.setCustomerInfo(company);
        final Customer2 customer = PersistenceHelper.getDefaultCustomer();
        this.setAccountInfo(customer);

        // A queued company code replaces the stored default company and marks the fetch as
        // changed. For example, a pending code X and a default Y fetch new Company("X") with
        // changed true.
        boolean companyChanged = false;
        final String companyCode = this.pendingCompanyCode;
        if (companyCode != null) {
            company = new Company(companyCode);
            this.pendingCompanyCode = null;
            companyChanged = true;
        }

        // The queued QR code is consumed here even when no code was queued; with neither a default
        // company nor a pending code, no fetch runs and the QR code is dropped.
        final String qrCode = this.pendingQrCode;
        if (qrCode != null) {
            this.pendingQrCode = null;
        }

        if (company != null) {
            this.fetchCompanyInfo(company, qrCode, companyChanged);
        }

        // Pushes both cached flags without a change check, because updates made while stopped did
        // not reach the views.
        final SettingsRowBindingBase viewBinding = this.viewBinding;
        if (viewBinding != null) {
            CustomerHomeFragment.updateButtonsVisibility(this, viewBinding);
        }

        final SettingsRowBindingBase binding2 = this.viewBinding;
        if (binding2 != null) {
            CustomerHomeFragment.updateCallButton(this, binding2);
        }

        this.updateCartState();
        this.loadCustomerData();

        // Full rebind, so every section reflects the state loaded above.
        final SettingsRowBindingBase binding3 = this.viewBinding;
        if (binding3 != null) {
            this.bindAccountSection(binding3.listItem);
            this.bindSupportButtons(binding3.rowInclude);
            this.bindContactInfo(binding3.fieldsInclude);
        }
    }

    @Override
    public final void onStop() {
        // Each listener is nulled after removal, so a second onStop does not remove it again;
        // super runs last.
        if (this.sessionListener != null) {
            CustomerCoreManager.getInstance().removeObserver(this.sessionListener);
            this.sessionListener = null;
        }

        if (this.persistenceObserver != null) {
            PersistenceHelper.removeListener(this.persistenceObserver);
            this.persistenceObserver = null;
        }

        super.onStop();
    }

    @Nullable
    public final Customer2 getAccountInfo() {
        // Returns the result of copy() on the stored account, or null when none is set.
        final Customer2 info = this.accountInfo;
        return info != null ? info.copy() : null;
    }

    public final boolean getHasPendingItems() {
        return this.hasPendingItems;
    }

    public final void setCustomerInfo(@Nullable final Company company) {
        // Equal values do nothing. A change stores the result of copy() and, while started,
        // rebinds only the button row and the contact card, which read the company.
        if (!Objects.equals(this.customerInfo, company)) {
            this.customerInfo = company != null ? company.copy() : null;

            if (this.isStarted()) {
                this.loadCustomerData();

                final SettingsRowBindingBase binding = this.viewBinding;
                if (binding != null) {
                    this.bindSupportButtons(binding.rowInclude);
                    this.bindContactInfo(binding.fieldsInclude);
                }
            }
        }
    }

    public final void setAccountInfo(@Nullable final Customer2 customer) {
        // Equal values do nothing. A change stores the result of copy() and, while started,
        // rebinds the account row and the contact card, which read the account.
        if (!Objects.equals(this.accountInfo, customer)) {
            this.accountInfo = customer != null ? customer.copy() : null;

            if (this.isStarted()) {
                this.loadCustomerData();

                final SettingsRowBindingBase binding = this.viewBinding;
                if (binding != null) {
                    this.bindAccountSection(binding.listItem);
                    this.bindContactInfo(binding.fieldsInclude);
                }
            }
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; every use outside prepareLayout and
     * updateLayout checks it for null.
     */
    private SettingsRowBindingBase viewBinding;
    /**
     * Both listeners are set in onStart and cleared in onStop.
     */
    private CustomerQueueObserver sessionListener;
    private PersistenceObserver persistenceObserver;
    private Customer2 accountInfo;
    private Company customerInfo;
    /**
     * Last pushed values, compared against new results so views change only on a flip.
     */
    private boolean buttonsVisible, phoneTextTruncated;

    /**
     * Held by queueCompanyLookup until onStart consumes them.
     */
    private String pendingCompanyCode, pendingQrCode;
    private boolean hasPendingItems;
}
