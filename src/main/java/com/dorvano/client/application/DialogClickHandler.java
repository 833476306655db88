/*
 * Dialog button listener whose action is fixed by type and ignores which button was clicked: type
 * 0 opens the payload Uri as a push URL through the AppDelegate target, and any other type hands
 * the payload, an EditText array, to the target block.
 */
package com.dorvano.client.application;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.syvonia.jfkit.data.Blocks;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
    public final int type;
    public final Object target;
    public final Object payload;

    public DialogClickHandler(Object target, int type, Object payload)
    {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (this.type)
        {
            case Type.PROCESS_LINK:
                ((AppDelegate) target).openPushUrl(((Uri) payload).toString());
                return;
            default:
                ((Blocks.BlockWithArray) target).g((EditText[]) payload);
        }
    }

    private interface Type
    {
        int PROCESS_LINK = 0;
    }
}
