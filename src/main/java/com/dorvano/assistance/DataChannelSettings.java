package com.dorvano.assistance;

/**
 * Settings of the data channel that carries the assistance protocol.
 */
public final class DataChannelSettings {

    public boolean ordered = true;
    public boolean negotiated;
    public int maxRetransmits = -1;
    public int maxRetransmitTimeMs = -1;
    public int id = -1;
    public String protocol = "";
}
