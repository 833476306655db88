/*
 * Abstract overlay view base that logs construction, attach, detach and finalization under a log
 * tag. The constructor that takes the scanner activity uses a fixed tag. The attribute-set
 * constructor, used for layout inflation, derives the tag from getLogTagPrefix, which is the class
 * name by default. getActivity unwraps the context chain to find the hosting Activity.
 */
package com.dorvano.roots;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import app.callbacks.AppLog;
import app.callbacks.LogTagged;
import app.callbacks.LogTagSupplier;

import com.dorvano.client.layout.activities.BarcodeScannerActivity;
import com.syvonia.jfkit.utilities.Utilities;

public abstract class BaseOverlayView extends View implements LogTagged {

  private final LogTagSupplier logTag;

  /**
   * The tag is fixed here for every subclass, unlike the attribute-set constructor below.
   */
  public BaseOverlayView(final BarcodeScannerActivity context) {
    super(context);

    this.logTag = new LogTagSupplier("BarcodeScannerOverlayView");

    AppLog.debugTagged(this.logTag, "Allocated.");
  }

  public BaseOverlayView(final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);

    // getLogTagPrefix runs during construction, before subclass fields are initialized, so an
    // override must not depend on them.
    this.logTag = new LogTagSupplier(this.getLogTagPrefix());

    AppLog.debugTagged(this.logTag, "Allocated.");
  }

  @CallSuper
  @Override
  public final void onAttachedToWindow() {
    AppLog.debugTagged(this, "onAttachedToWindow");

    super.onAttachedToWindow();
  }

  @CallSuper
  @Override
  public final void onDetachedFromWindow() {
    AppLog.debugTagged(this, "onDetachedFromWindow");

    super.onDetachedFromWindow();
  }

  /**
   * Walks each ContextWrapper layer via getBaseContext and returns the first layer the lookup
   * resolves to an Activity. It returns null once a context that is not a wrapper, or a null
   * context, is reached.
   */
  public Activity getActivity() {
    Context context = this.getContext();
    while (context instanceof ContextWrapper) {
      final Activity temp = Utilities.b(Activity.class, context);
      if (temp != null) {
        return temp;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }

    return null;
  }

  public String getLogTagPrefix() {
    return this.getClass().getName();
  }

  @Override
  public LogTagSupplier getLogTag() {
    return this.logTag;
  }

  @CallSuper
  @Override
  public final void finalize() throws Throwable {
    AppLog.debugTagged(this, "Finalized.");

    super.finalize();
  }
}
