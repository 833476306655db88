/*
 * Serves at once as executor block, observer notification, and success or failure callback, with
 * kind deciding what payload holds and what the argument to a_4 must be. Most kinds notify a
 * listener or forward to a manager's static helper. Kind 0 moves error details to the main thread,
 * kind 4 disconnects a client unless it is already disconnected, and kind 7 fails a completion
 * with the payload error. i ignores kind and treats payload as a Hook.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatMessage;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.Customer2;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.utilities.DetailedConnectionState;
import com.dorvano.client.application.SwitchedBlock;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import agreement.CompanyAgreement;
import app.auth.NetworkManager;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("ClassCanBeRecord")
public final class ResultHandlerBlock implements Executor.ExecutorBlock, Blocks.SuccessBlock, Observers.NotificationBlock, Blocks.FailureBlock, Blocks.BlockWithObject {

    public final int kind;

    public final Object payload;

    public ResultHandlerBlock(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The default label sits mid-switch but runs only for kinds that match no case, such as 3. It
     * then expects an ExpertCoreManager argument and a ChatMessage payload.
     */
    @Override
    public void a_4(Object object) {
        switch (kind) {
            case 10:
                ((ManagerListener3) object).onMessageReceived((KeyValuePair) payload);
                return;
            case 2: {
                ServerConnectionManager connection = (ServerConnectionManager) payload;
                ((ManagerListener2) object).onDisconnected(connection);
                return;
            }
            case 1:
                ((ChatChannelBlock) payload).a_4((CompanyAgreement) object);
                return;
            case 9: {
                TranslationSettings settings = (TranslationSettings) payload;
                ((ManagerListener3) object).onAssistanceSettingsChanged(settings);
                return;
            }
            case 8:
                ExpertCoreManager.updateGroups((ExpertCoreManager) object, (List) payload);
                return;
            case 0: {
                ErrorInfo errorInfo = (ErrorInfo) payload;
                ServerConnectionManager connection = (ServerConnectionManager) object;
                // The connection's active flag is copied into the error info before dispatch, so
                // the handler that later runs on the main thread sees the value from this moment.
                errorInfo.active = connection.active;
                BlockDispatcher dispatcher = new BlockDispatcher(connection, 21, errorInfo);
                MainThreadHandlers.runOnMainThread(new DispatchTask(connection, 21, dispatcher));
                return;
            }
            default: {
                ExpertCoreManager manager = (ExpertCoreManager) object;
                manager.observe(new ActionBlock(manager, (ChatMessage) payload));
                return;
            }
            case 4: {
                CompletionBlock completion = (CompletionBlock) payload;
                ServerConnectionManager connection = (ServerConnectionManager) object;
                NetworkManager client = connection.getClient();
                // An already disconnected client skips the disconnect, and the completion is
                // finished at once by calling b. Otherwise the host is logged, and SwitchedBlock
                // variant 13, holding the same completion, is passed as the disconnect callback.
                if (client.getConnectionState() == DetailedConnectionState.DISCONNECTED) {
                    completion.b();
                } else {
                    LogTagSupplier logTag = connection.getLogTag();
                    String host = client.getUri().getHost();
                    Locale locale = Locale.US;
                    AppLog.infoTagged(logTag, "Disconnecting from the service. [server = '" + host + "']");
                    client.disconnect(new SwitchedBlock(13, logTag, host, completion)::b);
                }
                return;
            }
            case 5: {
                CustomerCoreManager manager = (CustomerCoreManager) object;
                Customer2 customer = ((Customer2) payload);
                // Notifies the manager's observers with a ManagerCallback2 built for the customer,
                // passing true to e.
                manager.getObservers().e(
                        new ManagerCallback2(manager, customer),
                        true);
                return;
            }
            case 6:
                CustomerCoreManager.clearCompany((ClientTaskBlock) payload, (CustomerCoreManager) object);
                return;
            case 7:
                ((Blocks.Completion) object).b((Throwable) payload, false);
                return;
        }
    }

    /**
     * Payload must be a Hook whose a() value is an AsynchronousBlockOperation, and that value goes
     * to the static w. The error argument is not read.
     */
    @Override
    public void i(Throwable e) {
        Hook hook = (Hook) payload;
        AsynchronousBlockOperation.w((AsynchronousBlockOperation) hook.a());
    }

    /**
     * Behaves the same as the two-argument constructor; the manager is not stored.
     */
    public ResultHandlerBlock(ExpertCoreManager manager, Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }
}
