/*
 * Stand-in for the Iristick SDK headset: it keeps the registered voice commands and their
 * callback; with no speech engine, a command is only heard through hear().
 */
package com.iristick.smartglass.core;

import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

public class Headset {
    private final String serialNumber;
    private final Map<VoiceEvent.Callback, String[]> voiceCommands = new LinkedHashMap<>();

    public Headset(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void registerVoiceCommands(String[] commands, VoiceEvent.Callback callback, Handler handler) {
        voiceCommands.put(callback, commands.clone());
    }

    public void unregisterVoiceCommands(VoiceEvent.Callback callback) {
        voiceCommands.remove(callback);
    }

    /** Delivers a spoken command to each callback that registered it. */
    public void hear(String command) {
        for (Map.Entry<VoiceEvent.Callback, String[]> entry : voiceCommands.entrySet()) {
            String[] commands = entry.getValue();
            for (int i = 0; i < commands.length; i++) {
                if (commands[i].equals(command)) {
                    entry.getKey().onVoiceEvent(new VoiceEvent(i));
                }
            }
        }
    }
}
