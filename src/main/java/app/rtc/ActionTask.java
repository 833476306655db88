/*
 * Wraps one of three RtcClient static actions in a Runnable, picked by an integer code, so it can
 * be posted to a handler or an executor.
 */
package app.rtc;

public final class ActionTask implements Runnable {
    
    public final int action;
    public final RtcClient client;
    
    public ActionTask(RtcClient client, int action) {
        this.action = action;
        this.client = client;
    }
    
    @Override
    public final void run() {
        // Code 0 runs the close block and 1 re-queues a flush onto the client's executor. Any
        // other value flushes the pending candidates; RtcClient uses 2 for this.
        switch (action) {
            case 0:
                RtcClient.runCloseBlock(client);
                return;
            case 1:
                RtcClient.scheduleCandidateFlush(client);
                return;
            default:
                RtcClient.flushIceCandidates(client);
        }
    }
}
