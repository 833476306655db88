package app.dispatch;

import app.callbacks.AppLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Exception handler whose owner is selected by kind; kind 2 is the workflows React host.
public final class ExceptionCallback implements Function1<Exception, Unit> {
    public final int kind;

    public ExceptionCallback(int kind) {
        this.kind = kind;
    }

    /**
     * The error is logged and not rethrown, so a failing React instance does not end the app.
     */
    @Override
    public Unit invoke(Exception exception) {
        AppLog.error("ReactHost", String.valueOf(exception));
        return Unit.INSTANCE;
    }
}
