package com.dorvano.data;

/**
 * The customer of a chat summary or chat message ({code, firstName, lastName}). The signed-in
 * customer with credentials is Customer2.
 */
public final class Customer {

    private String code;
    private String firstName;
    private String lastName;

    /**
     * The customer's id is its code.
     */
    public String getId() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
