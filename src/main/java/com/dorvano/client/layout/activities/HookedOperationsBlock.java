/*
 * Clears the first slot of an operations array and then signals a hook with null; both branches do
 * the same thing. The array is the one the caller passed in, so the caller sees the cleared slot.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class HookedOperationsBlock implements Blocks.Block
{
    public final Hook hook;
    public final Operation[] operations;
    public final int type;


    public HookedOperationsBlock(Operation[] operations, Hook hook, int type)
    {
        this.type = type;
        this.operations = operations;
        this.hook = hook;
    }


    @Override
    public void b()
    {
        switch (type) {
            case 0: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                // The slot is cleared before the hook is called, so code run by the hook already
                // finds it null. An empty array throws here, and the hook is then not called.
                operations[0] = null;
                hook.b(null);
            } break;

            default: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                operations[0] = null;
                hook.b(null);
            } break;
        }
    }
}
