package sdp;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SDP observer that answers only the results it is made for: the others do nothing.
 */
public abstract class SdpObserverBase implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
