package com.syvonia.jfkit.data;

import java.util.Map;

/**
 * An error with a domain, a code, an optional message, cause and user data.
 */
public class Error extends Exception {
    private final int code;
    private final String domain;
    private final Map<String, ?> userData;

    public Error(int code, String domain, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.domain = domain;
        this.userData = null;
    }

    public Error(String domain, int code) {
        this(domain, code, null, null);
    }

    public Error(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public Error(String domain, int code, String message, Map<String, ?> userData) {
        super(message, userData == null ? null : underlying(userData));
        this.code = code;
        this.domain = domain;
        this.userData = userData;
    }

    private static Throwable underlying(Map<String, ?> userData) {
        final Object value = userData == null ? null : userData.get("underlyingError");
        return value instanceof Throwable ? (Throwable) value : null;
    }

    /**
     * True when this error has the given code and domain.
     */
    public final boolean a(int code, String domain) {
        return this.code == code && (this.domain == null ? domain == null : this.domain.equals(domain));
    }

    public final int b() {
        return this.code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * A one-line description of any throwable: its class and message.
     */
    public static String c(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        final String message = throwable.getLocalizedMessage();
        return message == null ? throwable.getClass().getName() : throwable.getClass().getName() + ": " + message;
    }

    public final String d() {
        return this.domain;
    }

    public final Map<String, ?> e() {
        return this.userData;
    }

    /**
     * The user data value under the key when it is a string, else null.
     */
    public final String f(String key) {
        final Object value = this.userData == null ? null : this.userData.get(key);
        return value instanceof String ? (String) value : null;
    }
}
