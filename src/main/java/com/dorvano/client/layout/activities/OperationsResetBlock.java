/*
 * Clears the first slot of a caller-supplied operations array when the block runs, with the same
 * effect for every type. Unlike HookedOperationsBlock, no hook is signalled afterwards.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;

public final class OperationsResetBlock implements Blocks.Block
{
    public final Operation[] operations;
    public final int type;


    public OperationsResetBlock(Operation[] operations, int type)
    {
        this.type = type;
        this.operations = operations;
    }


    @Override
    public void b()
    {
        switch (type) {
            case 0: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                // The array must hold at least one element, or this line throws.
                operations[0] = null;
            } break;

            default: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                operations[0] = null;
            } break;
        }
    }
}
