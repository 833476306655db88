/*
 * Keeps one DefaultConstants created at class load and returns that same instance on every call.
 */
package com.dorvano.client.application;

public abstract class ConstantsHolder
{
    private static final BaseConstants instance = new DefaultConstants();

    public static BaseConstants getConstants()
    {
        return instance;
    }
}
