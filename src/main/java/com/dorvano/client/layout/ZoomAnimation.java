/*
 * Animates a TouchImageView zoom over 500 ms as a Runnable reposted each frame. The constructor
 * marks the view as zooming and records the start scale, the bitmap point under the focus, and
 * where that point sits on screen. Each run() then eases the scale toward the target while sliding
 * that point toward the view centre, and finally sets the state back to NONE.
 */
package com.dorvano.client.layout;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class ZoomAnimation
    implements Runnable {

  private static final float ANIMATION_DURATION = 500.0f;

  final TouchImageView imageView;

  private final AccelerateDecelerateInterpolator interpolator;
  private final long startTime;
  private final float targetScale;
  private final float startScale;
  private final float targetX;
  private final float targetY;
  private final boolean stretch;
  private final PointF startTouch;
  private final PointF endTouch;

  public ZoomAnimation(TouchImageView imageView, float scale, float focusX, float focusY, boolean stretchImageToSuper) {
    this.imageView = imageView;
    interpolator = new AccelerateDecelerateInterpolator();
    TouchImageView.setState(imageView, TouchImageState.ANIMATE_ZOOM);
    startTime = System.currentTimeMillis();
    startScale = TouchImageView.getScale(imageView);
    targetScale = scale;
    stretch = stretchImageToSuper;
    final PointF center = imageView.transformTouchToBitmap(focusX, focusY, false);
    targetX = center.x;
    targetY = center.y;
    startTouch = TouchImageView.transformBitmapToTouch(imageView, targetX, targetY);
    endTouch = new PointF(TouchImageView.getViewWidth(imageView) / 2, TouchImageView.getViewHeight(imageView) / 2);
  }

  @Override public void run() {
    // Elapsed time as a fraction clamped to 1, so a late frame still lands on the end values
    // instead of overshooting.
    final float t = Math.min(1f, (System.currentTimeMillis() - startTime) / ANIMATION_DURATION);
    final float interpolation = interpolator.getInterpolation(t);
    // Scale factor relative to the current scale.
    final double targetZoom =
        (double) (startScale + interpolation * (targetScale - startScale)) / TouchImageView.getScale(imageView);
    imageView.scaleImage(targetZoom, targetX, targetY, stretch);

    // This is where the focus point should be now, moved linearly in eased time from its starting
    // screen position to the view centre; the translation below closes the gap to where the point
    // actually sits after scaling.
    final float deltaX = (endTouch.x - startTouch.x) * interpolation + startTouch.x;
    final float deltaY = (endTouch.y - startTouch.y) * interpolation + startTouch.y;
    final PointF currentTouch = TouchImageView.transformBitmapToTouch(imageView, targetX, targetY);
    TouchImageView.getTransformMatrix(imageView).postTranslate(deltaX - currentTouch.x, deltaY - currentTouch.y);
    imageView.fixScaleTranslation();
    imageView.setImageMatrix(TouchImageView.getTransformMatrix(imageView));

    if (interpolation < 1f) {
      imageView.postOnAnimation(this);
    }
    else {
      TouchImageView.setState(imageView, TouchImageState.NONE);
    }
  }
}
