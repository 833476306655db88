/*
 * Runs a fling of a TouchImageView's image as a per-frame Runnable. The constructor marks the view
 * as flinging, reads the current translation from its transform matrix and starts an OverScroller
 * fling within bounds that keep the image edges over the view. Each run() then moves the matrix by
 * the scroller's step and reposts itself until the scroller stops.
 */
package com.dorvano.client.layout;

import android.graphics.Matrix;

public final class FlingAnimation
    implements Runnable {

  final TouchImageView imageView;

  FlingScroller scroller;
  int lastX;
  int lastY;

  public FlingAnimation(TouchImageView imageView, int velocityX, int velocityY) {
    this.imageView = imageView;
    TouchImageView.setState(imageView, TouchImageState.FLING);
    scroller = new FlingScroller(TouchImageView.getViewContext(imageView));
    TouchImageView.getTransformMatrix(imageView).getValues(TouchImageView.getMatrixValues(imageView));

    final int startX = (int) TouchImageView.getMatrixValues(imageView)[Matrix.MTRANS_X];
    final int startY = (int) TouchImageView.getMatrixValues(imageView)[Matrix.MTRANS_Y];
    final int minX;
    final int maxX;
    final int minY;
    final int maxY;

    // Movement is only allowed when the image is larger than the view: view 1000 and image 1500
    // give x from -500 to 0; otherwise both limits equal the start, so that axis stays put.
    if (TouchImageView.getImageWidth(imageView) > TouchImageView.getViewWidth(imageView)) {
      minX = TouchImageView.getViewWidth(imageView) - (int) TouchImageView.getImageWidth(imageView);
      maxX = 0;
    }
    else {
      maxX = startX;
      minX = maxX;
    }

    if (TouchImageView.getImageHeight(imageView) > TouchImageView.getViewHeight(imageView)) {
      minY = TouchImageView.getViewHeight(imageView) - (int) TouchImageView.getImageHeight(imageView);
      maxY = 0;
    }
    else {
      maxY = startY;
      minY = maxY;
    }

    scroller.overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    lastX = startX;
    lastY = startY;
  }

  @Override
  public void run() {
    if (scroller.overScroller.isFinished()) {
      scroller = null;
      return;
    }

    final boolean scrolling = scroller.overScroller.computeScrollOffset();
    if (scrolling) {
      final int newX = scroller.overScroller.getCurrX();
      final int newY = scroller.overScroller.getCurrY();
      // The matrix takes deltas, so lastX and lastY record the previous absolute scroller
      // position.
      final int transX = newX - lastX;
      final int transY = newY - lastY;
      lastX = newX;
      lastY = newY;
      TouchImageView.getTransformMatrix(imageView).postTranslate(transX, transY);
      imageView.fixTranslation();
      imageView.setImageMatrix(TouchImageView.getTransformMatrix(imageView));
      imageView.postOnAnimation(this);
    }
  }
}
