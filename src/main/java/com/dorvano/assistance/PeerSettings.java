package com.dorvano.assistance;

/**
 * Settings of a call's peer connection: media, codecs, capture format, audio processing and the data channel.
 * The defaults are those of a call with audio, video and the protocol's data channel.
 */
public final class PeerSettings {

    public boolean localAudioEnabled = true;
    public boolean localVideoEnabled = true;
    public int captureWidth = 1280;
    public int captureHeight = 720;
    public int captureFps = 30;
    public String videoCodecName = "VP8";
    public int videoMaxBitrate = 1700;
    public boolean hardwareCodecs = true;
    public boolean flexFecEnabled;
    public String audioCodec = "OPUS";
    public int audioBitrate = 32;
    public Integer audioStartBitrate;
    public boolean audioProcessingDisabled;
    public boolean aecDumpEnabled;
    public boolean openSlesEnabled;
    public boolean hardwareAecDisabled;
    public boolean hardwareNsDisabled;
    public boolean disableAgc;
    public boolean rtcEventLogEnabled;
    public boolean internalTracingEnabled;
    public boolean encryptionDisabled;
    public String fieldTrialSuffix = "";
    public DataChannelSettings dataChannelConfig = new DataChannelSettings();

    /** The factory options these settings give (encryption may be turned off for debugging). */
    public org.webrtc.PeerConnectionFactory.Options toFactoryOptions() {
        org.webrtc.PeerConnectionFactory.Options options = new org.webrtc.PeerConnectionFactory.Options();
        options.disableEncryption = encryptionDisabled;
        return options;
    }
}
