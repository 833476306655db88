/*
 * Runs the real AppDelegate under Robolectric and inspects the intents it starts through the
 * shadow application. One test opens a push link. The other dials the same number twice: first
 * while any intent resolves, then with checkActivities on, where the call has to fail with the
 * Telephony error.
 */
package com.dorvano.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import telephony.TelephonyError;

/**
 * The application object that the manifest names, after its onCreate, and the jobs it does for
 * the screens: opening the links of push messages and calling support numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppDelegateTest {

    /**
     * Fetched again before each test; the cast needs the running application to be an AppDelegate.
     */
    private AppDelegate app;

    @Before
    public void setUp() {
        app = (AppDelegate) RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPushLinkWithoutSchemeOpensOverHttp() {
        app.openPushUrl("support.example/offers");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://support.example/offers", started.getDataString());
        // The activity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPhoneCallStartsTheDialerOrFailsWithTheTelephonyError() {
        // The one-element arrays let the lambdas record success and failure; the same completion
        // serves both calls.
        final boolean[] succeeded = new boolean[1];
        final Throwable[] failure = new Throwable[1];
        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(() -> succeeded[0] = true, error -> failure[0] = error);

        app.dialPhoneNumber(Intent.ACTION_DIAL, "+15550100", completion);
        // Idling the main looper runs any posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The plus sign appears percent-encoded as %2B in the tel URI.
        assertEquals("tel:%2B15550100", started.getDataString());
        assertTrue(succeeded[0]);
        assertNull(failure[0]);

        // A device that cannot place calls has no activity for the intent.
        shadowOf(app).checkActivities(true);
        // Cleared so the second call's outcome is read on its own; failure is still null from the
        // first call.
        succeeded[0] = false;
        // With activity checks on, ACTION_CALL has nothing to resolve to, so the completion gets
        // an error.
        app.dialPhoneNumber(Intent.ACTION_CALL, "+15550100", completion);
        shadowOf(Looper.getMainLooper()).idle();
        Error error = (Error) failure[0];
        assertNotNull(error);
        // The error is expected to carry code 1 of the Telephony domain and the call-not-available
        // dialog text as its failure reason.
        assertTrue(error.a(TelephonyError.TELEPHONY_CALLS_NOT_AVAILABLE.getCode(), "Telephony"));
        assertEquals(app.getString(R.string.av_queue_call_not_available_error_dialog_text), error.f("localizedFailureReason"));
        // The success block must not have run for the failed call.
        assertTrue(!succeeded[0]);
    }
}
