/*
 * Abstract holder for a call's mode, active flag, handler and React callback; subclasses react to
 * timeouts and map payloads.
 */
package nodes;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

/** 
 * 待处理调用类
 */
public abstract class PendingCall {
    public int mode;
    public boolean active;
    public abstract void onTimeout(long byteLength);
    public abstract void onPayload(ReadableMap readableMap);
    public CallHandler listener;
    public Callback callback;
}
