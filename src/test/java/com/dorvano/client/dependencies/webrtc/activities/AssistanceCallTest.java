package com.dorvano.client.dependencies.webrtc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.auth.NetworkManager;

import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.activities.QueueOwner;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.Company;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.StreamQualityPreset;
import com.dorvano.network.Outcome;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.ReceivedData;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketEventType;
import com.dorvano.network.socket.SocketManager2;
import com.dorvano.persistence.PersistentStorage;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The customer's side of a video assistance call, from the queue to the end of the call, against
 * the backend stand-in; the expert is a second socket of this test.
 */
@RunWith(RobolectricTestRunner.class)
// libacty (the natives of the renderer, InputManager, and of its camera backends) is not in the
// repo: instrumented by the host, those native methods return their default values.
@Config(sdk = 35, instrumentedPackages = "com.dorvano.video")
public class AssistanceCallTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Runs the main thread's due tasks, a bounded number at a time, until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (int task = 0; task < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** The expert's socket; its sign-in is refused (licence), so this test's own call signs it in. */
    private static SocketEmitter expert() throws InterruptedException {
        ExpertSocketController socket = new ExpertSocketController(Uri.parse("https://localhost/feopeio"));
        socket.getStateHandler();
        Outcome opened = new Outcome();
        socket.connect(opened.simpleCompletion());
        waitFor("the expert's socket", () -> opened.done);
        SocketEmitter emitter = socket.getHandler();
        Outcome logon = new Outcome();
        emitter.sendRequestWithOptions(SocketCommand.EXPERT_SIGN_IN, new RequestPayload(7, "expert-pass", "expert@demo.example"),
                Object.class, null, logon.completion());
        waitFor("the licence refusal", () -> logon.done);
        BackendServer.signInExpert("expert@demo.example");
        emitter.setConnected(true);
        return emitter;
    }

    @Test
    public void theExpertsCallIsAcceptedOpensTheAssistanceScreenAndItsStopEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        PersistentStorage.putValue("localhost", "settings.server_host");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, launcher).setup().get();
        waitFor("the customer home", () -> customer.backStack.getTop() instanceof CustomerHomeFragment);
        // The customer's socket tells when the stand-in has put the customer in the queue.
        Outcome queued = new Outcome();
        ((NetworkManager) CustomerCoreManager.getInstance().getClient()).getSocket().getStateHandler().addObserver(
                (SocketManager2 socket, SocketEventType type, ReceivedData data) -> {
                    if (type == SocketEventType.CUSTOMER_COMPANY_DATA_DONE) {
                        queued.completion().c(data.getPayload());
                    }
                });
        customer.enterQueue(new QueueOwner(new Company("DEMO"),
                new AssistanceQueueGroupData("g-washers", null, "Washers", null), null, "g-washers", null), null);
        waitFor("the queue entry", () -> queued.done);

        SocketEmitter expert = expert();
        String code = CustomerCoreManager.getInstance().getCustomerData().code;
        Outcome started = new Outcome();
        expert.sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_START,
                new PayloadTask(false, code, StreamQualityPreset.createMedium(), 5), ErrorInfo.class, null, started.completion());

        // The company's privacy agreement comes first; the customer agrees.
        waitFor("the privacy agreement", () -> customer.backStack.getTop() instanceof CompanyAgreementFragment);
        assertTrue(customer.backStack.getTop().requireView().findViewById(R.id.accept_button).performClick());
        // The stand-in answers the expert's start only once the customer's app accepted it.
        waitFor("the accepted call", () -> started.done);
        for (Throwable e = started.error; e != null; e = e.getCause()) { System.out.println("DBG " + e + " code " + (e instanceof com.syvonia.jfkit.data.Error ? ((com.syvonia.jfkit.data.Error) e).getCode() : -1)); }
        assertNull(started.error);

        waitFor("the assistance screen", () -> shadowOf(customer).peekNextStartedActivityForResult() != null);
        Intent call = shadowOf(customer).getNextStartedActivityForResult().intent;
        assertEquals(CustomerAssistanceActivity.class.getName(), call.getComponent().getClassName());
        // Created and started; its resume needs the camera pipeline of libacty (see the README).
        CustomerAssistanceActivity screen = Robolectric.buildActivity(CustomerAssistanceActivity.class, call).create().start().get();
        assertNotNull(screen.getPeerConnectionClient());

        Outcome stopped = new Outcome();
        expert.sendRequestSimple(SocketCommand.ASSISTANCE_STOP, (id, json) -> json.put("msgid", id), stopped.simpleCompletion());
        waitFor("the end of the call", screen::isFinishing);
        assertNull(stopped.error);
    }
}
