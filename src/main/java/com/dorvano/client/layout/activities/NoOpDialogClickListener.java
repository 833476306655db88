/*
 * A dialog click listener whose onClick ignores the dialog and the button and does nothing.
 */
package com.dorvano.client.layout.activities;

import android.content.DialogInterface;

public final class NoOpDialogClickListener
    implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // do nothing.
    }
}
