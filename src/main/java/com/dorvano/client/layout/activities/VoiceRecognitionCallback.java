/*
 * Watches audio recording configuration changes. On the first change whose count of active
 * recordings matches the resuming flag, it passes null to hook.b, logs the toggle, unregisters
 * itself and calls b on the Blocks.Block that hook.a() returned. While hook.a() returns null
 * nothing happens, and the callback stays registered.
 */
package com.dorvano.client.layout.activities;

import android.media.AudioManager;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.List;
import java.util.Locale;

public final class VoiceRecognitionCallback extends AudioManager.AudioRecordingCallback
{
    final CustomerActivity activity;
    final Hook hook;
    final boolean resuming;
    final LogTagSupplier logTag;
    final AudioManager audioManager;

    public VoiceRecognitionCallback(CustomerActivity activity, Hook hook, boolean resuming, LogTagSupplier logTag, AudioManager audioManager)
    {
        super();

        this.activity = activity;
        this.hook = hook;
        this.resuming = resuming;
        this.logTag = logTag;
        this.audioManager = audioManager;
    }

    @Override
    public final void onRecordingConfigChanged(List list)
    {
        super.onRecordingConfigChanged(list);

        Blocks.Block block = (Blocks.Block) hook.a();

        if (block != null)
        {
            int size = list.size();
            boolean resuming = this.resuming;

            // Acts once recordings are active while resuming, or once none are active otherwise.
            if ((!resuming || size != 0) && (resuming || size <= 0))
            {
                hook.b(null);

                LogTagSupplier supplier = logTag;
                Locale locale = Locale.US;
                String message = "Toggled ThirdEye voice recognition. [isResuming = '" + this.resuming + "']";
                AppLog.debugTagged(supplier, message);

                audioManager.unregisterAudioRecordingCallback(this);
                block.b();
                return;
            }
        }
    }
}
