package com.dorvano.client.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.facebook.react.runtime.ReactSurfaceView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The workflows job: the web home's "work instructions" action opens WorkflowsActivity, which shows
 * the React host's root view (the host is a stand-in, so it stays empty) and leaves on back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WorkflowsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
        File trust = BackendServer.trustStore();
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.STORE_PASSWORD);
    }

    private static ReactSurfaceView findSurface(View view) {
        if (view instanceof ReactSurfaceView) {
            return (ReactSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactSurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The started activity; the launch may wait for a reply of the backend, which comes from another thread. */
    private static Intent nextStarted(CustomerActivity customer) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(customer).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started");
    }

    @Test
    public void workInstructionsOpenWorkflowsWithItsReactSurface() throws InterruptedException {
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        // What the web home's onJSOpenWorkInstructions hands to the activity.
        new ActivityActionBlock(16).a_4(customer);

        Intent started = nextStarted(customer);
        assertEquals(WorkflowsActivity.class.getName(), started.getComponent().getClassName());

        WorkflowsActivity workflows = Robolectric.buildActivity(WorkflowsActivity.class, started).setup().get();
        ReactSurfaceView surface = findSurface(workflows.getWindow().getDecorView());
        assertNotNull("no React root view", surface);
        assertTrue(surface.isAttachedToWindow());

        // No JavaScript takes the back press, so it leaves the screen.
        workflows.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(workflows.isFinishing());
    }
}
