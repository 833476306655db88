/*
 * Runs one action on a Hook when b() is called, with the action chosen by index. The actions are:
 * deleting the file the hook holds, passing the held operation to AsynchronousBlockOperation.w,
 * calling f on a held operation, ending an install-referrer connection, or calling b(null) on the
 * hook. Indexes 0 and 7 are the only ones with extra steps; many indexes simply call b(null).
 */
package com.dorvano.client.layout.fragments.customer;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.io.File;

import app.callbacks.AppLog;
import com.android.installreferrer.api.InstallReferrerClient;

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
                // A null or missing file is skipped, and the boolean result of delete is not
                // checked.
                final File file = (File) target.a();
                if (file != null && file.exists()) {
                    file.delete();
                }
                return;
            }
            case 1:
                // The hook's value must be an AsynchronousBlockOperation or the cast throws; the
                // same holds for cases 6 and 12.
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) target.a());
                return;
            case 2:
                target.b(null);
                return;
            case 3: {
                // A null operation is skipped.
                final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) target.a();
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
                final InstallReferrerClient client = (InstallReferrerClient) target.a();
                // Skipped unless the client is connected; target.b(null) runs either way.
                if (client != null && client.isReady()) {
                    // The connection is ended between two log lines, so the log shows whether
                    // endConnection returned.
                    AppLog.log("AppLinks", "Disconnecting from the Play Store app.");
                    client.endConnection();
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
            // Any index not listed above, including negative ones, behaves like case 3.
            default: {
                final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) target.a();
                if (operation != null) {
                    operation.f();
                }
                return;
            }
        }
    }
}
