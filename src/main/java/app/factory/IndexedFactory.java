package app.factory;

import app.rtc.RtcListener;

import com.syvonia.jfkit.utilities.Executor;

/**
 * A step run on the RTC client's listener; kind 15 tells it that the meeting has stopped, so the
 * peer connection is closed.
 */
public final class IndexedFactory implements Executor.ExecutorBlock<RtcListener> {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public void a_4(RtcListener listener) {
        listener.onDisconnected();
    }
}
