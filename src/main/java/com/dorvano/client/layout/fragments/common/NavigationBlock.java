package com.dorvano.client.layout.fragments.common;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.data.ImageKey;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Kind 0 runs a view action on a weakly referenced fragment; any other kind opens the URI of an image key.
 */
public final class NavigationBlock implements Blocks.Block
{
    // Instance Variables

    public final int kind;
    public final Object payload;

    // Constructors

    public NavigationBlock(int kind, Object payload)
    {
        this.kind = kind;
        this.payload = payload;
    }

    // Methods

    @Override
    public final void b()
    {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind)
        {
        case 0:
            // For kind 0 the payload must be a WeakReference to the fragment. get() may return
            // null once the fragment is gone.
            Reference reference = (WeakReference) payload;

            Utilities.ifLet((BaseChatRoomFragment) reference.get(), new ViewActionBlock(3), null);
            break;
        default:
            ImageKey key = (ImageKey) payload;

            // Any other kind requires an ImageKey payload with a non-null uri.
            AppDelegate.getInstance().openPushUrl(key.uri.toString());
        }
    }
}
