package telephony;

/**
 * Codes of the "Telephony" error domain.
 */
public enum TelephonyError {
    TELEPHONY_CALLS_NOT_AVAILABLE(1);

    private final int code;

    TelephonyError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
