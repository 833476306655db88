/*
 * Runs one of five deferred CustomerActivity actions, picked by kind, when b() is called. The
 * constructors only store the kind and up to three untyped values, and b() casts them back
 * according to the kind. Kinds 0, 2, 3 and the default reach the activity through a WeakReference
 * and skip the activity step once it has been collected. Kind 1 holds the activity directly and
 * posts an error dialog task to its UI thread. Kinds 2 and 3 run identical steps.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.TimeInterval;

import java.lang.ref.WeakReference;

public final class CustomerActivityBlock implements Blocks.Block {

    /**
     * Selects the branch of b(): 0 to 3, with any other value taking the default branch.
     */
    public final int kind;

    /**
     * A WeakReference to the CustomerActivity for kinds 0, 2, 3 and the default, and the
     * CustomerActivity itself for kind 1.
     */
    public final Object first;

    /**
     * A Company for kind 0, a TimeInterval for kind 1 and the default, and a WeakBlock for kinds 2
     * and 3.
     */
    public final Object second;

    /**
     * A String for kinds 0, 2 and 3, a Blocks.Block for kind 1, and an Intent for the default.
     */
    public final Object third;

    public CustomerActivityBlock(final int kind, final Object object, final Object second, final Object third) {

        this.kind = kind;

        this.first = object;

        this.second = second;

        this.third = third;
    }

    /**
     * The string goes to third and the block to second, which is the layout kinds 2 and 3 read.
     * With kind 0, the cast of second to Company would throw.
     */
    public CustomerActivityBlock(final WeakReference weakReference, final String string, final Blocks.Block block, final int kind) {

        this.kind = kind;

        this.first = weakReference;

        this.third = string;

        this.second = block;
    }

    @Override
    public final void b() {

        switch (this.kind) {

            case 0: {

                final WeakReference<CustomerActivity> weakReference3 = (WeakReference<CustomerActivity>) this.first;

                final com.dorvano.data.Company company = (com.dorvano.data.Company) this.second;

                final String channelInfo4 = (String) this.third;

                final CustomerActivity activity3 = weakReference3.get();

                // A collected activity means the PIN dialog is skipped and nothing else happens.
                if (activity3 != null) {

                    activity3.showPinDialog(new QueueOwner(company, channelInfo4));
                }

                break;
            }

            case 1: {

                final CustomerActivity activity = (CustomerActivity) this.first;

                final TimeInterval interval = (TimeInterval) this.second;

                final Blocks.Block block = (Blocks.Block) this.third;

                // The block is not run here; it is handed with the interval to ErrorDialogTask
                // mode 4.
                activity.runOnUiThread(new ErrorDialogTask(4, activity, interval, block));

                break;
            }

            case 2: {

                final WeakReference<CustomerActivity> weakReference = (WeakReference<CustomerActivity>) this.first;

                final String s = (String) this.third;

                final WeakBlock h = (WeakBlock) this.second;

                final CustomerActivity customerActivity = weakReference.get();

                if (customerActivity != null) {

                    customerActivity.requestCallPermission(s);
                }

                // h.b() runs even when the activity is gone, so the follow-up block is never held
                // back by a collected activity.
                h.b();

                break;
            }

            case 3: {

                final WeakReference<CustomerActivity> weakReference2 = (WeakReference<CustomerActivity>) this.first;

                final String s2 = (String) this.third;

                final WeakBlock h = (WeakBlock) this.second;

                final CustomerActivity customerActivity2 = weakReference2.get();

                if (customerActivity2 != null) {

                    customerActivity2.requestCallPermission(s2);
                }

                h.b();

                break;
            }

            default: {

                final WeakReference<CustomerActivity> weakReference4 = (WeakReference<CustomerActivity>) this.first;

                final TimeInterval interval2 = (TimeInterval) this.second;

                final Intent intent = (Intent) this.third;

                final CustomerActivity activity2 = weakReference4.get();

                if (activity2 != null) {

                    // interval2.a() supplies the delay for the UI action with code 19. The Intent
                    // task is posted to the UI thread at once. Both are scheduled only while the
                    // activity is alive.
                    activity2.postDelayed(new CustomerUiAction(activity2, 19), interval2.a());

                    activity2.runOnUiThread(new CustomerActivityTask(activity2, intent, 1));
                }

                break;
            }
        }
    }
}
