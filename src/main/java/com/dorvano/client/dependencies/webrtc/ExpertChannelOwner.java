/*
 * Watches the call's data channel and passes on each JSON packet the peer sends. Binary packets
 * are dropped with a warning. Text packets are decoded as UTF-8 and parsed as a JSON object, and
 * each object goes to the call screen's onDataChannelMessage on the main thread. State changes are
 * only logged.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.MeetingListener;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;

import org.json.JSONObject;
import org.webrtc.DataChannel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;

/**
 * Observes the data channel of the call: every text packet the peer sends is read as JSON and handed to the
 * screen on the main thread.
 */
public final class ExpertChannelOwner implements DataChannel.Observer {

    public final PeerConnectionClient client;
    public final LogTagSupplier logTag;
    public final DataChannel dataChannel;
    public final MeetingListener events;

    public ExpertChannelOwner(PeerConnectionClient client, LogTagSupplier logTag, DataChannel dataChannel, MeetingListener events) {
        this.client = client;
        this.logTag = logTag;
        this.dataChannel = dataChannel;
        this.events = events;
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
    }

    @Override
    public void onStateChange() {
        AppLog.infoTagged(logTag, "Data channel state changed. [state = '" + dataChannel.state() + "']");
    }

    /**
     * Each packet takes one of three paths: binary is dropped, text that is not a JSON object is
     * logged and dropped, and an object is forwarded.
     */
    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        if (buffer.binary) {
            AppLog.warnTagged(logTag, "Dropped binary data channel packet.");
            return;
        }
        ByteBuffer data = buffer.data;
        // Copies all remaining bytes; get advances the buffer's position past them.
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        JSONObject packet = JsonUtils.parseObject(text);
        // Both malformed text and valid JSON that is not an object end up here.
        if (packet == null) {
            AppLog.errorTagged(logTag, "Dropped data channel packet that is no JSON object. [packet = '" + text + "']");
            return;
        }
        // Requires the listener to be a WebRtcActivity; any other MeetingListener throws
        // ClassCastException here.
        WebRtcActivity activity = (WebRtcActivity) events;
        MainThreadHandlers.runOnMainThread(() -> activity.onDataChannelMessage(packet));
    }
}
