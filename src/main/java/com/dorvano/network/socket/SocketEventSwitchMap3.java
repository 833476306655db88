/*
 * Maps each SocketEventType ordinal to a case number from 1 to 8 so a switch can pick a branch by
 * plain integer lookup. The array has one slot per enum constant, and unlisted types keep 0. Each
 * entry is guarded by its own catch of NoSuchFieldError, so a constant that cannot be resolved
 * leaves only its own slot at 0 and the remaining entries are still filled. Example:
 * CHAT_ROOM_MESSAGE_RECEIVED maps to 6.
 */
package com.dorvano.network.socket;

public abstract class SocketEventSwitchMap3 {
    static final int[] $SwitchMap$com$acty$network$socket$SocketEventType = new int[SocketEventType.values().length];

    static {
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.ASSISTANCE_MEETING_STARTED.ordinal()] = 1;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.ASSISTANCE_MESSAGE_RECEIVED.ordinal()] = 2;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.ASSISTANCE_START_REQUESTED.ordinal()] = 3;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.ASSISTANCE_STARTED.ordinal()] = 4;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.ASSISTANCE_STOPPED.ordinal()] = 5;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.CHAT_ROOM_MESSAGE_RECEIVED.ordinal()] = 6;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.CHAT_ROOM_MESSAGE_UPDATED.ordinal()] = 7;
        } catch(NoSuchFieldError ex) {}
        try {
            $SwitchMap$com$acty$network$socket$SocketEventType[SocketEventType.CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED.ordinal()] = 8;
        } catch(NoSuchFieldError ex) {}
    }
}
