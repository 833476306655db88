/*
 * Two callbacks, one for when content becomes visible and one for when it is hidden.
 */
package com.dorvano.client.layout;

public interface LifecycleListener {

    void onShow();
    void onHide();
}
