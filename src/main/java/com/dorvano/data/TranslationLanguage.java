/*
 * An immutable language choice of display name, a bcp47 tag that may be empty, and a LocaleTag,
 * compared field by field and sent through Parcels.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;
import java.util.Objects;

public final class TranslationLanguage implements Parcelable
{

    private static final String logTag = "TranslationLanguage";

    public static final Creator<TranslationLanguage> CREATOR = new ParcelCreator(21);

    public final String bcp47;
    public final LocaleTag language;
    public final String name;

    public TranslationLanguage(String name, String ietfLocale, LocaleTag localeTag)
    {
        this.bcp47 = ietfLocale;
        this.language = localeTag;
        this.name = name;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    public boolean equals(Object obj)
    {
        // A null argument fails this instanceof test, so it returns false before the identity
        // check.
        if (!(obj instanceof TranslationLanguage)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TranslationLanguage l = (TranslationLanguage) obj;
        if (!Objects.equals(bcp47, l.bcp47)) {
            return false;
        }
        if (!Objects.equals(language, l.language)) {
            return false;
        }
        return Objects.equals(name, l.name);
    }


    public int hashCode()
    {
        // Summing the three hashes stays consistent with equals, which compares the same three
        // fields; null fields add 0.
        return Objects.hashCode(bcp47) + Objects.hashCode(language) + Objects.hashCode(name);
    }


    public String toString()
    {
        return String.format(
                Locale.US,
                "%s { name = '%s'; ietf = '%s'; iso = '%s' }",
                logTag,
                name,
                bcp47,
                language
        );
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as bcp47, language, name; the Parcel constructor reads in the same order.
        dest.writeString(bcp47);
        dest.writeTypedObject(language, 0);
        dest.writeString(name);
    }


    public TranslationLanguage(Parcel source)
    {
        // Each read value must be non-null; a null from any of the three reads throws
        // NullPointerException here, so a language parcelled with a null tag or name cannot be
        // read back.
        this.bcp47 = Objects.requireNonNull(source.readString());
        this.language =
                Objects.requireNonNull((LocaleTag) Utilities.n(source, LocaleTag.CREATOR));
        this.name = Objects.requireNonNull(source.readString());
    }
}
