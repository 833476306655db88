package routing;

import com.dorvano.roots.StorageComponents;

/**
 * The application's storage components, returned by getStorageComponents; kind tells which set the
 * application asked for.
 */
public final class RouterProvider implements StorageComponents {

    public final int kind;

    public RouterProvider(int kind) {
        this.kind = kind;
    }
}
