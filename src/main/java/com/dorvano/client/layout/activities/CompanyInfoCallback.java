/*
 * Receives the result of a company-info request and serves as both its success and failure
 * handler. With type 0, a success wraps the fetched company into a CompanyDeepLinkBlock and hands
 * it to the owning TaggedBlock. A failure wraps the throwable into a CompanyUpdateBlock the same
 * way, so the deep-link outcome is handled by those blocks. The second constructor always sets
 * type 2, and the first constructor takes type from its caller; any type other than 0 takes the
 * merge path. That path copies a stored company, overwrites it with the fetched fields, and then
 * either saves it as the default and notifies the fragment's host, or hands it to StorageManager.
 * i() does not look at type.
 */
package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.core.deeplinks.BooleanResultRunnable;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;

public final class CompanyInfoCallback
    implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    /**
     * For type 0, the countdown timer passed on to the created blocks; for type 2, the stored
     * Company that the fetched values are merged into.
     */
    public final Object timer;
    /**
     * Holds the TaggedBlock that receives the created block, or the home fragment for type 2.
     */
    public final Object owner;
    public final LogTagSupplier logTag;
    public final boolean isDefault;
    public final String companyCode;
    /**
     * For type 0, the callback handed on to the created block; for type 2, the string given to the
     * host's onError.
     */
    public final Object extra;
    public final int type;


    public CompanyInfoCallback(TaggedBlock callback, CountDownTimer timer,
                               LogTagSupplier logTag, boolean isDefault,
                               String companyCode, Object extra, int type)
    {
        this.type = type;
        this.owner = callback;
        this.timer = timer;
        this.logTag = logTag;
        this.isDefault = isDefault;
        this.companyCode = companyCode;
        this.extra = extra;
    }


    /**
     * Fixes type at 2, so a_4 takes the merge branch.
     */
    public CompanyInfoCallback(CustomerHomeFragment fragment, LogTagSupplier logTag,
                               String companyCode, Company company,
                               boolean isDefault, String extra)
    {
        this.type = 2;
        this.owner = fragment;
        this.logTag = logTag;
        this.companyCode = companyCode;
        this.timer = company;
        this.isDefault = isDefault;
        this.extra = extra;
    }


    @Override
    public void a_4(Object value)
    {
        Object owner = this.owner;
        Object timer = this.timer;
        Object extra = this.extra;
        switch (type) {
            case 0: {
                Company defaultCompany = (Company) value;

                // create new callback.
                ((TaggedBlock) owner).a_4(new CompanyDeepLinkBlock(
                        (CountDownTimer) timer, logTag, isDefault, companyCode, defaultCompany,
                        (BooleanResultRunnable) extra));
            } return;

            default: {
                CustomerHomeFragment receiver = (CustomerHomeFragment) owner;
                Company defaultCompany = (Company) timer;
                String message = (String) extra;
                Company updates = (Company) value;

                // log.
                AppLog.debugTagged(logTag, "Company info fetched. [" + companyCode + "]");

                // merge updates.
                defaultCompany = defaultCompany.copy();
                // Fields are written onto the result of copy(), not onto the Company held in
                // timer. Only the fields listed here take fetched values; every other field keeps
                // the stored company's value.
                defaultCompany.name = updates.name;
                defaultCompany.description = updates.description;
                defaultCompany.logoUrl = updates.logoUrl;
                defaultCompany.email = updates.email;
                defaultCompany.phone = updates.phone;
                defaultCompany.address = updates.address;
                defaultCompany.website = updates.website;
                defaultCompany.primaryColor = updates.primaryColor;
                defaultCompany.secondaryColor = updates.secondaryColor;
                // The welcome text: the reply's home_page_text, which the home shows.
                defaultCompany.homeText = updates.homeText;
                defaultCompany.privacyPolicyUrl = updates.privacyPolicyUrl;
                defaultCompany.termsUrl = updates.termsUrl;
                // The reply is the whole company (Company.fromJson), as a company picked from a list is stored:
                // its chat, guest and queue settings and texts come with it.
                defaultCompany.chatAllowed = updates.chatAllowed;
                defaultCompany.guestAllowed = updates.guestAllowed;
                defaultCompany.info = updates.info;
                defaultCompany.offlineContactMethod = updates.offlineContactMethod;
                defaultCompany.offlinePhones = updates.offlinePhones;
                defaultCompany.queueAllowed = updates.queueAllowed;
                defaultCompany.queueGroupsEnabled = updates.queueGroupsEnabled;
                defaultCompany.queuePinDialogText = updates.queuePinDialogText;
                defaultCompany.queuePinNeeded = updates.queuePinNeeded;
                defaultCompany.queueSelectionHeaderText = updates.queueSelectionHeaderText;
                defaultCompany.queueSelectionHeaderTitle = updates.queueSelectionHeaderTitle;

                // With isDefault set, the merged company is saved and the host is told. Otherwise
                // StorageManager is asked through a NotificationDispatcher coded 10, and only a
                // true result is logged.
                if (isDefault) {
                    // save default (updated) company.
                    PersistenceHelper.saveDefaultCompany(defaultCompany);

                    // log.
                    AppLog.debugTagged(logTag, "Default company set. [" + companyCode + "]");

                    LayoutCallbacks callbacks = receiver.getCustomerHost();
                    if (callbacks != null) {
                        // The host may be null, in which case the message is not delivered; the
                        // save above has already happened either way.
                        callbacks.onError(message);
                    }
                } else {
                    if (StorageManager.checkCondition(new NotificationDispatcher(10, defaultCompany))) {
                        // log.
                        AppLog.debugTagged(logTag, "Default company info updated. [" + companyCode + "]");
                    }
                }
            } return;
        }
    }


    /**
     * Passes the throwable to a CompanyUpdateBlock along with the same timer, tag, flag and
     * company code, casts extra to DeepLinkBlock, and hands the new block to the owner's a_4.
     */
    @Override
    public void i(Throwable failure)
    {
        // create new callback.
        ((TaggedBlock) owner).a_4(new CompanyUpdateBlock(
                (CountDownTimer) this.timer, this.logTag, this.isDefault,
                this.companyCode, failure, (DeepLinkBlock) this.extra));
    }
}
