/*
 * Runnable that sends one local session description through RtcClient on the executor: as an
 * answer for code 0, as an offer for any other code.
 */
package app.rtc;

import org.webrtc.SessionDescription;

public final class SdpTask implements Runnable {
    
    public final int action;
    public final SessionDescription description;
    public final RtcClient client;
    
    public SdpTask(RtcClient client, SessionDescription description, int action) {
        this.action = action;
        this.client = client;
        this.description = description;
    }
    
    @Override
    public final void run() {
        // queueAnswer passes 0 and queueOffer passes 1. Because offers use the default branch, any
        // unknown code is also sent as an offer.
        switch (action) {
            case 0:
                RtcClient.sendAnswerDescription(client, description);
                return;
            default:
                RtcClient.sendOfferDescription(client, description);
        }
    }
}
