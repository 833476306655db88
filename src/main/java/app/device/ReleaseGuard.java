package app.device;

/**
 * Class that calls back its associated ReleaseListener when it is
 * released or finalized.
 */
public abstract class ReleaseGuard {

    /**
     * A handle to identify the owner of this object logically.
     */
    public final long handle;

    /**
     * The listener to notify on release.
     */
    private final ReleaseListener listener;

    /**
     * Constructs a new ReleaseGuard that will alert the specified
     * ReleaseListener when it is finalized.
     *
     * @param handle   the handle that identifies the owner of this object
     * @param listener the handler to notify of finalization
     */
    public ReleaseGuard(long handle, ReleaseListener listener) {
        // The handle is stored as given and handed back to the listener unchanged when the guard
        // is released.
        this.handle = handle;
        this.listener = listener;
    }

    /**
     * Releases this ReleaseGuard and notifies the associated
     * ReleaseListener that the object associated with this guard
     * relinquishes control of its held resources.
     */
    public final void release() {
        // This makes release idempotent, so an explicit release followed by finalization notifies
        // the listener only once.
        if (released) {
            return;
        }

        if (listener != null) {
            listener.onRelease(handle);
            // The flag is set only after onRelease returns, so a listener that throws will be
            // called again on the next release.
            released = true;
        }
    }

    private boolean released;

    @Override @SuppressWarnings("deprecation")
    public final void finalize() throws Throwable {
        // Release comes before super.finalize() so a guard that is collected without an explicit
        // release still notifies its listener.
        release();
        super.finalize();
    }
}
