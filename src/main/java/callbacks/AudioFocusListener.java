package callbacks;

import android.media.AudioManager;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

/**
 * Logs the audio focus changes of the call; kind 1 is the audio router's listener.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    public final LogTagSupplier logTag;

    public AudioFocusListener(int kind, LogTagSupplier logTag) {
        this.kind = kind;
        this.logTag = logTag;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AppLog.debugTagged(logTag, "onAudioFocusChange: " + focusChange);
    }
}
