/*
 * Runs the customer's sign-up, sign-in, company lookup, queue entry, chat and photo upload against
 * a BackendServer that is started once for the class. Each test opens a fresh customer socket in
 * connect and closes it in close. The request helper sends one SocketCommand through the shared
 * emitter and returns an Outcome at once. Awaiting that Outcome blocks for the reply, and a
 * failure is left in its error field. signIn makes a new account from a nanoTime-suffixed address
 * and marks the emitter connected, and the later requests in a test build on that.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import app.responses.SignInResult;

import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.ChatSendImageResult;
import com.dorvano.data.Company;
import com.dorvano.data.CompanyOperatorData;
import com.dorvano.data.Customer2;
import com.dorvano.data.LocalizedEntry;
import com.dorvano.network.Outcome;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.ReceivedData;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketEventType;
import com.dorvano.network.socket.SocketManager2;
import com.dorvano.network.socket.SocketMessageListener;
import com.dorvano.persistence.PersistentStorage;
import com.syvonia.jfkit.data.Blocks;

import errors.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * The customer's requests, made through the network manager that the customer core manager builds,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerNetworkManagerTest {

    /**
     * Set in connect from the core manager's client; every test and helper reads it after that.
     */
    private CustomerNetworkManager manager;
    /**
     * The customer socket's emitter, made only after the socket has opened; request and signIn
     * send through it.
     */
    private SocketEmitter emitter;

    @BeforeClass
    public static void startBackend() {
        // Runs once for the whole class, before the first connect.
        BackendServer.start();
    }

    @Before
    public void connect() throws Exception {
        // The server-host setting points the app at this machine.
        PersistentStorage.putValue("localhost", "settings.server_host");
        // The cast expects the core manager's client to be a CustomerNetworkManager, and the host
        // check confirms it was built with the host stored just above.
        manager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        assertEquals("localhost", manager.getUri().getHost());

        // The socket has to be open before the emitter is taken from it; await blocks until the
        // completion fires, and a null error means the connection succeeded.
        Outcome opened = new Outcome();
        manager.getSocket().connect(opened.simpleCompletion());
        opened.await();
        assertNull(opened.error);
        emitter = manager.createSocketHandler();
    }

    @After
    public void close() throws Exception {
        // closeSocket is static and takes the manager last; awaiting it lets the close finish
        // before the next test's connect runs.
        Outcome closed = new Outcome();
        NetworkManager.closeSocket(closed.simpleCompletion(), manager);
        closed.await();
    }

    @Test
    public void signUpThenSignInAndAWrongPasswordIsRefused() throws Exception {
        // The nanoTime suffix gives each run a new address, so sign-up does not hit an account
        // left from an earlier run.
        String email = "ann" + System.nanoTime() + "@test.example";
        // Sign-up is expected to answer Boolean.TRUE, and no mapper is passed for it.
        Outcome signUp = request(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL,
                new CompositeCallback(false, "Ann", email, "Lee", "pw-1"), Boolean.class, null);
        assertEquals(Boolean.TRUE, signUp.await());

        // Sign-in passes payload kind 3 as the writer and kind 4 in the mapper slot, both with the
        // same password and address.
        Outcome wrong = request(SocketCommand.CUSTOMER_MEMBER_SIGN_IN,
                new RequestPayload(3, "not-pw", email), SignInResult.class, new RequestPayload(4, "not-pw", email));
        // A wrong password completes with an error; rootCode reduces it to a code that is compared
        // with WRONG_PASSWORD.
        wrong.await();
        assertEquals(ErrorCode.WRONG_PASSWORD.getCode(), Outcome.rootCode(wrong.error));

        // With the right password the SignInResult's customer carries the first name given at
        // sign-up and a non-empty code.
        SignInResult result = (SignInResult) request(SocketCommand.CUSTOMER_MEMBER_SIGN_IN,
                new RequestPayload(3, "pw-1", email), SignInResult.class, new RequestPayload(4, "pw-1", email)).await();
        assertEquals("Ann", result.getCustomer().firstName);
        assertFalse(result.getCustomer().code.isEmpty());
    }

    @Test
    public void companyLookupAndQueueEntry() throws Exception {
        // Creates and signs in a fresh customer and marks the emitter connected before the company
        // requests.
        signIn("Bob");

        // Payload kind 2 carries the company code; DEMO is expected back with its code and name.
        Company company = (Company) request(SocketCommand.CUSTOMER_GET_COMPANY,
                new RequestPayload(2, "DEMO", null), Company.class, null).await();
        assertEquals("DEMO", company.code);
        assertEquals("Demo Repairs", company.name);

        // An unknown code has to complete with a non-null error.
        Outcome unknown = request(SocketCommand.CUSTOMER_GET_COMPANY, new RequestPayload(2, "NOPE", null), Company.class, null);
        unknown.await();
        assertNotNull(unknown.error);

        // acdenterqueue: the company and the group the customer picked.
        Object entered = request(SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE, (messageId, json) -> {
            // The writer receives the message id and puts it under msgid, next to the company and
            // the chosen group.
            json.put("msgid", messageId);
            json.put("companyid", "DEMO");
            json.put("group_id", "g-washers");
        }, Object.class, null).await();
        // The reply is requested as Object, so the check is on the runtime type the emitter maps
        // it to.
        assertTrue(entered instanceof CompanyOperatorData);
    }

    @Test
    public void chatMessageIsSentAndTheExpertsReplyIsReceived() throws Exception {
        Customer2 customer = signIn("Cleo");
        // The signed-in customer becomes the default one, as the sign-in flow stores it.
        PersistentStorage.putValue(customer.code, "default_customer");
        // Completed by the listener below when the customer socket reports a chat message, and
        // awaited at the end.
        Outcome received = new Outcome();
        SocketMessageListener listener = (SocketManager2 receiver, SocketEventType type, ReceivedData data) -> {
            // Every other socket event is ignored, so only a received chat message completes the
            // Outcome.
            if (type == SocketEventType.CHAT_ROOM_MESSAGE_RECEIVED) {
                received.completion().c(data.getPayload());
            }
        };
        // Registered before the expert's reply is sent and removed after the reply is received.
        manager.getSocket().getStateHandler().addObserver(listener);

        Outcome sent = new Outcome();
        // Sends the customer's text to company DEMO; the returned entry's first value has to be
        // non-empty.
        emitter.sendTextMessage("company_code", "DEMO", "Hello", new Date(), null, sent.completion());
        LocalizedEntry entry = (LocalizedEntry) sent.await();
        assertFalse(entry.getFirstValue().isEmpty());

        // The expert's sign-in is refused by the licence check; the stand-in and the expert's emitter
        // are then given the signed-in expert by this test's own calls.
        ExpertSocketController expert = new ExpertSocketController(Uri.parse("https://localhost/feopeio"));
        // Called before connect; its result is not kept.
        expert.getStateHandler();
        Outcome opened = new Outcome();
        expert.connect(opened.simpleCompletion());
        opened.await();
        SocketEmitter expertEmitter = expert.getHandler();
        Outcome logon = new Outcome();
        // The kind 7 payload carries the expert's password and address; the outcome is awaited
        // only so the request finishes before the server is told about the expert.
        expertEmitter.sendRequestWithOptions(SocketCommand.EXPERT_SIGN_IN, new RequestPayload(7, "expert-pass", "expert@demo.example"),
                Object.class, null, logon.completion());
        logon.await();
        BackendServer.signInExpert("expert@demo.example");
        // Lets the expert's emitter send as a signed-in user, as signIn does for the customer's
        // emitter.
        expertEmitter.setConnected(true);

        Outcome reply = new Outcome();
        // Addressed to the customer's code, the value stored as default_customer above.
        expertEmitter.sendTextMessage("receiver", customer.code, "Hi Cleo", new Date(), null, reply.completion());
        reply.await();
        // The server has to accept the reply before the customer side is checked.
        assertNull(reply.error);

        // Blocks until the listener completes received, then casts the payload to the chat message
        // data.
        ChatRoomMessageReceivedData message = (ChatRoomMessageReceivedData) received.await();
        assertNotNull(message.getMessage());
        // Detaches the listener from the customer socket and closes the expert's socket; close
        // handles the customer's socket.
        manager.getSocket().getStateHandler().removeObserver(listener);
        expert.close(null);
    }

    @Test
    public void chatPhotoUploadIsServedBack() throws Exception {
        Customer2 customer = signIn("Dan");
        // The customer's code and web token authenticate both the upload and the download headers.
        AuthInfo auth = new AuthInfo(customer.code, customer.webToken);
        CustomerFrontEndController http = (CustomerFrontEndController) manager.getHttpClient();
        // A 16 by 16 bitmap filled with one opaque colour; it is compressed again below for the
        // byte comparison.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);

        Outcome uploaded = new Outcome();
        // The upload's message id names the download path below.
        http.sendQuoteImage(auth, "DEMO", bitmap, new Date(), null, uploaded.completion());
        ChatSendImageResult result = (ChatSendImageResult) uploaded.await();

        // The body is read in the completion: the response is closed once it returns.
        Outcome downloaded = new Outcome();
        Blocks.Completion served = downloaded.completion();
        // The path is chatphoto/download, then the company, then the message id.
        http.get("chatphoto/download/DEMO/" + result.getMessageId(), auth.toHeaders(), new Blocks.Completion<ResponseBody>(body -> {
            try {
                served.c(body.bytes());
            } catch (IOException e) {
                served.b(e, false);
            }
        }, error -> served.b(error, false)));
        // Recompresses the same bitmap as JPEG at quality 85 and expects the served bytes to match
        // it byte for byte.
        byte[] bytes = (byte[]) downloaded.await();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, sent);
        assertTrue(Arrays.equals(sent.toByteArray(), bytes));
    }

    private Customer2 signIn(String name) throws Exception {
        // The lower-cased name plus nanoTime gives a new address on each call.
        String email = name.toLowerCase() + System.nanoTime() + "@test.example";
        assertEquals(Boolean.TRUE, request(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL,
                new CompositeCallback(false, name, email, "Test", "pw"), Boolean.class, null).await());
        SignInResult result = (SignInResult) request(SocketCommand.CUSTOMER_MEMBER_SIGN_IN,
                new RequestPayload(3, "pw", email), SignInResult.class, new RequestPayload(4, "pw", email)).await();
        // User-dependent requests wait for the signed-in user, as the core manager marks it.
        emitter.setConnected(true);
        // The returned customer has the code and web token that later requests use.
        return result.getCustomer();
    }

    /**
     * The writer builds the request, the type is the expected reply class, and the mapper may be
     * null; the caller awaits the returned Outcome.
     */
    private Outcome request(SocketCommand command, com.dorvano.network.socket.SocketMessageWriter writer, Class type,
                            com.dorvano.network.socket.ResultMapper mapper) {
        Outcome outcome = new Outcome();
        emitter.sendRequestWithOptions(command, writer, type, mapper, outcome.completion());
        return outcome;
    }
}
