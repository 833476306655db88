/*
 * Describes a video stream's quality: bitrates, resolution limits, frame rate, audio flag and a
 * nested bandwidth config, plus bandwidth-override settings with fixed defaults. Three factory
 * methods return high, medium and low presets that differ only in label and numbers. A second set
 * of setters, named after the call configuration's fields, forwards into the main setters. Only
 * ten fields travel through a Parcel, and the Parcel constructor reads them in the order
 * writeToParcel writes them.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ProtocolCreator;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

public final class StreamQualityPreset extends BaseLoggable implements Parcelable
{

    public static final Creator<StreamQualityPreset> CREATOR = new ProtocolCreator(29);

    /**
     * Nested bandwidth settings; the presets fill both an audio part of type BandwidthAnswer and a
     * video part of type BandwidthVideoEnabled.
     */
    private BandwidthAnswer2 bandwidthConfig;
    private int frameRate;
    private boolean audioEnabled;
    private int height;
    /**
     * Preset name: "high", "medium" or "low" from the factories, or whatever setQualityLabel or
     * setLevel stores.
     */
    private String qualityLabel;
    private int maxBitrate;


    private int minBitrate;
    private int minWidth;
    private int minHeight;
    private int width;

    /**
     * Defaults for the override settings; none of the three presets changes them, so every preset
     * starts with no lock, no dynamic resolution, ceiling 600, floor 280 and an fps floor of 15.
     */
    private boolean bandwidthLocked = false;
    private boolean dynamicResolution = false;
    private int bitrateCeiling = 600;
    private int bitrateFloor = 280;
    private int fpsFloor = 15;

    public StreamQualityPreset()
    {
    }


    /**
     * Each call builds new objects, so changing one returned preset or its bandwidth config never
     * changes another.
     */
    public static StreamQualityPreset createHigh()
    {
        // Compared with medium, high raises the bitrate range (300 to 1500 against 120 to 600),
        // the audio part's sent value (300 against 200), the resolution and the minimum size;
        // video bandwidth 100, limit 20, received 20 and 60 fps are the same in both.
        StreamQualityPreset preset = new StreamQualityPreset();
        preset.setQualityLabel("high");

        preset.setMinBitrate(300);
        preset.setMaxBitrate(1500);

        BandwidthAnswer high_sent_received = new BandwidthAnswer();
        high_sent_received.setReceived(20);
        high_sent_received.setSent(300);

        BandwidthVideoEnabled high_bandwidth_limit = new BandwidthVideoEnabled();
        high_bandwidth_limit.setLimit(20);
        high_bandwidth_limit.setBandwidth(100);

        BandwidthAnswer2 lowBitrateBandwidth = new BandwidthAnswer2();
        lowBitrateBandwidth.setAudio(high_sent_received);
        lowBitrateBandwidth.setVideo(high_bandwidth_limit);

        preset.setBandwidthConfig(lowBitrateBandwidth);

        preset.setMinWidth(800);
        preset.setMinHeight(800);
        preset.setFrameRate(60);
        preset.setWidth(1280);
        preset.setHeight(720);
        preset.setAudioEnabled(false);
        return preset;
    }


    public static StreamQualityPreset createMedium()
    {
        // Medium sits between the others: bitrates 120 to 600, sent 200, 640x480 with minimum
        // 300x300, while keeping high's 60 fps and video bandwidth of 100.
        StreamQualityPreset preset = new StreamQualityPreset();

        preset.setQualityLabel("medium");

        preset.setMinBitrate(120);
        preset.setMaxBitrate(600);

        BandwidthAnswer mid_sent_received = new BandwidthAnswer();
        mid_sent_received.setReceived(20);
        mid_sent_received.setSent(200);

        BandwidthVideoEnabled mid_bandwidth_limit = new BandwidthVideoEnabled();
        mid_bandwidth_limit.setLimit(20);
        mid_bandwidth_limit.setBandwidth(100);

        BandwidthAnswer2 lowBitrateBandwidth = new BandwidthAnswer2();
        lowBitrateBandwidth.setAudio(mid_sent_received);
        lowBitrateBandwidth.setVideo(mid_bandwidth_limit);

        preset.setBandwidthConfig(lowBitrateBandwidth);

        preset.setMinWidth(300);
        preset.setMinHeight(300);
        preset.setFrameRate(60);
        preset.setWidth(640);
        preset.setHeight(480);
        preset.setAudioEnabled(false);
        return preset;
    }


    public static StreamQualityPreset createLow()
    {
        // Low is the only preset below 60 fps (16) and the only one that lowers video bandwidth,
        // to 40, equal to its sent value and maximum bitrate; its minimum bitrate of 20 matches
        // the received and limit values every preset uses.
        StreamQualityPreset preset = new StreamQualityPreset();
        preset.setQualityLabel("low");
        preset.setMinBitrate(20);
        preset.setMaxBitrate(40);

        BandwidthAnswer low_sent_received = new BandwidthAnswer();
        low_sent_received.setReceived(20);
        low_sent_received.setSent(40);

        BandwidthVideoEnabled low_bandwidth_limit = new BandwidthVideoEnabled();
        low_bandwidth_limit.setLimit(20);
        low_bandwidth_limit.setBandwidth(40);

        BandwidthAnswer2 lowBitrateBandwidth = new BandwidthAnswer2();
        lowBitrateBandwidth.setAudio(low_sent_received);
        lowBitrateBandwidth.setVideo(low_bandwidth_limit);

        preset.setBandwidthConfig(lowBitrateBandwidth);
        preset.setMinWidth(30);
        preset.setMinHeight(30);
        preset.setFrameRate(16);
        preset.setWidth(320);
        preset.setHeight(240);
        preset.setAudioEnabled(false);
        return preset;
    }


    public int getMaxBitrate()
    {
        return this.maxBitrate;
    }


    public void setMaxBitrate(int bitrate)
    {
        this.maxBitrate = bitrate;
    }


    public int getMinBitrate()
    {
        return this.minBitrate;
    }


    public void setMinBitrate(int bitrate)
    {
        this.minBitrate = bitrate;
    }


    public int getMinWidth()
    {
        return this.minWidth;
    }


    public void setMinWidth(int width)
    {
        this.minWidth = width;
    }


    public int getMinHeight()
    {
        return this.minHeight;
    }


    public void setMinHeight(int height)
    {
        this.minHeight = height;
    }


    public int getWidth()
    {
        return this.width;
    }


    public void setWidth(int width)
    {
        this.width = width;
    }


    public int getHeight()
    {
        return height;
    }


    public void setHeight(int height)
    {
        this.height = height;
    }


    public String getQualityLabel()
    {
        return this.qualityLabel;
    }


    public void setQualityLabel(String label)
    {
        this.qualityLabel = label;
    }


    public boolean isAudioEnabled()
    {
        return this.audioEnabled;

    }


    public void setAudioEnabled(boolean enabled)
    {
        this.audioEnabled = enabled;
    }


    public BandwidthAnswer2 getBandwidthConfig()
    {
        return this.bandwidthConfig;
    }


    public void setBandwidthConfig(BandwidthAnswer2 config)
    {
        this.bandwidthConfig = config;
    }


    public int getFrameRate()
    {
        return this.frameRate;
    }


    public void setFrameRate(int frameRate)
    {
        this.frameRate = frameRate;
    }


    public boolean isBandwidthLocked()
    {
        return bandwidthLocked;
    }


    public void setBandwidthLocked(boolean lock)
    {
        bandwidthLocked = lock;
    }


    public int getBitrateCeiling()
    {
        return bitrateCeiling;
    }


    public int getBitrateFloor()
    {
        return bitrateFloor;
    }


    public boolean isDynamicResolution()
    {
        return dynamicResolution;
    }


    public void setDynamicResolution(boolean dynamicResolution)
    {
        this.dynamicResolution = dynamicResolution;
    }


    public void setBitrateCeiling(int bitrateCeiling)
    {
        this.bitrateCeiling = bitrateCeiling;
    }


    public void setBitrateFloor(int bitrateFloor)
    {
        this.bitrateFloor = bitrateFloor;
    }


    public int getFpsFloor()
    {
        return fpsFloor;
    }


    public void setFpsFloor(int fpsFloor)
    {
        this.fpsFloor = fpsFloor;
    }

    @Override
    public String getLogTagPrefix()
    {
        return "Bandwidth";
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // This order is the contract with the Parcel constructor: bandwidth config, frame rate,
        // audio flag, height, label, max and min bitrate, min width, min height, width; a new
        // field must be written and read at the same position on both sides.
        Utilities.u(parcel, this.bandwidthConfig);
        parcel.writeInt(this.frameRate);
        Utilities.s(parcel, this.audioEnabled);
        parcel.writeInt(this.height);
        Utilities.t(parcel, this.qualityLabel);
        parcel.writeInt(this.maxBitrate);
        parcel.writeInt(this.minBitrate);
        parcel.writeInt(this.minWidth);
        parcel.writeInt(this.minHeight);
        parcel.writeInt(this.width);
    }


    public StreamQualityPreset(Parcel source)
    {
        // Fields not read here keep their initializer values, so the override settings come back
        // at their defaults and the boxed audio, start and video bit rates and the CPU flag stay
        // null.
        this.bandwidthConfig = (BandwidthAnswer2) Utilities.n(source, BandwidthAnswer2.CREATOR);
        this.frameRate = source.readInt();
        this.audioEnabled = Utilities.l(source);
        this.height = source.readInt();
        this.qualityLabel = Utilities.m(source);
        this.maxBitrate = source.readInt();
        this.minBitrate = source.readInt();
        this.minWidth = source.readInt();
        this.minHeight = source.readInt();
        this.width = source.readInt();
    }

    /*
     * The call configuration's names (SocketDataConverter.parseCallConfig reads a videoParm with
     * them, PayloadTask writes one back): answer, level, max and min are the bandwidth config,
     * quality label and bitrates above; LossBasedControl and the BwOverride values are the
     * dynamic resolution, lock, fps floor, bitrate floor and bitrate ceiling (same defaults 15,
     * 280 and 600). The four bit rates and the CPU overuse flag are kept as given and are not
     * parcelled.
     */
    private Integer audioBitRate;
    /**
     * Boxed types start as null, so callers can tell an unset value from 0, unlike the int fields
     * above.
     */
    private Boolean cpuOveruseDetection;
    private Integer startBitRate;
    private Integer videoBitRate;

    /**
     * The alias setters keep no state of their own; each writes straight through to a main setter,
     * so both names always read back the same field.
     */
    public void setAnswer(BandwidthAnswer2 answer) {this.setBandwidthConfig(answer);}

    public void setLevel(String level) {this.setQualityLabel(level);}

    /**
     * Unboxes into the int setter, so a null max or min throws NullPointerException.
     */
    public void setMax(Integer max) {this.setMaxBitrate(max);}

    public void setMin(Integer min) {this.setMinBitrate(min);}

    public void setLossBasedControl(boolean enabled) {this.setDynamicResolution(enabled);}

    public void setBwOverrideEnabled(boolean enabled) {this.setBandwidthLocked(enabled);}

    public void setBwOverrideMaxLoss(int maxLoss) {this.setFpsFloor(maxLoss);}

    public void setBwOverrideBitrateTrigger(int trigger) {this.setBitrateFloor(trigger);}

    public void setBwOverrideMinBitrate(int bitrate) {this.setBitrateCeiling(bitrate);}

    public Integer getAudioBitRate() {return this.audioBitRate;}

    public void setAudioBitRate(Integer bitRate) {this.audioBitRate = bitRate;}

    public Boolean isCpuOveruseDetection() {return this.cpuOveruseDetection;}

    public void setCpuOveruseDetection(Boolean enabled) {this.cpuOveruseDetection = enabled;}

    public Integer getStartBitRate() {return this.startBitRate;}

    public void setStartBitRate(Integer bitRate) {this.startBitRate = bitRate;}

    public Integer getVideoBitRate() {return this.videoBitRate;}

    public void setVideoBitRate(Integer bitRate) {this.videoBitRate = bitRate;}
}
