package com.syvonia.jfkit.core.operations;

import com.syvonia.jfkit.data.Blocks;

/**
 * An operation that runs a block and finishes when the block returns.
 */
public class BlockOperation extends Operation {
    private final Blocks.Block block;

    public BlockOperation(Blocks.Block block) {
        this.block = block;
    }

    @Override
    public void p() {
        if (this.block != null) {
            this.block.b();
        }
    }
}
