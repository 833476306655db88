/*
 * Stand-in for the Evvivo SDK error callback.
 */
package com.evvivo.common;

public interface ErrorCallback {
    void onError(EvvivoError error);
}
