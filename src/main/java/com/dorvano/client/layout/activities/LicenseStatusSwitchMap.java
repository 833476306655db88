/*
 * Builds a lookup from ErrorCode ordinals to case numbers 1 to 10, for use in a switch over the
 * ten listed codes. The array is sized to all enum constants, so any code that is not listed keeps
 * 0, which matches no case. Each assignment sits in its own try, so if a constant is missing at
 * run time, NoSuchFieldError skips only that entry and the rest still load.
 */
package com.dorvano.client.layout.activities;

import errors.ErrorCode;

public abstract class LicenseStatusSwitchMap {

    // Maps each error code's ordinal to its case index.
    static final int[] $SwitchMap$errors$ErrorCode = new int[ErrorCode.values().length];

    static {
        try {
            // For example, if ALREADY_SIGNED_IN were the third constant, index 2 would hold 1.
            $SwitchMap$errors$ErrorCode[ErrorCode.ALREADY_SIGNED_IN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.LICENSE_EXPIRED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.INVALID_LICENSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.WAITING_VALIDATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.WRONG_DEVICE_LICENSE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.WRONG_PASSWORD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.ASSISTANCE_DENIED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.CUSTOMER_BANNED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.CUSTOMER_BUSY.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$errors$ErrorCode[ErrorCode.INVALID_CUSTOMER.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }

}
