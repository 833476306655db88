package app.auth;

import com.dorvano.core.managers.DataUpdateBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ProfileInfo;
import com.dorvano.data.QueuedCustomer;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Arrays;

/**
 * Hands an expert socket event from the network manager to its core manager's executor. Kind 2 is
 * a new queue (QUEUE_UPDATED), kind 3 new profile counters (PROFILE_UPDATED). Without an owner
 * the event is dropped.
 */
public final class BarcodeScannerCallback implements Executor.ExecutorBlock {
    public final int kind;
    public final Object data;

    public BarcodeScannerCallback(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void a_4(Object object) {
        ExpertCoreManager core = (ExpertCoreManager) ((NetworkManager) object).getOwner();
        if (core == null) {
            return;
        }

        switch (kind) {
            case 2:
                core.getExecutor().a(manager -> ExpertCoreManager.updateGroups((ExpertCoreManager) manager, Arrays.asList((QueuedCustomer[]) data)));
                break;
            default:
                core.getExecutor().a(new DataUpdateBlock((ProfileInfo) data));
                break;
        }
    }
}
