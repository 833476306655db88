package com.dorvano.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;


/**
 * ==Overview==
 * An immutable data class pairing a key string with a message state value.
 */
public final class KeyValuePair {

    // Private:
    private final String key;
    private final MessageState2 value;

    public KeyValuePair(final String _key, final MessageState2 _value) {
        key = _key;
        value = _value;
    }

    /**
     * Pairs are equal when both key and value are equal. Either may be null, and two nulls compare
     * equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if(other instanceof KeyValuePair) {
            final KeyValuePair kv = (KeyValuePair) other;
            return Objects.equals(key, kv.key) &&
                    Objects.equals(value, kv.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals. A null key or value contributes 0, so a pair of two nulls hashes
        // to 0.
        return Objects.hashCode(key) * 31 + Objects.hashCode(value);
    }

    @NonNull
    @Override
    public String toString() {
        // Field names in declaration order, separated by ';'.
        final String fieldNames = "a;b";
        // Labels come from fieldNames, not the field names, so output reads like KeyValuePair[a=k,
        // b=v]. The names must match values in count and order: an extra name throws, and a
        // missing one drops a field.
        final String[] names = fieldNames.length() == 0 ? new String[0] : fieldNames.split(";");
        final Object[] values = { key, value };

        final StringBuilder builder = new StringBuilder();
        builder.append(KeyValuePair.class.getSimpleName());
        builder.append("[");
        for(int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if(i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    /**
     * @return The key of this key-value pair
     */
    public String getKey() {
        return key;
    }

    /**
     * @return The message state value of this key-value pair
     */
    public MessageState2 getValue() {
        return value;
    }

}
