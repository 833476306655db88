// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

/** Would hold the EGL context that video is drawn and coded with; the stand-in draws and codes none. */
public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() { };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
