package com.dorvano.network.socket;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Each constant pairs a wire name with an optional priority and a set of OperationFlag values, all
 * fixed at construction. Every constant currently has a distinct wire name. KEEP_ALIVE,
 * RECOVER_PASSWORD, the sign-in and sign-up constants, SIGN_OUT and CUSTOMER_CHECK_SESSION_CODE
 * are the only ones without USER_DEPENDENT.
 */
public enum SocketCommand {
    ASSISTANCE_NOTIFY_START_ACCEPTED("ackstartsession", OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    ASSISTANCE_NOTIFY_START_DENIED("ackdenysession", OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    ASSISTANCE_SEND_MESSAGE("sendmsg", OperationFlag.HAS_RESPONSES, OperationFlag.CONCURRENT, OperationFlag.USER_DEPENDENT, OperationFlag.COMPLETES_ON_ACK),
    /**
     * This is one of only two constants with an explicit priority instead of the
     * MAX_PRIORITY_LEVEL default.
     */
    ASSISTANCE_STOP("acdclosesession", 10, OperationFlag.HAS_RESPONSES, OperationFlag.CANCELS_PREVIOUS_OPERATIONS, OperationFlag.USER_DEPENDENT),
    CHAT_ROOM_SEND_MESSAGE("sendchatmsgcompany", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.COMPLETES_ON_ACK),
    CHAT_ROOM_UPDATE_MESSAGE("chatmsgcompanystatus", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.COMPLETES_ON_ACK),
    KEEP_ALIVE("alive", OperationFlag.HAS_RESPONSES, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    RECOVER_PASSWORD("forgotpassword", OperationFlag.CONCURRENT),
    REGISTER_PUSH_TOKEN("pushid", OperationFlag.USER_DEPENDENT),
    SEND_ACK("ack", OperationFlag.CONCURRENT, OperationFlag.USER_DEPENDENT),
    /**
     * This is the other constant with an explicit priority; it also carries HAS_RESPONSES.
     */
    SIGN_OUT("logoff", 5, OperationFlag.HAS_RESPONSES),
    SMARTGLASSES_STATE_CHANGED("glasses", OperationFlag.USER_DEPENDENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS, OperationFlag.COMPLETES_ON_ACK),
    CUSTOMER_ASSISTANCE_ENTER_QUEUE("acdenterqueue", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    CUSTOMER_ASSISTANCE_EXIT_QUEUE("acdexitqueue", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS("getcompanyqueuelists", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    CUSTOMER_ASSISTANCE_SEND_FEEDBACK("sendavfeedback", OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN("validatequeuepin", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    CUSTOMER_CHECK_SESSION_CODE("sessionidcheck", OperationFlag.HAS_RESPONSES, OperationFlag.CONCURRENT),
    CUSTOMER_DELETE("deleteuser", OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    CUSTOMER_GET_COMPANY("getcompanyinfo", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    CUSTOMER_GUEST_SIGN_IN("connectid", OperationFlag.HAS_RESPONSES),
    CUSTOMER_GUEST_SIGN_UP("idask", OperationFlag.HAS_RESPONSES),
    CUSTOMER_MEMBER_SIGN_IN("connectuser", OperationFlag.HAS_RESPONSES),
    CUSTOMER_MEMBER_SIGN_UP_EMAIL("register", OperationFlag.HAS_RESPONSES),
    CUSTOMER_MEMBER_SIGN_UP_SMS("registerbysms", OperationFlag.HAS_RESPONSES),
    CUSTOMER_MEMBER_SIGN_UP_SOCIAL("registersocial", OperationFlag.HAS_RESPONSES),
    CUSTOMER_SEARCH_COMPANY("searchcompany", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    CUSTOMER_SEND_SUGGESTION("sendfeedback", OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_ASSISTANCE_KICK("acdkickuser", OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_ASSISTANCE_MEETING_START("acdmeetstart", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    EXPERT_ASSISTANCE_MEETING_STOP("acdmeetstop", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    EXPERT_ASSISTANCE_PAUSE("acdpausesession", OperationFlag.USER_DEPENDENT),
    EXPERT_ASSISTANCE_START("acdstartsession", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CANCELS_PREVIOUS_OPERATIONS),
    EXPERT_CHAT_CHANNEL_CREATE("chatcreatechannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_DELETE("chatdeletechannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_ENTER("chatenterchannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_EXIT("chatexitchannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS("chatgetcompanyoperators", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_FETCH_INFO("chatinfochannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS("chatlistchannels", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_FETCH_MESSAGES("chatlistchannelmessages", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_INVITE("chatinvitechannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_JOIN("chatjoinchannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_KICK("chatkickchannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_QUIT("chatquitchannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_RENAME("chatrenamechannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_SEARCH("chatsearchchannels", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_CHANNEL_SEND_MESSAGE("sendmsgchatchannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT, OperationFlag.COMPLETES_ON_ACK),
    EXPERT_CHAT_CHANNEL_UPDATE("chatupdatechannel", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT, OperationFlag.CONCURRENT),
    EXPERT_CHAT_ROOM_ENTER("enteredchatmsgcompany", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    EXPERT_CHAT_ROOM_EXIT("exitedchatmsgcompany", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS("getchattranslation", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS("setchattranslation", OperationFlag.HAS_RESPONSES, OperationFlag.USER_DEPENDENT),
    EXPERT_SIGN_IN("logon", OperationFlag.HAS_RESPONSES);

    /**
     * Constants that give no explicit priority get AssistanceSocketIOService.MAX_PRIORITY_LEVEL.
     * Only ASSISTANCE_STOP (10) and SIGN_OUT (5) use the other constructor.
     */
    SocketCommand(final String wireName, final OperationFlag... flags) {
        this(wireName, AssistanceSocketIOService.MAX_PRIORITY_LEVEL, flags);
    }

    /**
     * The priority is stored exactly as given. Nothing here checks it against MAX_PRIORITY_LEVEL
     * or any other range.
     */
    SocketCommand(final String wireName,
                       int priority,
                       final OperationFlag... flags) {
        // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so a constant
        // declared with no flags must take the noneOf branch. Repeating a flag in a declaration is
        // harmless because the set collapses duplicates.
        final EnumSet<OperationFlag> flagSet = (flags.length > 0 ?
                EnumSet.copyOf(Arrays.asList(flags)) :
                EnumSet.noneOf(OperationFlag.class));
        // Each flag is reduced to one final boolean here, so the order of flags in a declaration
        // never matters. Any new OperationFlag needs its own field and line here, or it is
        // silently ignored.
        cancelsPreviousOperations = flagSet.contains(OperationFlag.CANCELS_PREVIOUS_OPERATIONS);
        completesOnAck = flagSet.contains(OperationFlag.COMPLETES_ON_ACK);
        concurrent = flagSet.contains(OperationFlag.CONCURRENT);
        hasResponses = flagSet.contains(OperationFlag.HAS_RESPONSES);
        this.wireName = wireName;
        this.priority = priority;
        userDependent = flagSet.contains(OperationFlag.USER_DEPENDENT);
    }

    public final String getWireName() {
        return wireName;
    }

    /**
     * This is either the explicit value from the declaration or MAX_PRIORITY_LEVEL when the
     * declaration gives none.
     */
    public final int getPriority() {
        return priority;
    }

    public final boolean getHasResponses() {
        return hasResponses;
    }

    public final boolean getCompletesOnAck() {
        return completesOnAck;
    }

    public final boolean getConcurrent() {
        return concurrent;
    }

    public final boolean getUserDependent() {
        return userDependent;
    }

    public final boolean getCancelsPreviousOperations() {
        return cancelsPreviousOperations;
    }

    private final boolean cancelsPreviousOperations;
    private final boolean completesOnAck;
    private final boolean concurrent;
    private final boolean hasResponses;
    /**
     * All fields are final and set once in the constructor, so every constant is immutable after
     * class initialisation.
     */
    private final String wireName;
    private final int priority;
    private final boolean userDependent;
}
