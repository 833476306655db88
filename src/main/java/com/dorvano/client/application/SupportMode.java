/*
 * Four support modes: off, native only, web only, or both.
 */
package com.dorvano.client.application;

public enum SupportMode
{
    DISABLED,
    NATIVE_ONLY,
    WEB_ONLY,
    WEB_AND_NATIVE
}
