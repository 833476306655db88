/*
 * Touch handler for the push-to-talk ImageButton of an AssistanceHudFragment, held weakly so it
 * does nothing once the fragment is gone. On other devices, pressing starts recording from READY
 * and lifting, cancelling or touching outside stops it, so recording lasts while the button is
 * held. On WearML-ready devices, presses are ignored and each release acts as a toggle: it starts
 * recording from READY, stops it while RECORDING_AUDIO, and otherwise only consumes the event;
 * cancel and outside events do nothing there.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.assistance.speech.SpeechState;

import java.lang.ref.WeakReference;

import app.device.DeviceModel;

public final class SpeechTouchListener implements View.OnTouchListener {
    public final WeakReference fragmentRef;

    public SpeechTouchListener(WeakReference weakReference) {
        this.fragmentRef = weakReference;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean contains;
        AssistanceHudFragment fragment = (AssistanceHudFragment) this.fragmentRef.get();
        if (fragment != null) {
            ImageButton imageButton = (ImageButton) view;
            // Masking with 255 drops the pointer-index bits, leaving 0 for down, 1 for up, 3 for
            // cancel and 4 for outside; move and other actions return false, unhandled.
            int actionAndMask = motionEvent.getAction() & 255;
            if (actionAndMask != 0) {
                if (actionAndMask != 1) {
                    if (actionAndMask != 3 && actionAndMask != 4) {
                        return false;
                    }
                    contains = true ^ DeviceModel.isWearmlReady;
                } else {
                    SpeechState state = fragment.assistanceStatus.getRecordingStatus();
                    if (DeviceModel.isWearmlReady && state != SpeechState.RECORDING_AUDIO) {
                        if (state == SpeechState.READY) {
                            fragment.startRecording(false);
                        }
                        return true;
                    }
                    contains = true;
                }
            } else {
                contains = (!DeviceModel.isWearmlReady) && (fragment.assistanceStatus.getRecordingStatus() == SpeechState.READY);
                if (contains) {
                    fragment.startRecording(false);
                    return true;
                }
                return false;
            }
            if (contains) {
                fragment.stopSpeechRecording();
                return true;
            }
            return false;
        }
        return false;
    }
}
