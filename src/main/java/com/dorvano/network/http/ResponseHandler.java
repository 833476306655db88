/*
 * Adapts asynchronous results to one Blocks.Completion, with kind choosing how a result is
 * decoded. As a success block it turns an HTTP response body into text, a chat-image result, a
 * boolean, a workflow execution or a count, and reports a request error when the body or a
 * required field is missing. As a failure block it wraps the throwable. It also acts as a Google
 * Play services task listener that passes a fetched token string, a failure or a cancellation to
 * the same completion.
 */
package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import app.auth.DispatchBlock;
import app.callbacks.AppLog;
import app.device.JsonUtils;

import com.dorvano.data.ChatSendImageResult;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;

import org.json.JSONObject;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import okhttp3.ResponseBody;

public final class ResponseHandler
  implements Blocks.SuccessBlock, Blocks.FailureBlock, OnCanceledListener, OnFailureListener,
  OnSuccessListener
{
  /**
   * This selector drives both paths. FrontEndController uses 0 and 1 for assistance photos and 2
   * and 3 for chat photos.
   */
  public final int kind;
  public final Blocks.Completion completion;

  public ResponseHandler(int kind, Blocks.Completion completion)
  {
    this.kind = kind;
    this.completion = completion;
  }

  @Override
  public void a_4(Object result)
  {
    Blocks.Completion block;
    Object value;
    switch (kind)
    {
      case 0:
        // Kind 0 returns the body as text, and only a null from readBody, caused by a missing body
        // or a read failure, becomes an error.
        String bodyText = HttpController.readBody((ResponseBody)result);
        block = completion;
        if (bodyText == null)
        {
          block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
        }
        else
        {
          block.c(bodyText);
        }
        return;
      case 2:
        JSONObject json = JsonUtils.parseObject(HttpController.readBody((ResponseBody)result));
        block = completion;
        if (json == null)
        {
          block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
        }
        else
        {
          String messageId = JsonUtils.getStringOrDefault(json, "chatmsgid", null);
          // An absent or empty "chatmsgid" fails the whole result, even when a thumbnail is
          // present.
          if (TextUtils.isEmpty(messageId))
          {
            block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing chat message ID in response.", null), false);
          }
          else
          {
            Bitmap thumbnail = null;
            String thumbnailBase64 = JsonUtils.getStringOrDefault(json, "thumbnail", null);
            // The thumbnail is optional. Without it the result carries a null bitmap; with it the
            // Base64 text is decoded with the default flags and then decoded as an image.
            if (thumbnailBase64 != null)
            {
              byte[] thumbnailData = Base64.decode(thumbnailBase64, 0);
              thumbnail = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
            }
            block.c(new ChatSendImageResult(messageId, thumbnail));
          }
        }
        return;
      case 4:
        json = JsonUtils.parseObject(HttpController.readBody((ResponseBody)result));
        block = completion;
        if (json == null)
        {
          block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
        }
        else
        {
          // Kinds 4 and 5 both read a required "exists" flag. A missing field gives null and an
          // error, while false is passed on as a valid answer.
          Boolean conversationExists =
            JsonUtils.getBooleanOrNull("exists", json);
          if (conversationExists == null)
          {
            block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'exists'.", null), false);
          }
          else
          {
            block.c(conversationExists);
          }
        }
        return;
      case 5:
        json = JsonUtils.parseObject(HttpController.readBody((ResponseBody)result));
        block = completion;
        if (json == null)
        {
          block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
        }
        else
        {
          Boolean eventExists = JsonUtils.getBooleanOrNull("exists", json);
          if (eventExists == null)
          {
            block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'exists'.", null), false);
          }
          else
          {
            block.c(eventExists);
          }
        }
        return;
      case 6:
        json = JsonUtils.parseObject(HttpController.readBody((ResponseBody)result));
        if (json == null)
        {
          completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
        }
        else
        {
          boolean isSubmitted = JsonUtils.optBooleanOrDefault("isSubmitted", json);
          String executionId = JsonUtils.getStringOrDefault(json, "_id", null);
          JSONObject workflowData = JsonUtils.getObjectOrNull("workflow", json);
          String workflowId = JsonUtils.getStringOrDefault(workflowData, "_id", null);
          String workflowName = JsonUtils.getStringOrDefault(workflowData, "name", null);
          // A result needs the top-level "_id" plus both "_id" and "name" of the nested "workflow"
          // object. For example, {"_id":"e1","workflow":{"_id":"w1","name":"Intake"}} yields
          // execution e1 of workflow w1, while dropping "name" yields the "Missing fields." error.
          Workflow workflow = ((workflowId == null) || (workflowName == null)) ?
            null : new Workflow(workflowId, workflowName);
          WorkflowExecution data = ((executionId == null) || (workflow == null)) ?
            null : new WorkflowExecution(executionId, workflow, isSubmitted);
          if (data == null)
          {
            block = completion;
            Error missingFieldsErr =
              ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing fields.", null);
            block.b(missingFieldsErr, false);
          }
          else
          {
            block = completion;
            value = data;
            // Only this path leaves the switch, and the shared call after it delivers the
            // execution to the completion.
            break;
          }
        }
        return;
      case 7:
        json = JsonUtils.parseObject(HttpController.readBody((ResponseBody)result));
        block = completion;
        if (json == null)
        {
          block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Response body corrupted.", null), false);
        }
        else
        {
          Integer totalEvents = JsonUtils.getIntOrNull("tot", json);
          if (totalEvents == null)
          {
            block.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Missing field 'tot'.", null), false);
          }
          else
          {
            block.c(totalEvents);
          }
        }
        return;
      // Kind 8 and every kind without its own case pass the result through untouched, still unread
      // if it is a response body.
      case 8:
        block = completion;
        value = result;
        break;
      default:
        block = completion;
        value = result;
        break;
    }
    block.c(value);
  }

  @Override
  public void i(Throwable failure)
  {
    Error error;
    switch (kind)
    {
      // Kinds 1 and 3, the failure halves of the photo and chat-photo uploads, wrap the throwable
      // with a message naming that upload.
      case 1:
        error = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to upload image.", failure);
        completion.b(error, false);
        break;
      case 3:
        error = ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to send chat room image message.", failure);
        completion.b(error, false);
        break;
      default:
        Error outerErr = (Error)Utilities.b(Error.class, failure);
        error = null;
        // Other kinds try to replace the failure with an error derived from the cause of outerErr.
        // They do this only when outerErr is non-null and its check against the REQUEST_FAILED
        // code and "Network" passes; if that yields null, the original throwable is reported
        // unchanged.
        if (outerErr != null && outerErr.a(ErrorCode.REQUEST_FAILED.getCode(), "Network"))
        {
          Throwable netErr = outerErr.getCause();
          DispatchBlock mapInnerErr = new DispatchBlock(0);
          error = (Error)Utilities.j(Utilities.b(Error.class, netErr), mapInnerErr);
        }
        // Prefer the inner network error when one was found.
        Throwable reported = (error != null) ? error : failure;
        completion.b(reported, false);
    }
  }

  @Override
  public void onFailure(Exception exception)
  {
    AppLog.error("FirebaseMessagingService", "Failed to fetch token.");
    // Task failures and cancellations both use Integer.MAX_VALUE as the code with the
    // "FirebaseMessagingService" domain, and only failures carry the exception as cause.
    Error fetchTokenErr = new Error(Integer.MAX_VALUE, "FirebaseMessagingService", "Task failed.", exception);
    completion.b(fetchTokenErr, false);
  }

  @Override
  public void onSuccess(Object tokenObject)
  {
    // The task result is cast straight to String, so this listener fits only tasks that produce a
    // token string.
    String token = (String)tokenObject;
    AppLog.info("FirebaseMessagingService", "Token fetched.");
    completion.c(token);
  }

  @Override
  public void onCanceled()
  {
    AppLog.info("FirebaseMessagingService", "Fetch token task canceled.");
    Error fetchTokenCanceledErr = new Error(Integer.MAX_VALUE, "FirebaseMessagingService", "Task canceled.", null);
    completion.b(fetchTokenCanceledErr, false);
  }
}
