package services;

import com.dorvano.roots.PlatformComponents;

/**
 * The application's platform components, returned by getPlatformComponents; kind tells which set
 * the application asked for.
 */
public final class PlatformServices implements PlatformComponents {

    public final int kind;

    public PlatformServices(int kind) {
        this.kind = kind;
    }
}
