/*
 * Stand-in for the Iristick SDK pocket unit.
 */
package com.iristick.smartglass.core;

public class PocketUnit {
    private final String serialNumber;

    public PocketUnit(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
