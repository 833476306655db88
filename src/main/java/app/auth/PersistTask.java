/*
 * Block that, when run, gives the executor a StringBlock for its text with a null second argument.
 * It does nothing when the text is null or empty. The mode picks the StringBlock code: 0 gives 10,
 * 1 gives 14, and any other value gives 13.
 */
package app.auth;

import android.text.TextUtils;

import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class PersistTask implements Blocks.Block {
    public final String text;
    public final Executor executor;
    /**
     * Any value other than 0 or 1 falls to the default branch and its StringBlock code 13.
     */
    public final int mode;

    public PersistTask(String text, Executor executor, int mode) {
        this.mode = mode;
        this.text = text;
        this.executor = executor;
    }

    @Override  // com.syvonia.jfkit.data.Blocks$Block
    public final void b() {
        switch(this.mode) {
            case 0: {
                // TextUtils.isEmpty covers both null and "", so neither of them reaches the
                // executor.
                if(!TextUtils.isEmpty(this.text)) {
                    this.executor.b(new StringBlock(this.text, 10), null);
                }
                return;
            }
            case 1: {
                if(!TextUtils.isEmpty(this.text)) {
                    this.executor.b(new StringBlock(this.text, 14), null);
                }
                return;
            }
            default: {
                if(!TextUtils.isEmpty(this.text)) {
                    this.executor.b(new StringBlock(this.text, 13), null);
                }
            }
        }
    }
}
