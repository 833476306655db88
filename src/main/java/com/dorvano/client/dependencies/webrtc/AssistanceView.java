/*
 * Declares the drawing-view operations that the WebRTC assistance code calls. They cover finding
 * or creating shapes by point or rectangle, each returning a DrawingCommand, placing and moving
 * anchors with a completion, and toggling enabled, locked and visible state. In these files,
 * WebRtcActivity is the implementation that callers cast to.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.CapabilitiesBuilder;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;

import commands.DrawingCommand;

import java.util.ArrayList;

public interface AssistanceView
{
    void resetView();

    /**
     * ShapeHitBlock passes a point derived from a view-space rectangle, with that rectangle's
     * height as the size, and treats a null return as no shape.
     */
    DrawingCommand createShapeAt(Geometry.Point point, float size, int index);

    DrawingCommand findShapeNear(Geometry.Point point);

    DrawingCommand findShapeAt(Geometry.Point point);

    DrawingCommand findShapeInRect(Geometry.Rect rect, int index);

    DrawingCommand updateShapeLabel(DrawingCommand byOpnd, String ownerSender, Integer labelListener);

    DrawingCommand createShapeFromPoints(ArrayList points);

    void transformPoints(float[] scalePosition, float p1, float p2);

    DrawingCommand findShapeBetween(Geometry.Point m, Geometry.Point h);

    void setAnchor(Geometry.Point anchor2D, Blocks.Completion Sender);

    void moveAnchor(Geometry.Point anchor2D, Blocks.Completion Sender);

    void setDrawingListener(CapabilitiesBuilder listener);

    void setEnabledFlag(boolean isEnabled);

    void setLockedFlag(boolean isLocked);

    void setOwnerState(AssistanceProtocolHandler owner, boolean invokePeerError);

    void clearAll();

    void setVisibleFlag(boolean isVisible);

    void updateOwner(AssistanceProtocolHandler owner, boolean invokePeerError);

    void reportError(AssistanceProtocolHandler owner, int errorCode);
}
