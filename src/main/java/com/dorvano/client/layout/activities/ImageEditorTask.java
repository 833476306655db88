/*
 * Runnable that acts on an ImageEditorActivity by kind: kinds 0 and 1 both set layout pending to
 * true, and any other kind calls updateBoardViewFrame.
 */
package com.dorvano.client.layout.activities;

public final class ImageEditorTask implements Runnable {
    public final int kind;
    public final ImageEditorActivity activity;
    @Override public final void run() {
        switch (kind) {
            // Kinds 0 and 1 behave the same; only kinds 2 and above, or negative kinds, update the
            // board view frame.
            case 0:
                activity.setLayoutPending(true);
                return;
            case 1:
                activity.setLayoutPending(true);
                return;
            default:
                activity.updateBoardViewFrame();
                return;
        }
    }

    public ImageEditorTask(final ImageEditorActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
