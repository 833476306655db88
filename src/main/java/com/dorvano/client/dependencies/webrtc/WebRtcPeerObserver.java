/*
 * Receives the peer connection callbacks for a PeerConnectionClient, logs each one and passes most
 * of the work to the client's executor as task objects. It also tracks two handshake states.
 * firstHandshake follows whether the handshake CountDownTimer is running, and each change is
 * posted to the main thread. isHandshaking starts true and is cleared on the first CONNECTED
 * state. startHandshakeTimer cancels any running timer first, so starting again replaces the
 * previous timer.
 */
package com.dorvano.client.dependencies.webrtc;

import android.os.CountDownTimer;

import com.dorvano.client.dependencies.webrtc.activities.ActivityActionTask;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.syvonia.jfkit.utilities.Timers;

import app.dispatch.DispatchTask;
import app.dispatch.DispatchTask2;
import app.callbacks.AppLog;
import app.device.MainThreadHandlers;

import java.util.Locale;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public final class WebRtcPeerObserver implements PeerConnection.Observer
{
    /**
     * True while a handshake timer is active. startHandshakeTimer sets it and stopHandshakeTimer
     * clears it, both through setHandshaking, which reacts only to changes.
     */
    private boolean firstHandshake;
    /**
     * Null whenever no timer runs; restartIfIdle uses null as its idle test.
     */
    private CountDownTimer handshakeTimer;

    /**
     * Read and written only inside synchronized(observer), the same monitor setHandshaking locks,
     * so the clear in handleConnectionState happens once.
     */
    private boolean isHandshaking;
    final PeerConnectionClient owner;

    public WebRtcPeerObserver(PeerConnectionClient owner)
    {
        super();

        this.owner = owner;
        this.isHandshaking = true;
    }

    public static void restartIfIdle(WebRtcPeerObserver observer)
    {
        // An existing timer is left untouched; a new one starts with restart set to false.
        if (observer.handshakeTimer == null)
        {
            observer.startHandshakeTimer(false);
        }
    }

    /**
     * CONNECTED, DISCONNECTED and FAILED each trigger work; any other state, such as NEW or
     * CONNECTING, falls through with no action.
     */
    public static void handleConnectionState(final WebRtcPeerObserver observer, final PeerConnection.PeerConnectionState state, PeerConnectionClient client)
    {
        if (state == PeerConnection.PeerConnectionState.CONNECTED)
        {
            MainThreadHandlers.runOnMainThread(new PeerTaskRunnable(observer,1));
            // onPeerConnected runs on the calling thread after PeerTaskRunnable mode 1 has been
            // handed to the main thread.
            PeerConnectionClient.getEvents(client).onPeerConnected();

            // The first successful connection ends the initial handshaking phase.
            synchronized (observer)
            {
                // Only the first CONNECTED after construction posts BaseLocationComponent mode 11;
                // later connections find the flag false and skip it.
                if (observer.isHandshaking)
                {
                    observer.isHandshaking = false;
                    AppLog.infoTagged(observer.owner, "Performing first handshaking changed. [isPerforming = 'false']");
                    MainThreadHandlers.post(new BaseLocationComponent(observer.owner,11));
                }
            }
        }
        else
        {
            if (state == PeerConnection.PeerConnectionState.DISCONNECTED)
            {
                WebRtcActivity activity = ((WebRtcActivity) PeerConnectionClient.getEvents(client));

                activity.runOnUiThread(new ActivityActionTask(activity, 3));
            }
            else
            {
                if (state == PeerConnection.PeerConnectionState.FAILED)
                {
                    // On failure the initiator runs PeerTaskRunnable mode 3 only, while the other
                    // side runs mode 1 and reports an ICE failure error to the client.
                    if (client.initiator)
                    {
                        MainThreadHandlers.runOnMainThread(new PeerTaskRunnable(observer,3));
                    }
                    else
                    {
                        MainThreadHandlers.runOnMainThread(new PeerTaskRunnable(observer,1));

                        client.reportPeerConnectionError("ICE connection failed.");
                    }
                }
            }
        }
    }

    public final synchronized void setHandshaking(boolean performing)
    {
        // Repeated calls with the same value do nothing; two calls with true log and post once, so
        // start and stop can call this freely.
        if (this.firstHandshake != performing)
        {
            this.firstHandshake = performing;

            AppLog.infoTagged(this.owner, String.format(Locale.US, "Performing handshaking changed. [isPerforming = '%b']", performing));

            MainThreadHandlers.post(new ChainBlock(this.owner,  performing,4));
        }
    }

    public final void startHandshakeTimer(boolean restart)
    {
        // Stopping first cancels any previous timer, which passes through setHandshaking(false); a
        // restart therefore posts a false change and then a true one.
        this.stopHandshakeTimer();

        boolean isInitiator = this.owner.initiator;

        int duration;
        if (isInitiator)
        {
            duration = 60000;
        }
        else
        {
            duration = 30000;
        }

        // restart is wrapped in a one-element array, so HandshakeTickBlock holds a mutable flag
        // rather than a copied value.
        this.handshakeTimer = Timers.a(duration, 20000L, new HandshakeTimeoutBlock(this), new HandshakeTickBlock(this, isInitiator, new boolean[]{restart}));

        AppLog.debugTagged(this.owner, "Handshaking timer started!");

        this.handshakeTimer.start();
        this.setHandshaking(true);
    }

    public final void stopHandshakeTimer()
    {
        CountDownTimer timer = this.handshakeTimer;

        if (timer == null)
        {
            return;
        }

        timer.cancel();
        // Clearing the field lets restartIfIdle start a new timer later; the handshake state
        // change is announced last.
        this.handshakeTimer = null;
        AppLog.debugTagged(this.owner, "Handshaking timer stopped!");
        this.setHandshaking(false);
    }

    @Override
    public final void onAddStream(MediaStream stream)
    {
        AppLog.infoTagged(this.owner, "Remote stream added. [streamID = '" + stream.getId() + "']");

        PeerConnectionClient.onRemoteStreamAdded(this.owner, stream);
    }

    @Override
    public final void onConnectionChange(PeerConnection.PeerConnectionState state)
    {
        AppLog.infoTagged(this.owner, "Peer connection state changed. [state = '" + state + "']");

        // Connection state handling runs on the client executor via DispatchTask2 mode 9, off the
        // WebRTC callback thread.
        PeerConnectionClient.getExecutor().execute(new DispatchTask2(9,this,state,this.owner));
    }

    @Override
    public final void onDataChannel(DataChannel channel)
    {
        AppLog.infoTagged(this.owner, "Data channel available. [channelID = '" + channel.id() + "']");

        PeerConnectionClient.getExecutor().execute(new DispatchTask(this.owner,13,channel));
    }

    @Override
    public final void onIceCandidate(IceCandidate candidate)
    {
        AppLog.debugTagged(this.owner, String.format(Locale.US, "ICE candidate generated. [candidate = '%s']", candidate));

        PeerConnectionClient.getExecutor().execute(new ConnectionConfig(this.owner,candidate,1));
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] candidates)
    {
        PeerConnectionClient client = this.owner;
        // Each removed candidate is logged separately; an empty array logs nothing, but the task
        // is still queued.
        for(int i = 0, l = candidates.length; i < l ; i++)
        {
            AppLog.debugTagged(client, String.format(Locale.US, "ICE candidate removed. [candidate = '%s']", candidates[i]));
        }

        PeerConnectionClient.getExecutor().execute(new BaseLocationComponent(client, candidates));
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState state)
    {
        AppLog.infoTagged(this.owner, "ICE connection state changed. [state = '" + state + "']");
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean receiving)
    {
        AppLog.infoTagged(this.owner, "ICE connection receiving state changed. [isReceiving = '" + receiving + "']");
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState state)
    {
        AppLog.infoTagged(this.owner, "ICE gathering state changed. [state = '" + state + "']");
    }

    @Override
    public final void onRemoveStream(MediaStream stream)
    {
        AppLog.infoTagged(this.owner, "Remote stream removed. [streamID = '" + stream.getId() + "']");

        PeerConnectionClient.onRemoteStreamRemoved(this.owner, stream);
    }

    @Override
    public final void onRenegotiationNeeded()
    {
        // Nothing is logged here, and unlike the CONNECTED and FAILED paths, PeerTaskRunnable runs
        // on the executor, in mode 0.
        PeerConnectionClient.getExecutor().execute(new PeerTaskRunnable(this,0));
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState state)
    {
        AppLog.infoTagged(this.owner, "Signaling state changed. [state = '" + state + "']");

        PeerConnectionClient.getExecutor().execute(new DispatchTask(this.owner, 12, state));
    }
}
