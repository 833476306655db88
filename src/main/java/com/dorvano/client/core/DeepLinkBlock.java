/*
 * One block type with three behaviours picked by kind. Each kind is set by its own constructor,
 * and the kind decides how b() casts target, companyCode and next. Kind 0 hands an incoming chat
 * message and its company to DialogManager as a CompositeCallback. Kind 1 logs a timed-out
 * deep-link company request and then runs the chained block. Kind 2 may save a placeholder Company
 * and call runTask on the customer client, and then always runs its BooleanResultRunnable.
 */
package com.dorvano.client.core;

import app.auth.CustomerNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.dialogs.DialogManager;
import app.dispatch.HashUtils;
import app.services.ServiceProvider;

import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.core.deeplinks.BooleanResultRunnable;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;

public final class DeepLinkBlock implements Blocks.Block {
    public final int kind;
    public final Object target;
    public final boolean updateExisting;
    /**
     * Holds the ChatRoomMessage for kind 0 and the company code string for kinds 1 and 2.
     */
    public final Object companyCode;
    /**
     * Holds the Company for kind 0, the DeepLinkBlock to run after logging for kind 1, and the
     * BooleanResultRunnable for kind 2.
     */
    public final Object next;

    /**
     * Builds a kind 1 block. next must be non-null, because b() calls it unconditionally after
     * logging.
     */
    public DeepLinkBlock(LogTagSupplier target, boolean updateExisting, String companyCode, DeepLinkBlock next) {
        this.kind = 1;
        this.target = target;
        this.updateExisting = updateExisting;
        this.companyCode = companyCode;
        this.next = next;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                CustomerIncomingChatMessageHandler handler = (CustomerIncomingChatMessageHandler) this.target;
                ChatRoomMessage message = (ChatRoomMessage) this.companyCode;
                Company company = (Company) this.next;
                LogTagSupplier logTag = handler.getLogTag();
                DialogManager.enqueueRequest(new CompositeCallback(handler, company, message, logTag, this.updateExisting));
                return;
            }
            case 1: {
                LogTagSupplier logTag = (LogTagSupplier) this.target;
                String code = (String) this.companyCode;
                DeepLinkBlock nextBlock = (DeepLinkBlock) this.next;
                AppLog.errorTagged(logTag,
                        HashUtils.concat("Failed to ", this.updateExisting ? "update" : "set",
                        " default company from Deep Link: request timed out. [companyCode = '", code, "']"));
                nextBlock.b();
                return;
            }
            default: {
                LogTagSupplier logTag = (LogTagSupplier) this.target;
                String code = (String) this.companyCode;
                BooleanResultRunnable runnable = (BooleanResultRunnable) this.next;
                // Only when updateExisting is false is a Company holding just the code saved and
                // runTask started with an ActivityActionBlock(11) success block. The runnable runs
                // in both cases.
                if (!this.updateExisting) {
                    AppLog.warnTagged(logTag, "Setting default company placeholder from Deep Link. [companyCode = '" + code + "']");
                    PersistenceHelper.saveDefaultCompany(new Company(code));
                    ServiceProvider provider = (ServiceProvider) CustomerCoreManager.getInstance().getClient();
                    Blocks.Completion completion = new Blocks.Completion((Blocks.SuccessBlock) new ActivityActionBlock(11), null);
                    ((CustomerNetworkManager) provider).runTask(completion, code, null);
                }
                runnable.run();
                return;
            }
        }
    }

    /**
     * Kind 0 constructor: companyCode receives the message and next receives the company.
     */
    public DeepLinkBlock(CustomerIncomingChatMessageHandler target, ChatRoomMessage message, boolean updateExisting, Company company) {
        this.kind = 0;
        this.target = target;
        this.companyCode = message;
        this.updateExisting = updateExisting;
        this.next = company;
    }

    /**
     * Kind 2 constructor. It is told apart from the kind 1 constructor by the boolean coming first
     * and by next being a BooleanResultRunnable.
     */
    public DeepLinkBlock(boolean updateExisting, LogTagSupplier target, String companyCode, BooleanResultRunnable next) {
        this.kind = 2;
        this.updateExisting = updateExisting;
        this.target = target;
        this.companyCode = companyCode;
        this.next = next;
    }
}
