package com.dorvano.network.http;

import android.net.Uri;

public final class ExpertFrontEndController extends FrontEndController
{
  /**
   * Class constructor.
   *
   * @param baseUri The server base url to use with HTTP messaging.
   */
  public ExpertFrontEndController(Uri baseUri)
  {
    // No path segment is added here, so calls resolve directly under baseUri.
    super(baseUri);
  }

  //****************************************************************************
  //*************** INTERFACE - Controller
  //****************************************************************************

  @Override
  public final String getLogTagPrefix()
  {
    return "HTTPExpertFrontEndController";
  }
}
