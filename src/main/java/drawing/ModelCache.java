package drawing;

import java.util.HashMap;
import java.util.Map;

/**
 * The 3D models loaded for the drawings of a call, by name; each is loaded once and shared by every drawing that
 * uses it until the call screen clears the cache.
 */
public final class ModelCache {

    public static final Map<String, ModelReleaseGuard> models = new HashMap<>();

    private ModelCache() {
    }
}
