/*
 * Wraps a single Customer2 so it can be compared, hashed and printed as a value, with equality and
 * hash code both delegated to that customer. The static getCustomer is the only way to read the
 * wrapped customer back.
 */
package com.dorvano.core.managers;

import com.dorvano.data.Customer2;

import java.util.Objects;

public final class CustomerWrapper {
    public CustomerWrapper(Customer2 customer) {
        this.customer = customer;
    }

    @Override
    public final String toString() {
        // values and the split names must keep the same length and order, because entry i of one
        // is paired with entry i of the other.
        Object[] values = new Object[] { this.customer };
        // Semicolon-separated field names, matched to values by position.
        String names = "a";
        // The length check stops an empty names string from producing one empty key, since
        // splitting an empty string yields a single element. With a as the only key, the output is
        // CustomerWrapper[a=<customer>].
        String[] keys = names.length() == 0 ? new String[0] : names.split(";");

        StringBuilder builder = new StringBuilder();
        builder.append(CustomerWrapper.class.getSimpleName()).append("[");
        for (int index = 0; index < keys.length; index++) {
            builder.append(keys[index]).append("=").append(values[index]);
            if (index != keys.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. Two wrappers that both hold
        // a null customer are equal.
        if (o instanceof CustomerWrapper) {
            CustomerWrapper object = (CustomerWrapper) o;

            if (Objects.equals(customer, object.customer)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.customer);
    }

    /**
     * Throws NullPointerException if element is null.
     */
    public static Customer2 getCustomer(CustomerWrapper element) {
        return element.customer;
    }

    private final Customer2 customer;

}
