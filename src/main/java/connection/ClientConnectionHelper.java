/*
 * Connection state machine that delegates each operation to a replaceable ConnectionState object.
 * Client events reach it through the attached ClientCallbacks and are applied to the current state
 * while the shared lock is held. restartConnection swaps in a fresh MultiCallback state, begins it
 * and wakes threads waiting on condition. isConnected reports true only while the current state is
 * a ParcelCreator.
 */
package connection;

import app.dispatch.MultiCallback;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import calls.ApiCall;
import calls.ApiOperation;

import availability.GoogleApiAvailability;

import api.Api;
import api.Client;
import api.ConnectionCallbacks;

import base.ObjectsUtil;

import registry.ClientCallbackRegistry;

import settings.ClientSettings;

import collection.ArrayMap;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

@SuppressWarnings("ALL")
public final class ClientConnectionHelper implements ConnectionStateMachine, ConnectionCallbacks {

  public final Lock lock;

  /**
   * Made from lock, so waiters must hold lock; restartConnection signals every waiter after it
   * replaces the state.
   */
  public final Condition condition;

  public final Context context;

  public final GoogleApiAvailability availability;

  public final AuthManager handler;

  public final Map clients;

  public final ClientSettings clientSettings;

  public final Map clientKeys;

  public final HashMap resultCache = new HashMap<>();

  public final ClientCallbackRegistry clientCallbacks;

  /**
   * Written under lock by restartConnection, but read without the lock by connect, enqueue,
   * isConnected, clearResultsIfIdle and dump; volatile makes each of those reads see the latest
   * state.
   */
  public volatile ConnectionState state;

  public int pendingCount;

  public final AssistanceHudFragment listener;

  public final CallbackSet callbacks;

  public ClientConnectionHelper(
      Context context,
      AssistanceHudFragment listener,
      Lock lock,
      Looper looper,
      GoogleApiAvailability availability,
      ArrayMap clients,
      ClientSettings clientSettings,
      ArrayMap clientKeys,
      ClientCallbackRegistry clientCallbacks,
      ArrayList callbacks,
      CallbackSet set) {
    this.context = context;
    this.lock = lock;
    this.availability = availability;
    this.clients = clients;
    this.clientSettings = clientSettings;
    this.clientKeys = clientKeys;
    this.clientCallbacks = clientCallbacks;
    this.listener = listener;
    this.callbacks = set;
    // Every element must be a ClientCallbacks, or the cast throws ClassCastException; each one is
    // pointed at this helper so its events are routed here.
    for (int i = 0, size = callbacks.size(); i < size; i++) {
      ((ClientCallbacks) callbacks.get(i)).helper = this;
    }
    handler = new AuthManager(this, looper, 1);
    condition = lock.newCondition();
    // Starts with the same kind of state that restartConnection installs.
    state = new MultiCallback(14, this);
  }

  @Override
  public final void onConnected(Bundle bundle) {
    lock.lock();
    try {
      state.onConnected(bundle);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final void connect() {
    state.connect();
  }

  @Override
  public final boolean cancelRequest(ApiOperation request) {
    return false;
  }

  @Override
  public final boolean isConnected() {
    return state instanceof ParcelCreator;
  }

  @Override
  public final void flush() {}

  @Override
  public final ApiCall enqueue(ApiCall call) {
    // The call is prepared before the current state receives it and decides what to return.
    call.prepare();
    return state.execute(call);
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    lock.lock();
    try {
      state.onSuspended(cause);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final void clearResultsIfIdle() {
    // The cached results are kept unless the current state reports idle.
    if (state.isIdle()) {
      resultCache.clear();
    }
  }

  @Override
  public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    writer.append(prefix).append("mState=").println(state);
    for (Object key : clientKeys.keySet()) {
      String clientPrefix = String.valueOf(prefix);
      Api client = (Api) key;
      writer.append(prefix).append(client.name).println(":");
      // Clients are looked up by the key's token; checkNotNull requires every key in clientKeys to
      // have a client, and each client's dump is indented two spaces further.
      Client client1 = (Client) clients.get(client.token);
      ObjectsUtil.checkNotNull(client1);
      ((Client) client1).dump(clientPrefix.concat("  "), writer);
    }
  }

  public final void restartConnection() {
    lock.lock();
    try {
      state = new MultiCallback(14, this);
      state.begin();
      condition.signalAll();
    } finally {
      lock.unlock();
    }
  }
}
