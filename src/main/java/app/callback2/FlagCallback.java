/*
 * Holds one boolean and a kind number and hands that boolean to whichever action the kind selects.
 * When used as a notification block, a_4 casts its target to the type the kind expects and
 * forwards the flag to it. When used as a message writer, writeFields stores the flag in a JSON
 * object. When used as a storage condition, matches passes the flag and the storage to one
 * PersistenceHelper setter. Both fields are final, so an instance can be reused any number of
 * times.
 */
package app.callback2;

import app.auth.NetworkManager;
import app.rtc.RtcListener;
import com.dorvano.client.dependencies.webrtc.CallbackBlock;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.layout.activities.ActivityRefreshTask;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.utilities.UserStatusListener;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.network.socket.SocketStateListener;
import com.dorvano.persistence.ChatChannelsListener;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.Storage;
import com.dorvano.persistence.StorageCondition;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared implementation of several single-method callbacks that forward a boolean;
 * {@code kind} selects which action is performed.
 */
public final class FlagCallback implements Observers.NotificationBlock, BaseObserver.ExecutionBlock, Executor.ExecutorBlock,
        SocketMessageWriter, StorageCondition {

    /**
     * A FlagCallback is used through one interface at a time, and each method reads kind
     * separately, so the same kind number means different actions in applyTo, writeFields and
     * matches.
     */
    public final int kind;
    /**
     * The only payload: every branch of every method reads it unchanged, and it is fixed at
     * construction.
     */
    public final boolean flag;

    public FlagCallback(BaseLoggable baseLoggable, boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void a_4(Object target) {
        // The target must be of the type the kind expects, or the cast throws ClassCastException.
        // Any kind not listed, including those that writeFields or matches use, falls to the
        // RtcListener default.
        switch(kind) {
            case 2:
                ((WebRtcActivity) target).onFlagChanged(flag);
                return;
            case 22:
                NetworkManager.disconnectIfConnected(flag, (NetworkManager) target);
                return;
            case 3:
                BaseDrawerActivity activity = (BaseDrawerActivity) target;
                // The refresh runs only when the activity's current theme state equals the flag.
                // For example, flag true with isDarkTheme true posts ActivityRefreshTask with code
                // 2 to the UI thread, while flag true with isDarkTheme false does nothing.
                if (activity.isDarkTheme() == flag) activity.runOnUiThread(new ActivityRefreshTask(activity, 2));
                return;
            case 16:
                ((ChatChannelsListener) target).onSyncChanged(flag);
                return;
            case 10:
                ((SocketStateListener) target).onStateChanged(flag);
                return;
            case 8:
                ((UserStatusListener) target).onReconnectingChanged(flag);
                return;
            case 9:
                ((UserStatusListener) target).onConnectionChanged(flag);
                return;
            case 5:
                ((ExpertSignInActivity) target).setNetworkIssues(flag);
                return;
            case 6:
                ServerConnectionManager manager = (ServerConnectionManager) target;
                // The flag is not applied here; a CallbackBlock carrying it is registered through
                // observe, and applying it is left to that block.
                manager.observe(new CallbackBlock(manager, flag, 2));
                return;
            case 7:
                ServerConnectionManager serverManager = (ServerConnectionManager) target;
                // onStartup must run before updateOnlineState, and it runs only when the flag is
                // true; a false flag goes straight to the online-state update.
                if (flag) {
                    serverManager.onStartup();
                }
                serverManager.updateOnlineState(flag);
                return;
            case 4:
                ((ExpertActivity) target).setOperatorsVisible(flag);
                return;
            default:
                ((RtcListener) target).onEnabledChanged(flag);
                return;
        }
    }

    @Override
    public void writeFields(String name, JSONObject json) throws JSONException {
        // The name argument is not read. Kind 11 writes the flag under "mobile". Every other kind
        // writes it under "iceDisconnected", and since the boxed flag is never null, putOpt always
        // adds that key too.
        switch(kind) {
            case 11:
                json.put("mobile", flag);
                return;
            default:
                json.putOpt("iceDisconnected", flag);
        }
    }

    // Kinds 0 and 1 were Media3 player-listener events that the shrinker had merged into this class;
    // Media3 raises them itself.

    @Override
    public boolean matches(Storage storage) {
        // Kinds 13, 14, 15 and 17 to 20 each pick one PersistenceHelper setter, and its result is
        // returned. Every other kind reaches setServiceQubeCustomerAllowed.
        switch(kind) {
            // matches returns whatever the chosen setter reports for this flag and storage.
            case 13:
                return PersistenceHelper.setAppSkinInstalledNotificationNeeded(flag, storage);
            case 14:
                return PersistenceHelper.setArcoreEnabled(flag, storage);
            case 15:
                return PersistenceHelper.setCompanySelectionMandatory(flag, storage);
            case 17:
                return PersistenceHelper.setCustomerSignUpMandatory(flag, storage);
            case 18:
                return PersistenceHelper.setExpertModeActive(flag, storage);
            case 19:
                return PersistenceHelper.setMediaPrivacyAllowed(flag, storage);
            case 20:
                return PersistenceHelper.setSeeThroughModeEnabled(flag, storage);
            default:
                return PersistenceHelper.setServiceQubeCustomerAllowed(flag, storage);
        }
    }

    /**
     * Builds the same state as the other constructor, a kind and a flag, without taking a
     * BaseLoggable.
     */
    public FlagCallback(boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }
}
