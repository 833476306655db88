package com.dorvano.data;

/**
 * The customer's CUSTOMER_COMPANY_DATA_DONE payload {company_name, group_name, operator
 * {first_name, last_name}, opersnum}: the queue the customer entered, the operator it names and
 * how many operators serve it.
 */
public final class CompanyOperatorData {

    public final String companyName;
    public final String groupName;
    public final String firstName;
    public final String lastName;
    public final int operatorsCount;

    public CompanyOperatorData(final String companyName, final String groupName, final String firstName,
                               final String lastName, final int operatorsCount) {
        this.companyName = companyName;
        this.groupName = groupName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.operatorsCount = operatorsCount;
    }
}
