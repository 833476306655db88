/*
 * Immutable pair of a button label and its block; wrapLabeledBlock copies the label and replaces
 * the block.
 */
package app.dialogs;

import com.syvonia.jfkit.data.Blocks;

public final class LabeledBlock {

    public final Blocks.Block block;
    public final String label;

    public LabeledBlock(
      final String label, final Blocks.Block block)
    {
        this.block = block;
        this.label = label;
    }
}
