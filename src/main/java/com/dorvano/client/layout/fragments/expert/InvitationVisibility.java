/*
 * Lists who can see an invitation. Each constant ties a label string resource to an operator-only
 * flag and a key string, and matchesKey tests a constant against a key.
 */
package com.dorvano.client.layout.fragments.expert;

/**
 * Visibility options used when inviting collaborators into a support session.
 * Each option carries an operator-only flag and a key.
 */
public enum InvitationVisibility {
    COMPANY(com.dorvano.client.glasses.R.string.operator_customer_invitation_visibility_value_company, false, "company"),
    OPERATOR(com.dorvano.client.glasses.R.string.operator_customer_invitation_visibility_value_operator, true, "operator");

    private final boolean operatorOnly;
    private final String key;
    private final int labelResId;

    InvitationVisibility(int labelResId, boolean operatorOnly, String key) {
        this.operatorOnly = operatorOnly;
        this.key = key;
        this.labelResId = labelResId;
    }

    public final boolean isOperatorOnly() {
        return operatorOnly;
    }

    public static boolean matchesKey(String key, InvitationVisibility visibility) {
        // Because equals is called on the constant's key, a null key simply does not match; for
        // example, "company" matches COMPANY only.
        return visibility.key.equals(key);
    }

    public final String getKey() {
        return key;
    }

    public final int getLabelResId() {
        return labelResId;
    }
}
