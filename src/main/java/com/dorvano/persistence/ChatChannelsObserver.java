/*
 * A single no-argument change callback; ChatChannelsStore keeps a static registry of these
 * observers.
 */
package com.dorvano.persistence;

public interface ChatChannelsObserver {
    void onChanged();
}
