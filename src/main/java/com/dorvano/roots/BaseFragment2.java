/*
 * Abstract fragment base that logs each lifecycle callback under a per-class tag and tracks
 * created, started and resumed flags alongside a layout-pending flag. The pending flag starts
 * true, and onStart calls layoutIfReady, which runs updateLayout once the fragment is started and
 * has a view, then clears the flag. onDestroyView and onDestroy set it back to true, so the next
 * start lays out again. Subclasses hook in through prepareLayout, prepareVoiceCommands,
 * updateLayout and the action handlers.
 */
package com.dorvano.roots;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.callbacks.AppLog;
import app.callbacks.LogTagged;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import app.device.ToolbarConfig;

import com.dorvano.persistence.WeakRunnable;
import com.syvonia.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;

import java.lang.ref.WeakReference;

public abstract class BaseFragment2 extends Fragment implements LogTagged {

  private final LogTagSupplier logTag;
  private boolean created;
  private boolean started;
  private boolean resumed;
  /**
   * Starts true so that the first onStart with a view present triggers updateLayout.
   */
  private boolean layoutPending = true;
  protected final ToolbarConfig voiceCommands;

  /**
   * createVoiceCommands and getLogTagPrefix both run here, before subclass field initializers, so
   * overrides must not depend on subclass fields.
   */
  public BaseFragment2() {
    // voiceCommands holds the configuration returned by createVoiceCommands().
    this.voiceCommands = this.createVoiceCommands();
    this.logTag = new LogTagSupplier(getLogTagPrefix());
    AppLog.debugTagged(this.logTag, "Allocated.");
  }

  @Override
  public void onStart() {
    AppLog.debugTagged(this, "onStart");

    super.onStart();

    // Set before layoutIfReady, which does nothing unless started is true.
    this.started = true;

    this.layoutIfReady();
  }

  @Override
  public void onStop() {
    AppLog.debugTagged(this, "onStop");

    this.started = false;

    super.onStop();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    AppLog.debugTagged(this, "onCreate");

    super.onCreate(savedInstanceState);

    this.created = true;
  }

  @CallSuper
  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container, final Bundle savedInstanceState) {
    AppLog.debugTagged(this, "onCreateView");

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @CallSuper
  @Override
  public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
    AppLog.debugTagged(this, "onViewCreated");

    // prepareLayout runs on every view creation; voice commands are prepared after it, and only
    // when createVoiceCommands returned a non-null config, which the default does not.
    this.prepareLayout(view, savedInstanceState);

    if (this.voiceCommands != null) {
      this.prepareVoiceCommands(view.getContext(), this.voiceCommands);
    }
  }

  @CallSuper
  @Override
  public final void onActivityCreated(final Bundle savedInstanceState) {
    AppLog.debugTagged(this, "onActivityCreated");

    super.onActivityCreated(savedInstanceState);
  }

  @CallSuper
  @Override
  public void onResume() {
    AppLog.debugTagged(this, "onResume");

    super.onResume();

    this.resumed = true;
  }

  @Override
  public void onPause() {
    AppLog.debugTagged(this, "onPause");

    this.resumed = false;

    super.onPause();
  }

  @Override
  public final void onSaveInstanceState(final Bundle outState) {
    AppLog.debugTagged(this, "onSaveInstanceState");
  }

  @CallSuper
  @Override
  public void onDestroyView() {
    AppLog.debugTagged(this, "onDestroyView");

    // Marks the layout stale so the next onStart with a new view calls updateLayout again.
    this.setLayoutPending(true);

    super.onDestroyView();
  }

  @CallSuper
  @Override
  public void onDestroy() {
    AppLog.debugTagged(this, "onDestroy");

    // If onDestroyView already set the flag, the setLayoutPending call below returns early and
    // posts nothing.
    this.created = false;
    this.setLayoutPending(true);

    super.onDestroy();
  }

  @CallSuper
  @Override
  public void onDetach() {
    AppLog.debugTagged(this, "onDetach");

    super.onDetach();
  }

  public String getLogTagPrefix() {
    return this.getClass().getName();
  }

  @Override
  public final LogTagSupplier getLogTag() {
    return this.logTag;
  }

  @Override
  public void onAttach(final Context context) {
    AppLog.debugTagged(this, "onAttach");

    super.onAttach(context);
  }

  @CallSuper
  @Override
  public void finalize() throws Throwable {
    AppLog.debugTagged(this, "Finalized.");

    super.finalize();
  }

  public final boolean isStarted() {
    return this.started;
  }

  public final boolean isFragmentResumed() {
    return this.resumed;
  }

  public final boolean hasView() {
    return (this.getView() != null);
  }

  @Nullable
  public Integer getMenuResId() {
    return null;
  }

  @Nullable
  public ToolbarConfig createVoiceCommands() {
    return null;
  }

  /**
   * These four action handlers return false unless a subclass overrides them.
   */
  public boolean handleDismissAction(final Insets direction) {
    return false;
  }

  public boolean handleLongPressAction(final Insets direction) {
    return false;
  }

  public boolean handleSwipeAction(final Insets direction) {
    return false;
  }

  public boolean handleSelectAction(final Insets direction) {
    return false;
  }

  @CallSuper
  public void updateLayout(@NonNull final View view) {
    AppLog.debugTagged(this, "onUpdateLayout");
  }

  public void prepareLayout(@NonNull final View view, final Bundle savedInstanceState) {
    AppLog.debugTagged(this, "onPrepareLayout");
  }

  public void prepareVoiceCommands(final Context context, final ToolbarConfig config) {
    AppLog.debugTagged(this, "onPrepareVoiceCommands");
  }

  public void onReady() {
  }

  /**
   * Tries three routes in order: a zero-delay post through the host when the lookup yields a
   * BaseActivity, the activity's own runOnUiThread for any other attached Activity, and the
   * main-thread handler, with a warning, when no activity is attached.
   */
  public final void runOnUiThread(final Runnable r) {
    final Activity activity = this.getActivity();
    final BaseActivity baseActivity =
            Utilities.b(BaseActivity.class, activity);
    if (baseActivity != null) {
      baseActivity.postDelayed(r, 0L);
    } else {
      if (activity != null) {
        activity.runOnUiThread(r);
      } else {
        AppLog.warnTagged(this, "UiThread not available: falling back to MainHandler.");
        MainThreadHandlers.runOnMainThread(r);
      }
    }
  }

  public final void setLayoutPending(final boolean pending) {
    // Returns early when nothing changes, so a task is posted only on a real transition; for
    // example, true set by onDestroyView and again by onDestroy posts once.
    if (this.layoutPending == pending) {
      return;
    }

    this.layoutPending = pending;

    // The posted task only holds weak references to this fragment.
    final WeakReference<BaseFragment2> reference = new WeakReference<>(this);
    final WeakRunnable layoutTask = new WeakRunnable(reference, 2);
    final WeakReference<BaseFragment2> targetReference = new WeakReference<>(this);
    // Posted with zero delay through the main-thread handler, so the task runs on a later
    // main-thread pass rather than inside this call.
    MainThreadHandlers.postDelayed(new WeakActivityTask(targetReference, layoutTask, 1), 0L);
  }

  public final void layoutIfReady() {
    // Needs both pending and started. When getView() is null the flag stays set, so a later call
    // can still lay out.
    if (this.layoutPending && this.started) {
      final View view = getView();
      if (view != null) {
        // The flag is cleared before updateLayout, so an updateLayout that calls layoutIfReady
        // again does not lay out twice.
        this.setLayoutPending(false);
        this.updateLayout(view);
      }
    }
  }

  /**
   * Only hides the keyboard, and only when the host is a BaseActivity; with any other host it does
   * nothing.
   */
  public final void closeHost() {
    final BaseActivity baseActivity =
            Utilities.b(BaseActivity.class, this.getActivity());

    if (baseActivity != null) {
      baseActivity.hideKeyboard();
    }
  }

  @Nullable
  public Integer getLayoutResId() {
    return null;
  }
}
