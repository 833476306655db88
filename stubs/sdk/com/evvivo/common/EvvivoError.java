/*
 * Stand-in for the Evvivo SDK error value: a code and a text.
 */
package com.evvivo.common;

public class EvvivoError {
    public static final int LICENSE_INVALID = 1;
    public static final int CAMERA_UNAVAILABLE = 2;

    private final int code;
    private final String message;

    public EvvivoError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return message + " (" + code + ")";
    }
}
