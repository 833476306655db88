/*
 * Runs one of three deep-link steps inside an asynchronous operation, chosen by mode, reading and
 * writing values held in Hook objects. Mode 0 hands a CustomerInvitation's company code to the
 * navigator. Mode 1 turns a CustomerInvitationDeepLink into a CustomerInvitation, fetching
 * customer parameters from the server when the link carries a p code. Any other mode makes the
 * invitation's company the default and records the outcome as a Boolean. Each branch either
 * finishes the operation itself or passes that duty to the callbacks it creates.
 */
package com.dorvano.core.deeplinks;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.layout.activities.DeepLinkObserver;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.http.HttpMethod;
import com.dorvano.network.http.ResponseHandler;
import com.dorvano.network.utilities.ApiEndpoints;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import app.dispatch.InvitationCallback;
import app.calls.CustomerInvitation;
import app.callbacks.AppLog;

import java.util.Locale;

@SuppressWarnings("unused")
public final class DeepLinkTask implements Blocks.Block {

  public final int mode;
  public final Hook invitationHook;
  public final Hook operationHook;
  public final Hook resultHook;
  public final DeepLinkObserver navigator;

  //region Initializers
  public DeepLinkTask(Hook invitationHook, Hook operationHook, Hook completionHook, DeepLinkObserver navigator, int mode) {
    this.mode = mode;
    this.invitationHook = invitationHook;
    this.operationHook = operationHook;
    this.resultHook = completionHook;
    this.navigator = navigator;
  }
  //endregion

  /**
   * Performs the operation.
   */
  @Override
  public final void b() {
    int mode = this.mode;
    Hook operationHook = this.operationHook;
    Hook resultHook = this.resultHook;
    DeepLinkObserver navigator = this.navigator;
    Hook invitationHook = this.invitationHook;

    switch (mode) {
      case 0: {
        //region --> Apply invitation data <--
        CustomerInvitation invitation = (CustomerInvitation)invitationHook.a();
        String companyCode = (invitation != null ? invitation.companyCode : null);
        // Mode 0: without a company code there is nothing to hand over, so the operation finishes
        // at once.
        if (TextUtils.isEmpty(companyCode)) {
          //region --> Finish operation if company code is missing <--
          AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a());
          //endregion
        }
        else {
          //region --> Hand the company code over <--
          Boolean resultValue = (Boolean)resultHook.a();
          // A missing Boolean counts as false: null gives fresh = true, Boolean.TRUE gives fresh =
          // false.
          boolean fresh = !(resultValue != null ? resultValue : false);
          // This branch does not finish the operation itself; that is left to the runnable given
          // to both the PayloadTask and the DispatchBlock.
          Runnable onComplete = new OperationRunnable(operationHook, 1);
          navigator.v(new PayloadTask(companyCode, fresh, onComplete, 0), new DispatchBlock(2, onComplete));
          //endregion
        }
        //endregion
      } break;
      case 1: {
        //region --> Apply deep link data <--
        CustomerInvitationDeepLink invitation = (CustomerInvitationDeepLink)invitationHook.a();
        // Mode 1: without a deep link nothing is written to resultHook and the operation just
        // finishes.
        if (invitation == null) {
          //region --> Finish operation <--
          AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a());
          //endregion
        }
        else {
          //region --> Download customer parameters if the link carries a parameters code <--
          String pid = invitation.getQueryParameter("p");
          // A missing p parameter is treated the same as an empty one.
          if (pid == null) {
            pid = "";
          }
          if (TextUtils.isEmpty(pid)) {
            //region --> No parameters attached <--
            CustomerInvitation customerInvitation = new CustomerInvitation(invitation, null);
            AppLog.info("AppLinks", String.format(Locale.US, "Customer invitation generated from deep link. [invitation = '%s']", customerInvitation));
            // The invitation is built from the link alone and stored before the operation
            // finishes, so whatever follows completion can read it.
            resultHook.b(customerInvitation);
            AsynchronousBlockOperation.w((AsynchronousBlockOperation)operationHook.a());
            //endregion
          }
          else {
            //region --> Downloading associated customer parameters <--
            AppLog.info("AppLinks", String.format(Locale.US, "Fetching invitation parameters. [code = '%s']", pid));
            // The success block gets the code, link and both hooks, and the failure block gets the
            // link, navigator and operation hook; this branch never finishes the operation,
            // leaving that to these callbacks.
            QueuePinFailureBlock onSuccess = new QueuePinFailureBlock(pid, invitation, resultHook, operationHook, 6);
            InvitationCallback onFailure = new InvitationCallback(14, invitation, navigator, operationHook);
            Blocks.Completion completion = new Blocks.Completion<>(onSuccess, onFailure);
            Uri serverUrl = ServerConnectionManager.getDefaultServerUri();
            // Callbacks nest outward: the request completion wraps this response completion, which
            // in turn wraps the success/failure completion built above.
            Blocks.Completion responseCompletion = new Blocks.Completion<>(new ResponseHandler(8, completion), new ResponseHandler(9, completion));
            // The code is appended to the path, so p=AB12 requests customerparameter/AB12 under
            // the fecli segment of the default server.
            Uri url = ApiEndpoints.buildUrl(serverUrl, "fecli", "customerparameter/" + pid);
            Blocks.Completion requestCompletion = new Blocks.Completion<>(new SpeechResponseBlock(9, responseCompletion), new SpeechResponseBlock(1, responseCompletion));
            HttpController.execute(HttpMethod.GET, url, null, null, requestCompletion);
            //endregion
          }
          //endregion
        }
        //endregion
      } break;
      default: {
        //region --> Apply invitation data <--
        CustomerInvitation invitation = (CustomerInvitation)invitationHook.a();
        String companyCode = (invitation != null ? invitation.companyCode : null);
        // Default mode swaps the roles of the two hooks: operationHook receives the Boolean and
        // resultHook holds the operation to finish.
        if (TextUtils.isEmpty(companyCode)) {
          //region --> No company code attached <--
          operationHook.b(Boolean.TRUE);
          AsynchronousBlockOperation.w((AsynchronousBlockOperation)resultHook.a());
          //endregion
        }
        else {
          //region --> Applying required default company <--
          BooleanResultRunnable onSuccess1 = new BooleanResultRunnable(operationHook, resultHook, 0);
          BooleanResultRunnable onFailure1 = new BooleanResultRunnable(operationHook, resultHook, 1);
          navigator.setDefaultCompany(companyCode, onSuccess1, onFailure1);
          //endregion
        }
        //endregion
      } break;
    }
  }
}
