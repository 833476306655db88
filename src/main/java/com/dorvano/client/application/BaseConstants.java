package com.dorvano.client.application;

public abstract class BaseConstants
{
    /**
     * Private, so DefaultConstants and other subclasses cannot read it.
     */
    private static final int size = 72;
}
