/*
 * Callback that fills a new JSONObject for JsonUtils.buildObject, which discards it on
 * JSONException.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonPopulator {

    void populate(JSONObject json) throws JSONException;
}
