/*
 * Base binding for a video screen that exposes three FrameLayouts, a board view, an image view, a
 * percent-sized layout, two ConstraintLayouts and a zoomable layout. Each is a public final field
 * assigned once by the constructor.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.assistance.PercentFrameLayout;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public abstract class VideoBindingBase extends ViewDataBinding {
    public final BoardView boardView;
    public final ConstraintLayout controlsLayout;
    public final FrameLayout primaryFrame;
    public final ConstraintLayout overlayLayout;
    public final ImageView imageView;
    public final PercentFrameLayout percentLayout;
    public final FrameLayout secondaryFrame;
    public final FrameLayout tertiaryFrame;
    public final ZoomableLayout zoomableView;

    /**
     * Parameter order differs from the field order above: primary frame, board, secondary frame,
     * image, percent layout, tertiary frame, controls, overlay, zoomable. Because there are three
     * FrameLayouts and two ConstraintLayouts, a caller that swaps same-typed arguments still
     * compiles but mis-wires views. The 0 means no observed fields.
     */
    public VideoBindingBase(DataBindingComponent component, View root, android.widget.FrameLayout primaryFrame, com.dorvano.client.dependencies.webrtc.views.BoardView boardView, android.widget.FrameLayout secondaryFrame, android.widget.ImageView imageView, com.dorvano.assistance.PercentFrameLayout percentLayout, android.widget.FrameLayout tertiaryFrame, androidx.constraintlayout.widget.ConstraintLayout controlsLayout, androidx.constraintlayout.widget.ConstraintLayout overlayLayout, com.dorvano.client.dependencies.webrtc.views.ZoomableLayout zoomableView) {
        super(component, root, 0);
        this.primaryFrame = primaryFrame;
        this.boardView = boardView;
        this.secondaryFrame = secondaryFrame;
        this.imageView = imageView;
        this.percentLayout = percentLayout;
        this.tertiaryFrame = tertiaryFrame;
        this.controlsLayout = controlsLayout;
        this.overlayLayout = overlayLayout;
        this.zoomableView = zoomableView;
    }
}
