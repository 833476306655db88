/*
 * Decides whether to download app skin updates for one company code, using two hooks filled
 * earlier: one for an error and one for a download flag. If errorHook holds a non-null value, the
 * operation in operationHook goes to AsynchronousBlockOperation.w and nothing else runs. A null
 * flag reports a MISSING_DATA error to callback, and a false flag logs and runs skipCallback. Only
 * a true flag queues a ServerHostBlock on the core client's executor, with a SpeechResponseBlock
 * as the second argument. The ServerHostBlock reports through a completion built from an
 * AppSkinInstaller and callback.
 */
package com.dorvano.client.application;

import app.callbacks.AppLog;
import app.dispatch.InvitationCallback;
import errors.ErrorCode;
import errors.Errors;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ServerHostBlock;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.Locale;

public final class AppSkinUpdateBlock
    implements Blocks.Block {
  public final Hook<Throwable> errorHook;
  public final Hook operationHook;
  public final Hook<Boolean> downloadFlagHook;
  public final InvitationCallback callback;
  public final String companyCode;
  /**
   * Runs directly when downloads are off, and is also handed to AppSkinInstaller on the download
   * path.
   */
  public final HookBlock skipCallback;
  public final Hook appSkinHook;
  public final Hook doneHook;

  public AppSkinUpdateBlock(
  Hook<Throwable> errorHook,
  Hook operationHook,
  Hook<Boolean> downloadFlagHook,
  InvitationCallback callback, String companyCode,
  HookBlock skipCallback,
  Hook appSkinHook,
  Hook doneHook) {
    this.errorHook = errorHook;
    this.operationHook = operationHook;
    this.downloadFlagHook = downloadFlagHook;
    this.callback = callback;
    this.companyCode = companyCode;
    this.skipCallback = skipCallback;
    this.appSkinHook = appSkinHook;
    this.doneHook = doneHook;
  }

  @Override
  public final void b() {
    // The error check comes first, so an earlier failure ends here even when the flag is missing
    // or true.
    if (errorHook.a() != null) {
      AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
      return;
    }
    // Kept as a Boolean so a missing value can be told apart from false; the unboxing below would
    // throw a NullPointerException on null.
    final Boolean shouldDownload = downloadFlagHook.a();
    if (shouldDownload == null) {
      callback.i(Errors.create(ErrorCode.MISSING_DATA, "Missing should download value."));
      return;
    }
    final boolean downloadEnabled = shouldDownload;
    if (!downloadEnabled) {
      AppLog.info("AppSkin", String.format(Locale.US, "Skipping app skin updates. [companyCode = '%s']", companyCode));
      skipCallback.b();
      return;
    }
    AppLog.info("AppSkin", String.format(Locale.US, "Downloading app skin updates. [companyCode = '%s']", companyCode));
    final AppSkinInstaller installer = new AppSkinInstaller(appSkinHook, companyCode, doneHook, skipCallback);
    // callback serves both as this completion's partner and as the target of the MISSING_DATA
    // report.
    final Blocks.Completion completion = new Blocks.Completion<>(installer, callback);
    // ServerHostBlock is built with 5 here, while SwitchedBlock kind 14 builds it with 0 for its
    // company lookup.
    CustomerCoreManager.getInstance().getClient().getExecutor()
        .b(new ServerHostBlock(companyCode, completion, 5),
            new SpeechResponseBlock(1, completion));
  }
}
