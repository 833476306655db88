/*
 * One class serves several callback interfaces, holding two captured objects and a kind. The
 * interface method that is invoked, and for a_4 and i the kind, decide how first, second and the
 * argument are cast. a_4 handles values such as barcode text, a chat message, a location,
 * permission results and translation settings, plus error reporting for a failed location request.
 * i handles failures, while c, e and onPoint3D ignore the kind. Many handlers reach the activity
 * only through a WeakReference and skip their work once it has been cleared.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.dorvano.assistance.DefaultRtcObserver;
import com.dorvano.assistance.ShareMode;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.data.AssistanceData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.video.backend.InputBackendTracker;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.chat.DispatchRunnable;
import app.device.MainThreadHandlers;
import app.dispatch3.LocationProvider;
import app.rtc.RtcClient;

public final class CallbackHandler implements Blocks.BlockWithBoolean, Blocks.SuccessBlock, Utilities.IfLetBlock, Blocks.BlockWithObject, Blocks.FailureBlock, Blocks.CompletionBlock, InputBackendTracker.PointImmersionListener {
    public final Object first;
    /**
     * Read only by a_4 and i. c, e and onPoint3D never consult it.
     */
    public final int kind;
    public final Object second;

    public CallbackHandler(final Object first, final int kind, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void a_4(final Object o) {
        final int kind = this.kind;
        int i = 1;
        final Object second = this.second;
        final Object first = this.first;
        switch (kind) {
            // Kind 10 uses the shared AtomicBoolean so only the first callback sends a barcode.
            // The flag is set even when the activity is already gone, so later callbacks never
            // send.
            case 10: {
                final AtomicBoolean atomicBoolean = (AtomicBoolean)first;
                final WeakReference weakReference = (WeakReference)second;
                final String s = (String)o;
                if (!atomicBoolean.getAndSet(true)) {
                    final AssistanceActivity assistanceActivity = (AssistanceActivity)weakReference.get();
                    if (assistanceActivity != null) {
                        assistanceActivity.getProtocolHandler().sendCommand("barcode", s, false);
                        assistanceActivity.setShareModeActive(ShareMode.BARCODE_SCANNING, false);
                    }
                    return;
                }
                return;
            }
            case 9: {
                // Kind 9 is built by SourceMessageReceiver. The message arrives as o and the title
                // comes from the intent's TITLE extra. Displaying it is posted to the main thread
                // as ActivityTask kind 0.
                final Intent intent = (Intent)first;
                final WebRtcActivity webRtcActivity = (WebRtcActivity)second;
                final ChatRoomMessage message = (ChatRoomMessage)o;
                final String stringExtra = intent.getStringExtra("TITLE");
                MainThreadHandlers.runOnMainThread(new ActivityTask(0, message, webRtcActivity, stringExtra));
                return;
            }
            case 8: {
                final WeakReference weakReference2 = (WeakReference)first;
                final Blocks.Completion completion = (Blocks.Completion)second;
                final Location location = (Location)o;
                // The completion receives the location even when the activity has been collected.
                final Object referent = weakReference2.get();
                if (referent != null) {
                    WebRtcActivity.onLocationUpdated(location, (WebRtcActivity)referent);
                }
                completion.c(location);
                return;
            }
            case 4: {
                final WeakReference weakReference3 = (WeakReference)first;
                final List list = (List)second;
                final Map map = (Map)o;
                // Kind 4 turns permission results into an ActivityTask of kind 2 on the UI thread.
                // If the activity is gone, the results are dropped.
                final WebRtcActivity webRtcActivity3 = (WebRtcActivity)weakReference3.get();
                if (webRtcActivity3 != null) {
                    webRtcActivity3.runOnUiThread(new ActivityTask((List<String>)list, (Map<String, Boolean>)map, webRtcActivity3));
                    return;
                }
                return;
            }
            case 3: {
                // Kinds 3 and 1 do the same for the two activity types: they log and store the new
                // translation settings in assistanceStatus.
                final ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity)first;
                final LogTagSupplier logTagSupplier = (LogTagSupplier)second;
                final TranslationSettings translationSettings = (TranslationSettings)o;
                final int defaultFlag = ExpertAssistanceActivity.DEFAULT_FLAG;
                AppLog.infoTagged(logTagSupplier, "Chat room translation settings updated.");
                ((WebRtcActivity)expertAssistanceActivity).assistanceStatus.setTranslationSettings(translationSettings);
                return;
            }
            case 2: {
                final ExpertAssistanceActivity expertAssistanceActivity2 = (ExpertAssistanceActivity)first;
                final AssistanceData assistanceData = (AssistanceData)second;
                final PeerConnectionClient peerConnectionClient = (PeerConnectionClient)o;
                final int defaultFlag = ExpertAssistanceActivity.DEFAULT_FLAG;
                AppLog.infoTagged(expertAssistanceActivity2, "WEBRTC Starting new RTC connection.");
                // The peer client is reset and given the activity's audio options before a new
                // RtcClient is built for the connection.
                peerConnectionClient.resetState();
                peerConnectionClient.setAudioOptions(expertAssistanceActivity2.peerSettings.toFactoryOptions());
                final String roomName = assistanceData.roomName;
                String s2;
                // A null room name becomes an empty string, so RtcClient never receives null here.
                if (roomName != null) {
                    s2 = roomName;
                }
                else {
                    s2 = "";
                }
                // The three callbacks share one weak reference to the activity, while the activity
                // itself is also passed directly as the second argument.
                final WeakReference weakReference4 = new WeakReference<>(expertAssistanceActivity2);
                expertAssistanceActivity2.setRtcClient(new RtcClient(s2, expertAssistanceActivity2, new DefaultRtcObserver(), new ActivityWeakCallback(weakReference4, 14), new ActivityWeakCallback(weakReference4, 15), new WeakActivityBlock(weakReference4, 3)));
                expertAssistanceActivity2.setUpConnection();
                return;
            }
            case 1: {
                final ExpertAsCustomerAssistanceActivity expertAsCustomerAssistanceActivity = (ExpertAsCustomerAssistanceActivity)first;
                final LogTagSupplier logTagSupplier2 = (LogTagSupplier)second;
                final TranslationSettings translationSettings2 = (TranslationSettings)o;
                final int defaultFlag = ExpertAsCustomerAssistanceActivity.DEFAULT_FLAG;
                AppLog.infoTagged(logTagSupplier2, "Chat room translation settings updated.");
                ((WebRtcActivity)expertAsCustomerAssistanceActivity).assistanceStatus.setTranslationSettings(translationSettings2);
                return;
            }
            default: {
                // The default case is the one the kind-13 handler built in i reaches. Here second
                // is the Throwable, and o is cast to AssistanceActivity only to tag the log line.
                final AssistanceActivity assistanceActivity2 = (AssistanceActivity)first;
                final Throwable t = (Throwable)second;
                AppLog.errorTagged((AssistanceActivity)o, "Failed to update location.");
                // Maps the failure to the error code and message sent back to the remote side.
                String s3;
                if (t instanceof com.syvonia.jfkit.data.Error) {
                    final com.syvonia.jfkit.data.Error error = (com.syvonia.jfkit.data.Error)t;
                    final int b = error.b();
                    final String d = error.d();
                    // The code i starts at 1. ERROR_DOMAIN with ERROR_CODE_UNSUPPORTED keeps 1
                    // with 'Feature not supported.'. Domain 'location' with code 2 gives 4 with
                    // 'Request not authorized.'. Every other error, including a throwable that is
                    // not an Error, gives 2 with 'Request failed.'.
                    if (d.equals(WebRtcActivity.ERROR_DOMAIN) && b == WebRtcActivity.ERROR_CODE_UNSUPPORTED) {
                        s3 = "Feature not supported.";
                    }
                    else if (d.equals("location") && b == 2) {
                        i = 4;
                        s3 = "Request not authorized.";
                    }
                    else {
                        s3 = "Request failed.";
                        i = 2;
                    }
                }
                else {
                    s3 = "Request failed.";
                    i = 2;
                }
                assistanceActivity2.getProtocolHandler().sendPositionError(i, s3);
            }
        }
    }
    
    @Override
    public void c(final boolean b, final Object o, final Throwable t) {
        // first must be the weak activity reference and second the Bitmap. The success flag and
        // the string result go on to onSnapshotSaved, and the Throwable is not used.
        WebRtcActivity.onSnapshotSaved((WeakReference)first, (Bitmap)second, b, (String)o);
    }
    
    @Override
    public void e(final boolean b) {
        // Handles the fine-location permission answer. If it is denied, the WeakActivityBlock in
        // second runs instead of any location request.
        final AssistanceActivity assistanceActivity = (AssistanceActivity)this.first;
        final WeakActivityBlock weakActivityBlock = (WeakActivityBlock)this.second;
        if (!b) {
            AppLog.warnFormatted(assistanceActivity, "%s: permission not granted.", new Object[]{"android.permission.ACCESS_FINE_LOCATION"});
            weakActivityBlock.b();
            return;
        }
        final Object[] array2 = { "android.permission.ACCESS_FINE_LOCATION" };
        final int none = AppLog.NONE;
        AppLog.infoTagged(assistanceActivity, String.format(Locale.US, "%s: permission granted.", array2));
        // On grant, the completion pairs ActivityWeakCallback kind 11 with a kind-12
        // CallbackHandler, and the default branch of i handles that handler.
        final WeakReference weakReference = new WeakReference<>(assistanceActivity);
        final ActivityWeakCallback activityWeakCallback = new ActivityWeakCallback(weakReference, 11);
        final CallbackHandler callbackHandler = new CallbackHandler(assistanceActivity, 12, weakReference);
        final Blocks.Completion completion = new Blocks.Completion<>(activityWeakCallback, callbackHandler);
        final LocationProvider locationManager = assistanceActivity.locationManager;
        if (locationManager != null) {
            AppLog.debugTagged(assistanceActivity, "Requesting location update.");
            final WeakReference weakReference2 = new WeakReference<>(assistanceActivity);
            // The request is wrapped once more. The kind-8 handler passes a received location to
            // the activity and then to the outer completion, and DispatchBlock kind 3 also holds
            // the outer completion. The request itself runs on the main thread as DispatchRunnable
            // kind 29 on the location manager.
            final CallbackHandler callbackHandler2 = new CallbackHandler(weakReference2, 8, completion);
            final DispatchBlock dispatchBlock = new DispatchBlock(3, completion);
            final Blocks.Completion completion2 = new Blocks.Completion<>(callbackHandler2, dispatchBlock);
            MainThreadHandlers.runOnMainThread(new DispatchRunnable(locationManager, 29, completion2));
            return;
        }
        // Without a location manager, the completion gets ERROR_DOMAIN with
        // ERROR_CODE_UNSUPPORTED. The kind-13 mapping reports that pair as code 1, 'Feature not
        // supported.'.
        final String errorDomain = WebRtcActivity.ERROR_DOMAIN;
        final int errorCode = WebRtcActivity.ERROR_CODE_UNSUPPORTED;
        completion.a(new com.syvonia.jfkit.data.Error(errorCode, errorDomain, "Missing location manager.", null), OperationQueue.j());
    }
    
    @Override
    public void i(final Throwable t) {
        switch (this.kind) {
            default: {
                // This branch serves the kind-12 handler created in e. The failure is wrapped in a
                // kind-13 handler and given to Utilities.q with the weak activity reference.
                final AssistanceActivity assistanceActivity = (AssistanceActivity)this.first;
                Utilities.q((WeakReference)this.second, new CallbackHandler(assistanceActivity, 13, t));
                return;
            }
            case 7: {
                // Kind 7 logs the failed stop as a warning and still runs the block held in
                // second.
                final LogTagSupplier logTagSupplier = (LogTagSupplier)this.first;
                final Blocks.Block block = (Blocks.Block)this.second;
                AppLog.warnTagged(logTagSupplier, "Assistance stopped with errors.");
                block.b();
                return;
            }
            case 5: {
                WebRtcActivity.onStopFailed((LogTagSupplier)this.first, (WeakReference)this.second);
            }
        }
    }
    
    @Override
    public void onPoint3D(final float[] array) {
        final AssistanceActivity assistanceActivity = (AssistanceActivity)this.first;
        final Blocks.Completion completion = (Blocks.Completion)this.second;
        // A null array or fewer than three values fails the completion with code Integer.MAX_VALUE
        // and the activity's log name as domain. Values past the third are ignored.
        if (array != null && array.length >= 3) {
            completion.c(new Geometry.Point3D(array[0], array[1], array[2]));
            return;
        }
        completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, assistanceActivity.getLogName(), null, null), false);
    }
}
