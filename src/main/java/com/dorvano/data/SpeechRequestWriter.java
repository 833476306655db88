/*
 * Fills a JSON request body from a TranslateTextRequest, choosing by kind which part to write.
 * Kind 0 writes the top level and, for each nested object, hands a new writer of kind 1, 2 or 3 to
 * JsonUtils.buildObject, so one class produces the body and its parts.
 */
package com.dorvano.data;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.AppLog;
import app.device.JsonPopulator;
import app.device.JsonUtils;

public final class SpeechRequestWriter implements JsonPopulator
{
    public final int kind;
    public final TranslateTextRequest request;

    public SpeechRequestWriter(final TranslateTextRequest request, final int kind)
    {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public void populate(final JSONObject body) throws JSONException
    {
        switch (kind) {
            case 0 -> {
                JSONObject audioConfig;
                try {
                    audioConfig = new JSONObject();
                    audioConfig.put("audioEncoding", "LINEAR16");
                } catch (JSONException e) {
                    AppLog.error("JSON", "Failed to prepare new JSON object.");
                    audioConfig = null;
                }
                // If building the audio config failed, null goes to put, which in org.json leaves
                // audioConfig out of the body instead of aborting it.
                body.put("audioConfig", audioConfig);
                body.put("input",
                        JsonUtils.buildObject(new SpeechRequestWriter(request, 1))
                );
                body.put("translateFrom",
                        JsonUtils.buildObject(new SpeechRequestWriter(request, 2))
                );
                body.put("voice",
                        JsonUtils.buildObject(new SpeechRequestWriter(request, 3))
                );
            }
            case 1 -> TranslateTextRequest.writeText(request, body);
            case 2 -> TranslateTextRequest.writeSourceLanguage(request, body);
            // Every kind other than 0, 1 and 2 writes the target language, so 3 and any unexpected
            // kind behave alike.
            default -> TranslateTextRequest.writeTargetLanguage(request, body);
        }
    }
}
