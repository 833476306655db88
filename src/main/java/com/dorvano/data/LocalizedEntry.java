/*
 * Immutable pair of values, each tagged with a LocaleTag and compared field by field. hashCode
 * folds the four field hashes with the multiplier 31, starting from firstValue, which keeps it
 * consistent with equals. toString labels the fields a to d in declaration order.
 */
package com.dorvano.data;


import java.util.Objects;

public final class LocalizedEntry {

  private final String  firstValue;
  private final LocaleTag firstLocale;
  private final String  secondValue;
  private final LocaleTag secondLocale;

  @Override
  public final boolean equals(Object obj) {
    boolean equal = false;
    // There is no same-instance shortcut; a null argument fails the instanceof test, so the result
    // is false.
    if(obj instanceof LocalizedEntry) {
      final LocalizedEntry other = (LocalizedEntry) obj;
      equal = Objects.equals(firstValue, other.firstValue) && Objects.equals(firstLocale, other.firstLocale) && Objects.equals(secondValue, other.secondValue) && Objects.equals(secondLocale, other.secondLocale);
    }
    return equal;
  }

  @Override
  public final int hashCode() {
    // Expanded, this is ((h(firstValue)*31 + h(firstLocale))*31 + h(secondValue))*31 +
    // h(secondLocale), where a null field counts as 0.
    return Objects.hashCode(secondLocale) + 31 * (Objects.hashCode(secondValue) + 31 * (Objects.hashCode(firstLocale) + 31 * Objects.hashCode(firstValue)));
  }

  @Override
  public final String toString() {
    Object[] values = {firstValue, firstLocale, secondValue, secondLocale};
    String[] field_names;
    // The literal is never empty, so the split always yields four names that are matched to values
    // by index, giving output such as LocalizedEntry[a=x, b=en_US, c=y, d=fr_FR].
    if("a;b;c;d".length() == 0) {
      field_names = new String[0];
    } else {
      field_names = "a;b;c;d".split(";");
    }
    final StringBuilder sb = new StringBuilder();
    sb.append(LocalizedEntry.class.getSimpleName()).append("[");
    for(int i = 0; i < field_names.length; i++) {
      sb.append(field_names[i]).append("=").append(values[i]);
      if(i != field_names.length - 1) {
        sb.append(", ");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  public LocalizedEntry(final String firstValue, final LocaleTag firstLocale, final String secondValue, final LocaleTag secondLocale) {
    this.firstValue = firstValue;
    this.firstLocale = firstLocale;
    this.secondValue = secondValue;
    this.secondLocale = secondLocale;
  }

  public final String getFirstValue() {
    return firstValue;
  }

  public final LocaleTag getFirstLocale() {
    return firstLocale;
  }

  public final String getSecondValue() {
    return secondValue;
  }

  public final LocaleTag getSecondLocale() {
    return secondLocale;
  }
}
