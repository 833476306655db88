package com.dorvano.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvano.client.application.AppSkin;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.persistence.PersistentStorage;
import com.syvonia.jfkit.data.Blocks;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.robolectric.shadows.ShadowSystemClock;

import stubs.backend.BackendServer;

/**
 * What the tests against the backend stand-in share: the stand-in started and trusted, the app
 * pointed at it, and the main looper run a bounded number of tasks at a time (a task may post
 * itself again) while the replies come from other threads.
 */
public final class AppTests {

    private AppTests() {
    }

    /**
     * Starts the stand-in on localhost:443 (once per run) and trusts its certificate, also where a
     * test before made the JVM's default TLS context while the trust store was not yet there.
     */
    private static void startBackend() throws Exception {
        BackendServer.start();
        File trust = BackendServer.trustStore();
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * The app as a new process starts it, with the stand-in started: its own server-host setting
     * points it at this machine (localhost:443), the customer manager, a static singleton that
     * outlives the tests before, has no customer and no push yet, and no company skin is installed.
     */
    public static void freshApp() throws Exception {
        startBackend();
        PersistentStorage.putValue("localhost", "settings.server_host");
        CustomerCoreManager manager = CustomerCoreManager.getInstance();
        manager.setCustomer(null);
        manager.setPushEnabled(false);
        // No company skin is left by a test before (picking a company installs its skin).
        boolean[] removed = {false};
        AppSkin.fetchSkin(new Blocks.Completion<>(skin -> removed[0] = true, error -> removed[0] = true), null);
        waitFor("the skin removed", () -> removed[0]);
        LayoutResources.getInstance().setSkinned(false);
    }

    /** Runs the main thread's due tasks, a bounded number at a time, as a task may post itself again. */
    public static void runTasks() {
        for (int task = 0; task < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // The main clock follows the real time, so delayed tasks (a result shown after a minimum time) run.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            runTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** Clicks the view, which is enabled (as a user's tap needs) and takes the click, and runs what the click posted. */
    public static void click(View view) {
        assertNotNull(view);
        assertTrue("a disabled view is tapped", view.isEnabled());
        assertTrue(view.performClick());
        runTasks();
    }

    /** The first view under root (depth-first, root included) that the test looks for, or null. */
    public static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }
}
