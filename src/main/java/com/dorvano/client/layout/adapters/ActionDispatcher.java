/*
 * Turns one callback entry point, a_4, into one of 29 numbered actions (0 to 28) or a default,
 * chosen by the index fixed at construction. Each case casts the received object to the type that
 * action expects, usually a view holder or a customer fragment, and then calls into it or into the
 * LayoutCallbacks host it exposes. Cases 8, 19, 24 and 27 pass the host to Utilities.ifLet
 * together with a new ActionDispatcher whose own case (10, 20, 25, or the default for 29) casts
 * its target to LayoutCallbacks. An index and a target must therefore always be created as a
 * matching pair.
 */
package com.dorvano.client.layout.adapters;

import android.content.Intent;
import android.text.TextUtils;

import app.device.MainThreadHandlers;
import app.dispatch.DeferredEvent;
import app.consumers.ActivityConsumer;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageViewHolder;
import com.dorvano.client.layout.drawer.ItemViewHolder;
import com.dorvano.client.layout.fragments.common.ListClearer;
import com.dorvano.client.layout.fragments.customer.AddedCheckRunnable;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySharingFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailValidationFragment;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * Runs one of several actions on the object it receives; the action is picked by the index given at construction.
 */
public final class ActionDispatcher
        implements Utilities.IfLetBlock, Blocks.BlockWithObject, BaseObserver.ExecutionBlock {
    /**
     * Selects the branch in a_4; values 0 to 28 have their own case, and any other value, negative
     * ones included, runs the default branch.
     */
    public final int action;

    public ActionDispatcher(int action) {
        this.action = action;
    }

    @Override
    public void a_4(Object target) {
        // Each branch casts target without checking it, so an index paired with the wrong object
        // type throws ClassCastException here instead of being ignored.
        switch (action) {
            case 0: {
                final CompanySelectionViewHolder self = (CompanySelectionViewHolder) target;
                // With no select listener attached, the tap is dropped silently.
                ActivityConsumer callback = self.selectListener;
                if (callback != null) {
                    callback.accept(self);
                }
            }
            break;

            case 1: {
                final MessageViewHolder self = (MessageViewHolder) target;
                // Cases 1 and 2 share this lookup; both do nothing when the holder currently has
                // no callbacks host.
                MessageCallbacks host = self.getCallbacks();
                if (host != null) {
                    MessageViewHolder.hideMenu(self, host);
                }
            }
            break;

            case 2: {
                final MessageViewHolder self = (MessageViewHolder) target;
                MessageCallbacks host = self.getCallbacks();
                if (host != null) {
                    MessageViewHolder.scrollToItem(self, host);
                }
            }
            break;

            case 3: {
                // Runs the block stored on the drawer item, if one is set.
                Blocks.Block block = ((ItemViewHolder) target).block;
                if (block != null) {
                    block.run();
                }
            }
            break;

            case 4: {
                final CustomerChatRoomFragment self = (CustomerChatRoomFragment) target;

                // The page size is set before the update is requested, so the update already sees
                // the new size of 100.
                self.setPageSize(100);
                self.updateMessages(new ListClearer());
            }
            break;

            case 5: {
                final CustomerHomeFragment self = ((CustomerHomeFragment) target);
                final Customer2 accountInfo = self.getAccountInfo();
                // Without account info codeToShare stays null; TextUtils.isEmpty treats null and
                // "" alike, so neither case opens a share sheet.
                String codeToShare = null;
                if (accountInfo != null) {
                    codeToShare = Customer2.formatCode(accountInfo.code);
                }

                if (!TextUtils.isEmpty(codeToShare)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String appName = self.getString(R.string.app_name);
                    // The app name is the first format argument and the formatted code the second,
                    // in the order used by home_code_sharing_text_format.
                    Object[] formatParams = new Object[]{appName, codeToShare};
                    String message = self.getContext().getString(R.string.home_code_sharing_text_format, formatParams);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            message);
                    sendIntent.setType("text/plain");
                    // A null chooser title lets the system chooser use its default heading.
                    self.startActivity(Intent.createChooser(sendIntent, null));
                }
            }
            break;

            case 6: {
                CustomerHomeFragment self = (CustomerHomeFragment) target;
                final LayoutCallbacks callbacks = self.getCustomerHost();
                if (callbacks != null) {
                    callbacks.onResumed();
                }
            }
            break;

            case 7: {
                CustomerHomeFragment self = (CustomerHomeFragment) target;
                final LayoutCallbacks callbacks = self.getCustomerHost();
                if (callbacks != null) {
                    callbacks.onShow();
                }
            }
            break;

            case 8: {
                CustomerHomeFragment self = (CustomerHomeFragment) target;
                // Trace: the host is handed on with ActionDispatcher(10), whose case 10 casts it
                // to LayoutCallbacks and calls onClose.
                Utilities.ifLet(self.getCustomerHost(),
                        new ActionDispatcher(10), null);
            }
            break;

            case 9: {
                CustomerHomeFragment self = (CustomerHomeFragment) target;
                final LayoutCallbacks callbacks = self.getCustomerHost();
                if (callbacks != null) {
                    callbacks.onError(null);
                }
            }
            break;

            case 10: {
                final LayoutCallbacks callbacks = (LayoutCallbacks) target;
                callbacks.onClose();
            }
            break;

            case 11: {
                final CustomerHomeFragment self = (CustomerHomeFragment) target;
                // Cases 11, 13 and 14 differ only in the AddedCheckRunnable index (0, 1, 2); each
                // is posted through runOnUiThread, not run directly.
                self.runOnUiThread(new AddedCheckRunnable(self, 0));
            }
            break;

            case 12: {
                final CustomerHomeFragment self = (CustomerHomeFragment) target;
                self.loadCustomerData();
            }
            break;

            case 13: {
                final CustomerHomeFragment self = (CustomerHomeFragment) target;
                self.runOnUiThread(new AddedCheckRunnable(self, 1));
            }
            break;

            case 14: {
                final CustomerHomeFragment self = (CustomerHomeFragment) target;
                self.runOnUiThread(new AddedCheckRunnable(self, 2));
            }
            break;

            case 15: {
                final IdentityAdapter self = (IdentityAdapter) target;
                String defaultCompanyId = StorageManager.getString("default_customer");
                // A missing stored value becomes "", so setSelectedCompanyId never receives null.
                if (defaultCompanyId == null) {
                    defaultCompanyId = "";
                }

                self.setSelectedCompanyId(defaultCompanyId);
            }
            break;

            case 16: {
                final CustomerIdentitySelectionFragment self = (CustomerIdentitySelectionFragment) target;
                self.resetAdapter();
            }
            break;

            case 17: {
                final CustomerIdentitySharingFragment self = (CustomerIdentitySharingFragment) target;
                self.renderQrCode();
            }
            break;

            case 18: {
                final CustomerSignInEmailFragment self = (CustomerSignInEmailFragment) target;
                final LayoutCallbacks callbacks = self.getCustomerHost();
                if (callbacks != null) {
                    // Sign-in is submitted only while the fragment still has a host; without one
                    // the tap is ignored.
                    CustomerSignInEmailFragment.submitSignIn(self, callbacks);
                }
            }
            break;

            case 19: {
                final CustomerSignInEmailFragment self = (CustomerSignInEmailFragment) target;
                // Trace: ActionDispatcher(20) reaches case 20, which calls onDetach on the host.
                Utilities.ifLet(self.getCustomerHost(), new ActionDispatcher(20), null);
            }
            break;

            case 20: {
                final LayoutCallbacks callbacks = (LayoutCallbacks) target;
                callbacks.onDetach();
            }
            break;

            case 21: {
                final CustomerSignInEmailPasswordRecoveryFragment self = (CustomerSignInEmailPasswordRecoveryFragment) target;
                CustomerSignInEmailPasswordRecoveryFragment.submitPasswordRecovery(self);
            }
            break;

            case 22: {
                CustomerSignInEmailPasswordRecoveryFragment self = (CustomerSignInEmailPasswordRecoveryFragment) target;
                // Posts a DeferredEvent with index 19 and this fragment to the main thread instead
                // of acting immediately.
                MainThreadHandlers.runOnMainThread(new DeferredEvent(19, self));
            }
            break;

            case 23: {
                CustomerSignInModeFragment self = (CustomerSignInModeFragment) target;
                final LayoutCallbacks callbacks = self.getCustomerHost();
                if (callbacks != null) {
                    callbacks.onCancel();
                }
            }
            break;

            case 24: {
                final CustomerSignInModeFragment self = (CustomerSignInModeFragment) target;
                // Trace: ActionDispatcher(25) reaches case 25, which calls onOpen on the host.
                Utilities.ifLet(self.getCustomerHost(), new ActionDispatcher(25), null);
            }
            break;

            case 25: {
                final LayoutCallbacks callbacks = (LayoutCallbacks) target;
                callbacks.onOpen();
            }
            break;

            case 26: {
                final CustomerSignUpEmailCheckFragment self = (CustomerSignUpEmailCheckFragment) target;
                final LayoutCallbacks callbacks = self.getCustomerHost();
                if (callbacks != null) {
                    CustomerSignUpEmailCheckFragment.submitEmail(self, callbacks);
                }
            }
            break;

            case 27: {
                final CustomerSignUpEmailValidationFragment self = (CustomerSignUpEmailValidationFragment) target;
                // Index 29 has no case of its own, so it falls to the default branch and calls
                // onHide on the host.
                Utilities.ifLet(self.getCustomerHost(),
                        new ActionDispatcher(29), null);
            }
            break;

            case 28:
                final CustomerSignUpEmailValidationFragment self = (CustomerSignUpEmailValidationFragment) target;
                Utilities.ifLet(self.getCustomerHost(),
                        new MultiActionBlock(0), null);
                break;

            default: {
                // Reached by index 29 from case 27 and by any index outside 0 to 28; the target
                // must be a LayoutCallbacks.
                final LayoutCallbacks callbacks = (LayoutCallbacks) target;
                callbacks.onHide();
            }
            break;
        }
    }
}
