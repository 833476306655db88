/*
 * Decodes a bitmap from a file stream handed in as a plain Object, then closes that stream and
 * returns the bitmap. A bitmap that fails to decode is logged but still returned as null. A
 * failure to open the stream is only logged, under the same supplied tag.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes a temporary image from an opened file stream and closes the stream.
 */
public final class BitmapDecodeBlock implements Blocks.FailureBlock, Utilities.IfLetGetBlock
{
    // Instance Variables

    public final LogTagSupplier logTag;

    // Constructors

    public BitmapDecodeBlock(LogTagSupplier logTag)
    {
        this.logTag = logTag;
    }

    // Methods

    @Override
    public Object a(Object value)
    {
        // The value must be a FileInputStream; any other type throws ClassCastException before
        // anything is decoded or closed.
        FileInputStream stream = (FileInputStream) value;

        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) AppLog.errorTagged(logTag, "Failed to decode input stream for temporary image.");

        try
        {
            // The stream is closed whether or not decoding worked, so every stream passed to this
            // method is released here.
            stream.close();
        }
        catch (IOException ignored)
        {
            // Close failures are logged under the fixed "Files" tag rather than the supplied tag,
            // and the bitmap is still returned.
            AppLog.error("Files", "Failed to close file input stream.");
        }

        return bitmap;
    }

    @Override
    public void i(Throwable error)
    {
        // Only logs; no bitmap is produced on this path.
        AppLog.errorTagged(logTag, "Failed to open input stream for temporary image.");
    }
}
