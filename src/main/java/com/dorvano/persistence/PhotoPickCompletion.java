/*
 * Wraps a completion block in Blocks.Completion without adding any behaviour.
 */
package com.dorvano.persistence;

import com.syvonia.jfkit.data.Blocks;

public final class PhotoPickCompletion extends Blocks.Completion
{
    public PhotoPickCompletion(Blocks.CompletionBlock block) {
        super(block);
    }
}
