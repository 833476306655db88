/*
 * Runs one of several background actions chosen by the type code and hands its result back through
 * call(). Type 0 reports whether the previous session crashed, type 1 returns the React host's
 * j(0) result, and type 2 fetches remote settings as a JSONObject. Any other value wipes a disk
 * cache and resets its statistics. The target is cast to a different class in each branch, so type
 * and target must be paired correctly by whoever creates the instance.
 */
package app.tasks;

import android.util.Log;

import app.cache.Cache;
import app.core2.TypedDelegate;
import app.diskcache.Flag;
import app.diskcache.Store;
import app.files.FileStore;
import app.holders.Holder;
import app.markers.CrashMarker;
import app.network.HttpRequest;
import app.requests.SettingsData;
import app.settings.SettingsClient;
import app.threads.Tracer;

import com.facebook.react.runtime.ReactHostImpl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class ActionCallable implements Callable {

    // Selects which action call() performs.
    public final int type;
    /**
     * Its class depends on type: ClientContext for 0, ReactHostImpl for 1, a TypedDelegate
     * wrapping a Holder for 2, and Cache for any other value.
     */
    public final Object target;

    public ActionCallable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object call() {
        switch (this.type) {
            case 0: {
                BaseLocationComponent controller = ((ClientContext) this.target).controller;
                Tracer.checkWorkerThread();
                CrashMarker crashMarker = controller.crashMarker;
                FileStore fileStore = (FileStore) crashMarker.fileStore;
                String markerName = (String) crashMarker.markerName;
                // A crash is reported either from a leftover marker file or from native crash data
                // for the current session. The marker takes precedence and skips the native check
                // entirely.
                boolean crashed = false;
                if (!new File((File) fileStore.filesDir, markerName).exists()) {
                    String sessionId = controller.currentSessionId();
                    if (sessionId != null && controller.nativeComponent.hasCrashData(sessionId)) {
                        crashed = true;
                    }
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Found previous crash marker.", null);
                    }
                    FileStore markerStore = (FileStore) crashMarker.fileStore;
                    // Deleting the marker makes it a one-shot signal: a later call only returns
                    // true if native crash data exists for the current session.
                    new File((File) markerStore.filesDir, markerName).delete();
                    crashed = true;
                }
                return crashed;
            }
            case 1:
                return ((ReactHostImpl) this.target).j(0);
            case 2: {
                Holder holder = ((Holder) ((TypedDelegate) this.target).value);
                SettingsClient client = (SettingsClient) holder.client;
                SettingsData data = (SettingsData) holder.requestData;
                String url = client.url;
                Tracer.checkBlockingThread();
                // Stays null when building or executing the request throws IOException, so callers
                // get null instead of an exception.
                JSONObject jSONObject = null;
                try {
                    HashMap params = SettingsClient.queryParams(data);
                    HttpRequest request = new HttpRequest(url, params);
                    request.header("User-Agent", "Crashlytics Android SDK/19.4.0");
                    request.header("X-CRASHLYTICS-DEVELOPER-TOKEN", "<crashlytics-developer-token>");
                    SettingsClient.applyHeaders(request, data);
                    // Log levels 3 and 2 are Android's DEBUG and VERBOSE, so the URL and query
                    // parameters are only logged when those levels are enabled for the tag.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Requesting settings from " + url, null);
                    }
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Settings query params were: " + params, null);
                    }
                    jSONObject = client.parseResponse(request.execute());
                } catch (final IOException e) {
                    Log.e("FirebaseCrashlytics", "Settings request failed.", e);
                }
                return jSONObject;
            }
            default: {
                ((Cache) this.target).stagingArea.clearAll();
                Store store = ((Store) ((Cache) this.target).storage);
                synchronized (store.lock) {
                    try {
                        store.fileCache.clearAll();
                        // An IOException or NullPointerException from either clear is caught, and
                        // the statistics below are reset regardless.
                        store.index.clear();
                    } catch (IOException | NullPointerException e) {
                        e.getMessage();
                    }
                    Flag stats = store.stats;
                    synchronized (stats) {
                        // Marks the statistics as not calculated, with count and size set to -1.
                        // The stats lock is always acquired inside the store lock here.
                        stats.calculated = false;
                        stats.count = -1;
                        stats.size = -1;
                    }
                }
                return null;
            }
        }
    }
}
