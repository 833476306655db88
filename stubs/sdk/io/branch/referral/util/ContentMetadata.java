/*
 * Stand-in for the Branch SDK's content metadata (see io/branch/referral/Branch.java): custom
 * key/value pairs.
 */
package io.branch.referral.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Nothing adds entries here, so convertToJson always returns an empty object.
 */
public class ContentMetadata {

    private final HashMap<String, String> customMetadata = new HashMap<>();

    public JSONObject convertToJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : customMetadata.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
