/*
 * Exposes one shared INSTANCE whose generateId returns d2_2.z() unchanged.
 */
package view;

import androidx.core.view.d2_2;

public final class ViewIdProvider {

    public static final ViewIdProvider INSTANCE = new ViewIdProvider();

    public final int generateId() {
        return d2_2.z();
    }
}
