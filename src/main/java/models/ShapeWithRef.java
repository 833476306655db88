package models;

import annotations.Annotation;
import commands.DrawingCommand;

/**
 * An annotation the renderer draws in 3D: it holds the drawing command of its native model. Removing the annotation
 * releases the command.
 */
public abstract class ShapeWithRef extends Annotation {

    public DrawingCommand command;

    public ShapeWithRef(String id) {
        super(id);
    }
}
