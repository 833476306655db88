/*
 * Drives a service connection through a state machine that moves between states such as
 * disconnected, connected and connection-failed by way of connecting, reconnecting and
 * disconnecting transitions, and reports each step to NetworkObserver listeners. Public calls such
 * as connect, disconnect and notifyFailure only queue blocks on an executor bound to this manager.
 * The static helpers take the manager as an argument and start transitions on its state machine.
 * As the state machine's delegate, the manager turns each transition into an executor block and
 * each settled state into a notification, while the NetworkManager it was built with does the
 * connection work.
 */
package com.dorvano.network.utilities;

import app.dispatch.HashUtils;

import com.dorvano.assistance.CompletionBlock;
import com.dorvano.core.managers.ActionBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.syvonia.jfkit.core.StateMachine;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import app.auth.NetworkManager;

import app.callbacks.AppLog;

import java.lang.ref.WeakReference;

public final class ServiceConnectionManager implements StateMachine.Delegate {

    private final Observers<NetworkObserver> listeners = new Observers<>();

    /**
     * Held weakly so this manager doesn't keep its NetworkManager alive; each use below casts the
     * referent back to NetworkManager.
     */
    private final WeakReference<NetworkMarker> delegateReference;

    private final String logTag;

    private final Executor<ServiceConnectionManager> executor;

    private final ConnectionStateMachine stateMachine;

    /**
     * The state machine starts in DISCONNECTED, and log messages carry the delegate's tag.
     */
    public ServiceConnectionManager(NetworkManager delegate) {

        this.delegateReference = Utilities.r(delegate);

        this.stateMachine = new ConnectionStateMachine(ConnectionState.DISCONNECTED.getCode(), this);

        this.executor = new Executor<>(this);

        this.logTag = AppLog.tagOf(delegate);
    }

    public void disconnect(Blocks.SimpleCompletion callback) {

        // connect and disconnect both only queue a CompletionBlock on the executor, 11 for
        // disconnect and 10 for connect, with the callback carried inside it; neither touches the
        // state machine directly.
        this.executor.b(new CompletionBlock(callback, 11), null);
    }

    public void connect(Blocks.SimpleCompletion callback) {

        this.executor.b(new CompletionBlock(callback, 10), null);
    }

    public void postStateChange(final StateHolder event) {

        this.listeners.e(new NotificationDispatcher(8, event), true);
    }

    /**
     * Only queues an ActionBlock on the executor; handleConnectionState calls this when a
     * connection fails while the delegate is still reachable.
     */
    public void notifyFailure() {

        this.executor.b(new ActionBlock(24), null);
    }

    public void addListener(NetworkObserver listener) {

        this.listeners.g(listener);
    }

    public void removeListener(NetworkObserver listener) {

        this.listeners.h(listener);
    }

    /**
     * Reports the in-flight transition when there is one, otherwise the resting state; e.g. with
     * no transition and state CONNECTION_FAILED the result is CONNECTION_FAILED, and during
     * RECONNECTING_FROM_CONNECTED it is RECONNECTING.
     */
    public DetailedConnectionState getStatus() {

        int transitionCode = this.stateMachine.f();

        ConnectionTransition transition = ConnectionTransition.fromCode(transitionCode);

        // A transition code that maps to no ConnectionTransition counts as no transition; then any
        // state other than CONNECTED or CONNECTION_FAILED reads as DISCONNECTED.
        if (transition == null) {

            int stateCode = this.stateMachine.e();

            ConnectionState state = ConnectionState.fromCode(stateCode);

            switch (state) {
                case CONNECTED: return DetailedConnectionState.CONNECTED;
                case CONNECTION_FAILED: return DetailedConnectionState.CONNECTION_FAILED;
                default: return DetailedConnectionState.DISCONNECTED;
            }
        }
        else {

            switch (transition) {
                case CONNECTING:
                default: return DetailedConnectionState.CONNECTING;
                case RECONNECTING_FROM_CONNECTED:
                case RECONNECTING_FROM_CONNECTION_FAILED: return DetailedConnectionState.RECONNECTING;
                case DISCONNECTING_FROM_CONNECTED:
                case DISCONNECTING_FROM_CONNECTION_FAILED: return DetailedConnectionState.DISCONNECTING;
            }
        }
    }

    /* StateMachine.Delegate */

    @Override
    public void f(int transitionCode, final Blocks.SimpleCompletionBlock handler) {

        // Called by the state machine to run a transition; an unknown code is logged and the
        // method returns without queueing anything, so the handler is not passed on.
        ConnectionTransition transition = ConnectionTransition.fromCode(transitionCode);

        if (transition == null) {

            AppLog.critical(this.logTag, "Unsupported transition value! [value = '" + transitionCode + "']");

            return;
        }

        // The transition and its handler are queued together as one CompositeBlock on the
        // executor.
        this.executor.b(new CompositeBlock(
                transition,
                11,
                handler
        ), null);
    }

    @Override
    public void b(StateMachine stateMachine, int transitionCode) {

        int stateCode = stateMachine.e();

        String stateDescription = stateMachine.g(stateCode);
        String transitionDescription = stateMachine.h(transitionCode);

        AppLog.debug(this.logTag, HashUtils.concat("Transition finished. [state = '", stateDescription, "'; transition = '", transitionDescription, "']"));

        ConnectionState state = ConnectionState.fromCode(stateCode);

        if (state == null) {

            AppLog.critical(this.logTag, "Unsupported state value! [value = '" + stateCode + "']");

            return;
        }

        // Known states are passed on through the executor as a NotificationDispatcher rather than
        // handled here; an unknown state code is only logged.
        this.executor.b(new NotificationDispatcher(7, state), null);
    }

    @Override
    public void q(StateMachine stateMachine, int transitionCode) {

        // Only logs, pairing the current state with the transition being started.
        String stateDescription = stateMachine.g(stateMachine.e());
        String transitionDescription = stateMachine.h(transitionCode);

        AppLog.debug(this.logTag, HashUtils.concat("Transition started. [state = '", stateDescription, "'; transition = '", transitionDescription, "']"));
    }

    public static void startConnecting(Blocks.SimpleCompletion completion, ServiceConnectionManager serviceConnectionManager) {

        StateMachine stateMachine = serviceConnectionManager.stateMachine;

        // Starts CONNECTING with the caller's completion wrapped in a CompletionBlock; unlike
        // startDisconnecting, a null completion is still wrapped.
        stateMachine.m(ConnectionTransition.CONNECTING.getCode(), null, new CompletionBlock(completion, 12));
    }

    public static void startReconnect(ServiceConnectionManager serviceConnectionManager) {

        StateMachine stateMachine = serviceConnectionManager.stateMachine;

        ConnectionState connectionState = ConnectionState.fromCode(stateMachine.e());

        int transitionCode;

        // Only CONNECTED and CONNECTION_FAILED have a reconnect transition; any other state,
        // DISCONNECTED included, yields Integer.MAX_VALUE, which goes to the state machine as is,
        // with no completion.
        switch (connectionState) {
            case CONNECTED: transitionCode = ConnectionTransition.RECONNECTING_FROM_CONNECTED.getCode(); break;
            case CONNECTION_FAILED: transitionCode = ConnectionTransition.RECONNECTING_FROM_CONNECTION_FAILED.getCode(); break;
            default: transitionCode = Integer.MAX_VALUE; break;
        }

        stateMachine.m(transitionCode, null, null);
    }

    public static void startDisconnecting(Blocks.SimpleCompletion completion, ServiceConnectionManager serviceConnectionManager) {

        StateMachine stateMachine = serviceConnectionManager.stateMachine;

        ConnectionState connectionState = ConnectionState.fromCode(stateMachine.e());

        int transitionCode;

        // Makes the same choice as startReconnect, picking the disconnect transition that starts
        // from the current state; e.g. CONNECTION_FAILED gives
        // DISCONNECTING_FROM_CONNECTION_FAILED.
        switch (connectionState) {
            case CONNECTED: transitionCode = ConnectionTransition.DISCONNECTING_FROM_CONNECTED.getCode(); break;
            case CONNECTION_FAILED: transitionCode = ConnectionTransition.DISCONNECTING_FROM_CONNECTION_FAILED.getCode(); break;
            default: transitionCode = Integer.MAX_VALUE; break;
        }

        // A null completion stays null instead of being wrapped.
        stateMachine.m(transitionCode, null, completion == null ? null : new CompletionBlock(completion, 12));
    }

    public static void handleConnectionState(ConnectionState state, ServiceConnectionManager serviceConnectionManager) {

        // Each settled state posts a StateHolder to listeners, 0 for CONNECTED, 5 for
        // CONNECTION_FAILED and 4 for DISCONNECTED, whether or not the delegate is still
        // reachable; only the log line and, for a failure, notifyFailure need the delegate.
        switch (state) {
            case CONNECTED: {

                NetworkMarker delegate = Utilities.p(serviceConnectionManager.delegateReference);

                if (delegate != null) {

                    AppLog.debugTagged((NetworkManager) delegate, "Service connected.");
                }

                serviceConnectionManager.postStateChange(new StateHolder(serviceConnectionManager, 0));
            }
            break;
            case CONNECTION_FAILED: {

                NetworkMarker delegate = Utilities.p(serviceConnectionManager.delegateReference);

                if (delegate != null) {

                    AppLog.debugTagged((NetworkManager) delegate, "Service connection failed.");

                    serviceConnectionManager.notifyFailure();
                }

                serviceConnectionManager.postStateChange(new StateHolder(serviceConnectionManager, 5));
            }
            break;
            case DISCONNECTED: {

                NetworkMarker delegate = Utilities.p(serviceConnectionManager.delegateReference);

                if (delegate != null) {

                    AppLog.debugTagged((NetworkManager) delegate, "Service disconnected.");
                }

                serviceConnectionManager.postStateChange(new StateHolder(serviceConnectionManager, 4));
            }
            break;
            default: break;
        }
    }

    public static void runTransitionAction(ConnectionTransition transition, Blocks.SimpleCompletionBlock router, ServiceConnectionManager serviceConnectionManager) {

        // For each transition the router is wrapped as the completion for the matching
        // NetworkManager call, and listeners get a StateHolder with 1 for connecting, 2 for
        // reconnecting or 3 for disconnecting; both reconnect variants share one branch, as do
        // both disconnect variants.
        switch (transition) {
            case CONNECTING: {

                Blocks.SimpleCompletion completionHandler = new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) router);

                NetworkMarker delegate = Utilities.p(serviceConnectionManager.delegateReference);

                if (delegate != null) {

                    ((NetworkManager) delegate).connectService(completionHandler);
                }

                serviceConnectionManager.postStateChange(new StateHolder(serviceConnectionManager, 1));
            }
            break;
            case RECONNECTING_FROM_CONNECTED:
            case RECONNECTING_FROM_CONNECTION_FAILED: {

                Blocks.SimpleCompletion completionHandler = new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) router);

                NetworkMarker delegate = Utilities.p(serviceConnectionManager.delegateReference);

                if (delegate != null) {

                    ((NetworkManager) delegate).reconnectService(completionHandler);
                }

                serviceConnectionManager.postStateChange(new StateHolder(serviceConnectionManager, 2));
            }
            break;
            case DISCONNECTING_FROM_CONNECTED:
            case DISCONNECTING_FROM_CONNECTION_FAILED: {

                Blocks.SimpleCompletion completionHandler = new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) router);

                NetworkMarker delegate = Utilities.p(serviceConnectionManager.delegateReference);

                if (delegate != null) {

                    ((NetworkManager) delegate).disconnectService(completionHandler);
                }

                serviceConnectionManager.postStateChange(new StateHolder(serviceConnectionManager, 3));
            }
            break;
            default: break;
        }
    }
}
