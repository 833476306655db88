package com.dorvano.client.layout.fragments.customer;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.io.File;

import helpers.ReferrerLog;
import app.callbacks.AppLog;
import referrer.ReferrerConnection;

/**
 * One Block type whose behaviour is chosen by index. Any index outside 0–18 takes the default
 * branch.
 */
public final class HookBlock implements Blocks.Block {

    public final int index;
    public final Hook target;

    public HookBlock(final Hook target, final int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void b() {
        switch (index) {
            case 0: {
                final File file = (File) target.a();
                // The result of delete is not checked, and a missing file is skipped.
                if (file != null && file.exists()) {
                    file.delete();
                }
                return;
            }
            case 1:
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) target.a());
                return;
            case 2:
                target.b(null);
                return;
            case 3: {
                final Operation operation = (AsynchronousBlockOperation) target.a();
                if (operation != null) {
                    operation.f();
                }
                return;
            }
            case 4:
                target.b(null);
                return;
            case 5:
                target.b(null);
                return;
            case 6:
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) target.a());
                return;
            case 7: {
                final ReferrerConnection connection = (ReferrerConnection) target.a();
                // Skipped unless the connection is ready; target.b(null) runs either way.
                if (connection != null && connection.isReady()) {
                    AppLog.log("AppLinks", "Disconnecting from the Play Store app.");
                    // The state is set before unbinding.
                    connection.state = 3;
                    // Nulled after unbinding so a second pass does not call unbindService again,
                    // which Android rejects for an unregistered connection.
                    if (connection.serviceConnection != null) {
                        ReferrerLog.verbose("Unbinding from service.");
                        connection.context.unbindService(connection.serviceConnection);
                        connection.serviceConnection = null;
                    }
                    connection.service = null;
                    AppLog.log("AppLinks", "Disconnected from the Play Store app.");
                }
                target.b(null);
                return;
            }
            case 8:
                target.b(null);
                return;
            case 9:
                target.b(null);
                return;
            case 10:
                target.b(null);
                return;
            case 11:
                target.b(null);
                return;
            case 12:
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) target.a());
                return;
            case 13:
                target.b(null);
                return;
            case 14:
                target.b(null);
                return;
            case 15:
                target.b(null);
                return;
            case 16:
                target.b(null);
                return;
            case 17:
                target.b(null);
                return;
            case 18:
                target.b(null);
                return;
            default: {
                // A null operation is skipped.
                final Operation operation = (AsynchronousBlockOperation) target.a();
                if (operation != null) {
                    operation.f();
                }
                return;
            }
        }
    }
}
