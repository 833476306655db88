package errors;

/**
 * Codes of the app's errors (domain "Network", see ErrorFactory). The code is what an Error
 * carries and fromCode reads back.
 */
public enum ErrorCode {
    // The order is read: a call start's refusal text is chosen by ordinal (ActivityDispatchRunnable),
    // 1 denied, 3 banned, 4 busy, 8 no such customer, 9 no licence.
    UNKNOWN_ERROR(1),
    ASSISTANCE_DENIED(36),
    UNEXPECTED_ERROR(2),
    CUSTOMER_BANNED(34),
    CUSTOMER_BUSY(35),
    OPERATION_CANCELED(3),
    MISSING_DATA(4),
    INVALID_DATA(5),
    INVALID_CUSTOMER(33),
    INVALID_LICENSE(30),
    WRONG_TYPE(6),
    JSON_CONVERSION_ERROR(7),
    FILE_WRITE_ERROR(8),
    INSTANCE_FINALIZED(9),
    FEATURE_UNSUPPORTED(10),
    PERMISSION_DENIED(11),
    PERMISSION_ERROR(12),
    SERVICE_UNAVAILABLE(13),
    REQUEST_FAILED(14),
    HTTP_ERROR(15),
    INVALID_SERVER_HOST(16),
    SOCKET_MISSING(17),
    SOCKET_OPEN_FAILED(18),
    SOCKET_EMITTER_OPERATION_CANCELED(19),
    SOCKET_EMITTER_OPERATION_ERROR(20),
    SOCKET_EMITTER_OPERATION_FAILED(21),
    SOCKET_EMITTER_OPERATION_TIMED_OUT(22),
    SIGN_IN_FAILED(23),
    SIGN_UP_FAILED(24),
    SIGN_OUT_FAILED(25),
    WRONG_PASSWORD(26),
    WRONG_CODE(27),
    ALREADY_SIGNED_IN(28),
    WAITING_VALIDATION(29),
    LICENSE_EXPIRED(31),
    WRONG_DEVICE_LICENSE(32),
    ASSISTANCE_STOP_FAILED(37),
    INVITATION_NOT_FOUND(38),
    INVITATION_EXPIRED(39),
    MEETING_INVITATION_EXPIRED(40),
    MEETING_INVITATION_TOO_EARLY(41),
    WORKFLOWS_JWT_TOKEN_EXPIRED(42),
    WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE(43),
    CHAT_ROOM_ERROR(44),
    CHAT_CHANNEL_ERROR(45),
    ENTER_QUEUE_FAILED(46);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives UNKNOWN_ERROR.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN_ERROR;
    }
}
