/*
 * Host-side callbacks the HUD fragment uses to report button, torch, share-mode and speech events,
 * send typed text and read the current share mode. Callers null-check the fragment's
 * getCallbacks() result.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.ShareMode;

public interface FragmentCallbacks
{
    void showTitle(String arg1);
    void onShareModeToggled(AssistanceHudFragment arg1, ShareMode arg2, boolean arg3);
    void attachFragment(AssistanceHudFragment arg1);
    void sendText(String s);
    ShareMode getAssistanceMode();
    void onTorchToggled(boolean arg0);
    void onHudButtonClicked();
    void onSpeechResultDisplayed(String s);
    void showRetry();
    void onAuxButtonClicked();
    void onShareSecondaryActionClicked();
    void onShareActionClicked();
}
