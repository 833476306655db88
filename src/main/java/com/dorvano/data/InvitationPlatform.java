package com.dorvano.data;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;


public final class InvitationPlatform {
    private final String content;
    private final TranslationLanguage config;
    private final String encoding;
    private final int sampleRateHertz;

    /**
     * Encoding and sample rate are fixed here, so every instance sends LINEAR16 at 16000 Hz.
     */
    public InvitationPlatform(final String content, final TranslationLanguage config) {
        super();
        this.content = content;
        this.config = config;
        encoding = "LINEAR16";
        sampleRateHertz = 16000;
    }


    public static void putConfig(InvitationPlatform invitationPlatform, JSONObject jsonObject) throws JSONException {
        jsonObject.put("encoding", invitationPlatform.encoding);
        jsonObject.put("sampleRateHertz", invitationPlatform.sampleRateHertz);
        // Config and its language must be non-null, or this throws NullPointerException once
        // encoding and sampleRateHertz are already in the object.
        final TranslationLanguage config = invitationPlatform.config;
        final String bcp47 = config.bcp47;
        // A null or empty bcp47 leaves the key out instead of writing an empty value.
        if (!TextUtils.isEmpty(bcp47)) {
            jsonObject.put("bcp47", bcp47);
        }
        final LocaleTag language = config.language;
        // clientLocale takes the country part and languageCode takes the language part.
        jsonObject.put("clientLocale", language.country);
        jsonObject.put("languageCode", language.language);
    }

    public static void putContent(InvitationPlatform invitationPlatform, JSONObject jsonObject) throws JSONException {
        jsonObject.put("content", invitationPlatform.content);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof InvitationPlatform) {
            final InvitationPlatform other = (InvitationPlatform) obj;
            return
                sampleRateHertz == other.sampleRateHertz &&
                Objects.equals(content, other.content) &&
                Objects.equals(config, other.config) &&
                Objects.equals(encoding, other.encoding)
            ;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike.
        int result = sampleRateHertz * 31 + Objects.hashCode(content);
        result = result * 31 + Objects.hashCode(config);
        return result * 31 + Objects.hashCode(encoding);
    }

    @Override
    public final String toString() {
        final String content = this.content;
        final TranslationLanguage config = this.config;
        final String encoding = this.encoding;
        final Integer sampleRateHertz = this.sampleRateHertz;
        final Object[] values = {content, config, encoding, sampleRateHertz};
        // Labels pair with values by index, so both arrays must keep the same length and order.
        // Example output: "InvitationPlatform[a=hello, b=..., c=LINEAR16, d=16000]".
        final String[] names = "a;b;c;d".split(";");
        final StringBuilder builder = new StringBuilder();
        builder.append(InvitationPlatform.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }


}
