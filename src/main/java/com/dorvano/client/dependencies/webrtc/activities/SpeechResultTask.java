package com.dorvano.client.dependencies.webrtc.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogFragment;

import java.util.concurrent.TimeUnit;

/**
 * Runs one speech-related action on the target with the given text. Kind 0 shows the result
 * dialog, 1 sends the text, 2 removes the drawing whose shape id the text is (null clears the
 * board), and any other kind shows a long toast.
 */
public final class SpeechResultTask implements Runnable {
    public final WebRtcActivity target;
    public final String text;
    public final int kind;

    public SpeechResultTask(final WebRtcActivity target, final String text, final int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The dialog times out after 5 seconds, which is 5000 ms, and lets the sender edit
                // the text.
                final long millis = TimeUnit.SECONDS.toMillis(5L);
                final SpeechDialogFragment speechDialogFragment = new SpeechDialogFragment();
                final WebRtcActivity target = this.target;
                speechDialogFragment.setHost(target);
                final Bundle bundle = new Bundle();
                bundle.putBoolean("isEditable", true);
                bundle.putBoolean("isSender", true);
                bundle.putString("text", this.text);
                bundle.putLong("timeout", millis);
                speechDialogFragment.setArguments(bundle);
                final FragmentManager fragmentManager = target.getSupportFragmentManager();
                // Replaces any previous result dialog and shows the new one right away.
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                final Fragment existingDialog = fragmentManager.findFragmentByTag("SpeechRecordingResultDialog");
                if (existingDialog != null) {
                    transaction.remove(existingDialog);
                }
                transaction.add(speechDialogFragment, "SpeechRecordingResultDialog");
                transaction.commit();
                // The speech state is switched to DISPLAYING_RESULT only after the dialog
                // transaction has been scheduled.
                target.assistanceStatus.setRecordingStatus(SpeechState.DISPLAYING_RESULT);
                return;
            }
            case 2: {
                this.target.showStatusMessage(this.text);
                return;
            }
            case 1: {
                this.target.sendSpeechText(this.text);
                return;
            }
            default: {
                final WebRtcActivity target2 = this.target;
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(target2, this.text, 1).show();
            }
        }
    }
}
