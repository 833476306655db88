package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.ShareMode;

public interface FragmentCallbacks
{
    void showTitle(String arg1);
    void attachAssistance(AssistanceHudFragment arg1, ShareMode arg2, boolean arg3);
    void attachFragment(AssistanceHudFragment arg1);
    /**
     * EditTextSubmitBlock calls this only with non-empty text.
     */
    void sendText(String s);
    ShareMode getAssistanceMode();
    void setVisible(boolean arg0);
    void onCallEnded2();
    void showMessage(String s);
    void showRetry();
    void hideProgress();
    void hideKeyboard2();
    void refresh();
}
