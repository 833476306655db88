/*
 * The two request verbs that execute maps onto OkHttp methods.
 */
package com.dorvano.network.http;

public enum HttpMethod
{
  GET,
  POST,
}
