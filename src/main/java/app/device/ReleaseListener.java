package app.device;

/**
 * Used in conjunction with other classes to release held resources when
 * objects go out of scope. A {@link ReleaseGuard} calls it when it is
 * released, which also happens during finalizer execution.
 */
public interface ReleaseListener {

    /**
     * Tells the listener to release the item identified by the
     * specified handle.
     *
     * @param handle a value that identifies the registered item that
     *               needs to be released
     */
    void onRelease(long handle);
}
