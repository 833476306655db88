/*
 * Stand-in for the Iristick SDK voice event: the index of the spoken command.
 */
package com.iristick.smartglass.core;

public class VoiceEvent {
    public interface Callback {
        void onVoiceEvent(VoiceEvent event);
    }

    private final int commandIndex;

    public VoiceEvent(int commandIndex) {
        this.commandIndex = commandIndex;
    }

    public int getCommandIndex() {
        return commandIndex;
    }
}
