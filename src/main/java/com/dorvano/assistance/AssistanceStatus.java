/*
 * Holds the live state of an assistance call, namely speech, translation, playback, voice
 * detection, video and microphone flags, plus recording state, translation settings and viewport
 * ratio. Every setter returns early when the value is unchanged. Otherwise it stores the new
 * value, logs it, and passes a change object to its Observers instance. That change object holds
 * the new value and, where one is kept, the old value. The same Observers instance receives the
 * CallListener objects from addObserver and removeObserver. Speech sending also owns one
 * five-second timer that is replaced or cancelled as that flag flips.
 */
package com.dorvano.assistance;

import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.dispatch.CallbackDispatcher;
import app.dispatch.InvitationCallback;

import android.os.CountDownTimer;

import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class AssistanceStatus extends BaseLoggable {

	/**
	 * Five seconds, or 5000 ms, is the span given to the speech-sending timer.
	 */
	private static final long speechTimeoutMillis = TimeUnit.SECONDS.toMillis(5);

	private final Observers<CallListener> observers;

	private SpeechState recordingStatus;
	private TranslationSettings translationSettings;
	private CountDownTimer speechTimer;
	private float viewportRatio;

	private boolean started;
	private boolean speechSending;
	private boolean speaking;
	private boolean translating;
	private boolean playbackActive;
	private boolean voiceDetected;
	private boolean videoEnabled;
	private boolean videoActive;
	private boolean microphoneActive;

	public AssistanceStatus() {
		super();
		observers = new Observers<>();
		// Recording status and translation settings start at DISABLED rather than null, so their
		// getters return a value before any setter runs.
		recordingStatus = SpeechState.DISABLED;
		translationSettings = TranslationSettings.DISABLED;
	}

	@Override
	public final String getLogTagPrefix() {
		return "AssistanceStatus";
	}

	public boolean isAnyActive() {
		// True if any of speaking, translating or speech sending is set; the non-short-circuit |
		// reads all three and gives the same result as ||.
		return speaking | translating | speechSending;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isSpeechSending() {
		return speechSending;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public boolean isTranslating() {
		return translating;
	}

	public boolean isPlaybackActive() {
		return playbackActive;
	}

	public boolean isVoiceDetected() {
		return voiceDetected;
	}

	public boolean isVideoActive() {
		return videoActive;
	}

	public boolean isVideoEnabled() {
		return videoEnabled;
	}

	public boolean isMicrophoneActive() {
		return microphoneActive;
	}

	public void addObserver(CallListener observer) {
		observers.g(observer);
	}

	public void setMicrophoneActive(boolean isActive) {
		if (microphoneActive != isActive) {
			microphoneActive = isActive;
			AppLog.infoTagged(this, String.format(Locale.US, "Microphone status changed. [isActive = '%s']", isActive));
			observers.e(new ListenerNotification(this, isActive, 1), false);
		}
	}

	public void setSpeechSending(boolean isSendingMessage) {
		// Repeating the current value does nothing, so a new timer is started only when the flag
		// turns from false to true.
		if (speechSending != isSendingMessage) {
			speechSending = isSendingMessage;
			AppLog.infoTagged(this, String.format(Locale.US, "Speech peer status changed. [isSendingMessage = '%s']", isSendingMessage));
			if (isSendingMessage) {
				// Any leftover timer is cancelled first, so the field never references more than
				// the newest timer.
				if (speechTimer != null) {
					speechTimer.cancel();
					speechTimer = null;
				}
				// The timer comes from Timers.b with the 5000 ms span and a CallbackDispatcher
				// bound to this status.
				speechTimer = Timers.b(speechTimeoutMillis, new CallbackDispatcher(12, this));
				speechTimer.start();
			} else {
				// Turning sending off cancels the pending timer and clears the field, leaving no
				// timer until sending starts again.
				if (speechTimer != null) {
					speechTimer.cancel();
					speechTimer = null;
				}
			}
			observers.e(new ListenerNotification(this, isSendingMessage, 7), false);
		}
	}

	public void setSpeaking(boolean isSpeaking) {
		if (this.speaking != isSpeaking) {
			this.speaking = isSpeaking;
			AppLog.infoTagged(this, String.format(Locale.US, "Speech peer status changed. [isSpeaking = '%s']", isSpeaking));
			observers.e(new ListenerNotification(this, isSpeaking, 0), false);
		}
	}

	public void setTranslating(boolean isTranslating) {
		if (this.translating != isTranslating) {
			this.translating = isTranslating;
			AppLog.infoTagged(this, String.format(Locale.US, "Speech peer status changed. [isTranslating = '%s']", isTranslating));
			observers.e(new ListenerNotification(this, isTranslating, 6), false);
		}
	}

	public void setPlaybackActive(boolean playbackActive) {
		if (this.playbackActive != playbackActive) {
			this.playbackActive = playbackActive;
			AppLog.infoTagged(this, String.format(Locale.US, "Speech playback status changed. [isActive = '%s']", playbackActive));
			observers.e(new ListenerNotification(this, playbackActive, 3), false);
		}
	}

	public void setRecordingStatus(SpeechState status) {
		if (recordingStatus != status) {
			// The previous value is captured before overwriting so both the log and the
			// InvitationCallback receive new and old status.
			SpeechState oldRecordingStatus = recordingStatus;
			recordingStatus = status;
			AppLog.infoTagged(this, String.format(Locale.US, "Speech recording status changed. [new = '%s'; old = '%s']", status, oldRecordingStatus));
			observers.e(new InvitationCallback(2, this, status, oldRecordingStatus), false);
		}
	}

	public void setVoiceDetected(boolean isDetected) {
		if (this.voiceDetected != isDetected) {
			this.voiceDetected = isDetected;
			AppLog.infoTagged(this, String.format(Locale.US, "Speech voice detection status changed. [isDetected = '%s']", isDetected));
			observers.e(new ListenerNotification(this, isDetected, 2), false);
		}
	}

	public void setTranslationSettings(TranslationSettings newSettings) {
		// Objects.equals handles null on either side and treats equal but distinct settings
		// objects as no change.
		if (!Objects.equals(translationSettings, newSettings)) {
			TranslationSettings oldSettings = translationSettings;
			translationSettings = newSettings;
			AppLog.infoTagged(this, String.format(Locale.US, "Translation settings changed. [new = '%s'; old = '%s']", newSettings, oldSettings));
			observers.e(new BlockDispatcher(this, newSettings, oldSettings, 1), false);
		}
	}

	public void setVideoActive(boolean isActive) {
		if (videoActive != isActive) {
			videoActive = isActive;
			AppLog.infoTagged(this, String.format(Locale.US, "Video status changed. [isActive = '%s']", isActive));
			observers.e(new ListenerNotification(this, isActive, 4), false);
		}
	}

	public void setVideoEnabled(boolean isEnabled) {
		if (videoEnabled != isEnabled) {
			videoEnabled = isEnabled;
			AppLog.infoTagged(this, String.format(Locale.US, "Video status changed. [isEnabled = '%s']", isEnabled));
			observers.e(new ListenerNotification(this, isEnabled, 5), false);
		}
	}

	public void setViewportRatio(float ratio) {
		// Compared with !=, so setting NaN never counts as unchanged and repeats the log and
		// notification each time.
		if (viewportRatio != ratio) {
			float oldRatio = viewportRatio;
			viewportRatio = ratio;
			// %g prints both ratios in general scientific format, six significant digits by
			// default.
			AppLog.infoTagged(this, String.format(Locale.US, "Viewport ratio changed. [new = '%g'; old = '%g']", ratio, oldRatio));
			observers.e(new DialogInsetsListener(this, ratio, oldRatio), false);
		}
	}

	/**
	 * Cancels the given timer and clears status.speechTimer even if the two are different timers;
	 * the next setSpeechSending(true) then has nothing to cancel.
	 */
	public static void cancelTimer(AssistanceStatus status, CountDownTimer runningTimer) {
		runningTimer.cancel();
		status.speechTimer = null;
	}

	public void removeObserver(CallListener observer) {
		observers.h(observer);
	}

	public SpeechState getRecordingStatus() {
		return recordingStatus;
	}

	public TranslationSettings getTranslationSettings() {
		return translationSettings;
	}
}
