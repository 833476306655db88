/*
 * Runs one of two actions, chosen by kind. Kind 0 takes the operation from operationHook, passes
 * an OPERATION_CANCELED error to completion.b when that operation is non-null and its l() returns
 * true, and then clears the hook. Every other kind starts a Play Store install referrer lookup.
 * That path builds an InstallReferrerClient from the application context and wraps it in a hook.
 * It then starts the connection with an InstallReferrerHandler whose two callbacks share one fetch
 * block and one completion.
 */
package com.dorvano.client.application;

import android.content.Context;

import app.callbacks.AppLog;
import errors.ErrorCode;
import errors.Errors;
import com.android.installreferrer.api.InstallReferrerClient;

import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.dorvano.client.layout.fragments.customer.HookCallback;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.core.deeplinks.CustomerInvitationCallback;
import com.dorvano.core.deeplinks.InstallReferrerHandler;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

public final class DeepLinkFetchBlock
    implements Blocks.Block {
  public final Hook completion;
  public final Hook operationHook;
  public final int kind;

  public DeepLinkFetchBlock(Hook operationHook, Hook completion, int kind) {
    this.kind = kind;
    this.operationHook = operationHook;
    this.completion = completion;
  }

  @Override
  public final void b() {
    switch (kind) {
      default: {
        AppLog.info("AppLinks", "Fetching deep link from the PlayStore install referrer.");
        // One completion gathers a HookCallback on operationHook (3), a MultiActionBlock (17) and
        // a HookBlock on completion (6); both handlers below report to it.
        final Blocks.Completion callback =
            new Blocks.Completion<>(new HookCallback(operationHook, 3), new MultiActionBlock(17),
                new HookBlock(completion, 6));
        final Context context = BaseApplication.getAppContext();
        // A null application context throws IllegalArgumentException before the referrer client
        // builder is reached.
        if (context == null) {
          throw new IllegalArgumentException("Please provide a valid Context.");
        }
        final InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        // The client lives in a hook so the fetch block and the connection handler read the same
        // instance.
        final Hook<InstallReferrerClient> clientHook = new Hook<>(mReferrerClient);
        final HookBlock fetchLink = new HookBlock(clientHook, 7);
        // Both handlers are built from the same fetchLink and callback, so either connection
        // outcome ends in the same completion.
        final CustomerInvitationCallback successHandler = new CustomerInvitationCallback(fetchLink, callback);
        final CustomerInvitationCallback failureHandler = new CustomerInvitationCallback(fetchLink, callback);
        AppLog.info("AppLinks", "Connecting to the Play Store app.");
        mReferrerClient.startConnection(new InstallReferrerHandler(successHandler, clientHook, failureHandler));
        break;
      }
      case 0: {
        final Operation operation = (Operation) operationHook.a();
        if (operation != null && operation.l()) {
          final com.syvonia.jfkit.data.Error error = Errors.create(ErrorCode.OPERATION_CANCELED, null);
          completion.b(error);
        }
        // The hook is cleared whether or not the cancellation error was sent.
        operationHook.b(null);
        break;
      }
    }
  }
}
