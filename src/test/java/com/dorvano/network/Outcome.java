package com.dorvano.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

/**
 * The outcome of one of the app's completions, awaited while the main looper runs the blocks the
 * app posts to it.
 */
public final class Outcome {
    public volatile boolean done;
    public volatile Object result;
    public volatile Throwable error;

    public Blocks.Completion completion() {
        return new Blocks.Completion<Object>(result -> finish(result, null), error -> finish(null, error));
    }

    public Blocks.SimpleCompletion simpleCompletion() {
        return new Blocks.SimpleCompletion(() -> finish(null, null), error -> finish(null, error));
    }

    private void finish(Object result, Throwable error) {
        this.result = result;
        this.error = error;
        this.done = true;
    }

    /** Waits up to 20 s and returns the result; fails on a timeout. */
    public Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done);
        return result;
    }

    /** The app's error code at the bottom of the error's chain of causes. */
    public static int rootCode(Throwable error) {
        Throwable current = error;
        while (current.getCause() instanceof Error) {
            current = current.getCause();
        }
        return ((Error) current).getCode();
    }
}
