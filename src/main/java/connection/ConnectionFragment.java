/*
 * Fragment that hosts Session objects keyed by a string tag and forwards its lifecycle steps to
 * each of them. Before each forwarding step it records the step in the registry. Each session's
 * pending failed connection is written to a per-tag bundle and handed back on restore. Every
 * activity result is offered to every session, which then either clears its pending failure or
 * reports it as a failed resolution.
 */
package connection;

import packages.CallbackRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import handler.BaseHandler;

import availability.ConnectionResult;
import availability.GoogleApiAvailability;

import lifecycle.LifecycleCallbackRegistry;

import text.StringUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class ConnectionFragment extends Fragment implements LifecycleFragmentHost {

  /**
   * Keys are held weakly, so an entry alone does not keep its key from being collected.
   */
  public static final WeakHashMap fragmentMap = new WeakHashMap<>();

  /**
   * Its state records the last step: 1 in R, 2 in h0, 3 in e0, 4 in j0, 5 in V. addCallback checks
   * whether it is above 0.
   */
  public final LifecycleCallbackRegistry lifecycleCallbacks = new LifecycleCallbackRegistry(3, (byte) 0);

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each session's pending failure is read once before the request code is examined.
    for (Session session : (Collection<Session>) ((Map) lifecycleCallbacks.callbackMap).values()) {
      AtomicReference failedConnection = session.failedConnection;
      AtomicReference failedConnection1 = session.failedConnection;
      FailedConnection failed = (FailedConnection) failedConnection.get();
      switch (requestCode) {
        case 1: {
          // A successful resolution drops the stored failure and clears the session's resolution.
          if (resultCode == Activity.RESULT_OK) {
            failedConnection1.set(null);
            session.clearResolution();
            continue;
          }
          if (resultCode == Activity.RESULT_CANCELED) {
            if (failed != null) {
              // The error detail comes from the result intent, defaulting to 13. For example, a
              // cancel with null data builds ConnectionResult(1, 13, null, stored result text) and
              // reports it for the stored client id.
              int errorCode = 13;
              if (data != null) {
                errorCode = data.getIntExtra("<<ResolutionFailureErrorDetail>>", 13);
              }
              ConnectionResult result = new ConnectionResult(1, errorCode, null, failed.result.toString());
              int clientId = failed.clientId;
              failedConnection1.set(null);
              session.onResolutionFailed(result, clientId);
            }
            continue;
          }
          // Any other result code falls through and reports the stored failure unchanged.
          break;
        }
        case 2: {
          // Request code 2 ignores resultCode and re-checks availability; a code of 0 means the
          // failure no longer applies.
          int canceledCode = session.availability.checkAvailability(session.getActivity(), GoogleApiAvailability.MIN_APK_VERSION);
          if (canceledCode == 0) {
            failedConnection1.set(null);
            session.clearResolution();
            continue;
          }
          // Nothing is reported when no failure is stored, or when both the stored error and the
          // fresh check are 18.
          if (failed == null || failed.result.errorCode == 18 && canceledCode == 18) {
            continue;
          }
          break;
        }
        default:
          break;
      }
      // Shared tail for the break paths: the stored failure is cleared first, then reported as it
      // was.
      if (failed != null) {
        ConnectionResult result = failed.result;
        int clientId = failed.clientId;
        failedConnection1.set(null);
        session.onResolutionFailed(result, clientId);
      }
    }
  }

  @Override
  public final void R(Bundle savedInstanceState) {
    super.R(savedInstanceState);
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    registry.state = 1;
    registry.savedState = savedInstanceState;
    for (Map.Entry entry : (Set<Map.Entry>) ((Map) registry.callbackMap).entrySet()) {
      Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle((String) entry.getKey()) : null;
      ((Session) entry.getValue()).onCreate(bundle);
    }
  }

  @Override
  public final void V() {
    super.V();
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    // Only the registry state changes here; sessions are not notified.
    registry.state = 5;
    for (Session callback : (Collection<Session>) ((Map) registry.callbackMap).values()) {
      callback.getClass();
    }
  }

  @Override
  public final void e0() {
    super.e0();
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    registry.state = 3;
    for (Session callback : (Collection<Session>) ((Map) registry.callbackMap).values()) {
      callback.onStart();
    }
  }

  @Override
  public final Session getCallback(String id, Class clazz) {
    return (Session) clazz.cast(((Map) lifecycleCallbacks.callbackMap).get(id));
  }

  @Override
  public final void g0(Bundle outState) {
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    // Each session gets a bundle under its tag, left empty when it has no failure, so R finds a
    // bundle for every tag that was saved.
    if (outState != null) {
      for (Map.Entry entry : (Set<Map.Entry>) ((Map) registry.callbackMap).entrySet()) {
        Bundle bundle = new Bundle();
        FailedConnection failed = (FailedConnection) ((Session) entry.getValue()).failedConnection.get();
        if (failed != null) {
          ConnectionResult result = failed.result;
          bundle.putBoolean("resolving_error", true);
          bundle.putInt("failed_client_id", failed.clientId);
          bundle.putInt("failed_status", result.errorCode);
          bundle.putParcelable("failed_resolution", result.resolution);
        }
        outState.putBundle((String) entry.getKey(), bundle);
      }
    }
  }

  @Override
  public final void h0() {
    super.h0();
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    registry.state = 2;
    for (Session callback : (Collection<Session>) ((Map) registry.callbackMap).values()) {
      callback.onResume();
    }
  }

  @Override
  public final void addCallback(String name, Session callback) {
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    Map callbackMap = (Map) registry.callbackMap;
    // A tag can be registered once; a second add throws instead of replacing the session.
    if (callbackMap.containsKey(name)) {
      throw new IllegalArgumentException(StringUtils.join("LifecycleCallback with tag ", name, " already added to this fragment."));
    }
    callbackMap.put(name, callback);
    // Once the fragment has passed R, the late session is caught up through a CallbackRegistration
    // posted to the main looper rather than run inline.
    if (registry.state > 0) {
      new BaseHandler(Looper.getMainLooper(), 5)
          .post(new CallbackRegistration(8, registry, callback, name));
    }
  }

  @Override
  public final void j0() {
    super.j0();
    LifecycleCallbackRegistry registry = lifecycleCallbacks;
    registry.state = 4;
    for (Session callback : (Collection<Session>) ((Map) registry.callbackMap).values()) {
      callback.onPause();
    }
  }

  @Override
  public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    for (Session callback : (Collection<Session>) ((Map) lifecycleCallbacks.callbackMap).values()) {
      // Null channel slots are skipped; each live channel prints its client id and then its
      // client's dump, indented two spaces.
      for (int i = 0; i < callback.channels.size(); i++) {
        Channel channel = callback.getChannel(i);
        if (channel != null) {
          writer.append(prefix).append("GoogleApiClient #").print(channel.clientId);
          writer.println(":");
          channel.client.dump(String.valueOf(prefix).concat("  "), fd, writer, args);
        }
      }
    }
  }
}
