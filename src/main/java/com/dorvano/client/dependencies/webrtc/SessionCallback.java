/*
 * Callback that receives an AssistanceProtocolHandler together with an origin message string.
 */
package com.dorvano.client.dependencies.webrtc;

public interface SessionCallback
{
    void invoke(AssistanceProtocolHandler handler, String originMessage);
}
