/*
 * Applies a chosen capture format to the video capturer once a capturer is present. a_4 passes the
 * format's width, height and frame rate to it, in that order.
 */
package callbacks;

import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.video.NativeVideoCapturer;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * Applies a capture format of the peer connection client to its video capturer (kind 8).
 */
public final class ClientBlock implements Utilities.IfLetBlock<NativeVideoCapturer> {

    public final PeerConnectionClient client;
    public final int kind;
    public final CaptureFormat format;

    public ClientBlock(PeerConnectionClient client, int kind, CaptureFormat format) {
        this.client = client;
        this.kind = kind;
        this.format = format;
    }

    @Override
    public void a_4(NativeVideoCapturer capturer) {
        // The format's fields are read when this runs, not when the block is built, so later
        // changes to that format object are the values applied.
        capturer.changeCaptureFormat(format.width, format.height, format.framerate);
    }
}
