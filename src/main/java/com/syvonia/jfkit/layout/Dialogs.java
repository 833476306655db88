package com.syvonia.jfkit.layout;

import android.content.Context;

import com.syvonia.jfkit.data.Blocks;

/**
 * Dialog description types.
 */
public final class Dialogs {
    private Dialogs() {}

    /**
     * A dialog that stays until it is answered.
     */
    public static final long TIMEOUT_DISABLED = 0L;

    /**
     * A dialog button: its title and the block it runs when tapped, if any.
     */
    public static final class Button {
        public final String title;
        public final Blocks.Block action;

        public Button(String title) {
            this(title, null);
        }

        public Button(String title, Blocks.Block action) {
            this.title = title;
            this.action = action;
        }

        public Button(Context context, int titleResId) {
            this(context.getString(titleResId), null);
        }
    }
}
