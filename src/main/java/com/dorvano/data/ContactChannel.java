/*
 * Lists three contact channels, each tied to a lowercase string value; fromValue maps such a
 * string back to its constant.
 */
package com.dorvano.data;

public enum ContactChannel
{
    CHAT("chat"),
    PHONE("phone"),
    QUEUE("queue");


    public static ContactChannel fromValue(String string, ContactChannel fallback)
    {
        ContactChannel result = null;
        // Matching is exact and case-sensitive: "phone" gives PHONE, while "Phone", an unknown
        // string or null gives the fallback, which may itself be null.
        if (string != null) {
            ContactChannel[] values = values();
            if (values != null) {
                for (ContactChannel entry : values) {
                    if (entry.value.equals(string)) {
                        result = entry;
                        break;
                    }
                }
            }
        }
        return result == null ? fallback : result;
    }

    public final String value;


    ContactChannel(String value) {this.value = value;}
}
