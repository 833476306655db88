/*
 * A Blocks.Block that holds its customer activity weakly. Kind 0 hands the reference itself to a
 * static reset helper. Any other kind resolves the reference and passes the result, possibly null,
 * with ActivityActionBlock mode 4 to Utilities.i.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakBlock implements Blocks.Block {

    public final int kind;
    public final WeakReference activityRef;

    public WeakBlock(WeakReference activityRef, int kind) {
        this.kind = kind;
        this.activityRef = activityRef;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0: {
                CustomerActivity.resetAndRefresh(activityRef);
                return;
            }
            default: {
                CustomerActivity customerActivity = (CustomerActivity) activityRef.get();
                Utilities.i(customerActivity, new ActivityActionBlock(4), null);
                return;
            }
        }
    }
}
