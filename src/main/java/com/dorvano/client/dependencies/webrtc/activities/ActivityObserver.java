/*
 * Subclasses BaseObserver without additions, only passing the given instance to its constructor.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class ActivityObserver
        extends BaseObserver {
    public ActivityObserver(Object instance) {
        super(instance);
    }
}
