package com.dorvano.client.layout.fragments.expert;

/**
 * Where an invited customer joins the session: in the app or in a web browser. The code is what
 * the invitation screen stores as the last choice, the value what the invitation request sends.
 */
public enum InvitationPlatform {
    APP(com.dorvano.client.glasses.R.string.operator_customer_invitation_platform_value_app, "app"),
    WEB(com.dorvano.client.glasses.R.string.operator_customer_invitation_platform_value_web, "web");

    private final int labelResId;
    private final String value;

    InvitationPlatform(int labelResId, String value) {
        this.labelResId = labelResId;
        this.value = value;
    }

    /**
     * Case-sensitive. platform must not be null.
     */
    public static boolean matchesCode(String code, InvitationPlatform platform) {
        return platform.value.equals(code);
    }

    public final int getLabelResId() {
        return labelResId;
    }

    public final String getCode() {
        return value;
    }

    public final String getValue() {
        return value;
    }
}
