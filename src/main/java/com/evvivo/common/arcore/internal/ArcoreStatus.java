/*
 * Lists AR status values, each coded 1000 plus its declaration position.
 */
package com.evvivo.common.arcore.internal;

enum ArcoreStatus {

    NotInitialized,
    NoPlaneFound;

    public int getCode() {
        // NoPlaneFound gives 1001.
        return 1000 + ordinal();
    }

    public static final String PACKAGE_NAME = "com.evvivo.arcore";

}
