/*
 * Each method forwards to ErrorFactory.create unchanged. The two-argument create passes null as
 * the underlying value, which leaves underlyingError out of the user data.
 */
package errors;

import com.syvonia.jfkit.data.Error;

/**
 * Short forms of ErrorFactory.create.
 */
public final class Errors {

    private Errors() {
    }

    public static Error create(ErrorCode code, String message) {
        return ErrorFactory.create(code, message, null);
    }

    public static Error create(ErrorCode code, String message, Object underlying) {
        return ErrorFactory.create(code, message, underlying);
    }

    public static Error make(ErrorCode code, String message, Object underlying) {
        return ErrorFactory.create(code, message, underlying);
    }
}
