package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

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
import com.dorvano.network.socket.SocketMessageListener;
import com.dorvano.testing.AppTests;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.data.Error;

import errors.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.webrtc.PeerConnection;

import stubs.backend.BackendServer;

/**
 * The customer's side of a video assistance call, from the queue to the end of the call, against
 * the backend stand-in; the expert is a second socket of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AssistanceCallTest {

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    private ExpertSocketController expertSocket;
    private SocketEmitter expert;
    private CustomerActivity customer;
    private Outcome started;

    @After
    public void closeExpert() {
        expertSocket.close(null);
    }

    /** The expert's socket; its sign-in is refused (licence), so this test's own call signs it in. */
    private void connectExpert() throws InterruptedException {
        expertSocket = new ExpertSocketController(Uri.parse("https://localhost/feopeio"));
        expertSocket.getStateHandler();
        Outcome opened = new Outcome();
        expertSocket.connect(opened.simpleCompletion());
        waitFor("the expert's socket", () -> opened.done);
        expert = expertSocket.getHandler();
        Outcome logon = new Outcome();
        expert.sendRequestWithOptions(SocketCommand.EXPERT_SIGN_IN, new RequestPayload(7, "expert-pass", "expert@demo.example"),
                Object.class, null, logon.completion());
        waitFor("the licence refusal", () -> logon.done);
        BackendServer.signInExpert("expert@demo.example");
        expert.setConnected(true);
    }

    /**
     * The launcher connects a guest, who enters the DEMO company's queue; the expert starts a call
     * with that customer, and the company's privacy agreement shows.
     */
    private void callAQueuedCustomer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        customer = Robolectric.buildActivity(CustomerActivity.class, launcher).setup().get();
        waitFor("the customer home", () -> customer.backStack.getTop() instanceof CustomerHomeFragment);
        // The customer's socket tells when the stand-in has put the customer in the queue.
        Outcome queued = new Outcome();
        SocketMessageListener listener = (SocketManager2 socket, SocketEventType type, ReceivedData data) -> {
            if (type == SocketEventType.CUSTOMER_COMPANY_DATA_DONE) {
                queued.completion().c(data.getPayload());
            }
        };
        SocketManager2 customerSocket = ((NetworkManager) CustomerCoreManager.getInstance().getClient()).getSocket().getStateHandler();
        customerSocket.addObserver(listener);
        customer.enterQueue(new QueueOwner(new Company("DEMO"),
                new AssistanceQueueGroupData("g-washers", null, "Washers", null), null, "g-washers", null), null);
        waitFor("the queue entry", () -> queued.done);
        customerSocket.removeObserver(listener);

        connectExpert();
        String code = CustomerCoreManager.getInstance().getCustomerData().code;
        started = new Outcome();
        expert.sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_START,
                new PayloadTask(false, code, StreamQualityPreset.createMedium(), 5), ErrorInfo.class, null, started.completion());
        waitFor("the privacy agreement", () -> customer.backStack.getTop() instanceof CompanyAgreementFragment);
    }

    /** A signalling message of the expert's app (JSON text), relayed by the server to the customer. */
    private void sendSignalling(String message) throws InterruptedException {
        Outcome sent = new Outcome();
        expert.sendRequestSimple(SocketCommand.ASSISTANCE_SEND_MESSAGE, (id, json) -> {
            json.put("msgid", id);
            json.put("msg", message);
        }, sent.simpleCompletion());
        waitFor("the relay", () -> sent.done);
    }

    @Test
    public void theAcceptedCallResumesConnectsWithTheExpertAndTheExpertsStopEndsIt() throws Exception {
        callAQueuedCustomer();
        assertTrue(customer.backStack.getTop().requireView().findViewById(R.id.accept_button).performClick());
        // The stand-in answers the expert's start only once the customer's app accepted it.
        waitFor("the accepted call", () -> started.done);
        assertNull(started.error);

        // The assistance screen is started (after the permission requests the customer screen made).
        Intent[] opened = new Intent[1];
        waitFor("the assistance screen", () -> {
            ShadowActivity.IntentForResult next = shadowOf(customer).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                opened[0] = next.intent;
            }
            return opened[0] != null;
        });
        assertEquals(CustomerAssistanceActivity.class.getName(), opened[0].getComponent().getClassName());
        // The call screen resumes: the phone's camera opens into libacty's frame texture.
        ActivityController<CustomerAssistanceActivity> controller =
                Robolectric.buildActivity(CustomerAssistanceActivity.class, opened[0]).setup();
        CustomerAssistanceActivity screen = controller.get();
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        waitFor("the camera's frames", () -> InputManager.getFrameWidth() > 0);
        TextView status = screen.findViewById(R.id.assistance_status_text);
        String connecting = screen.getString(R.string.connection_in_progress);
        waitFor(connecting, () -> status.isShown() && connecting.equals(status.getText().toString()));

        // The expert's app offers its video and sends its candidate; once both sides have their
        // descriptions and candidates, the call connects and "Connecting…" goes.
        waitFor("the peer connection", () -> screen.getPeerConnection() != null);
        sendSignalling("{\"type\":\"offer\",\"sdp\":\"v=0\\r\\no=- 1 1 IN IP4 127.0.0.1\\r\\ns=-\\r\\nt=0 0\\r\\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\\r\\na=mid:0\\r\\na=sendrecv\\r\\na=rtpmap:96 VP8/90000\\r\\n\"}");
        sendSignalling("{\"type\":\"candidate\",\"label\":0,\"id\":\"0\","
                + "\"candidate\":\"candidate:1 1 udp 2122260223 127.0.0.1 50999 typ host\"}");
        waitFor("the connected call", () -> !status.isShown());
        assertEquals(PeerConnection.PeerConnectionState.CONNECTED, screen.getPeerConnection().connectionState());

        Outcome stopped = new Outcome();
        expert.sendRequestSimple(SocketCommand.ASSISTANCE_STOP, (id, json) -> json.put("msgid", id), stopped.simpleCompletion());
        waitFor("the end of the call", screen::isFinishing);
        assertNull(stopped.error);
        controller.pause().stop().destroy();
    }

    @Test
    public void refusingThePrivacyAgreementDeniesTheCall() throws Exception {
        callAQueuedCustomer();
        Fragment[] stack = customer.backStack.getFragmentArray();
        assertTrue(customer.backStack.getTop().requireView().findViewById(R.id.refuse_button).performClick());
        waitFor("the denial", () -> started.done);
        assertEquals(ErrorCode.ASSISTANCE_DENIED.getCode(), ((Error) started.error.getCause()).getCode());
        // The customer is back on the screen below the agreement.
        assertSame(stack[stack.length - 2], customer.backStack.getTop());
    }
}
