/*
 * Runs one deferred action chosen by kind, with first and second cast to types that depend on that
 * kind. Kind 0 deletes a temporary file and logs under a tag. Kind 1 forwards the first bitmap of
 * an array to the chat room host through FragmentEventBlock. Kind 2 replaces an adapter's items
 * with a URL list. Any other kind applies a bitmap to a fragment. A constructor call whose
 * arguments do not match its kind fails with ClassCastException when b runs.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.File;
import java.util.List;

/**
 * Runs one of several deferred actions, selected by {@code kind}.
 */
public final class DispatchBlock implements Blocks.Block
{
    // Instance Variables

    public final int kind;
    /**
     * Type depends on kind: File, BaseChatRoomFragment, or AgreementListAdapter.
     */
    public final Object first;
    /**
     * Type depends on kind: LogTagSupplier, Bitmap[], List<String>, or Bitmap.
     */
    public final Object second;

    // Constructors

    public DispatchBlock(Object first, int kind, Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void b()
    {
        switch (this.kind)
        {
        case 0:
            File file = (File) first;
            LogTagSupplier logTag = (LogTagSupplier) second;

            // A failed delete is only a warning; the file is left in place and nothing else
            // reacts.
            if (!file.delete()) AppLog.warnTagged(logTag, "Failed to delete temporary image.");
            break;
        case 1:
            BaseChatRoomFragment fragment = (BaseChatRoomFragment) first;
            // Only index 0 is read; an empty array throws ArrayIndexOutOfBoundsException.
            Bitmap[] bitmaps = (Bitmap[]) second;

            // FragmentEventBlock with kind 1 takes its default branch, which passes the bitmap to
            // the fragment's chat room host.
            Utilities.ifLet(bitmaps[0], new FragmentEventBlock(fragment, 1), null);
            break;
        case 2:
            AgreementListAdapter adapter = (AgreementListAdapter) first;
            List<String> urls = (List<String>) second;

            AgreementListAdapter.replaceItems(adapter, urls);
            break;
        default:
            BaseChatRoomFragment fragment_ = (BaseChatRoomFragment) first;
            Bitmap bitmap = (Bitmap) second;

            BaseChatRoomFragment.applyScaledBitmap(fragment_, bitmap);
        }
    }
}
