/*
 * Mutable holder for a width and a height; both are boxed Integers, so either can be null if it
 * was never set.
 */
package com.dorvano.data;

public final class Dimensions {
  private Integer width;
  private Integer height;

  public final Integer getWidth() {
    return width;
  }

  public final void setWidth(Integer width) {
    this.width = width;
  }

  public final Integer getHeight() {
    return height;
  }

  public final void setHeight(Integer height) {
    this.height = height;
  }
}
