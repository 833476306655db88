/*
 * Pairs a map with a callback so that, when b is run, the stored BlockWithObject receives that
 * map; the kind does not change what b does.
 */
package com.dorvano.core.utilities;

import com.syvonia.jfkit.data.Blocks;

import java.util.HashMap;

/**
 * Block that delivers a map to a block with object.
 */
public final class HashMapBlock implements Blocks.Block {

    public final int kind;
    public final Blocks.BlockWithObject block;
    public final HashMap map;

    public HashMapBlock(final Blocks.BlockWithObject block, final HashMap map, final int kind) {
        this.kind = kind;
        this.block = block;
        this.map = map;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
        block.a_4(map);
    }

}
