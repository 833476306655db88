package com.dorvano.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Peer presence status.
 */
public enum PresenceStatus {
    BUSY("busy"),
    OFFLINE("offline"),
    ONLINE("online");

    /**
     * The string used for matching in fromValue.
     */
    public final String value;

    PresenceStatus(@NonNull final String _value) {
        value = _value;
    }

    /**
     * Check for the presence status whose value equals _value and return it,
     * otherwise return null to indicate that a precise status match could not be found.
     *
     * @param _value the status value to look up
     * @return the matched presence status or null
     */
    @Nullable
    public static PresenceStatus fromValue(@Nullable final String _value) {
        if(_value == null) {
            return null;
        }

        for(final PresenceStatus status : values()) {
            // The match is exact and case-sensitive, so "Online" or " online" returns null.
            if(status.value.equals(_value)) { return status; }
        }

        return null;
    }
}
