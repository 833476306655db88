/*
 * Holds a StateValue set by create and exposes it directly through getState and wrapped as an
 * observable adapter; create also registers with the given TagRegistry an ActionBlock of kind 0
 * holding the holder and the registry.
 */
package app.ui.callbacks;

import camera.StateSource;

import cameraimpl.StateStreams;
import cameraimpl.StateValue;
import cameraimpl.TagRegistry;

public final class StateHolder
        implements StateSource {
    public StateValue state;

    public static StateHolder create(TagRegistry tagRegistry) {
        StateHolder holder = new StateHolder();
        holder.state = StateValue.create();
        tagRegistry.register(new ActionBlock(holder, 0, tagRegistry));
        return holder;
    }

    public streams.ObservableAdapter getObservableFlow() {
        return new streams.ObservableAdapter(StateStreams.fromState(this.state));
    }

    @Override
    public StateValue getState() {
        return this.state;
    }
}
