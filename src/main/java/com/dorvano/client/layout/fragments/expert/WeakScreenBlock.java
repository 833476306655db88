/*
 * Block that, when run, removes a key from an ExpertChatRoomFragment. Type 0 removes it from the
 * queued keys and any other type from the ignored keys.
 */
package com.dorvano.client.layout.fragments.expert;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class WeakScreenBlock implements Blocks.Block
{
    public final int type;
    public final WeakReference screenRef;
    public final String text;

    public WeakScreenBlock(WeakReference screenRef, String text, int type)
    {
        this.type = type;
        this.screenRef = screenRef;
        this.text = text;
    }

    @Override
    public final void b() {
        int type = this.type;
        String text = this.text;
        WeakReference screenRef = this.screenRef;
        switch (type) {
            case 0: {
                // The screen is held weakly, so a block that runs after the screen has been
                // collected does nothing and does not keep the fragment alive.
                ExpertChatRoomFragment screen = (ExpertChatRoomFragment) screenRef.get();
                if (screen != null)
                {
                    screen.removeQueuedKey(text);
                }
                break;
            }
            default: {
                ExpertChatRoomFragment screen = (ExpertChatRoomFragment) screenRef.get();
                if (screen != null)
                {
                    screen.removeIgnoredKey(text);
                }
                break;
            }
        }
    }
}
