/*
 * Holds the text to translate plus source and target languages, and writes them into JSON pieces
 * for a speech request. The static writers each fill one object: writeText the input, and the two
 * language writers a block with an optional bcp47 tag, client locale and language code;
 * SpeechRequestWriter calls them for its kinds 1, 2 and 3. Equality and hashing cover all three
 * fields.
 */
package com.dorvano.data;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;


public final class TranslateTextRequest
{

    public static void writeTargetLanguage(
            final TranslateTextRequest request,
            final JSONObject target
    ) throws JSONException
    {
        final TranslationLanguage targetLanguage = request.targetLanguage;
        final String ietf = targetLanguage.bcp47;
        // The bcp47 key is written only when the tag is non-empty; clientLocale and languageCode
        // are always written, from the LocaleTag's country and language.
        if (!TextUtils.isEmpty(ietf)) {
            target.put("bcp47", ietf);
        }
        final LocaleTag targetLang = targetLanguage.language;
        target.put("clientLocale", targetLang.country);
        target.put("languageCode", targetLang.language);
    }


    public static void writeText(final TranslateTextRequest request, final JSONObject input)
            throws JSONException
    {
        input.put("text", request.text);
    }


    public static void writeSourceLanguage(
            final TranslateTextRequest request,
            final JSONObject source
    ) throws JSONException
    {
        final TranslationLanguage sourceLanguage = request.sourceLanguage;
        final String ietf = sourceLanguage.bcp47;
        // Same layout as the target writer, so source and target blocks carry identical keys.
        if (!TextUtils.isEmpty(ietf)) {
            source.put("bcp47", ietf);
        }
        final LocaleTag sourceLang = sourceLanguage.language;
        source.put("clientLocale", sourceLang.country);
        source.put("languageCode", sourceLang.language);
    }

    private final String text;
    private final TranslationLanguage sourceLanguage;
    private final TranslationLanguage targetLanguage;


    public TranslateTextRequest(
            String text,
            TranslationLanguage sourceLanguage,
            TranslationLanguage targetLanguage
    )
    {
        this.text = text;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }


    public boolean equals(Object obj)
    {
        if (!(obj instanceof TranslateTextRequest)) {
            return false;
        }
        TranslateTextRequest r = (TranslateTextRequest) obj;
        return Objects.equals(text, r.text) &&
                Objects.equals(sourceLanguage, r.sourceLanguage) &&
                Objects.equals(targetLanguage, r.targetLanguage);
    }


    public int hashCode()
    {
        // Base-31 fold over the same three fields equals compares; null fields hash as 0 through
        // Objects.hashCode.
        return (Objects.hashCode(text) * 31 + Objects.hashCode(sourceLanguage)) * 31 +
                Objects.hashCode(targetLanguage);
    }


    public String toString()
    {
        Object[] values = {text, sourceLanguage, targetLanguage};
        // Labels are split on semicolons and paired with values by index, giving for example
        // TranslateTextRequest[a=hello, b=..., c=...]; the loop runs over the labels, so a value
        // added without a label here is not printed.
        String names = "a;b;c";
        String[] keys;
        if (names.length() == 0) {
            keys = new String[0];
        } else {
            keys = names.split(";");
        }
        StringBuilder builder = new StringBuilder();
        builder.append(TranslateTextRequest.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < keys.length; i++) {
            builder.append(keys[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != keys.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
