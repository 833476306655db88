package app.auth;

import com.syvonia.jfkit.utilities.Executor;

import app.callbacks.AppLog;

/**
 * A step run on a network manager's owner (its ExpertNetworkListener). Kind 0 is the customer's
 * ASSISTANCE_SIGNAL, which carries no data: the owner has no handler for it, so it is logged
 * under the manager's tag.
 */
public final class ManagerBlock implements Executor.ExecutorBlock {
    public final int kind;
    public final NetworkManager manager;

    public ManagerBlock(int kind, NetworkManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void a_4(Object owner) {
        AppLog.infoTagged(manager, "Assistance signal received. [owner = '" + AppLog.tagOf(owner) + "']");
    }
}
