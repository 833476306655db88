/*
 * Three presence states, each tied to an integer code; fromCode and fromValue turn a code back
 * into a state, falling back to a caller-given default.
 */
package com.dorvano.data;

public enum PresenceStatus2
{
    OFFLINE(0),
    ONLINE(1),
    IN_CHAT(2);


    private final int code;

    PresenceStatus2(int code)
    {
        this.code = code;
    }


    public int getCode()
    {
        return code;
    }


    /** fromCode for a value read from JSON; a missing value gives the fallback. */
    public static PresenceStatus2 fromValue(Integer code, PresenceStatus2 fallback)
    {
        return code == null ? fallback : fromCode(code, fallback);
    }

    public static PresenceStatus2 fromCode(int code, PresenceStatus2 fallback)
    {
        PresenceStatus2 ret = null;
        // Linear search over the three constants: code 2 gives IN_CHAT, while a code such as 5
        // matches nothing and returns the fallback.
        for (PresenceStatus2 entry : values()) {
            if (entry.code == code) {
                ret = entry;
                break;
            }
        }
        return ret == null ? fallback : ret;
    }


}
