package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.glasses.R;

/**
 * Applies one media flag of the peer connection client, picked by kind: 0 remote video, 1 local video track,
 * 2 local video sender, 3 local audio track; 4, on the main thread, shows or hides the handshake progress.
 */
public final class ChainBlock implements Runnable {

    public final PeerConnectionClient client;
    public final boolean flag;
    public final int kind;

    public ChainBlock(PeerConnectionClient client, boolean flag, int kind) {
        this.client = client;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                PeerConnectionClient.setRemoteVideoEnabled(client, flag);
                return;
            case 1:
                PeerConnectionClient.setLocalVideoTrackEnabled(client, flag);
                return;
            case 2:
                PeerConnectionClient.setLocalVideoSenderEnabled(client, flag);
                return;
            case 3:
                PeerConnectionClient.setLocalAudioTrackEnabled(client, flag);
                return;
            default: {
                WebRtcActivity activity = (WebRtcActivity) PeerConnectionClient.getEvents(client);
                activity.updateProgressMessage(activity.getString(R.string.connection_in_progress), !flag);
            }
        }
    }
}
