/*
 * Holds the outcome of one permission request as an operation. The result map is built from the
 * requested permissions at construction. applyResults copies in the answers that came back and
 * then calls f, and getResults returns a read-only view of the map.
 */
package com.dorvano.core.utilities;

import androidx.annotation.NonNull;

import com.dorvano.client.application.SwitchedBlock;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Asynchronous operation implementation for coordinating permission requests.
 */
public final class PermissionRequestOperation extends AsynchronousBlockOperation {

    /**
     * A mapping between permission names and grant results.
     */
    @NonNull
    private final Map<String, Boolean> permissionResults;

    public PermissionRequestOperation(final HashSet<String> permissions, final SwitchedBlock block) {
        super(block);
        permissionResults = Utilities.k(permissions, false);
    }

    public final synchronized void applyResults(@NonNull final HashMap<String, Boolean> results) {
        // When n() is true, the results are left as they are and f is not called.
        if (n()) { return; }
        // Only names already in the map are updated; extra names are ignored and an unanswered
        // permission keeps its value. For example, {CAMERA=false, RECORD_AUDIO=false} with results
        // {CAMERA=true, X=true} becomes {CAMERA=true, RECORD_AUDIO=false}.
        for (final String permission : permissionResults.keySet()) {
            final Boolean granted = results.get(permission);
            if (granted != null) {
                permissionResults.put(permission, granted);
            }
        }
        f();
    }

    public final synchronized Map<String, Boolean> getResults() {
        // A read-only view, not a copy, so later applyResults calls show through it.
        return Collections.unmodifiableMap(permissionResults);
    }
}
