package com.dorvano.client.dependencies.webrtc;

import android.net.Uri;

/**
 * A screen that observes the assistance protocol: it hears of the session flag, of attachments the peer sent and
 * of notifications the peer pushed.
 */
public interface ActivityHost2 {

    void onSessionFlagChanged(AssistanceProtocolHandler handler, boolean active);

    void onMessage(String assistanceId, String attachmentId);

    void onNotification(String title, String message, Uri uri);
}
