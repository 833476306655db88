package com.syvonia.jfkit.utilities;

import com.syvonia.jfkit.core.operations.OperationQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of observers, held weakly, and the notification of them. Asynchronous notifications go
 * to the queue given at creation, the main queue by default.
 */
public class Observers<T> {
    public interface NotificationBlock<T> {
        void a_4(T observer);
    }

    private final List<WeakReference<T>> observers = new ArrayList<>();
    private final OperationQueue queue;

    public Observers() {
        this(null);
    }

    public Observers(OperationQueue queue) {
        this.queue = queue;
    }

    /**
     * Drops the entries whose observers have been collected.
     */
    public static void a(Observers<?> observers) {
        if (observers == null) {
            return;
        }
        synchronized (observers.observers) {
            observers.observers.removeIf(reference -> reference.get() == null);
        }
    }

    /**
     * Notifies the observers on this list's queue.
     */
    public final void a(NotificationBlock<? super T> block) {
        e(block, true);
    }

    /**
     * Notifies the observers on the given queue: those of the list now that are still in it when
     * the notification runs (one removed meanwhile, a screen that has stopped, is not told).
     */
    public final void d(OperationQueue queue, NotificationBlock<? super T> block) {
        final List<T> snapshot = snapshot();
        if (snapshot.isEmpty()) {
            return;
        }
        queue.e(() -> {
            final List<T> current = snapshot();
            snapshot.removeIf(observer -> current.stream().noneMatch(kept -> kept == observer));
            notify(snapshot, block);
        });
    }

    /**
     * Notifies the observers: posted to this list's queue when async is true, else right away on
     * the calling thread.
     */
    public final void e(NotificationBlock<? super T> block, boolean async) {
        if (async) {
            d(this.queue != null ? this.queue : OperationQueue.j(), block);
        } else {
            notify(snapshot(), block);
        }
    }

    public final void notifyObservers(NotificationBlock<? super T> block, boolean async) {
        e(block, async);
    }

    /**
     * Adds the observer unless it is already there.
     */
    public final void g(T observer) {
        if (observer == null) {
            return;
        }
        synchronized (this.observers) {
            for (final WeakReference<T> reference : this.observers) {
                if (reference.get() == observer) {
                    return;
                }
            }
            this.observers.add(new WeakReference<>(observer));
        }
    }

    public final void h(T observer) {
        synchronized (this.observers) {
            final Iterator<WeakReference<T>> iterator = this.observers.iterator();
            while (iterator.hasNext()) {
                final T current = iterator.next().get();
                if (current == null || current == observer) {
                    iterator.remove();
                }
            }
        }
    }

    private List<T> snapshot() {
        final List<T> result = new ArrayList<>();
        synchronized (this.observers) {
            for (final WeakReference<T> reference : this.observers) {
                final T observer = reference.get();
                if (observer != null) {
                    result.add(observer);
                }
            }
        }
        return result;
    }

    private static <T> void notify(List<T> observers, NotificationBlock<? super T> block) {
        for (final T observer : observers) {
            block.a_4(observer);
        }
    }
}
