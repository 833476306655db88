/*
 * Callback that receives a boolean flag and an accompanying block; RtcClient.invokeBlockCallback
 * calls it.
 */
package app.rtc;

import com.syvonia.jfkit.data.Blocks;

public interface BlockCallback {
    void onResult(boolean value, Blocks.Block block);
}
