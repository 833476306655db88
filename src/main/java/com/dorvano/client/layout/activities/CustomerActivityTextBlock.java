/*
 * Asks a CustomerActivity that is still reachable to request call permission with the stored text;
 * every type value does the same. The activity is held through a WeakReference, so the block does
 * not keep it alive, and once it has been collected the block does nothing.
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class CustomerActivityTextBlock implements Blocks.Block
{
    public final int type;
    public final WeakReference reference;
    public final String text;


    /**
     * The text is passed unchanged to requestCallPermission; nothing here checks it for null or
     * empty.
     */
    public CustomerActivityTextBlock(WeakReference reference, String text, int type)
    {
        this.type = type;
        this.reference = reference;
        this.text = text;
    }


    @Override
    public void b()
    {
        Object reference = this.reference;
        String text = this.text;
        switch (type) {
            case 0: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                // get() returns null once the activity has been collected, and the check below
                // turns that into a silent no-op.
                CustomerActivity activity = (CustomerActivity) ((WeakReference) reference).get();
                if (activity != null) {
                    activity.requestCallPermission(text);
                }
            } break;

            case 1: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                CustomerActivity activity = (CustomerActivity) ((WeakReference) reference).get();
                if (activity != null) {
                    activity.requestCallPermission(text);
                }
            } break;

            default: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;
                CustomerActivity activity = (CustomerActivity) ((WeakReference) reference).get();
                if (activity != null) {
                    activity.requestCallPermission(text);
                }
            } break;
        }
    }
}
