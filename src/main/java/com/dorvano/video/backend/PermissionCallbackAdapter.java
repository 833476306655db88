package com.dorvano.video.backend;

import com.epson.moverio.util.PermissionGrantResultCallback;

/**
 * Trampoline adapter for the EPSON SDK's PermissionGrantResultCallback interface;
 * routes onPermissionGrantResult to the matching Moverio backend handler. Kinds:
 * <ul>
 *   <li>0 — {@code MoverioBackend.logPermissionGrant}
 *   <li>1 — {@code MoverioBackend.logPermissionDenied}
 *   <li>else — {@code MoverioEvvivoBackend.logPermissionResult}
 * </ul>
 */
public final class PermissionCallbackAdapter implements PermissionGrantResultCallback {

    /**
     * Selects the handler; only 0 and 1 reach MoverioBackend, and every other value goes to
     * MoverioEvvivoBackend.
     */
    public final int kind;

    public PermissionCallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onPermissionGrantResult(String permission, int result) {
        switch (kind) {
            case 0:
                // Handlers take the result before the permission string, the reverse of this
                // callback's parameter order.
                MoverioBackend.logPermissionGrant(result, permission);
                return;
            case 1:
                MoverioBackend.logPermissionDenied(result, permission);
                return;
            default:
                MoverioEvvivoBackend.logPermissionResult(result, permission);
        }
    }
}
