/*
 * Wraps an int so it can serve as a key with value-based equality. Two instances are equal exactly
 * when their values match, and the hash comes from a fixed array holding the value, so equal keys
 * always hash alike.
 */
package media.loader;

import java.util.Objects;

import java.util.Arrays;

public final class ValueKey {
    public final int value;

    public ValueKey(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object that) {
        if (that != this) {
            if (that instanceof ValueKey) {
                ValueKey thatCast = (ValueKey) that;
                boolean equals = this.value == thatCast.value && Objects.equals(null, null) && Objects.equals(null, null);
                return equals;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.value, Boolean.FALSE, null, null});
    }
}
