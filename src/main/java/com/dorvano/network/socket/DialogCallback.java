/*
 * Adapter that ends every one of its four callback forms by running the wrapped block; only a_4
 * also logs that the dialog is postponed, and it needs its argument to be a String.
 */
package com.dorvano.network.socket;

import com.syvonia.jfkit.data.Blocks;

import app.callbacks.AppLog;

import java.util.Locale;

public final class DialogCallback implements Blocks.SimpleCompletionBlock, Blocks.CompletionBlock, Blocks.FailureBlock, Blocks.BlockWithObject {
    public final Blocks.Block block;

    public DialogCallback(Blocks.Block block) {
        this.block = block;
    }
    
    @Override
    public final void a_4(Object obj) {
        int n = AppLog.NONE;
        AppLog.warning("DialogManager", String.format(Locale.US, "Cannot present dialog: %s. Postponing presentation.", new Object[] {(String)obj}));
        this.block.b();
    }

    @Override
    public final void c(boolean bl, Object object, Throwable throwable) {
        this.block.b();
    }

    @Override
    public final void h(Throwable throwable, boolean bl) {
        this.block.b();
    }

    @Override
    public final void i(Throwable throwable) {
        this.block.b();
    }
}
