/*
 * Final BaseObserver subclass whose constructor only hands the object to BaseObserver.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class ObserverWrapper
    extends BaseObserver
{

    public ObserverWrapper(Object object) {
        super(object);
    }
}
