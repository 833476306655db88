package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/**
 * One step of the peer connection client, picked by kind and run on its executor (11 runs on the main thread):
 * 0 close, 1 create the offer, 2 create the answer, 3 set up the local audio sender, 4 and 5 read the stats,
 * 6 reset, 7 follow the orientation, 8 resume and 9 pause the video capture, 11 tell the screen the call is
 * connected, 12 finish setting the remote answer; made with candidates, it removes them from the connection.
 */
public final class BaseLocationComponent implements Runnable {

    public final PeerConnectionClient client;
    public final int kind;
    public final IceCandidate[] candidates;

    public BaseLocationComponent(PeerConnectionClient client, int kind) {
        this.client = client;
        this.kind = kind;
        this.candidates = null;
    }

    public BaseLocationComponent(PeerConnectionClient client, IceCandidate[] candidates) {
        this.client = client;
        this.kind = -1;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        PeerConnectionClient client = this.client;
        switch (kind) {
            case 0:
                PeerConnectionClient.closeSynchronously(client);
                return;
            case 1:
                PeerConnectionClient.createOffer(client);
                return;
            case 2:
                PeerConnectionClient.createAnswer(client);
                return;
            case 3:
                PeerConnectionClient.refreshLocalSender(client);
                return;
            case 4:
                PeerConnectionClient.requestStatsChecked(client);
                return;
            case 5:
                PeerConnectionClient.requestStats(client);
                return;
            case 6:
                PeerConnectionClient.reset(client);
                return;
            case 7:
                PeerConnectionClient.updateOrientation(client);
                return;
            case 8:
                PeerConnectionClient.resumeVideoCapture(client);
                return;
            case 9:
                PeerConnectionClient.pauseVideoCapture(client);
                return;
            case 11:
                WebRtcActivity.onIceConnected((WebRtcActivity) PeerConnectionClient.getEvents(client), 0L);
                return;
            case 12:
                client.completeRemoteDescription(null);
                PeerConnectionClient.addPendingRemoteCandidates(client);
                return;
            default: {
                PeerConnection connection = PeerConnectionClient.getPeerConnection(client);
                if (connection != null && candidates != null) {
                    connection.removeIceCandidates(candidates);
                }
            }
        }
    }
}
