package services;

import com.dorvano.roots.DataComponents;

/**
 * The application's data components, returned by getDataComponents; kind tells which set the
 * application asked for.
 */
public final class DataServices implements DataComponents {

    public final int kind;

    public DataServices(int kind) {
        this.kind = kind;
    }
}
