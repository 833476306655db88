/*
 * Sends the client's current session description to the WebRtcActivity events target and runs on
 * the client executor. Mode 0, used after a local answer is set, also adds the pending remote
 * candidates. It always ends by calling completeRemoteDescription: with an exception when an error
 * flag is set or the description is missing, and with null once the description has been sent. Any
 * other mode, used after a local offer is set, only logs and sends and completes nothing.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;

import app.callbacks.AppLog;

import org.webrtc.SessionDescription;

public final class LocalDescriptionSender implements Runnable
{
    public final PeerConnectionClient owner;

    /**
     * Used only in the failure log lines; the success log prints the type of the description
     * actually fetched.
     */
    public final SessionDescription.Type descriptionType;
    public final int mode;

    public LocalDescriptionSender(PeerConnectionClient owner, SessionDescription.Type descriptionType, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.descriptionType = descriptionType;
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                // A recorded client error stops the send before any description is read, and the
                // completion receives an IllegalStateException.
                if (PeerConnectionClient.hasError(this.owner))
                {
                    AppLog.errorTagged(this.owner, "Failed to send local session description: error is set. [type = '" + this.descriptionType + "']");

                    IllegalStateException error = new IllegalStateException("Error is set.");

                    this.owner.completeRemoteDescription(error);
                }
                else
                {
                    SessionDescription description = PeerConnectionClient.getRemoteDescription(this.owner);

                    if (description == null)
                    {
                        AppLog.errorTagged(this.owner, "Failed to send local session description: missing session description. [type = '" + this.descriptionType + "']");

                        RuntimeException error = new RuntimeException("Missing session description.");

                        this.owner.completeRemoteDescription(error);
                    }
                    else
                    {
                        AppLog.infoTagged(this.owner, "Sending local session description. [type = '" + description.type + "']");

                        ((WebRtcActivity) PeerConnectionClient.getEvents(this.owner)).sendLocalDescription(description);

                        // Pending remote candidates are added only after the description has gone
                        // out and before completion reports success.
                        PeerConnectionClient.addPendingRemoteCandidates(this.owner);

                        // The null argument marks the success case; both failure branches pass an
                        // exception instead.
                        this.owner.completeRemoteDescription(null);
                    }
                }
                return;
            }
            default:
            {
                // Runs the same checks as mode 0, but failures are only logged and nothing is
                // completed.
                if (PeerConnectionClient.hasError(this.owner))
                {
                    AppLog.errorTagged(owner, "Failed to send local session description: error is set. [type = '" + this.descriptionType + "']");
                }
                else
                {
                    SessionDescription description = PeerConnectionClient.getRemoteDescription(this.owner);

                    if (description == null)
                    {
                        AppLog.errorTagged(this.owner, "Failed to send local session description: missing session description. [type = '" + this.descriptionType + "']");
                    } else
                    {
                        AppLog.infoTagged(this.owner, "Sending local session description. [type = '" + description.type + "']");

                        ((WebRtcActivity) PeerConnectionClient.getEvents(this.owner)).sendLocalDescription(description);
                    }
                }

                return;
            }
        }
    }
}
