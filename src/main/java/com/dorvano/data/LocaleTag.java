/*
 * Parcelable language and country pair written as "language_country", with the language turned to
 * lowercase and the country to uppercase using Locale.US rules. parse turns a string into an
 * instance, or returns null after logging the reason. toString produces the same shape, so a
 * parsed tag prints in a form that parse accepts again. Equality and hashing use both codes.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.dispatch.StringUtils;
import app.callbacks.AppLog;

import java.util.Locale;
import java.util.Objects;

public final class LocaleTag implements Parcelable {

  private static final String SEPARATOR = "_";
  private static final String TAG = "ISOLanguageTag";

  /**
   * Builds one error line under TAG; the trim removes the trailing space that is left when details
   * is null.
   */
  private static void logParseFailure(final String message, final String details) {
    final String details_string = details == null ? "" : StringUtils.concat("[string = '", details, "']");
    final int level = AppLog.NONE;
    AppLog.error(TAG, ("Failed to parse string: " + message + ". " + details_string).trim());
  }

  /** parse under the name the speech replies use. */
  public static LocaleTag fromString(final String string) {
    return parse(string);
  }

  public static LocaleTag parse(final String string) {
    if(TextUtils.isEmpty(string)) {
      return null;
    }
    // The limit of 2 keeps any further underscores inside the country part: " en_us " gives en and
    // us, which the constructor turns into en_US, while "en_US_x" gives the country "US_X".
    final String split_string[] = string.trim().split(SEPARATOR, 2);

    // A string with no underscore, such as "en", fails here; "_US" and "en_" get past this check
    // and then fail on their empty part.
    if(split_string.length < 2) {
      logParseFailure("not enough components", string);
      return null;
    } else {
      final String language = split_string[0];
      if(TextUtils.isEmpty(language)) {
        logParseFailure("missing language code", string);
        return null;
      }
      final String country = split_string[1];
      if(TextUtils.isEmpty(country)) {
        logParseFailure("missing country code", string);
        return null;
      }
      return new LocaleTag(language, country);
    }
  }

  public final String country;
  public final String language;

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof LocaleTag == false) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      final LocaleTag other = (LocaleTag) obj;
      if(!Objects.equals(country, other.country)) {
        return false;
      }
      if(!Objects.equals(language, other.language)) {
        return false;
      }
      return true;
    }
  }

  @Override
  public final int hashCode() {
    int hash = 0;
    hash += Objects.hashCode(country);
    hash += Objects.hashCode(language);
    return hash;
  }

  @Override
  public final String toString() {
    return TextUtils.concat(language, SEPARATOR, country).toString();
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(country);
    dest.writeString(language);
  }

  /**
   * Both arguments must be non-null, since their case is converted here.
   */
  public LocaleTag(String language, String country) {
    this.country = country.toUpperCase(Locale.US);
    this.language = language.toLowerCase(Locale.US);
  }

  public static final Parcelable.Creator<LocaleTag> CREATOR = new ParcelCreator(17);

  /**
   * Reads country before language, matching writeToParcel; a null value throws
   * NullPointerException.
   */
  public LocaleTag(final Parcel src) {
    country = Objects.requireNonNull(src.readString());
    language = Objects.requireNonNull(src.readString());
  }
}
