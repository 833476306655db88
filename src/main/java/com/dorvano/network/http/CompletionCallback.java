package com.dorvano.network.http;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP callback class requiring either completion on success or error on failure.
 */
public final class CompletionCallback implements Callback
{
  //****************************************************************************
  //*************** INTERFACE - Callback
  //****************************************************************************
  final Blocks.Completion completion;

  /**
   * Class constructor accepting data gathering block to handle the result.
   *
   * @param completion A {@code completion} will handle the response
   */
  public CompletionCallback(Blocks.Completion completion)
  {
    this.completion = completion;
  }

  @Override
  public final void onFailure(Call call, IOException e)
  {
    // The IOException becomes the cause of an HTTP_ERROR, passed to completion.b with false.
    final Error error = ErrorFactory.create(ErrorCode.HTTP_ERROR, "HTTP call failed.", e);
    completion.b(error, false);
  }

  @Override
  public final void onResponse(Call call, Response response)
  {
    ResponseBody body = response.body();
    // The success path needs both response.e() and a non-null body. Otherwise response.d becomes
    // the inner error's code and the body text its message.
    if (response.isSuccessful() && body != null)
    {
      completion.c(body);
    }
    else
    {
      final Error netErr = new Error(response.code(), "Server", HttpController.readBody(body), null);
      final Error error = ErrorFactory.create(ErrorCode.REQUEST_FAILED,
        "Request failed.", netErr);
      completion.b(error, false);
    }

    // Runs on both paths, after completion has already been given the body or the error.
    response.close();
  }
}
