/*
 * Adapts a ValueCallback to a React Native Callback by invoking it with the received value, cast
 * to Boolean, as its only argument.
 */
package app.bridge;

import android.webkit.ValueCallback;

import com.facebook.react.bridge.Callback;

public final class BooleanCallbackAdapter implements ValueCallback {

    public final Callback callback;

    public BooleanCallbackAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Object[] args = new Object[1];
        args[0] = (Boolean) value;
        this.callback.invoke(args);
    }
}
