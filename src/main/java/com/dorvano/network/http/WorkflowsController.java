package com.dorvano.network.http;

import android.net.Uri;

public final class WorkflowsController extends HttpController
{

  //****************************************************************************
  //*************** INITIALIZATION
  //****************************************************************************

  /**
   * Class constructor.
   *
   * @param baseUri The server base url to use with HTTP messaging.
   */
  public WorkflowsController(Uri baseUri)
  {
    // No path segment is added, unlike CustomerFrontEndController, so requests resolve directly
    // under baseUri.
    super(baseUri);
  }

  //****************************************************************************
  //*************** INTERFACE - Controller
  //****************************************************************************

  @Override
  public final String getLogTagPrefix()
  {
    // Fixed tag prefix for this controller's logging.
    return "HTTPWorkflowsController";
  }
}
