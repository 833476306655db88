/*
 * Runs on the main thread, where HeadsetManager.StatePollTask posts it, to poll the headset
 * display state. It notifies the polling manager's own callbacks only when the value differs from
 * the last one stored.
 */
package com.epson.moverio.system;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class StateUpdateRunnable implements Runnable {
    public final HeadsetManager.StatePollTask pollTask;

    public StateUpdateRunnable(HeadsetManager.StatePollTask pollTask) {
        this.pollTask = pollTask;
    }

    public void run() {
        // getHeadsetState folds display states 0, 1, 2, 4 and 5 into 3 and returns -1 on failure,
        // so the values that reach here are 3, 6 or -1.
        final int headsetState = pollTask.headsetManager.getHeadsetState();
        // Compare last state.
        if (HeadsetManager.getLastHeadsetState(pollTask.headsetManager) != headsetState) {
            switch (headsetState) {

                case 1:
                    break;

                case 3:
                    // Only the list keyed by this manager's owner, which is the manager itself,
                    // gets the event; other managers in the shared static map are skipped.
                    for(Map.Entry<Object , ArrayList<HeadsetStateCallback>> callbaks : HeadsetManager.callbacksByOwner.entrySet()){
                        if(HeadsetManager.getOwner(pollTask.headsetManager).equals(callbaks.getKey())){
                            for(int index = 0; index < callbaks.getValue().size(); index++){
                                callbaks.getValue().get(index).onHeadsetDisplaying();
                            }
                        }
                    }
                    break;

                case 0:
                    break;

                case 6:
                    for(Map.Entry<Object , ArrayList<HeadsetStateCallback>> callbaks : HeadsetManager.callbacksByOwner.entrySet()){
                        if(HeadsetManager.getOwner(pollTask.headsetManager).equals(callbaks.getKey())) {
                            for (int index = 0; index < callbaks.getValue().size(); index++){
                                callbaks.getValue().get(index).onHeadsetTemperatureError();
                            }
                        }
                    }
                    break;

                case 2:
                case 4:
                case 5:
                    break;

                // A -1 from a failed query lands here and logs, but only when it differs from the
                // previous value.
                default:
                    Log.w(HeadsetManager.getLogTag(pollTask.headsetManager), "Unknown headset state. #" + headsetState);
            }
        }

        // Stored on every run, so a repeated value fires no second callback; HeadsetDetachCallback
        // resets it to 0, so a later 3 notifies again.
        HeadsetManager.setLastHeadsetState(pollTask.headsetManager, headsetState);
    }
}
