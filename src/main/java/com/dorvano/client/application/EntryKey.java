/*
 * Value-style key whose equality and hash come from four nullable fields: code, type, label and
 * value. equals accepts any EntryKey, including subclasses, and compares each field with
 * Objects.equals, so two nulls match. hashCode sums the four field hashes, with null counting 0,
 * so equal keys always hash alike.
 */
package com.dorvano.client.application;

import com.dorvano.data.LocaleTag;

import java.util.Objects;

public class EntryKey
    implements Cloneable {

  protected String code;
  protected LocaleTag type;
  protected String label;
  protected String value;

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof EntryKey) {
      EntryKey key;
      key = (EntryKey) obj;
      if (!Objects.equals(code, key.code)) {
        return false;
      }
      if (!Objects.equals(type, key.type)) {
        return false;
      }
      if (!Objects.equals(label, key.label)) {
        return false;
      }
      return Objects.equals(value, key.value);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(code) + Objects.hashCode(type) + Objects.hashCode(label) + Objects.hashCode(value);
  }
}
