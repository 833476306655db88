/*
 * Records a request's tag, React context and id, with the System.nanoTime value at construction as
 * its start time.
 */
package app.bridge;

import com.facebook.react.bridge.ReactApplicationContext;

public final class RequestTiming {

    public long startNanos;
    public final String tag;
    public final ReactApplicationContext reactContext;
    public final int requestId;

    public RequestTiming(String tag, ReactApplicationContext reactContext, int requestId) {
        this.tag = tag;
        this.reactContext = reactContext;
        this.requestId = requestId;
        this.startNanos = System.nanoTime();
    }
}
