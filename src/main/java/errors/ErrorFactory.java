package errors;

import com.syvonia.jfkit.data.Error;

import java.util.HashMap;

/**
 * Builds the app's errors: domain "Network", the code of an ErrorCode, the message as the failure
 * reason and, when given, the underlying error or data.
 */
public final class ErrorFactory {

    public static final String DOMAIN = "Network";

    private ErrorFactory() {
    }

    public static Error create(ErrorCode code, String message, Object underlying) {
        final HashMap<String, Object> userData = new HashMap<>();
        if (message != null) {
            userData.put("localizedFailureReason", message);
        }
        if (underlying != null) {
            userData.put("underlyingError", underlying);
        }
        return new Error(DOMAIN, code.getCode(), message, userData);
    }

    public static Error newError(ErrorCode code, String message, Object underlying) {
        return create(code, message, underlying);
    }

    public static Error newError(ErrorCode code, String message) {
        return create(code, message, null);
    }

    public static Error createError(ErrorCode code, String message, Object underlying) {
        return create(code, message, underlying);
    }
}
