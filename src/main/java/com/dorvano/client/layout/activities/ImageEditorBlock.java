/*
 * Finishes an ImageEditorActivity when the block runs: type 1 calls finishWithSave(false), while
 * type 0 and every other type call finishWithSave(true).
 */
package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;

public final class ImageEditorBlock implements Blocks.Block
{
    public final ImageEditorActivity activity;
    public final int type;


    public ImageEditorBlock(ImageEditorActivity activity, int type)
    {
        this.type = type;
        this.activity = activity;
    }


    @Override
    public void b()
    {
        switch (type) {
            case 0: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                activity.finishWithSave(true);
            } break;

            // Only this code passes false; any unknown code is treated like 0.
            case 1: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                activity.finishWithSave(false);
            } break;

            default: {
                final String BITMAP_KEY = ImageEditorActivity.BITMAP_KEY;
                activity.finishWithSave(true);
            } break;
        }
    }
}
