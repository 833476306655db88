/*
 * Tests Blocks.Completion and Blocks.SimpleCompletion by logging which user blocks each report
 * call reaches, and in what order. In the first two tests the log is checked right after the
 * calls. In the third, nothing may run until Robolectric's main looper is idled.
 */
package com.syvonia.jfkit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlocksTest {

    @Test
    public void completionHandsTheResultToTheSuccessBlockAndTheErrorToTheFailureBlock() {
        final List<Object> log = new ArrayList<>();
        // The success block gets the value given to c, and the failure block gets the Error given
        // to b.
        final Blocks.Completion<String> completion = new Blocks.Completion<>(log::add, error -> log.add(error));
        final Error error = new Error(400, "Server", "Bad request.", null);

        completion.c("result");
        completion.b(error, false);

        assertEquals(Arrays.asList("result", error), log);
    }

    @Test
    public void completionBlockHearsBothOutcomes() {
        final List<String> log = new ArrayList<>();
        // A single three-argument block receives the success flag, the result and the error. For a
        // failure the result is expected to be null and the message to come from the Error.
        final Blocks.Completion<Integer> completion = new Blocks.Completion<>(
                (succeeded, result, error) -> log.add(succeeded + ":" + result + ":" + (error == null ? null : error.getMessage())));

        completion.c(7);
        completion.b(new Error("Network", 1, "Offline."), false);

        assertEquals(Arrays.asList("true:7:null", "false:null:Offline."), log);
    }

    @Test
    public void asynchronousReportsWaitForTheMainThread() {
        final List<String> log = new ArrayList<>();
        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(() -> log.add("success"), error -> log.add("failure"), () -> log.add("always"));

        completion.b(true);
        completion.d(new Error("Test", 2), true);
        // Both calls pass true here, and the log is still empty until the looper is idled.
        assertTrue(log.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        // The always block follows each of the success and failure blocks, in the order the calls
        // were made.
        assertEquals(Arrays.asList("success", "always", "failure", "always"), log);
    }
}
