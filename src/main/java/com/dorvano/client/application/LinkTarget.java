/*
 * Two places a link can open: default handling or the web.
 */
package com.dorvano.client.application;

public enum LinkTarget
{
    DEFAULT,
    WEB
}
