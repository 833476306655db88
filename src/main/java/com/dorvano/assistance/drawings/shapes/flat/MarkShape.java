/*
 * A PointShape whose constructor sets the dot radius to 8 instead of 4.
 */
package com.dorvano.assistance.drawings.shapes.flat;

public final class MarkShape extends PointShape {

	public static final int DEFAULT_RADIUS2 = 8;

	public MarkShape(String logTag) {
		super(logTag);
		setRadius(DEFAULT_RADIUS2);
	}

	@Override
	public String getLogTagPrefix() {
		return "FlatMarkShape";
	}
}
