/*
 * Execution block that opens ImageEditorActivity with the stored bitmap and false for whatever
 * object a_4 receives. Kind 0 casts that object to CustomerActivity and any other kind to
 * ExpertActivity. Both branches then make the same call, so kind only fixes which activity type is
 * accepted without a ClassCastException.
 */
package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import com.syvonia.jfkit.utilities.BaseObserver;

public final class ImageRenderBlock implements BaseObserver.ExecutionBlock {
    public final int kind;
    public final Bitmap bitmap;
    @Override public final void a_4(Object obj) {
        switch (kind) {
            case 0:
                {
                    CustomerActivity customerActivity = (CustomerActivity) obj;
                    Bitmap bitmap = this.bitmap;
                    int i2 = CustomerActivity.UNSET_CODE;
                    ImageEditorActivity.startWithImage(customerActivity, bitmap, false);
                    return;
                }
            default:
                {
                    ExpertActivity expertActivity = (ExpertActivity) obj;
                    Bitmap bitmap = this.bitmap;
                    int i3 = ExpertActivity.UNSET_STATE;
                    ImageEditorActivity.startWithImage(expertActivity, bitmap, false);
                    return;
                }
        }
    }

    public ImageRenderBlock(final int kind, final Bitmap bitmap) {
        this.kind = kind;
        this.bitmap = bitmap;
    }
}
