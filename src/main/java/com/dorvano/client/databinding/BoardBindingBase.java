/*
 * Base binding that exposes four views of a board layout as public final fields: the board view, a
 * content area, a HUD fragment container and a zoomable container. BoardViewBinding supplies them
 * from its mapped view array.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;

public abstract class BoardBindingBase extends ViewDataBinding {
    public final BoardView boardView;
    public final FrameLayout contentArea;
    public final FrameLayout hudFragmentContainer;
    public final ZoomableLayout zoomableViewContainer;

    /**
     * Arguments are positional and two of them are FrameLayouts, so swapping contentArea and
     * hudFragmentContainer would still compile but wire the wrong views. The 0 means no observable
     * fields are tracked.
     */
    public BoardBindingBase(DataBindingComponent component, View root, com.dorvano.client.dependencies.webrtc.views.BoardView boardView, android.widget.FrameLayout contentArea, android.widget.FrameLayout hudFragmentContainer, com.dorvano.client.dependencies.webrtc.views.ZoomableLayout zoomableViewContainer) {
        super(component, root, 0);
        this.boardView = boardView;
        this.contentArea = contentArea;
        this.hudFragmentContainer = hudFragmentContainer;
        this.zoomableViewContainer = zoomableViewContainer;
    }
}
