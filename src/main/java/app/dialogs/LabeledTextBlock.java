/*
 * Label and EditText-array block for an input dialog button; presentDialog uses label as button
 * text and passes the pair to createTextListener.
 */
package app.dialogs;

import android.widget.EditText;

import com.syvonia.jfkit.data.Blocks;

public final class LabeledTextBlock {

    public final String label;
    public final Blocks.BlockWithArray<EditText> blocks;

    public LabeledTextBlock(
      final String label, final Blocks.BlockWithArray<EditText> blocks)
    {
        this.blocks = blocks;
        this.label = label;
    }
}
