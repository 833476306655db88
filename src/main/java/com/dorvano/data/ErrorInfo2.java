/*
 * Holds an error's code and display name, either set directly or read from the JSON keys code and
 * displayName, where a missing key leaves null.
 */
package com.dorvano.data;

import app.device.JsonUtils;

import java.util.Objects;

import org.json.JSONObject;

public final class ErrorInfo2 {

    private String code;
    private String displayName;

    public ErrorInfo2() {
        this.code = null;
        this.displayName = null;
    }
    public ErrorInfo2(JSONObject json) {

        // Get JSON Object Data
        this.code = JsonUtils.getStringOrDefault(json, "code", null);
        this.displayName = JsonUtils.getStringOrDefault(json, "displayName", null);
    }

    public String getCode() {
        return this.code;
    }
    public String getDisplayName() {
        return this.displayName;
    }
    public void setCode(String v) {
        this.code = v;
    }
    public void setDisplayName(String v) {
        this.displayName = v;
    }
    /**
     * Only code counts for equality and hashing: two errors with the same code but different names
     * are equal, as are two with null codes. Changing code with setCode therefore changes the
     * hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ErrorInfo2 b) {
            return Objects.equals(b.code, this.code);
        }
        return false;
    }
    @Override
    public int hashCode() {
        return Objects.hashCode(this.code);
    }
}
