/*
 * Turns a rectangle given in percent into a shape reference on the view, after scaling the rect by
 * the WebRtcActivity's drawing size. Mode 0 creates a new shape from the rect and wraps its
 * command in a LayerShape that keeps the index. Any other mode looks for an existing shape inside
 * the rect and wraps it in an IconShape. Either way, the result is null when the view returns no
 * command.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import commands.DrawingCommand;
import models.LayerShape;
import models.IconShape;
import models.ShapeWithRef;

public final class ShapeHitBlock implements Utilities.IfLetGetBlock
{
    public final AssistanceView controller;
    public final String shapeId;
    public final int mode;
    public final int index;

    /**
     * The first argument is not stored, and the controller must be a WebRtcActivity because both
     * branches cast it.
     */
    public ShapeHitBlock(AssistanceProtocolHandler childID, AssistanceView controller, int index, String shapeId,int mode)
    {
        super();

        this.mode = mode;
        this.controller = controller;
        this.index = index;
        this.shapeId = shapeId;
    }

    @Override
    public final Object a(Object o)
    {
        switch (this.mode)
        {
            case 0:
            {
                WebRtcActivity controller = (WebRtcActivity)this.controller;

                Geometry.Rect originalRect = BaseShape.fromPercentRect((Geometry.Rect) o, controller.getDrawingSize());
                float findDst = originalRect.getSize().getHeight();
                // The point takes its x from the scaled rect's b() point and its y at origin plus
                // height. For example, a rect with origin y 100 and height 40 gives y 140 and a
                // shape size of 40.
                Geometry.Point sep = new Geometry.Point(originalRect.b().getX(), originalRect.getOrigin().getY() + findDst);

                DrawingCommand command = controller.createShapeAt(sep, findDst, this.index);


                ShapeWithRef result;

                if (command != null)
                {
                    result = new LayerShape(this.shapeId, this.index);
                    result.command = command;
                } else {
                    result = null;
                }


                return (result);
            }
            default:
            {
                WebRtcActivity controller = (WebRtcActivity)this.controller;
                Geometry.Rect shapeRect = BaseShape.fromPercentRect((Geometry.Rect) o, controller.getDrawingSize());

                DrawingCommand command = controller.findShapeInRect(shapeRect, this.index);

                ShapeWithRef result;

                if (command != null)
                {
                    result = new IconShape(this.shapeId);
                    result.command = command;
                } else {
                    result = null;
                }

                return (result);
            }
        }
    }
}
