package app.responses;

import com.dorvano.data.Customer2;

/**
 * The reply to a customer sign-up: the new customer and the company code it signed up with.
 */
public final class SignUpResult {
    private final Customer2 customer;
    private final String companyCode;

    public SignUpResult(Customer2 customer, String companyCode) {
        this.customer = customer;
        this.companyCode = companyCode;
    }

    public final Customer2 getCustomer() {
        return customer;
    }

    public final String getCompanyCode() {
        return companyCode;
    }
}
