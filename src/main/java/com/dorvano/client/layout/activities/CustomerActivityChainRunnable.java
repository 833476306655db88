/*
 * Shows the customer start screen and then runs a follow-up callback; both type branches do the
 * same thing, so type has no effect on behaviour.
 */
package com.dorvano.client.layout.activities;

public final class CustomerActivityChainRunnable
    implements Runnable
{
    public final CustomerActivity activity;
    public final Runnable callback;
    public final int type;


    public CustomerActivityChainRunnable(CustomerActivity activity, Runnable callback, int type)
    {
        this.type = type;
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void run()
    {
        Runnable callback = this.callback;
        CustomerActivity activity = this.activity;
        switch (type) {
            // The start screen is shown first, and the callback runs only after showStartScreen
            // returns, so a null callback throws only after the screen change.
            case 0: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;

                // show start screen.
                activity.showStartScreen();
                // run callback.
                callback.run();
            } break;

            default: {
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;

                // show start screen.
                activity.showStartScreen();
                // run callback.
                callback.run();
            } break;
        }
    }
}
