/*
 * Runs as an observer execution block that applies a chosen company to a CustomerActivity. Both
 * kinds first call CustomerActivity.selectCompany with the stored id and name, and then differ
 * only in the follow-up call.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class CompanySelectBlock implements BaseObserver.ExecutionBlock {
    public final String companyId;
    public final String companyName;
    public final int kind;

    public CompanySelectBlock(int kind, String companyId, String companyName) {
        this.kind = kind;
        this.companyId = companyId;
        this.companyName = companyName;
    }


    @Override
    public final void a_4(Object o) {
        // Kind 0 goes on to the customer home screen after selecting.
        switch (this.kind) {
            case 0: {
                CustomerActivity activity = (CustomerActivity) o;
                String company = this.companyId;
                String name = this.companyName;

                CustomerActivity.selectCompany(activity, company, name);
                activity.showCustomerHome();
                break;
            }

            // Any kind other than 0 selects the company and then reports an error with a null
            // argument.
            default:
                CustomerActivity activity = (CustomerActivity) o;
                String company = this.companyId;
                String name = this.companyName;

                CustomerActivity.selectCompany(activity, company, name);
                activity.onError(null);
        }
    }
}
