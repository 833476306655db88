/*
 * Declares the drawing operations a board offers: clearing, reading the current stroke and fill
 * colors, setting a tool name, adding shapes, and playing animations at a point on a BoardView.
 * Most draw methods return a DrawingCommand that describes the drawn item, and updateText takes
 * such a command back to change its text and color.
 */
package com.dorvano.client.dependencies.webrtc.views;

import commands.DrawingCommand;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;

import java.util.ArrayList;

public interface BoardActions {

    void clearBoard();

    /**
     * The boxed Integer return type lets an implementation report that no color is set by
     * returning null, so callers must check before unboxing.
     */
    Integer getStrokeColor();

    Integer getFillColor();

    DrawingCommand drawRect(Geometry.Rect rect, int color);

    DrawingCommand drawCircle(Geometry.Point atPoint, float withRadius, int color);

    DrawingCommand drawPoint(Geometry.Point point, float withRadius);

    DrawingCommand updateText(DrawingCommand command, String text, Integer color);

    void setToolName(String name);

    DrawingCommand drawLine(Geometry.Point start, Geometry.Point end);

    void addShape(BaseShape shape);

    void playAnimationAt(BoardView controller, String animationName, Geometry.Point atPoint, final Blocks.Completion completion);

    /**
     * The raw ArrayList parameter puts no type limit on its elements, so implementations must
     * check what each element is.
     */
    DrawingCommand addShapes(ArrayList drawingCommand);

    DrawingCommand drawEllipse(Geometry.Point atPoint, float withRadius);

    void playAnimation(BoardView controller, String animationName, Geometry.Point atPoint, final Blocks.Completion completion);
}
