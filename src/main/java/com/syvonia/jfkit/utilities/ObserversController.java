package com.syvonia.jfkit.utilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A strongly held list of observers that are notified in the order they were added, on the
 * calling thread.
 */
public class ObserversController<T> {
    public interface Notification<T> {
        void notify(T observer);
    }

    private final List<T> observers = new CopyOnWriteArrayList<>();

    public final void addObserver(T observer) {
        if (observer != null && !this.observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    public final void removeObserver(T observer) {
        this.observers.remove(observer);
    }

    public final void notifyObservers(Notification<? super T> notification) {
        for (final T observer : this.observers) {
            notification.notify(observer);
        }
    }
}
