package com.dorvano.network.http;

import com.dorvano.roots.BaseLoggable;

import java.util.HashMap;

/**
 * Defines HTTP authentication information.
 */
public final class AuthInfo extends BaseLoggable
{
  /**
   * The authenticated token to use in server network calls.
   */
  public final String token;

  /**
   * The authenticated user identifier to use in server network calls.
   */
  public final String user;

  /**
   * Class constructor.
   *
   * @param userId The authenticated user identifier.
   * @param token  The authenticated token to use in server network calls.
   */
  public AuthInfo(String userId, String token)
  {
    // The parameter order is userId then token, the reverse of the field order.
    this.token = token;
    user = userId;
  }

  //****************************************************************************
  //*************** INTERFACE - AuthInfo
  //****************************************************************************

  /**
   * Generate this authentication information as needed in a server network call
   * header.
   *
   * @return This authentication information as HTTP headers
   */
  public final HashMap toHeaders()
  {
    // A fresh map on each call, so a caller can add headers without affecting other requests.
    HashMap headers = new HashMap();
    // A null token or user stays in the map. execute skips null header values instead of sending
    // them.
    headers.put("x-acty-token", token);
    headers.put("x-acty-user", user);

    return headers;
  }

  @Override
  public final String getLogTagPrefix()
  {
    return "HTTPController.AuthInfo";
  }
}
