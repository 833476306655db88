/*
 * Supplies a log tag through a ParameterizedLazy built from ModeAction(name, 0), whose j method
 * formats the name followed by this supplier's identifier in angle brackets.
 */
package app.callbacks;

import com.syvonia.jfkit.utilities.ParameterizedLazy;

import java.util.function.Supplier;

public final class LogTagSupplier implements Supplier {
    private final ParameterizedLazy<String, LogTagSupplier> logTagLazy;

    public LogTagSupplier(String name) {
        this.logTagLazy = ParameterizedLazy.c(new ModeAction(name, 0));
    }

    @Override
    public final String get() {
        return this.logTagLazy.a(this);
    }
}
