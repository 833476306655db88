/*
 * Packs many small callbacks into one class: the int kind fixed at construction picks what each
 * interface method does, so one instance is useful only for the interfaces its kind belongs to.
 * a_4 drives expert push and socket state, chat sync, app-state and VoIP call handling, window
 * setup and inset reset. build creates managers for lazy holders, and j turns queue data or socket
 * controllers into values. The remaining methods forward Branch results, Branch log lines and
 * plugin errors to their handlers. Each branch casts its argument to the type its kind expects, so
 * passing any other type throws ClassCastException.
 */
package com.dorvano.core.managers;

import android.os.Build;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogSink;
import app.device.ViewUtils;
import app.dispatch.HashUtils;

import com.dorvano.client.layout.fragments.customer.LayoutParamsResetter;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.utilities.AppStateListener;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.utilities.BranchDeepLinks;
import com.dorvano.core.voip.VoIPCallActivity;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.core.voip.VoipCall;
import com.dorvano.core.voip.VoipConnection;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.ChatMessage;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketManager;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.network.utilities.ServiceConnectionManager;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.ChatRoomsSyncer;
import com.dorvano.roots.BaseActivity;

import databinding.ActivityLayoutBinding;
import com.dorvano.video.backend.EvvivoBackend;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;
import com.evvivo.common.ErrorCallback;
import com.evvivo.common.EvvivoError;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ClassCanBeRecord")
public final class ActionBlock implements Lazy.Builder, Executor.ExecutorBlock, Observers.NotificationBlock, LogSink, Utilities.IfLetBlock, ParameterizedLazy.Builder, SocketMessageWriter, ErrorCallback, Branch.BranchUniversalReferralInitListener {

    /**
     * Selects the branch taken in a_4, build and j; a kind not listed in a method's switch falls
     * to that method's default branch.
     */
    public final int kind;

    public ActionBlock(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds without their own case, such as 0 or 5, reach the default branch and must be given an
     * ActivityLayoutBinding.
     */
    @Override
    public void a_4(Object object) {
        switch (kind) {
            case 1: {
                ExpertCoreManager manager = (ExpertCoreManager) object;
                // The expert is cleared before push is disabled, so a later kind 3 call finds no
                // expert and leaves push off.
                manager.setCurrentExpert(null);
                manager.setPushEnabled(false);
                return;
            }
            case 2:
                // No-op notification.
                return;
            case 3: {
                ExpertCoreManager manager = (ExpertCoreManager) object;
                // Push is turned back on only when an expert is set; with no current expert this
                // call changes nothing.
                if (manager.getCurrentExpert() != null)
                    manager.setPushEnabled(true);
                return;
            }
            case 4: {
                ExpertCoreManager manager = (ExpertCoreManager) object;
                // The socket counts as connected only while an expert is set and push is off. An
                // expert with push disabled gives true and starts both chat syncers; a null expert
                // or enabled push gives false and stops them.
                boolean connected = false;
                if (manager.getCurrentExpert() != null && !manager.isPushEnabled()) {
                    connected = true;
                }
                ((ExpertNetworkManager) manager.getClient()).createSocketHandler().setConnected(connected);
                if (connected) {
                    ChatChannelsSyncer.startSync();
                    ChatRoomsSyncer.start();
                } else {
                    ChatChannelsSyncer.stopSync();
                    ChatRoomsSyncer.stop();
                }
                return;
            }
            // Forwards to the listener; ChatObserver, for one, turns these two calls into observer
            // notifications.
            case 6:
                ((AppStateListener) object).onBackground();
                return;
            case 7:
                ((AppStateListener) object).onStateChanged();
                return;
            case 11:
                // No-op notification.
                return;
            case 12:
                // No-op notification.
                return;
            case 13:
                // No-op notification.
                return;
            case 14:
                // No-op notification.
                return;
            case 15: {
                VoipCall call = (VoipCall) object;
                // A call that has already disconnected is left alone, so a timeout that fires
                // after the call ended has no effect.
                if (!call.isDisconnected()) {
                    AppLog.infoTagged(call, "Call timed out.");
                    VoipConnection connection = call.getService();
                    // The missed-call notification needs the service, so it is shown only when the
                    // call still has one, and the connection must be a VoIPService or the cast
                    // throws. The teardown with cause MISSED runs either way.
                    if (connection != null) {
                        VoIPService service = (VoIPService) connection;
                        RingingNotifications.showMissedExpertCall(call.callData, service);
                    }
                    call.tearDown(new DisconnectCause(DisconnectCause.MISSED));
                }
                return;
            }
            case 16: {
                VoIPCallActivity activity = (VoIPCallActivity) object;
                String answerAction = VoIPCallActivity.ACTION_ANSWER;
                activity.requestKeyguardDismissal();
                return;
            }
            case 17:
                VoIPCallActivity.handleRejectPressed((VoIPCallActivity) object);
                return;
            case 24:
                // Passes the manager to the static startReconnect rather than calling a method on
                // the instance.
                ServiceConnectionManager.startReconnect((ServiceConnectionManager) object);
                return;
            case 25:
                ((BaseActivity) object).checkLayoutPending();
                return;
            case 26: {
                // Draws the window edge to edge behind transparent system bars.
                Window window = (Window) object;
                window.getDecorView();
                androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
                window.setStatusBarColor(0);
                window.setNavigationBarColor(0);
                // Cutout handling needs API 28, so on API 27 and below only the colour and decor
                // setup above applies.
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 28) {
                    // Cutout mode trace: API 28 or 29 gives 1, and API 30 and later keeps 3. The
                    // attributes are written back only when the current mode differs, which avoids
                    // a needless setAttributes call.
                    int cutoutMode = 3;
                    if (sdkInt < 30) {
                        cutoutMode = 1;
                    }
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    if (attributes.layoutInDisplayCutoutMode != cutoutMode) {
                        attributes.layoutInDisplayCutoutMode = cutoutMode;
                        window.setAttributes(attributes);
                    }
                }
                if (sdkInt >= 29) {
                    // From API 29 the system may draw a contrast scrim behind transparent bars;
                    // turning enforcement off keeps both bars fully transparent.
                    window.setStatusBarContrastEnforced(false);
                    window.setNavigationBarContrastEnforced(false);
                }
                return;
            }
            default: {
                // Each of the four inset views gets its layout parameters reset with its own
                // LayoutParamsResetter variant, numbered 1 for the top view through 4 for the
                // bottom view.
                ActivityLayoutBinding binding = (ActivityLayoutBinding) object;
                ViewUtils.applyDefaultLayoutParams(binding.topInsetView, new LayoutParamsResetter(1));
                ViewUtils.applyDefaultLayoutParams(binding.leftInsetView, new LayoutParamsResetter(2));
                ViewUtils.applyDefaultLayoutParams(binding.rightInsetView, new LayoutParamsResetter(3));
                ViewUtils.applyDefaultLayoutParams(binding.bottomInsetView, new LayoutParamsResetter(4));
                return;
            }
        }
    }

    /**
     * Stores the message ID under the key msgid; with the Android org.json implementation, a null
     * ID removes that key instead of storing it.
     */
    @Override
    public void writeFields(String messageId, JSONObject json) throws JSONException {
        json.put("msgid", messageId);
    }

    /**
     * Each call returns a new object. Kind 0 builds an ExpertCoreManager, kind 5 breaks out of the
     * switch to build a BackgroundStateMonitor, and every other kind builds a SocketManager.
     */
    @Override
    public Object build() {
        switch (kind) {
            default:
                return new SocketManager();
            case 0:
                return new ExpertCoreManager();
            case 5:
                break;
        }
        return new BackgroundStateMonitor();
    }

    @Override
    public Object j(Object object) {
        switch (kind) {
            case 18: {
                AssistanceQueueExpertData data = (AssistanceQueueExpertData) object;
                // Uses whatever Strings.e returns for the name and queue ID, with null turned into
                // an empty string so this kind never returns null.
                String title = Strings.e(data.expertName, data.queueId);
                return title == null ? "" : title;
            }
            case 19: {
                AssistanceQueueExpertData data = (AssistanceQueueExpertData) object;
                String str = data.expertName;
                String queueId = data.queueId;
                // Label rule: with no expert name, the queue ID is returned as it is, and it may
                // itself be null or empty. With both values present the queue ID comes first, so
                // name Support and queue 42 give "42, Support". With only a name, the name is
                // returned alone.
                if (TextUtils.isEmpty(str)) {
                    str = queueId;
                } else if (!TextUtils.isEmpty(queueId)) {
                    Locale.getDefault();
                    str = queueId + ", " + str;
                }
                return str;
            }
            case 21: {
                AbstractSocketController controller = (AbstractSocketController) object;
                // The controller creates its emitter once and hands back the same one.
                return controller.getHandler();
            }
            default: {
                AbstractSocketController controller = (AbstractSocketController) object;
                // Every kind other than 18, 19 and 21 treats the argument as a socket controller
                // and returns its state handler.
                return controller.getStateHandler();
            }
        }
    }

    /**
     * Returns 403 for every request; the request argument is not read.
     */
    public Object getStatusCode(Object request) {
        return 403;
    }

    /**
     * Kind 9: the Branch session result of the activity intent.
     */
    @Override
    public void onInitFinished(BranchUniversalObject object, LinkProperties properties, BranchError error) {
        // The link properties are not forwarded; only the universal object and any Branch error
        // reach the deep-link handler.
        BranchDeepLinks.processActivityIntent(object, error);
    }

    @Override
    public void onError(EvvivoError error) {
        // Forwards any plugin load error to the video backend, whatever the kind.
        EvvivoBackend.onPluginLoadFailed(error);
    }

    /**
     * Maps a Branch SDK severity string to the matching AppLog level under the Branch|SDK tag.
     * ERROR breaks out of the switch into the error call below it. An unknown severity is logged
     * as a warning that quotes both the severity and the message. A null severity throws
     * NullPointerException, as any switch on a null String does.
     */
    public static void logBranchMessage(String message, String severity) {
        switch (severity) {
            default:
                Locale locale = Locale.US;
                AppLog.warning("Branch|SDK", HashUtils.buildMessage("Unexpected log severity. [severity = '", severity, "'; message = '", message, "']"));
                return;
            case "INFO":
                AppLog.info("Branch|SDK", message);
                return;
            case "WARN":
                AppLog.warning("Branch|SDK", message);
                return;
            case "DEBUG":
                AppLog.debug("Branch|SDK", message);
                return;
            case "ERROR":
                break;
        }
        AppLog.error("Branch|SDK", message);
    }

    /**
     * Fixes kind to 2 whatever is passed; neither the manager nor the message is stored.
     */
    public ActionBlock(ExpertCoreManager manager, ChatMessage message) {
        this.kind = 2;
    }

    /**
     * Only kind is kept; the monitor argument is not stored.
     */
    public ActionBlock(BackgroundStateMonitor monitor, int kind) {
        this.kind = kind;
    }
}
