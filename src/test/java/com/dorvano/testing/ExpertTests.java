package com.dorvano.testing;

import static com.dorvano.testing.AppTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.activities.ExpertSignInSuccessBlock;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SignInSuccessBlock;
import com.dorvano.data.Expert;
import com.dorvano.network.Outcome;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.ResponseParser;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEventType;
import com.syvonia.jfkit.data.Blocks;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * What the expert tests share: the way past the licence check. The expert signs in on the sign-in
 * screen and the stand-in refuses the licence, as it always does; then the test's own call puts the
 * expert into the stand-in (BackendServer.signInExpert) and hands the app the sign-in reply through
 * its own success path (the step ConnectTask kind 26 runs after a successful logon), which opens
 * ExpertActivity as the app does. Customers for the expert to serve have sockets of their own (Customer).
 */
public final class ExpertTests {

    public static final String EMAIL = "expert@demo.example";
    public static final String PASSWORD = "expert-pass";

    private ExpertTests() {
    }

    /**
     * A customer of DEMO on a socket of its own, signed up and in as a guest (idask, connectid), for the
     * expert to serve; it keeps the last payload of each event it hears.
     */
    public static final class Customer implements AutoCloseable {
        private static final String[] EVENTS = {"customer_numeriq_id_done", "customer_web_token_done",
                "customer_company_data_done", "assistance_start_requested", "assistance_started", "assistance_stopped",
                "assistance_kicked", "assistance_message_received", "chat_room_message_received", "chat_room_message_updated",
                "ack"};

        public final Map<String, JSONObject> heard = new ConcurrentHashMap<>();
        /** Every event heard, in order, with its payload. */
        public final List<String> log = new CopyOnWriteArrayList<>();
        public final String code;
        private final Socket socket;

        public Customer(String password) throws Exception {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[] {"websocket"};
            socket = IO.socket(URI.create("https://localhost/fecliio"), options);
            for (String event : EVENTS) {
                socket.on(event, args -> {
                    heard.put(event, args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject());
                    log.add(event + " " + heard.get(event));
                });
            }
            socket.connect();
            emit("idask", new JSONObject().put("passwordid", password));
            code = await("customer_numeriq_id_done").getString("numeriqid");
            emit("connectid", new JSONObject().put("numeriqid", code).put("passwordid", password));
            await("customer_web_token_done");
        }

        public void emit(String event, JSONObject payload) {
            socket.emit(event, payload);
        }

        /** The payload of the event, once heard. */
        public JSONObject await(String event) throws InterruptedException {
            waitFor(code + " hearing " + event, () -> heard.containsKey(event));
            return heard.get(event);
        }

        public void enterQueue(String group) throws Exception {
            emit("acdenterqueue", new JSONObject().put("companyid", "DEMO").put("group_id", group).put("msgid", "Q-" + code));
            await("customer_company_data_done");
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    /** The sign-in screen, refused for its licence, with the refusal dialog closed. */
    public static ExpertSignInActivity refusedSignIn() throws Exception {
        // This phone has no Play Store, so ARCore's availability check (a call's AR option) finds no install service;
        // its user allows notifications, which the sign-in asks for (push).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ExpertSignInActivity signIn = Robolectric.buildActivity(ExpertSignInActivity.class).setup().get();
        waitFor("the sign-in form", () -> signIn.backStack.getTop() instanceof ExpertSignInFragment);
        View form = signIn.backStack.getTop().requireView();
        ((EditText) form.findViewById(R.id.email_field)).setText(EMAIL);
        ((EditText) form.findViewById(R.id.password_field)).setText(PASSWORD);
        ShadowDialog.reset();
        form.findViewById(R.id.sign_in_button).performClick();
        waitFor("the licence refusal", () -> ShadowDialog.getLatestDialog() != null);
        Dialog refusal = ShadowDialog.getLatestDialog();
        refusal.dismiss();
        return signIn;
    }

    /** The sign-in screen that opened the last signedInExpert's ExpertActivity for its result. */
    public static ExpertSignInActivity signInScreen;

    /** ExpertActivity as the sign-in screen opens it once the expert is signed in behind the licence check. */
    public static ExpertActivity signedInExpert() throws Exception {
        ExpertSignInActivity signIn = signInScreen = refusedSignIn();
        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        // As requestExpert does before its logon: the refusal closed the connection.
        Outcome connected = new Outcome();
        manager.connectToServer(connected.simpleCompletion());
        waitFor("the expert's connection", () -> connected.done);
        JSONObject reply = new JSONObject(BackendServer.signInExpert(EMAIL));
        Expert expert = (Expert) new ResponseParser(null, SocketEventType.EXPERT_SIGN_IN_OK).parse(reply).getPayload();
        // The logon request's own fields (RequestPayload 8).
        expert.name = EMAIL;
        expert.password = PASSWORD;
        Blocks.Completion completion = new Blocks.Completion<>(new ExpertSignInSuccessBlock(signIn), new ActionBlock(signIn, expert, 1));
        new SignInSuccessBlock(manager.getLogTag(), manager.getExecutor(), completion, 1).a_4(expert);
        Intent[] next = new Intent[1];
        waitFor("ExpertActivity opened", () -> (next[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        ExpertActivity activity = Robolectric.buildActivity(ExpertActivity.class, next[0]).setup().get();
        AppTests.runTasks();
        return activity;
    }

    /** An expert of DEMO on a socket of the test, signed in by the test's own call as the stand-in refuses every licence. */
    public static ExpertSocketController expertSocket(String email, String password) throws Exception {
        ExpertSocketController socket = new ExpertSocketController(Uri.parse("https://localhost/feopeio"));
        // As the expert network manager does on creation: its receiver listens for the replies.
        socket.getStateHandler();
        Outcome opened = new Outcome();
        socket.connect(opened.simpleCompletion());
        waitFor("the expert's socket", () -> opened.done);
        Outcome logon = new Outcome();
        socket.getHandler().sendRequestWithOptions(SocketCommand.EXPERT_SIGN_IN, new RequestPayload(7, password, email),
                Object.class, null, logon.completion());
        waitFor("the licence refusal", () -> logon.done);
        BackendServer.signInExpert(email);
        socket.getHandler().setConnected(true);
        return socket;
    }

    /** The home's row of a queued customer, null while not listed. */
    public static View rowOf(ExpertActivity expert, String code) {
        RecyclerView list = expert.findViewById(R.id.list_view);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            TextView user = list.getChildAt(i).findViewById(R.id.user_label);
            if (user != null && code.contentEquals(user.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
