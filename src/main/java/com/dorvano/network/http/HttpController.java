/*
 * Base class for HTTP clients. Each instance holds a base URI, and its get, post and getWithAuth
 * calls resolve a path part against it and hand off to the static execute. execute builds an
 * OkHttp request, enqueues it on one client shared by all controllers, and routes the outcome
 * through CompletionCallback to the given completion, so every call returns before the response
 * arrives. readBody and jsonBody are shared helpers that turn response bodies into text and JSON
 * objects into request bodies.
 */
package com.dorvano.network.http;

import android.net.Uri;

import app.callbacks.AppLog;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public abstract class HttpController extends BaseLoggable
{

  /**
   * One client serves the whole process, so every subclass shares its connection pool and the
   * 60-second connect, read and write timeouts set below.
   */
  private static final OkHttpClient client;

  static
  {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(60, TimeUnit.SECONDS);
    builder.readTimeout(60, TimeUnit.SECONDS);
    builder.writeTimeout(60, TimeUnit.SECONDS);
    client = builder.build();
  }

  private static final String TAG = "HTTPController";

  //****************************************************************************
  //*************** MEMBERS - Properties
  //****************************************************************************

  private final Uri baseUri;

  //****************************************************************************
  //*************** INITIALIZATION
  //****************************************************************************

  /**
   * Class constructor.
   *
   * @param apiUri Provides base URL.
   */
  public HttpController(Uri apiUri)
  {
    baseUri = apiUri;
  }

  //****************************************************************************
  //*************** INTERFACE - HTTPController
  //****************************************************************************

  public static String readBody(ResponseBody body)
  {
    String contentStr = null;
    try
    {
      if (body != null)
      {
        // string() reads the whole body, and OkHttp allows this only once per body, so callers
        // cannot read the same body again. Null comes back for a null body or a read failure.
        contentStr = body.string();
      }
    }
    catch (IOException e)
    {
      AppLog.error(TAG, "Failed to get string from response body.");
    }
    return contentStr;
  }

  public static RequestBody jsonBody(JSONObject jsonIn)
  {
    final MediaType mediaType =
      MediaType.parse("application/json; charset=utf-8");
    final String msgJson = jsonIn.toString();
    return RequestBody.create(mediaType, msgJson);
  }


  public static void execute(HttpMethod method,
    Uri url,
    Map headers,
    RequestBody body,
    Blocks.Completion completion)
  {

    Request.Builder builder =
      new Request.Builder();
    builder.url(url.toString());

    if (headers != null)
    {
      Set<String> keys = headers.keySet();
      for (String key : keys)
      {
        // A header whose value is null is skipped rather than sent, so a null token or user in
        // AuthInfo just omits that header.
        final String hVal = (String)headers.get(key);
        if (hVal != null)
        {
          builder.addHeader(key, hVal);
        }
      }
    }

    switch (method)
    {
      case GET:
        builder.method("GET", null);
        break;
      case POST:
        if (body == null)
        {
          // A POST with no body sends an empty JSON object, "{}", because OkHttp rejects a POST
          // without a request body.
          body = jsonBody(new JSONObject()); // Empty body
        }
        builder.method("POST", body);
        break;
    }

    CompletionCallback cb = new CompletionCallback(completion);

    final OkHttpClient httpClient = client;
    final Request request = builder.build();

    httpClient.newCall(request).enqueue(cb);
  }

  public final void getWithAuth(AuthInfo auth,
    String urlPart,
    Blocks.Completion completion)
  {
    // Unlike get, this hands the response to two SpeechResponseBlock instances, built with 2 and 3
    // around the caller's completion, instead of to the completion directly.
    execute(HttpMethod.GET,
      ApiEndpoints.buildUrl(baseUri, urlPart),
      auth.toHeaders(),
      null,
      new Blocks.Completion<>(
        new SpeechResponseBlock(2, completion),
        new SpeechResponseBlock(3, completion)));
  }

  public final void get(String urlPart,
    HashMap headers,
    Blocks.Completion completion)
  {
    execute(HttpMethod.GET,
      ApiEndpoints.buildUrl(baseUri, urlPart),
      headers,
      null,
      completion);
  }

  public final void post(String urlPart,
    HashMap headers,
    RequestBody body,
    Blocks.Completion completion)
  {
    execute(HttpMethod.POST,
      ApiEndpoints.buildUrl(baseUri, urlPart),
      headers,
      body,
      completion);
  }

}
