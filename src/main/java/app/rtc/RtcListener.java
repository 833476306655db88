/*
 * Receives disconnects, remote commands, enable-state changes and parsed remote ICE candidates
 * from RtcClient.
 */
package app.rtc;

import org.webrtc.IceCandidate;

public interface RtcListener {
    
    void onDisconnected();
    
    void onCommand(String command, String action);
    
    void onEnabledChanged(boolean enabled);
    
    void onIceCandidate(IceCandidate iceCandidate);
}
