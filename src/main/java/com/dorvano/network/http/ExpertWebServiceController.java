/*
 * Expert-side web-service client whose single call posts an SMS request payload, with the caller's
 * auth headers, to the "sendsms" path under the given endpoint URL.
 */
package com.dorvano.network.http;

import android.net.Uri;

import app.device.JsonUtils;

import com.syvonia.jfkit.data.Blocks;

import java.util.Objects;

import org.json.JSONObject;

public final class ExpertWebServiceController extends HttpController
{

  //****************************************************************************
  //*************** INITIALIZATION
  //****************************************************************************

  /**
   * Class constructor.
   *
   * @param endpointUrl Provides web service url.
   */
  public ExpertWebServiceController(Uri endpointUrl)
  {
    super(endpointUrl);
  }

  //****************************************************************************
  //*************** INTERFACE - HTTPExpertWebServiceController
  //****************************************************************************

  public final void sendSms(AuthInfo auth,
    JSONObject jsob,
    String platform,
    String dateExpiration, boolean visibilityOperator, Blocks.Completion completion)
  {
    // The three extra fields are written into the caller's own JSONObject only when platform is
    // not exactly "app", and a null platform also counts as not "app". For example, platform "web"
    // adds dateExpiration, platform and visibilityOperator, while "app" sends jsob unchanged.
    if (!Objects.equals(platform, "app"))
    {
      JsonUtils.putSafely(jsob, "dateExpiration", dateExpiration);
      JsonUtils.putSafely(jsob, "platform", platform);
      JsonUtils.putSafely(jsob, "visibilityOperator", visibilityOperator);
    }

    // The request is sent asynchronously, and the completion receives the raw response body on
    // success.
    post("sendsms",
      auth.toHeaders(),
      jsonBody(jsob),
      completion);
  }

  //****************************************************************************
  //*************** INTERFACE - Controller
  //****************************************************************************

  @Override
  public final String getLogTagPrefix()
  {
    return "HTTPExpertWebServiceController";
  }
}
