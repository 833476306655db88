/*
 * Holds the meeting handler that is currently connecting or running as static state, so callbacks
 * built without a handler reference can still reach it. stopCurrent and failCurrent forward to
 * that handler when one is set and then finish the given completion. requestStop sends the stop
 * command and wires its outcome to those two methods.
 */
package com.dorvano.assistance;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;

import app.auth.NetworkManager;
import app.auth.ExpertNetworkManager;

public abstract class MeetingController extends BaseLoggable {

    private static boolean active;

    /**
     * MeetingHandler.connectMeeting sets this through setCurrent before it sends its start
     * request.
     */
    private static MeetingHandler currentMeeting;

    public static void stopCurrent(Blocks.SimpleCompletion completion) {
        MeetingHandler meeting = currentMeeting;
        if (meeting != null) {
            meeting.onStopped();
        }

        completion.b(false);
    }

    public static void failCurrent(Blocks.SimpleCompletion completion, Throwable error) {
        MeetingHandler meeting = currentMeeting;
        if (meeting != null) {
            meeting.onError(error);
        }

        completion.d(error, false);
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void setCurrent(MeetingHandler meeting) {
        currentMeeting = meeting;
    }

    public static void requestStop(Blocks.SimpleCompletion completion) {
        // The client must be an ExpertNetworkManager, or the cast below fails.
        NetworkManager provider = ExpertCoreManager.getInstance().getClient();
        Blocks.SimpleCompletion stopCompletion = new Blocks.SimpleCompletion(new CaseBlock(0, completion),
                new CompletionBlock(completion, 0));
        ((ExpertNetworkManager) provider).getExecutor().b(new CompletionBlock(stopCompletion, 14),
                new SimpleCompletionHandler(stopCompletion, 1));
    }
}
