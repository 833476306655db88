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

import xn.b0_2;
import xn.c0_2;
import xn.f0_2;
import xn.u_2;
import xn.y_2;
import xn.z_2;

import y.m1_2;

import zf.q8_2;

public abstract class HttpController extends BaseLoggable
{

  private static final z_2 client;

  /**
   * One client is built once and shared by every controller and every call. Each of the three
   * builder settings is 60 seconds.
   */
  static
  {
    y_2 builder = new y_2();
    builder.a(60, TimeUnit.SECONDS);
    builder.b(60, TimeUnit.SECONDS);
    builder.c(60, TimeUnit.SECONDS);
    client = new z_2(builder);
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

  public static String readBody(f0_2 body)
  {
    // Returns null when body is null or reading fails. Callers treat null as a corrupted body.
    String contentStr = null;
    try
    {
      if (body != null)
      {
        contentStr = body.F();
      }
    }
    catch (IOException e)
    {
      AppLog.error(TAG, "Failed to get string from response body.");
    }
    return contentStr;
  }

  /**
   * Reads jsonIn only and sends its text with the UTF-8 JSON media type.
   */
  public static b0_2 jsonBody(JSONObject jsonIn)
  {
    final u_2 mediaType =
      q8_2.b("application/json; charset=utf-8");
    final String msgJson = jsonIn.toString();
    return xn.b.f(msgJson, mediaType);
  }


  public static void execute(HttpMethod method,
    Uri url,
    Map headers,
    c0_2 body,
    Blocks.Completion completion)
  {

    m9.b builder =
      new m9.b(13);
    builder.K(url.toString());

    // A null header map is allowed. Keys and values must be Strings or the casts throw, and null
    // values are left out.
    if (headers != null)
    {
      Set<String> keys = headers.keySet();
      for (String key : keys)
      {
        final String hVal = (String)headers.get(key);
        if (hVal != null)
        {
          builder.a(key, hVal);
        }
      }
    }

    // A null method throws here.
    switch (method)
    {
      case GET:
        builder.A("GET", null);
        break;
      case POST:
        // POST always carries a body. A missing one becomes an empty JSON object, "{}".
        if (body == null)
        {
          body = jsonBody(new JSONObject()); // Empty body
        }
        builder.A("POST", body);
        break;
    }

    CompletionCallback cb = new CompletionCallback(completion);

    final z_2 httpClient = client;
    final m1_2 request = builder.d();

    // The outcome reaches completion only through cb.
    new bo.j_2(httpClient, request, false).e(cb);
  }

  /**
   * The caller's completion is wrapped, so both outcomes first pass through SpeechResponseBlock
   * kinds 2 and 3.
   */
  public final void getWithAuth(AuthInfo auth,
    String urlPart,
    Blocks.Completion completion)
  {
    execute(HttpMethod.GET,
      ApiEndpoints.buildUrl(baseUri, urlPart),
      auth.toHeaders(),
      null,
      new Blocks.Completion<>(
        new SpeechResponseBlock(2, completion),
        new SpeechResponseBlock(3, completion)));
  }

  /**
   * urlPart is resolved against baseUri through ApiEndpoints.buildUrl.
   */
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
    c0_2 body,
    Blocks.Completion completion)
  {
    execute(HttpMethod.POST,
      ApiEndpoints.buildUrl(baseUri, urlPart),
      headers,
      body,
      completion);
  }

}
