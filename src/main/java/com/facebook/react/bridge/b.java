package com.facebook.react.bridge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.appcompat.app.e0_2;

import com.google.ar.core.InstallActivity;

import widget.AppConfig;

/** Holds direct calls to newer platform APIs. */
public abstract class b {
  public static void D(final AppConfig layoutParams) {
    layoutParams.setFocusable(16);
  }

  /** Returns the fallback notification channel. */
  public static NotificationChannel e(final NotificationManager notificationManager) {
    // Reads the channel by the same id that g creates; returns null if no channel with that id
    // exists.
    return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
  }

  /** Creates the fallback notification channel. */
  public static NotificationChannel g(final String channelName) {
    // The id must match the one read back in e.
    return new NotificationChannel(
        "fcm_fallback_notification_channel", channelName, NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static VibrationEffect k(long milliseconds) {
    // Uses the device's default amplitude, so only the duration varies.
    return VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
  }

  /**
   * Registers the receiver with the given flags.
   *
   * @param context The context on which to register the receiver
   * @param receiver The broadcast receiver we want to register
   * @param filter The intent filter that corresponds to this receiver
   * @param flags Flags passed to Context.registerReceiver.
   */
  public static void q(
      Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
    // The flags go straight to registerReceiver; this overload needs API 26 or later.
    context.registerReceiver(receiver, filter, flags);
  }

  public static void r(MediaPlayer mediaPlayer, long seekMs) {
    // SEEK_CLOSEST lands on the nearest frame, not only a sync frame, which can make seeking
    // slower.
    mediaPlayer.seekTo(seekMs, MediaPlayer.SEEK_CLOSEST);
  }

  public static void s(StrictMode.ThreadPolicy.Builder threadPolicyBuilder) {
    threadPolicyBuilder.detectUnbufferedIo();
  }

  public static void u(StaticLayout.Builder staticLayoutBuilder, int justificationMode) {
    staticLayoutBuilder.setJustificationMode(justificationMode);
  }

  public static void A(final AppConfig layoutParams) {
    layoutParams.setJustificationMode(0);
  }

  public static void v(final TextPaint paint) {
    // Passing null clears any font variation settings.
    paint.setFontVariationSettings(null);
  }

  public static void w(final TextPaint paint, final String fontVariation) {
    paint.setFontVariationSettings(fontVariation);
  }

  public static void y(
      InstallActivity installActivity,
      e0_2 broadcastReceiver,
      IntentFilter filter) {
    // RECEIVER_EXPORTED lets other apps send broadcasts to this receiver.
    installActivity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
  }
}
