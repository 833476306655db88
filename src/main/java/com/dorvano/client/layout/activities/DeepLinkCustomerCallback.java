package com.dorvano.client.layout.activities;

import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

/**
 * Callback that logs the outcome of fetching the default customer from a Deep Link and stores the
 * fetched customer.
 */
public final class DeepLinkCustomerCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    // ============================= Fields ============================== //

    /*
     * The activity's log tag.
     */
    public final LogTagSupplier logTag;

    /*
     * The company code received from the Deep Link.
     */
    public final String companyCode;

    /*
     * The identity code received from the Deep Link.
     */
    public final String identityCode;

    // ============================ Methods ============================== //

    /**
     * Called when a default customer was successfully fetched from the server.
     *
     * @param customer The fetched customer.
     */
    @Override
    public void a_4(Object customer) {

        // The success value must be a Customer2; any other type throws ClassCastException here,
        // before anything is logged or stored.
        final Customer2 defaultCustomer = (Customer2) customer;

        // Locale.US keeps the log text independent of the device locale. The customer appears
        // through its toString.
        final String infoMessage =
                String.format(Locale.US, "Fetched default customer from Deep Link. [companyCode = '%s'; identityCode = '%s'; customer = '%s']",
                        this.companyCode, this.identityCode, defaultCustomer);

        AppLog.infoTagged(this.logTag, infoMessage);

        // The customer is stored only after the log line is written, so the fetch is logged even
        // if storing throws.
        PersistenceHelper.notifyDefaultCustomer(defaultCustomer);
    }

    /**
     * Called when the default customer fetch from the server failed.
     *
     * @param error The error that caused the fetch to fail.
     */
    @Override
    public void i(Throwable error) {

        // Only the Deep Link codes are logged; the error itself is not included in the message.
        final String errorMessage =
                String.format(Locale.US, "Failed to fetch default customer from Deep Link. [companyCode = '%s'; identityCode = '%s']",
                        this.companyCode, this.identityCode);

        AppLog.errorTagged(this.logTag, errorMessage);
    }

    /**
     * Creates a new instance.
     *
     * @param logTag The activity's log tag.
     * @param companyCode The company code received from the Deep Link.
     * @param identityCode The identity code received from the Deep Link.
     */
    public DeepLinkCustomerCallback(LogTagSupplier logTag, String companyCode,
            String identityCode)
    {
        // The same class serves as both the success and the failure block, so both paths log the
        // same codes.
        this.logTag = logTag;
        this.companyCode = companyCode;
        this.identityCode = identityCode;
    }
}
