package com.dorvano.assistance.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.network.Outcome;
import com.dorvano.testing.AppTests;
import com.syvonia.jfkit.data.Error;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Speech to text in a session: the recorded audio goes to the backend's speech service. The
 * stand-in has no speech engine and refuses it, so the job ends at that refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Before
    public void startBackend() throws Exception {
        AppTests.freshApp();
    }

    @Test
    public void theRecordedSpeechReachesTheSpeechServiceAndItsRefusalTheCaller() throws Exception {
        // The customer's start signs a guest in, whose code and token the request carries.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(CustomerActivity.class, intent).setup();
        AppTests.waitFor("the guest", () -> CustomerCoreManager.getInstance().getCustomerData() != null);

        SpeechRecorder recorder = new SpeechRecorder();
        assertTrue(recorder.start());
        byte[] pcm = new byte[3200];
        recorder.onAudioData(pcm, 0, pcm.length, 0, true);
        Outcome transcript = new Outcome();
        recorder.stopAndTranscribe(new TranslationLanguage("English", "en-US", null), transcript.completion());
        transcript.await();

        // The refusal is the speech service's own (501), not a missing endpoint or a bad request.
        Throwable cause = transcript.error;
        while (cause instanceof Error && !((Error) cause).a(501, "Server")) {
            cause = cause.getCause();
        }
        assertNotNull("no answer of the speech service in " + transcript.error, cause);
        assertEquals("Speech services are not part of the backend stand-in.", cause.getMessage());
        // The recorder is stopped again, so the next recording can start.
        assertTrue(recorder.start());
    }
}
