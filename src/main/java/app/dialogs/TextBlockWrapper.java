package app.dialogs;

import android.widget.EditText;

import com.syvonia.jfkit.data.Blocks;

/**
 * An input dialog's button: hands the fields to the button's block, then finishes the dialog.
 */
public final class TextBlockWrapper implements Blocks.BlockWithArray<EditText> {
    public final LabeledTextBlock labeled;
    public final int kind;
    public final Blocks.Block finish;

    public TextBlockWrapper(LabeledTextBlock labeled, int kind, Blocks.Block finish) {
        this.labeled = labeled;
        this.kind = kind;
        this.finish = finish;
    }

    @Override
    public void g(EditText[] texts) {
        if (labeled.blocks != null) {
            labeled.blocks.g(texts);
        }
        finish.b();
    }
}
