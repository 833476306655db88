/*
 * Runnable that passes collection to a static collect method: mode 0 calls
 * QueueFilterOperation.collectRows, which appends the adapter's current rows, and any other mode
 * calls SortAndDiffOperation.collectItems. The operation is cast to match the mode, so a mismatch
 * throws ClassCastException.
 */
package com.dorvano.client.layout.adapters;

import com.syvonia.jfkit.core.operations.Operation;

import java.util.ArrayList;

public final class OperationTask implements Runnable
{
    public final Operation operation;
    public final int mode;
    public final ArrayList collection;
    public OperationTask (
        final Operation operation,
        final ArrayList c,
        final int       mode
    ) {
        this.mode = mode;
        this.operation = operation;
        collection = c;
    }

    @Override
    public final void run () {
        switch (mode) {
            case 0: QueueFilterOperation.collectRows((QueueFilterOperation) operation, collection); break;
            default: SortAndDiffOperation.collectItems((SortAndDiffOperation) operation, collection); break;
        }
    }
}
