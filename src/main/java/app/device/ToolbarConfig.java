package app.device;

/**
 * The voice-command set that a fragment registers for its toolbar (createVoiceCommands). The
 * fragments of this version register none, so no instance is ever built.
 */
public final class ToolbarConfig {

    private ToolbarConfig() {
    }
}
