package com.dorvano.data;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A speech-to-text request for a recording of SpeechRecorder: 16 kHz LINEAR16 WAV audio as Base64,
 * in the language the speaker uses. FrontEndController writes its "audio" and "config" objects.
 */
public final class SpeechRequest extends SpeechToTextRequest {

    public SpeechRequest(final String content, final String languageCode) {
        super(new Audio(content), new Config("LINEAR16", 16000, languageCode, Locale.getDefault().toLanguageTag()));
    }

    public static void putContent(final SpeechRequest request, final JSONObject json) throws JSONException {
        json.put("content", request.audio.content);
    }

    public static void putConfig(final SpeechRequest request, final JSONObject json) throws JSONException {
        json.put("encoding", request.config.encoding);
        json.put("sampleRateHertz", request.config.sampleRateHertz);
        json.put("languageCode", request.config.languageCode);
        json.put("clientLocale", request.config.clientLocale);
    }
}
