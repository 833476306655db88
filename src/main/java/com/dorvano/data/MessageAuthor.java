package com.dorvano.data;

import android.text.TextUtils;

/**
 * Author of a chat channel message, as ChannelMsg's "sender" carries it and ChatChannelsStore
 * keeps it in the "author" column.
 */
public final class MessageAuthor {

    private String id;
    private String firstName;
    private String lastName;
    private boolean operator;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // The socket's "authorid" and the adapter's identifier are the same id.
    public void setAuthorId(String authorId) {
        this.id = authorId;
    }

    public String getIdentifier() {
        return id;
    }

    public void setIdentifier(String identifier) {
        this.id = identifier;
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

    /**
     * First and last name joined by a space, either one alone, or null when both are empty.
     */
    public String getName() {
        if (TextUtils.isEmpty(firstName)) {
            return TextUtils.isEmpty(lastName) ? null : lastName;
        }
        return TextUtils.isEmpty(lastName) ? firstName : firstName + " " + lastName;
    }

    public boolean isOperator() {
        return operator;
    }

    public void setOperator(boolean operator) {
        this.operator = operator;
    }
}
