/*
 * Runs one customer-activity step with a Customer2 value, chosen by type. The steps are: showing a
 * connecting message, connecting a session, handling a connection result or a customer connection,
 * or starting a connection. By default it shows an email-validation result. Types 1 and 3 share
 * the same guarded connect.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.Customer2;

public final class CustomerActivityRunnable
    implements Runnable
{
    public final CustomerActivity activity;
    public final Customer2 data;
    public final int type;


    public CustomerActivityRunnable(CustomerActivity activity, Customer2 data, int type)
    {
        this.type = type;
        this.activity = activity;
        this.data = data;
    }


    @Override
    public void run()
    {
        Customer2 data = this.data;
        CustomerActivity activity = this.activity;
        switch (type) {
            case 0: {
                CustomerActivity.showConnectingMessage(activity, data);
            } break;

            case 1: {
                // Check that assistance was not already activated.
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // The flag is set before connectWithSession runs, so a later type 1 or 3 runnable
                // on the same activity finds it set and skips, even one started from inside
                // connectWithSession.
                if (!activity.isAssistanceActive()) {
                    activity.setAssistanceActive(true);
                    activity.connectWithSession(data);
                }
            } break;

            case 2: {
                CustomerActivity.handleConnectionResult(activity, data);
            } break;

            case 3: {
                // Check that assistance was not already activated.
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                if (!activity.isAssistanceActive()) {
                    activity.setAssistanceActive(true);
                    activity.connectWithSession(data);
                }
            } break;

            case 4: {
                CustomerActivity.handleCustomerConnectedDuringSignIn(activity, data);
            } break;

            case 5: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // Unlike types 1 and 3, startConnection is called without checking or setting the
                // active flag.
                activity.startConnection(data);
            } break;

            case 6: {
                CustomerActivity.handleCustomerConnected(activity, data);
            } break;

            default: {
                // Reached by any type outside 0 to 6.
                CustomerActivity.showEmailValidationResult(activity, data);
            } break;
        }
    }
}
