/*
 * Defines each event the server can push, with a wire name derived from the constant name, two
 * flags for which receivers listen to it, and the SocketCommand values whose operations it
 * answers. Because the wire name comes from name(), renaming a constant changes the string matched
 * on the socket. The link to SocketCommand is many-to-many: ACK lists five commands, while
 * EXPERT_SIGN_IN is listed by nine events. Constants that list no command, such as KICKED, give an
 * empty set from getCommands.
 */
package com.dorvano.network.socket;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Every event the server pushes on the socket. Each constant pairs its wire name (the constant in
 * lower case) with the receivers that listen to it, customer and/or expert, and the commands whose
 * pending operations it resolves.
 */
public enum SocketEventType {
    /**
     * The five commands listed are exactly those SocketCommand declares with COMPLETES_ON_ACK;
     * nothing ties the two lists together, so a command given that flag appears here only if it is
     * added by hand.
     */
    ACK(true, true, SocketCommand.ASSISTANCE_SEND_MESSAGE, SocketCommand.CHAT_ROOM_SEND_MESSAGE, SocketCommand.CHAT_ROOM_UPDATE_MESSAGE, SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE, SocketCommand.SMARTGLASSES_STATE_CHANGED),
    /**
     * Shares its name with the KEEP_ALIVE command it answers, and reaches both customer and expert
     * receivers.
     */
    KEEP_ALIVE(true, true, SocketCommand.KEEP_ALIVE),
    /**
     * Lists no command, so getCommands returns an empty set for it, as for every other constant
     * declared with only its two flags.
     */
    KICKED(true, true),
    /**
     * SIGN_OUT is listed by five events: this one for both roles, CUSTOMER_LOGOUT_DONE and
     * CUSTOMER_LOGOUT_FAILED for customers, and EXPERT_SIGN_OUT_OK and EXPERT_SIGN_OUT_KO for
     * experts.
     */
    SIGN_OUT_DONE(true, true, SocketCommand.SIGN_OUT),
    ASSISTANCE_START_REQUESTED(true, false),
    ASSISTANCE_STARTED(true, true, SocketCommand.EXPERT_ASSISTANCE_START),
    /**
     * Reaches experts only, unlike ASSISTANCE_STARTED above; both list EXPERT_ASSISTANCE_START, as
     * do the six constants starting with EXPERT_ASSISTANCE_REQUEST_KO further down.
     */
    ASSISTANCE_STARTED_ERROR(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    ASSISTANCE_STOPPED(true, true),
    /**
     * ASSISTANCE_STOP is answered by four events: this one, ASSISTANCE_STOP_FAILED,
     * CUSTOMER_ASSISTANCE_CLOSE_FAILED and EXPERT_ASSISTANCE_END_KO.
     */
    ASSISTANCE_STOP_OK(true, true, SocketCommand.ASSISTANCE_STOP),
    ASSISTANCE_STOP_FAILED(true, true, SocketCommand.ASSISTANCE_STOP),
    ASSISTANCE_KICKED(true, false),
    ASSISTANCE_SIGNAL(true, false),
    ASSISTANCE_MESSAGE_RECEIVED(true, true),
    ASSISTANCE_MEETING_STARTED(true, true, SocketCommand.EXPERT_ASSISTANCE_MEETING_START),
    ASSISTANCE_MEETING_STOPPED(true, true, SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP),
    CHAT_ROOM_MESSAGE_RECEIVED(true, true),
    CHAT_ROOM_MESSAGE_UPDATED(true, true),
    /**
     * One event serves both the load and the save command for translation settings.
     */
    CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED(true, true, SocketCommand.EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS, SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS),
    CHAT_ROOM_CUSTOMER_UPDATED(false, true),
    CHAT_MESSAGE_RECEIVED(false, true),
    CHAT_MESSAGE_ID_RECEIVED(false, true),
    CHAT_MESSAGE_ID_UPDATED(false, true),
    /**
     * Both commands listed here are also listed by ACK, so either of two events can answer a sent
     * chat message.
     */
    CHAT_MESSAGE_SEND_ERROR(false, true, SocketCommand.CHAT_ROOM_SEND_MESSAGE, SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE),
    CHAT_CHANNEL_CHANGED(false, true),
    JOIN_CHAT_ROOM_ERROR(false, true, SocketCommand.EXPERT_CHAT_ROOM_ENTER),
    QUEUE_LIST_OK(false, true),
    QUEUE_UPDATED(false, true),
    PROFILE_BY_EMAIL_OK(false, true),
    PROFILE_UPDATED(false, true),
    /**
     * From here to CUSTOMER_HIDE_WAITING_SCREEN_DONE every constant reaches customers only.
     */
    CUSTOMER_SIGN_IN_DONE(true, false, SocketCommand.CUSTOMER_MEMBER_SIGN_IN),
    CUSTOMER_GUEST_SIGN_IN_DONE(true, false, SocketCommand.CUSTOMER_GUEST_SIGN_IN),
    /**
     * CUSTOMER_GUEST_SIGN_IN is listed by six events: this one, CUSTOMER_GUEST_SIGN_IN_DONE,
     * CUSTOMER_LOGIN_CREDENTIALS_FAILED and the three CUSTOMER_AUTHORIZATION constants.
     */
    CUSTOMER_WEB_TOKEN_DONE(true, false, SocketCommand.CUSTOMER_GUEST_SIGN_IN),
    CUSTOMER_NUMERIQ_ID_DONE(true, false, SocketCommand.CUSTOMER_GUEST_SIGN_UP),
    CUSTOMER_SIGN_UP_DONE(true, false, SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SMS),
    CUSTOMER_ACCOUNT_DONE(true, false, SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SOCIAL),
    /**
     * The reply to a request that returns nothing but its outcome: {msgid, error?}. Without an error
     * the pending command completes with true (register), with one it fails.
     */
    CUSTOMER_REQUEST_DONE(true, false, SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL, SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN),
    CUSTOMER_ACTION_DONE(true, false, SocketCommand.CUSTOMER_ASSISTANCE_EXIT_QUEUE),
    CUSTOMER_COMPANY_DONE(true, false, SocketCommand.CUSTOMER_GET_COMPANY),
    CUSTOMER_COMPANY_FAILED(true, false, SocketCommand.CUSTOMER_GET_COMPANY),
    CUSTOMER_COMPANY_DATA_DONE(true, false, SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE),
    CUSTOMER_ASSISTANCE_QUEUE_LISTS_DONE(true, false, SocketCommand.CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS),
    /**
     * CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN is also listed by CUSTOMER_REQUEST_DONE, so its
     * success and its failure arrive under different event names.
     */
    CUSTOMER_VALIDATE_QUEUE_PIN_FAILED(true, false, SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN),
    CUSTOMER_ASSISTANCE_KICKED(true, false),
    CUSTOMER_ASSISTANCE_ENTER_QUEUE_FAILED(true, false, SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE),
    CUSTOMER_ASSISTANCE_LEAVE_QUEUE_FAILED(true, false, SocketCommand.CUSTOMER_ASSISTANCE_EXIT_QUEUE),
    CUSTOMER_ASSISTANCE_CLOSE_FAILED(true, false, SocketCommand.ASSISTANCE_STOP),
    CUSTOMER_SEARCH_COMPANY_DONE(true, false, SocketCommand.CUSTOMER_SEARCH_COMPANY),
    CUSTOMER_SEARCH_COMPANY_FAILED(true, false, SocketCommand.CUSTOMER_SEARCH_COMPANY),
    CUSTOMER_LOGIN_CREDENTIALS_DONE(true, false, SocketCommand.CUSTOMER_MEMBER_SIGN_IN),
    /**
     * The only customer event that lists both CUSTOMER_MEMBER_SIGN_IN and CUSTOMER_GUEST_SIGN_IN.
     */
    CUSTOMER_LOGIN_CREDENTIALS_FAILED(true, false, SocketCommand.CUSTOMER_MEMBER_SIGN_IN, SocketCommand.CUSTOMER_GUEST_SIGN_IN),
    CUSTOMER_AUTHORIZATION_DONE(true, false, SocketCommand.CUSTOMER_GUEST_SIGN_IN),
    CUSTOMER_AUTHORIZATION_FAILED(true, false, SocketCommand.CUSTOMER_GUEST_SIGN_IN),
    CUSTOMER_AUTHORIZATION_LOGIN_WITH_ACTY_ACCOUNT_DONE(true, false, SocketCommand.CUSTOMER_GUEST_SIGN_IN),
    CUSTOMER_LOGOUT_DONE(true, false, SocketCommand.SIGN_OUT),
    CUSTOMER_LOGOUT_FAILED(true, false, SocketCommand.SIGN_OUT),
    /**
     * This constant and the rest of the customer-only block list no command.
     */
    CUSTOMER_PROFILE_SETUP_DONE(true, false),
    CUSTOMER_PROFILE_SETUP_FAILED(true, false),
    CUSTOMER_UPDATE_EMAIL_START_FAILED(true, false),
    CUSTOMER_UPDATE_EMAIL_SET_NID_CODE_DONE(true, false),
    CUSTOMER_UPDATE_EMAIL_SET_NID_CODE_FAILED(true, false),
    CUSTOMER_RESET_PASSWORD_START_FAILED(true, false),
    CUSTOMER_RESET_PASSWORD_SET_NID_CODE_DONE(true, false),
    CUSTOMER_RESET_PASSWORD_SET_NID_CODE_FAILED(true, false),
    CUSTOMER_RESET_PASSWORD_RESET_FAILED(true, false),
    CUSTOMER_ACTIVATING_ORDER_SET_NID_CODE_FAILED(true, false),
    CUSTOMER_ACTIVATING_ORDER_SET_NID_CODE_MISSING_PASSPORT_FAILED(true, false),
    CUSTOMER_ASSISTANCE_CHECK_QUEUE_POSITION_DONE(true, false),
    CUSTOMER_ASSISTANCE_CHECK_QUEUE_POSITION_FAILED(true, false),
    CUSTOMER_ASSISTANCE_END_PIN_DONE(true, false),
    CUSTOMER_ASSISTANCE_END_PIN_FAILED(true, false),
    CUSTOMER_ASSISTANCE_GET_HISTORY_DONE(true, false),
    CUSTOMER_ASSISTANCE_GET_HISTORY_FAILED(true, false),
    CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_FAILED(true, false),
    CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_SET_DONE(true, false),
    CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_SET_FAILED(true, false),
    CUSTOMER_SET_SHIPPING_WITH_CODE_PIN_SKIP_DONE(true, false),
    CUSTOMER_SHOW_WAITING_SCREEN_DONE(true, false),
    CUSTOMER_HIDE_WAITING_SCREEN_DONE(true, false),
    /**
     * The nine constants from here to EXPERT_LICENSE_CHECK_KO all list EXPERT_SIGN_IN, so each
     * outcome of an expert sign-in has its own wire name.
     */
    EXPERT_SIGN_IN_OK(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_IN_KO_WRONG_PASSWORD(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_IN_KO_ALREADY_SIGNED_IN(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_IN_KO_INVALID_LICENSE(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_IN_KO_LICENSE_EXPIRED(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_IN_KO_WRONG_DEVICE(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_IN_KO_WAITING_VALIDATION(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_LICENSE_CHECK_OK(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_LICENSE_CHECK_KO(false, true, SocketCommand.EXPERT_SIGN_IN),
    EXPERT_SIGN_OUT_OK(false, true, SocketCommand.SIGN_OUT),
    EXPERT_SIGN_OUT_KO(false, true, SocketCommand.SIGN_OUT),
    EXPERT_ASSISTANCE_REQUEST_KO(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    EXPERT_ASSISTANCE_REQUEST_KO_CUSTOMER_BANNED(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    EXPERT_ASSISTANCE_REQUEST_KO_CUSTOMER_BUSY(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    EXPERT_ASSISTANCE_REQUEST_KO_DENIED(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    EXPERT_ASSISTANCE_REQUEST_KO_INVALID_CUSTOMER(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    EXPERT_ASSISTANCE_REQUEST_KO_NO_LICENSE(false, true, SocketCommand.EXPERT_ASSISTANCE_START),
    EXPERT_ASSISTANCE_ACCEPT_KO(false, true),
    EXPERT_ASSISTANCE_END_KO(false, true, SocketCommand.ASSISTANCE_STOP),
    EXPERT_CALL_START_OK(false, true, SocketCommand.EXPERT_ASSISTANCE_MEETING_START),
    EXPERT_CALL_START_KO(false, true, SocketCommand.EXPERT_ASSISTANCE_MEETING_START),
    EXPERT_CALL_END_OK(false, true, SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP),
    EXPERT_CALL_END_KO(false, true, SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP),
    /**
     * Four events answer EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS: the two CHANNELS constants and
     * the two CHANNEL_LIST constants.
     */
    EXPERT_CHAT_CHANNELS_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS),
    EXPERT_CHAT_CHANNELS_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS),
    EXPERT_CHAT_CHANNEL_LIST_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS),
    EXPERT_CHAT_CHANNEL_LIST_KO(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS),
    EXPERT_CHAT_CHANNELS_SEARCH_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH),
    EXPERT_CHAT_CHANNELS_SEARCH_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH),
    EXPERT_CHAT_CHANNEL_CREATE_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_CREATE),
    EXPERT_CHAT_CHANNEL_CREATE_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_CREATE),
    EXPERT_CHAT_CHANNEL_DELETE_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_DELETE),
    EXPERT_CHAT_CHANNEL_DELETE_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_DELETE),
    EXPERT_CHAT_CHANNEL_INFO_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO),
    EXPERT_CHAT_CHANNEL_INFO_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO),
    EXPERT_CHAT_CHANNEL_INVITE_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_INVITE),
    EXPERT_CHAT_CHANNEL_INVITE_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_INVITE),
    EXPERT_CHAT_CHANNEL_KICK_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_KICK),
    EXPERT_CHAT_CHANNEL_KICK_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_KICK),
    /**
     * JOIN and ENTER share both their success and their failure events.
     */
    EXPERT_CHAT_CHANNEL_JOIN_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_JOIN, SocketCommand.EXPERT_CHAT_CHANNEL_ENTER),
    EXPERT_CHAT_CHANNEL_JOIN_KO(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_JOIN, SocketCommand.EXPERT_CHAT_CHANNEL_ENTER),
    /**
     * Three events, OK, KO and ERROR, each list both QUIT and EXIT.
     */
    EXPERT_CHAT_CHANNEL_LEAVE_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_QUIT, SocketCommand.EXPERT_CHAT_CHANNEL_EXIT),
    EXPERT_CHAT_CHANNEL_LEAVE_KO(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_QUIT, SocketCommand.EXPERT_CHAT_CHANNEL_EXIT),
    EXPERT_CHAT_CHANNEL_LEAVE_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_QUIT, SocketCommand.EXPERT_CHAT_CHANNEL_EXIT),
    EXPERT_CHAT_CHANNEL_MEMBERS_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE),
    EXPERT_CHAT_CHANNEL_MEMBERS_KO(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE),
    EXPERT_CHAT_CHANNEL_MESSAGES_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES),
    EXPERT_CHAT_CHANNEL_MESSAGES_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES),
    EXPERT_CHAT_CHANNEL_HISTORY_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES),
    EXPERT_CHAT_CHANNEL_HISTORY_KO(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES),
    EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVE(false, true),
    EXPERT_CHAT_CHANNEL_REMOTE_INVITE(false, true),
    EXPERT_CHAT_CHANNEL_REMOTE_KICK(false, true),
    EXPERT_CHAT_CHANNEL_RENAME_OK_REMOTE(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_RENAME),
    EXPERT_CHAT_CHANNEL_RENAME_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_RENAME),
    /**
     * These two list both the room enter and exit commands, while JOIN_CHAT_ROOM_ERROR lists only
     * EXPERT_CHAT_ROOM_ENTER.
     */
    EXPERT_CHAT_CHANNEL_UPDATE_CUST_STICKY_CODE_OK_REMOTE(false, true, SocketCommand.EXPERT_CHAT_ROOM_ENTER, SocketCommand.EXPERT_CHAT_ROOM_EXIT),
    EXPERT_CHAT_CHANNEL_UPDATE_CUST_STICKY_CODE_ERROR(false, true, SocketCommand.EXPERT_CHAT_ROOM_ENTER, SocketCommand.EXPERT_CHAT_ROOM_EXIT),
    EXPERT_CHAT_OPERATORS_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS),
    EXPERT_CHAT_OPERATORS_ERROR(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS),
    EXPERT_CONTACTS_OK(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS),
    EXPERT_CONTACTS_KO(false, true, SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS),
    /**
     * From here to the end every constant reaches experts only and lists no command.
     */
    EXPERT_COMPANY_INFO_OK(false, true),
    EXPERT_PROFILE_OK(false, true),
    EXPERT_PROFILE_KO(false, true),
    EXPERT_SETTINGS_OK(false, true),
    EXPERT_SETTINGS_KO(false, true),
    EXPERT_SESSION_HISTORY_OK(false, true),
    EXPERT_SESSION_HISTORY_KO(false, true),
    EXPERT_STATUS_UPDATE_OK(false, true),
    EXPERT_STATUS_UPDATE_KO(false, true),
    /**
     * The semicolon ends the constant list; the fields and constructor below apply to every
     * constant above.
     */
    EXPERT_TRANSLATION_LANGUAGES_OK(false, true);

    /**
     * Computed once in the constructor rather than on each getEventName call.
     */
    private final String eventName;
    private final boolean forCustomer;
    private final boolean forExpert;
    /**
     * Kept private and exposed only through the copy getCommands makes, so callers cannot alter
     * what a constant lists.
     */
    private final SocketCommand[] commands;

    SocketEventType(final boolean forCustomer, final boolean forExpert, final SocketCommand... commands) {
        this.eventName = name().toLowerCase(Locale.US);
        this.forCustomer = forCustomer;
        this.forExpert = forExpert;
        // The varargs array is stored as given; a repeated command would stay in it but collapse
        // in the set getCommands builds.
        this.commands = commands;
    }

    public final String getEventName() {
        return eventName;
    }

    /**
     * Independent of isForExpert; every declared constant has at least one of the two set, and
     * many have both.
     */
    public final boolean isForCustomer() {
        return forCustomer;
    }

    public final boolean isForExpert() {
        return forExpert;
    }

    /**
     * A fresh set on each call, so callers may change it.
     */
    public final EnumSet<SocketCommand> getCommands() {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so constants
        // without commands need the noneOf branch. The result is ordered by SocketCommand
        // declaration order, not by the order listed in the constant.
        return commands.length > 0 ? EnumSet.copyOf(Arrays.asList(commands)) : EnumSet.noneOf(SocketCommand.class);
    }
}
