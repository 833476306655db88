/*
 * Customer-side network manager built on NetworkManager. It supplies the customer socket and
 * front-end HTTP client, and adds a second client for the workflows service. On top of these it
 * offers guest login, workflow and execution queries, and handling of assistance socket events.
 * Each workflow query nests two completions. The HTTP reply goes to a ResponseHandler whose
 * completion is a second pair ending at the caller's completion. Failures of the inner pair go to
 * a SpeechResponseBlock, and failures of the outer pair go to a FailureHandler with a code
 * specific to each query. Socket events not handled here fall through to the superclass.
 */
package app.auth;

import android.net.Uri;
import android.text.TextUtils;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.services.ServiceProvider;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.core.managers.ChatChannelCompletion;
import com.dorvano.core.managers.ChatRoomBlock2;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.AssistanceKickedData;
import com.dorvano.data.Customer2;
import com.dorvano.data.Session;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.FrontEndController;
import com.dorvano.network.http.ResponseHandler;
import com.dorvano.network.http.WorkflowsController;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.CustomerSocketController;
import com.dorvano.network.socket.CustomerSocketEmitter;
import com.dorvano.network.socket.ReceivedData;
import com.dorvano.network.socket.SocketEventType;
import com.dorvano.network.socket.SocketManager2;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.HashMap;
import java.util.Locale;

public final class CustomerNetworkManager extends NetworkManager implements ServiceProvider {

    /**
     * Base URL is built by ApiEndpoints.buildUrl from the manager URI and the "workf" segment.
     * Every workflow and execution query below uses this client.
     */
    private final WorkflowsController httpClient3;

    public CustomerNetworkManager(Uri uri, CustomerCoreManager coreManager) {
        super(uri, coreManager);
        httpClient3 = new WorkflowsController(ApiEndpoints.buildUrl(uri, "workf"));
    }

    @Override
    public final String getName() {
        // Returns null while no owner is attached. Otherwise it returns the stored default company
        // code, whatever the owner is.
        if (getOwner() == null) {
            return null;
        }

        return PersistenceHelper.getDefaultCompanyCode();
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerNetworkManager";
    }

    /**
     * Only guests are accepted; a non-guest fails at once with WRONG_TYPE. A guest with no code
     * runs a PayloadTask (mode 8) whose result feeds a second PayloadTask (mode 10) that holds the
     * executor and the caller's completion. A guest with a code but no password fails with
     * MISSING_DATA. A guest with both goes to a SendBlock carrying the code and password.
     */
    public final void loginGuest(Customer2 customer, boolean isWorkflow, Blocks.Completion completion) {
        if (!customer.guest) {
            completion.b(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Customer is not a guest.", null), true);
            return;
        }

        final Executor executor = getExecutor();

        final String code = customer.code;
        // TextUtils.isEmpty is true for both null and "", so a missing code and an empty code take
        // the same path.
        if (TextUtils.isEmpty(code)) {
            final Blocks.Completion completion2 = new Blocks.Completion<>(
                    new PayloadTask(executor, isWorkflow, completion, 10),
                    new SpeechResponseBlock(1, completion));

            final LogTagSupplier logTag = getLogTag();
            getExecutor().b(new PayloadTask(isWorkflow, logTag, completion2, 8), new SpeechResponseBlock(1, completion2));
            return;
        }

        final String pass = customer.password;
        if (TextUtils.isEmpty(pass)) {
            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing guest password.", null), true);
            return;
        }

        final LogTagSupplier logTag = getLogTag();
        // Every path that reaches the executor pairs its block with SpeechResponseBlock(1, …) over
        // the completion that block reports to.
        executor.b(new SendBlock(code, pass, logTag, completion, 1), new SpeechResponseBlock(1, completion));
    }

    /**
     * Takes the completion first, but ChatRoomBlock2 receives the identifier and customer code
     * first, with the completion third.
     */
    public final void runTask(Blocks.Completion completion, String identifier, String customerCode) {
        final Executor executor = getExecutor();
        executor.b(new ChatRoomBlock2(identifier, customerCode, completion, 5), new SpeechResponseBlock(1, completion));
    }

    /**
     * Static, with the manager passed last. The identifier goes into the x-access-token header of
     * a GET to v1/workflows/count. The reply passes through ResponseHandler 7 and then
     * ResponseHandler 10, and outer failures go to FailureHandler code 3.
     */
    public static void countWorkflows(String identifier, Blocks.Completion completion, CustomerNetworkManager cm) {
        final WorkflowsController http = cm.httpClient3;
        Blocks.Completion completion2 = new Blocks.Completion<>(
                new ResponseHandler(10, completion),
                new FailureHandler(completion, cm, 3));

        final HashMap headers = new HashMap();
        headers.put("x-access-token", identifier);
        http.get("v1/workflows/count", headers, new Blocks.Completion<>(
                new ResponseHandler(7, completion2),
                new SpeechResponseBlock(1, completion2)));
    }

    /**
     * The first argument is used only as the x-access-token header, and only executionId shapes
     * the path. For example, executionId "e1" gives a GET to "v1/executions/e1". Outer failures go
     * to FailureHandler code 2.
     */
    public static void fetchExecution(String workflowId, String executionId, Blocks.Completion completion, CustomerNetworkManager cm) {
        WorkflowsController http = cm.httpClient3;
        final Blocks.Completion completion3 = new Blocks.Completion<>(
                new ChatChannelCompletion(3, completion),
                new FailureHandler(completion, cm, 2));

        String output;
        Locale locale = Locale.US;
        final HashMap headers2;
        StringBuilder sb = new StringBuilder();
        sb.append("v1/executions/");
        sb.append(executionId);
        output = sb.toString();

        headers2 = new HashMap();
        headers2.put("x-access-token", workflowId);
        http.get(output, headers2, new Blocks.Completion<>(
                new ResponseHandler(6, completion3),
                new SpeechResponseBlock(1, completion3)));
    }

    /**
     * Builds the path "v1/workflows/<workflowId>/exists" and converts the reply with
     * ChatChannelCompletion 0. Outer failures go to FailureHandler code 1.
     */
    public static void checkWorkflowExists(String identifier, String workflowId, Blocks.Completion completion, CustomerNetworkManager cm) {
        WorkflowsController http = cm.httpClient3;
        final Blocks.Completion completion3 = new Blocks.Completion<>(
                new ChatChannelCompletion(0, completion),
                new FailureHandler(completion, cm, 1));

        Locale locale = Locale.US;
        final String path = "v1/workflows/" + workflowId + "/exists";
        final HashMap headers2;

        headers2 = new HashMap();
        headers2.put("x-access-token", identifier);
        http.get(path, headers2, new Blocks.Completion<>(
                new ResponseHandler(4, completion3),
                new SpeechResponseBlock(1, completion3)));
    }

    /**
     * Mirrors checkWorkflowExists for executions. It uses the same ChatChannelCompletion 0, but
     * ResponseHandler 5 and FailureHandler code 0 keep the two checks apart.
     */
    public static void checkExecutionExists(String identifier, String executionId, Blocks.Completion completion, CustomerNetworkManager cm) {
        WorkflowsController http = cm.httpClient3;
        final Blocks.Completion completion3 = new Blocks.Completion<>(
                new ChatChannelCompletion(0, completion),
                new FailureHandler(completion, cm, 0));

        Locale locale = Locale.US;
        final String path = "v1/executions/" + executionId + "/exists";
        final HashMap headers2;

        headers2 = new HashMap();
        headers2.put("x-access-token", identifier);
        http.get(path, headers2, new Blocks.Completion<>(
                new ResponseHandler(5, completion3),
                new SpeechResponseBlock(1, completion3)));
    }

    public static Throwable extractError(Throwable throwable) {
        // A 401 reply that names an expired or badly signed workflows token becomes that JWT error.
        final Utilities.IfLetGetBlock mapFun = new DispatchBlock(1);

        final Object error = Utilities.b(com.syvonia.jfkit.data.Error.class, throwable);
        final Throwable mapped = (Throwable) Utilities.j(error, mapFun);

        // When the mapping yields null, the input is returned unchanged, so a non-null throwable
        // always comes back as a non-null result.
        return mapped == null ? throwable : mapped;
    }

    /**
     * Needs the socket to be the CustomerSocketController made by createSocket below and its
     * handler to be a CustomerSocketEmitter; otherwise the casts throw ClassCastException.
     */
    @Override
    public final CustomerSocketEmitter createSocketHandler() {
        CustomerSocketController controller = (CustomerSocketController) getSocket();
        return (CustomerSocketEmitter) controller.getHandler();
    }

    /**
     * The socket URL comes from the base URI plus the "fecliio" segment, separate from the
     * workflows path.
     */
    @Override
    public final AbstractSocketController createSocket(Uri base) {
        final Uri url = ApiEndpoints.buildUrl(base, "fecliio");
        return new CustomerSocketController(url);
    }

    /**
     * This manager becomes the executor's owner, and the executor hands that owner to the blocks
     * it runs.
     */
    @Override
    public final Executor createExecutor() {
        return new Executor<>(this);
    }

    /**
     * Returns null while no owner is attached. Otherwise it returns the stored "default_customer"
     * string; the core manager and state values are not used.
     */
    @Override
    public final String getKey() {
        final ExpertNetworkListener configManager = getOwner();
        if (configManager == null) {
            return null;
        }

        final CustomerCoreManager coreManager = (CustomerCoreManager) configManager;
        final int state = PersistenceHelper.DEFAULT_STATE;
        return StorageManager.getString("default_customer");
    }


    @Override
    public final void onMessage(SocketManager2 channel, SocketEventType event, ReceivedData received) {
        if (event == SocketEventType.ASSISTANCE_MEETING_STARTED) {
            // The URL is passed on even if decoding returns null; only the stopped and kicked
            // events check their payload.
            String url = (String) received.getPayloadAs(String.class);
            getExecutor().b(new StringBlock(url, 6), null);
            return;
        }

        if (event == SocketEventType.ASSISTANCE_MEETING_STOPPED) {
            getExecutor().b(new com.google.firebase.messaging.i_2(29), null);
            return;
        }

        if (event == SocketEventType.ASSISTANCE_STOPPED) {
            Session data = (Session) received.getPayloadAs(Session.class);
            if (data == null) {
                AppLog.warnTagged(this, "Failed to notify delegate that assistance stopped: missing data.");
                return;
            }

            getExecutor().b(new NotificationDispatcher(29, data), null);
            return;
        }

        if (event == SocketEventType.ASSISTANCE_KICKED) {
            AssistanceKickedData data = (AssistanceKickedData) received.getPayloadAs(AssistanceKickedData.class);
            if (data == null) {
                AppLog.warnTagged(this, "Failed to notify delegate that assistance kicked: missing data.");
                return;
            }

            getExecutor().b(new NotificationDispatcher(28, data), null);
            return;
        }

        if (event == SocketEventType.ASSISTANCE_SIGNAL) {
            getExecutor().b(new com.google.firebase.messaging.i_2(28), null);
            return;
        }

        super.onMessage(channel, event, received);
    }

    @Override
    public final FrontEndController createHttpClient(Uri uri) {
        return new CustomerFrontEndController(uri);
    }

}
