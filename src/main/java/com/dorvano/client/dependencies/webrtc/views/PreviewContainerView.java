/*
 * Holds at most one preview View inside the preview_container of the toolbar_preview_container
 * layout. setPreview clears the container and then adds the new preview, so it always shows only
 * the latest preview.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.layout.Views;

public final class PreviewContainerView extends FrameLayout {

    private View preview;
    private final View contentView;
    private final ViewGroup previewContainer;

    public PreviewContainerView(Context context) {
        super(context);
        // Because a root is passed, View.inflate attaches the layout to this view and returns that
        // root, so contentView is this FrameLayout.
        this.contentView = View.inflate(context, R.layout.toolbar_preview_container, this);
        this.previewContainer = (ViewGroup) this.contentView.findViewById(R.id.preview_container);
    }

    private View getContentView() {
        return this.contentView;
    }

    private ViewGroup getPreviewContainer() {
        return this.previewContainer;
    }

    /**
     * @return this.preview
     */
    public View getPreview() {
        return this.preview;
    }

    /**
     * Swaps the preview to the new given one.
     */
    public void setPreview(View newPreview) {
        View oldPreview = this.getPreview();
        // An identity match returns early, so setting the same view again does not remove it and
        // re-add it.
        if (oldPreview == newPreview) {
            return;
        }
        ViewGroup oldPreviewContainer = this.getPreviewContainer();
        if (oldPreviewContainer != null) {
            // removeAllViews clears everything in the container, including any view added to it by
            // other code.
            oldPreviewContainer.removeAllViews();
        }
        this.preview = newPreview;
        ViewGroup newPreviewContainer = this.getPreviewContainer();
        if (newPreviewContainer != null) {
            View preview = this.getPreview();
            // A null newPreview leaves the container empty, which is how a caller removes the
            // preview.
            if (preview != null) {
                Views.a(preview);
                newPreviewContainer.addView(preview);
            }
        }
    }
}
