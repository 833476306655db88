/*
 * Adapter that lets timer, failure and notification callbacks reach a fragment held as host. The
 * timer-finish path casts host to SpeechDialogFragment and the failure path casts it to
 * AssistanceHudFragment, so each instance works only for the path that matches the fragment it was
 * built with.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;

import app.device.MainThreadHandlers;

public final class SpeechDialogCallbacks implements Observers.NotificationBlock, Blocks.FailureBlock, Timers.OnFinishBlock {
    public final Fragment host;

    public SpeechDialogCallbacks(Fragment host) {
        this.host = host;
    }

    /**
     * The two flags are ignored; only the fragment is kept.
     */
    public SpeechDialogCallbacks(AssistanceHudFragment fragment, boolean firstFlag, boolean secondFlag) {
        super();
        this.host = fragment;
    }

    @Override
    public void a_4(Object notification) {
        // The notification needs no handling here.
    }

    @Override
    public void f(CountDownTimer countDownTimer) {
        final SpeechDialogFragment fragment = (SpeechDialogFragment) this.host;
        SpeechDialogFragment.onTimeout(fragment);
    }

    @Override
    public void i(Throwable error) {
        final AssistanceHudFragment fragment = (AssistanceHudFragment) this.host;
        // The error is reported on the main thread through SpeechErrorReporter.
        MainThreadHandlers.runOnMainThread(new SpeechErrorReporter(fragment, error));
    }
}
