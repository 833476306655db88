/*
 * Three ways to treat errors: collect, handle or ignore them.
 */
package com.dorvano.client.application;

public enum ErrorHandlingPolicy
{
    COLLECT,
    HANDLE,
    IGNORE
}
