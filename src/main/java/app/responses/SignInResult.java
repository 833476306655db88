/*
 * Immutable holder of the three values a sign-in reply carries. The constructor sets them once,
 * and only getters read them back.
 */
package app.responses;

import com.dorvano.data.Customer2;

/**
 * The reply to a customer sign-in: the signed-in customer and the ServiceQube access it was given.
 */
public final class SignInResult {
    private final Customer2 customer;
    /**
     * The linked company code is kept exactly as given even when access is not allowed; nothing
     * here ties the two values together or checks for null.
     */
    private final boolean serviceQubeAllowed;
    private final String serviceQubeLinkedCompanyCode;

    public SignInResult(Customer2 customer, boolean serviceQubeAllowed, String serviceQubeLinkedCompanyCode) {
        this.customer = customer;
        this.serviceQubeAllowed = serviceQubeAllowed;
        this.serviceQubeLinkedCompanyCode = serviceQubeLinkedCompanyCode;
    }

    public final Customer2 getCustomer() {
        return customer;
    }

    public final boolean isServiceQubeAllowed() {
        return serviceQubeAllowed;
    }

    public final String getServiceQubeLinkedCompanyCode() {
        return serviceQubeLinkedCompanyCode;
    }
}
