/*
 * Decodes, compares and parcels a translation setup: a company language, a customer language and
 * three flags. fromJson reads a nested translation object and calls parseLanguage twice, returning
 * the shared DISABLED instance when the object or either language is missing. Only the
 * four-argument constructor marks translation as enabled, so translationEnabled tells decoded
 * settings apart from no-argument instances. The Parcel constructor reads the five values in the
 * order writeToParcel writes them.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import app.device.JsonUtils;
import app.dispatch.HashUtils;

public final class TranslationSettings implements Cloneable, Parcelable
{

    private static final String logTag = "TranslationSettings";

    private static final String translationKey = "translation";
    private static final String companyLanguageNameKey = "company_lang_name";
    private static final String companyBcp47Key = "company_bcp47";
    private static final String companyLanguageKey = "company_lang";
    private static final String customerLanguageNameKey = "customer_lang_name";
    private static final String customerBcp47Key = "customer_bcp47";
    private static final String customerLanguageKey = "customer_lang";
    private static final String voiceDetectionKey = "voice_detection";
    private static final String ttsSttStatusKey = "tts_stt_status";


    /**
     * Shared value with null languages and every flag false; fromJson returns this very instance
     * on each failure path.
     */
    public static final TranslationSettings DISABLED = new TranslationSettings();


    /**
     * Json decode the given <tt>data</tt>.
     *
     * @param data               The JSONObject to decode.
     * @param fallbackToLanguage If true, a missing language name falls back to the bcp47 tag or
     *                           the language code, and the bcp47 tag is not required.
     * @return The decoded settings, or {@link #DISABLED} if the translation data or one of the
     * languages is missing.
     */
    public static TranslationSettings fromJson(JSONObject data, boolean fallbackToLanguage)
    {
        // When no translation object is found, decoding ends here with DISABLED.
        JSONObject translation = JsonUtils.getObjectOrNull(translationKey, data);
        if (translation == null) {
            return DISABLED;
        }
        TranslationLanguage company = parseLanguage(
                translation,
                companyLanguageNameKey,
                companyBcp47Key,
                companyLanguageKey,
                fallbackToLanguage
        );
        if (company == null) {
            HashUtils.logConcat(
                    "Failed to decode network data: missing company language. [translation = '",
                    translation.toString(),
                    "']",
                    logTag
            );
            return DISABLED;
        }
        TranslationLanguage customer = parseLanguage(
                translation,
                customerLanguageNameKey,
                customerBcp47Key,
                customerLanguageKey,
                fallbackToLanguage
        );
        if (customer == null) {
            HashUtils.logConcat(
                    "Failed to decode network data: missing customer language. [translation = '",
                    translation.toString(),
                    "']",
                    logTag
            );
            return DISABLED;
        }
        // Voice activity detection is read from inside the translation object, but the voice flag
        // below comes from the outer data object.
        boolean voiceActivityDetectionEnabled =
                JsonUtils.optBooleanOrDefault(voiceDetectionKey, translation);
        boolean voiceEnabled = JsonUtils.optBooleanOrDefault(ttsSttStatusKey, data);
        // Passes voiceEnabled before the detection flag, matching the constructor's parameter
        // order.
        return new TranslationSettings(company, customer, voiceEnabled, voiceActivityDetectionEnabled);
    }

    public static TranslationLanguage parseLanguage(
            JSONObject translation,
            String languageNameKey,
            String ietfLocaleKey,
            String languageCodeKey,
            boolean fallbackToLanguage
    )
    {
        // A language code is required: when no LocaleTag can be parsed from it, null is returned
        // whatever the other keys hold.
        String languageCode = JsonUtils.getStringOrDefault(translation, languageCodeKey, null);
        LocaleTag localeTag = LocaleTag.parse(languageCode);
        if (localeTag == null) {
            return null;
        }
        // A missing bcp47 tag defaults to the empty string, so the resulting language's tag is
        // empty rather than null.
        String ietfLocale = JsonUtils.optStringOrDefault(translation, ietfLocaleKey, "");
        String languageName = JsonUtils.getStringOrDefault(translation, languageNameKey, null);
        boolean hasIetfLocale = !TextUtils.isEmpty(ietfLocale);
        boolean hasName = !TextUtils.isEmpty(languageName);
        // Fallback example: name missing and bcp47 "en-US" gives the name "en-US"; with no bcp47
        // either, the name becomes localeTag.toString().
        if (fallbackToLanguage && !hasName) {
            if (hasIetfLocale) {
                languageName = ietfLocale;
            } else {
                languageName = localeTag.toString();
            }
            hasName = !TextUtils.isEmpty(languageName);
        }
        // Without fallback both a name and a bcp47 tag must be present, so a name with an empty
        // tag returns null; with fallback only the name, possibly filled in above, must be
        // non-empty.
        if (!hasName || (!fallbackToLanguage && !hasIetfLocale)) {
            return null;
        }
        return new TranslationLanguage(languageName, ietfLocale, localeTag);
    }

    public final TranslationLanguage companyLanguage;
    public final TranslationLanguage customerLanguage;
    public final boolean translationEnabled;
    public final boolean voiceActivityDetectionEnabled;


    public TranslationSettings()
    {
        this.companyLanguage = null;
        this.customerLanguage = null;
        this.translationEnabled = false;
        this.voiceActivityDetectionEnabled = false;
        // Every flag is false, so this constructor always yields a disabled setting, as DISABLED
        // uses.
        voiceEnabled = false;
    }

    public static final Creator<TranslationSettings> CREATOR = new ParcelCreator(22);

    public final boolean voiceEnabled;


    public TranslationSettings(
            TranslationLanguage companyLanguage,
            TranslationLanguage customerLanguage,
            boolean voiceEnabled,
            boolean voiceActivityDetectionEnabled
    )
    {
        this.companyLanguage = companyLanguage;
        this.customerLanguage = customerLanguage;
        // Always true here, even if a language is null; the enabled state depends only on which
        // constructor ran.
        this.translationEnabled = true;
        this.voiceActivityDetectionEnabled = voiceActivityDetectionEnabled;
        this.voiceEnabled = voiceEnabled;
    }


    @Override
    public int describeContents() {return 0;}


    public boolean equals(Object obj)
    {
        if (!(obj instanceof TranslationSettings)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TranslationSettings that = (TranslationSettings) obj;
        // All five values take part, so DISABLED equals any other no-argument instance but never
        // one from the four-argument constructor.
        return this.translationEnabled == that.translationEnabled && this.voiceActivityDetectionEnabled ==
                that.voiceActivityDetectionEnabled && this.voiceEnabled == that.voiceEnabled && Objects.equals(
                this.companyLanguage,
                that.companyLanguage
        ) && Objects.equals(this.customerLanguage, that.customerLanguage);
    }


    public int hashCode()
    {
        // Folds the summed language hashes with the three flags that equals compares; because the
        // two language hashes are added, swapping company and customer gives the same starting
        // value.
        return HashUtils.combine(
                HashUtils.combine(HashUtils.combine(
                        Objects.hashCode(this.companyLanguage) + Objects.hashCode(this.customerLanguage),
                        this.translationEnabled
                ), this.voiceActivityDetectionEnabled), this.voiceEnabled);
    }


    public String toString()
    {
        // Disabled settings print only the flag, since their languages are null.
        if (!translationEnabled) {
            return String.format(Locale.US, "%s { isTranslationEnabled = 'false' }", logTag);
        }
        return String.format(
                Locale.US,
                "%s { isTranslationEnabled = 'true'; companyLanguage = '%s'; " +
                        "customerLanguage = '%s'; isVoiceEnabled = '%s'; " +
                        "isVoiceActivityDetectionEnabled = '%s' }",
                logTag,
                companyLanguage,
                customerLanguage,
                voiceEnabled,
                voiceActivityDetectionEnabled
        );
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order is company language, customer language, then the translation, detection and voice
        // flags; the Parcel constructor must read in exactly this order.
        Utilities.u(dest, this.companyLanguage);
        Utilities.u(dest, this.customerLanguage);
        Utilities.s(dest, this.translationEnabled);
        Utilities.s(dest, this.voiceActivityDetectionEnabled);
        Utilities.s(dest, this.voiceEnabled);
    }


    public TranslationSettings(Parcel source)
    {
        Parcelable.Creator<TranslationLanguage> creator = TranslationLanguage.CREATOR;
        this.companyLanguage = (TranslationLanguage) Utilities.n(source, creator);
        this.customerLanguage = (TranslationLanguage) Utilities.n(source, creator);
        // The enabled flag is read rather than set, so a parcelled DISABLED comes back disabled
        // and decoded settings come back enabled.
        this.translationEnabled = Utilities.l(source);
        this.voiceActivityDetectionEnabled = Utilities.l(source);
        this.voiceEnabled = Utilities.l(source);
    }
}
