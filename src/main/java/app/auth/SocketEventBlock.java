package app.auth;

import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.utilities.Executor;

/**
 * Hands a parsed socket event to the network manager's owner. kind 4 is a started assistance,
 * 5 a requested assistance start and 6 new chat translation settings. Without an owner the event
 * is dropped.
 */
public final class SocketEventBlock implements Executor.ExecutorBlock {
    public final int kind;
    public final Object data;

    public SocketEventBlock(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void a_4(Object object) {
        NetworkManager manager = (NetworkManager) object;
        ExpertNetworkListener owner = manager.getOwner();
        if (owner == null) {
            return;
        }

        switch (kind) {
            case 4:
                ((ServerConnectionManager) owner).reportError((ErrorInfo) data);
                break;
            case 5:
                ((ServerConnectionManager) owner).updatePushToken(manager, (AssistanceStartSessionData) data);
                break;
            default:
                owner.onUpdate(manager, (TranslationSettings) data);
                break;
        }
    }
}
