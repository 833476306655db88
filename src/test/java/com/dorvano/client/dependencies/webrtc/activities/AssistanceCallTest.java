package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.auth.NetworkManager;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.CustomerScreensTest;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.AssistanceIncomingMessage;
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
import com.dorvano.testing.CallTests;
import com.dorvano.testing.ExpertTests;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.data.Error;

import errors.ErrorCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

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
    private Intent callIntent;
    private ActivityController<CustomerAssistanceActivity> call;
    /** A call with the expert's screen, where a test has one. */
    private CallTests twoScreens;
    private final List<String> expertGot = new CopyOnWriteArrayList<>();
    /** Kept here: the socket holds its observers weakly. */
    private final SocketMessageListener expertListener = (SocketManager2 socket, SocketEventType type, ReceivedData data) ->
            expertGot.add(type + " " + (data.getPayload() instanceof AssistanceIncomingMessage
                    ? ((AssistanceIncomingMessage) data.getPayload()).payload : data.getPayload()));

    @After
    public void closeExpert() throws InterruptedException {
        if (expertSocket != null) {
            expertSocket.close(null);
        }
        // A call screen a test left open is closed, as the camera's state outlives the test.
        if (call != null && !call.get().isDestroyed()) {
            call.pause().stop().destroy();
        }
        if (twoScreens != null) {
            twoScreens.close();
        }
    }

    /** The expert's socket; its sign-in is refused (licence), so this test's own call signs it in. */
    private void connectExpert() throws Exception {
        expertSocket = ExpertTests.expertSocket(ExpertTests.EMAIL, ExpertTests.PASSWORD);
        expert = expertSocket.getHandler();
    }

    /**
     * The launcher connects a guest, who picks the DEMO company and enters its queue; the expert starts a call
     * with that customer, and the company's privacy agreement shows.
     */
    private void callAQueuedCustomer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // This phone has no Play Store, so the call screen's AR check (ARCore's availability) finds no install service.
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        customer = AssistanceJobsTest.customerOfDemo();
        // The customer's socket tells when the stand-in has put the customer in the queue.
        Outcome queued = new Outcome();
        SocketMessageListener listener = (SocketManager2 socket, SocketEventType type, ReceivedData data) -> {
            if (type == SocketEventType.CUSTOMER_COMPANY_DATA_DONE) {
                queued.completion().c(data.getPayload());
            }
        };
        SocketManager2 customerSocket = ((NetworkManager) CustomerCoreManager.getInstance().getClient()).getSocket().getStateHandler();
        customerSocket.addObserver(listener);
        CustomerScreensTest.enterFirstQueueGroup(customer);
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

    /**
     * The customer accepts the expert's call; the call screen resumes and connects with the expert's app (its
     * offer and candidate). What the expert's socket receives from then on is kept in expertGot.
     */
    private ActivityController<CustomerAssistanceActivity> connectedCall() throws Exception {
        callAQueuedCustomer();
        CallTests.acceptAgreement(customer.backStack.getTop().requireView());
        // The stand-in answers the expert's start only once the customer's app accepted it.
        waitFor("the accepted call", () -> started.done);
        assertNull(started.error);

        // The assistance screen is started (after the permission requests the customer screen made).
        waitFor("the assistance screen", () -> {
            ShadowActivity.IntentForResult next = shadowOf(customer).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                callIntent = next.intent;
            }
            return callIntent != null;
        });
        assertEquals(CustomerAssistanceActivity.class.getName(), callIntent.getComponent().getClassName());
        // The call screen resumes: the phone's camera opens into libacty's frame texture.
        ActivityController<CustomerAssistanceActivity> controller =
                Robolectric.buildActivity(CustomerAssistanceActivity.class, callIntent).setup();
        call = controller;
        CustomerAssistanceActivity screen = controller.get();
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        waitFor("the camera's frames", () -> InputManager.getFrameWidth() > 0);
        TextView status = screen.findViewById(R.id.assistance_status_text);
        String connecting = screen.getString(R.string.connection_in_progress);
        waitFor(connecting, () -> status.isShown() && connecting.equals(status.getText().toString()));

        // The expert's app offers its video and sends its candidate; once both sides have their
        // descriptions and candidates, the call connects and "Connecting…" goes.
        waitFor("the peer connection", () -> screen.getPeerConnection() != null);
        expertSocket.getStateHandler().addObserver(expertListener);
        sendSignalling("{\"type\":\"offer\",\"sdp\":\"v=0\\r\\no=- 1 1 IN IP4 127.0.0.1\\r\\ns=-\\r\\nt=0 0\\r\\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\\r\\na=mid:0\\r\\na=sendrecv\\r\\na=rtpmap:96 VP8/90000\\r\\n\"}");
        sendSignalling("{\"type\":\"candidate\",\"label\":0,\"id\":\"0\","
                + "\"candidate\":\"candidate:1 1 udp 2122260223 127.0.0.1 50999 typ host\"}");
        waitFor("the connected call", () -> !status.isShown());
        assertEquals(PeerConnection.PeerConnectionState.CONNECTED, screen.getPeerConnection().connectionState());
        return controller;
    }

    @Test
    public void theAcceptedCallResumesConnectsWithTheExpertAndTheExpertsStopEndsIt() throws Exception {
        ActivityController<CustomerAssistanceActivity> controller = connectedCall();
        CustomerAssistanceActivity screen = controller.get();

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

    /** A protocol command of the expert's app, relayed by the server to the customer. */
    private void sendCommand(String subtype, String value) throws Exception {
        JSONObject command = new JSONObject();
        command.put("type", "command");
        command.put("subtype", subtype);
        command.put("value", value);
        sendSignalling(command.toString());
    }

    private String callIntentAssistanceId() {
        return ((ErrorInfo) callIntent.getParcelableExtra("com.dorvano.client.configuration")).assistanceId;
    }

    private boolean expertGot(String prefix, String part) {
        for (String event : expertGot) {
            if (event.startsWith(prefix) && event.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theExpertsMessageShowsOverTheCall() throws Exception {
        connectedCall();
        ShadowDialog.reset();
        sendCommand("message", "{\"title\":\"From the expert\",\"body\":\"Please look at the valve\"}");
        waitFor("the expert's message", () -> ShadowDialog.getLatestDialog() != null);
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("From the expert", ((TextView) message.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Please look at the valve", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void thePictureTheExpertAsksForIsUploadedAndItsIdsSent() throws Exception {
        connectedCall();
        sendCommand("picture", "2000");
        waitFor("the picture's IDs", () -> expertGot("ASSISTANCE_MESSAGE_RECEIVED", "\"subtype\":\"picture\""));
        for (String event : expertGot) {
            if (event.contains("\"subtype\":\"picture\"")) {
                JSONObject picture = new JSONObject(event.substring(event.indexOf('{'))).getJSONObject("value");
                // The attachment ID is the one the stand-in's reply gave the uploaded photo (sendAssistancePhoto).
                assertEquals(callIntentAssistanceId(), picture.getString("assistance_id"));
                assertFalse(picture.getString("attachment_id").isEmpty());
            }
        }
    }

    /** The expert's app saves the translation of its chat room with this customer (setchattranslation). */
    private void saveTranslation(Object... settings) throws Exception {
        String code = CustomerCoreManager.getInstance().getCustomerData().code;
        Outcome saved = new Outcome();
        expert.sendRequestSimple(SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS, (id, json) -> {
            json.put("msgid", id);
            json.put("numeriqid", code);
            for (int i = 0; i < settings.length; i += 2) {
                json.put((String) settings[i], settings[i + 1]);
            }
        }, saved.simpleCompletion());
        waitFor("the saved translation", () -> saved.done);
    }

    @Test
    public void speechHeldOnTheHudGoesToTheSpeechServiceWhoseRefusalTheUserMayRetry() throws Exception {
        CustomerAssistanceActivity screen = connectedCall().get();
        // The expert translates the room, push to talk; the company (DEMO) has the speech features.
        saveTranslation("company_lang", "en_US", "company_bcp47", "en-US", "customer_lang", "fr_FR", "customer_bcp47", "fr-FR",
                "voice_detection", false);
        try {
            View[] speech = new View[1];
            waitFor("the speech button", () -> (speech[0] = screen.getHudFragment().getWidgets().getSpeechButton().get()) != null
                    && speech[0].isShown());
            ShadowDialog.reset();
            long t = android.os.SystemClock.uptimeMillis();
            speech[0].dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            // The HUD listens while the button is held, and the microphone is heard; let go, the speech goes to be converted.
            TextView status = screen.findViewById(R.id.floating_speech_status_label);
            assertEquals(screen.getString(R.string.stt_recording), status.getText().toString());
            Thread.sleep(300);
            speech[0].dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals(screen.getString(R.string.stt_translating), status.getText().toString());

            // The stand-in's speech service answers 501 (on the HTTP client's thread): Translating goes, the user is told,
            // and may retry.
            waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && !status.isShown());
            Dialog refusal = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.stt_conversion_error),
                    ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
            assertEquals(screen.getString(R.string.general_retry),
                    ((TextView) refusal.findViewById(android.R.id.button1)).getText().toString());
            // Retry listens again, as the refusal left the recorder stopped.
            click(refusal.findViewById(android.R.id.button1));
            assertEquals(screen.getString(R.string.stt_recording), status.getText().toString());
        } finally {
            // The customer manager outlives the test: the translation goes off again.
            saveTranslation();
            waitFor("no translation", () -> !CustomerCoreManager.getInstance().getWorkflowsStatus().voiceEnabled);
        }
    }

    @Test
    public void pausedAndResumedTheCallGoesOn() throws Exception {
        ActivityController<CustomerAssistanceActivity> controller = connectedCall();
        CustomerAssistanceActivity screen = controller.get();
        // The customer leaves the app for a moment and comes back.
        controller.pause().stop();
        AppTests.runTasks();
        controller.restart().start().resume();
        AppTests.runTasks();
        assertFalse(screen.isFinishing());
        assertEquals(PeerConnection.PeerConnectionState.CONNECTED, screen.getPeerConnection().connectionState());
        // The expert's commands still reach the screen.
        ShadowDialog.reset();
        sendCommand("message", "{\"title\":\"Still there?\"}");
        waitFor("the expert's message", () -> ShadowDialog.getLatestDialog() != null);
    }

    /** The customer's Back ends the call on both screens. */
    @Test
    public void theCustomersBackEndsTheCallOnBothSides() throws Exception {
        twoScreens = CallTests.connectedCall();
        CustomerAssistanceActivity screen = twoScreens.customer.get();
        screen.getOnBackPressedDispatcher().onBackPressed();
        // The stand-in hears the end of the assistance (acdclosesession) and tells the expert's app, whose screen ends.
        waitFor("the end of the expert's screen", twoScreens.expert.get()::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void hangingUpOnTheHudStopsTheAssistanceAndHandsTheCallBack() throws Exception {
        ActivityController<CustomerAssistanceActivity> controller = connectedCall();
        CustomerAssistanceActivity screen = controller.get();
        click(screen.getHudFragment().getWidgets().getDisconnectButton().get());
        // The server hears the end of the assistance and tells the expert.
        waitFor("the expert told of the end", () -> expertGot("ASSISTANCE_STOPPED", ""));
        waitFor("the end of the call", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
