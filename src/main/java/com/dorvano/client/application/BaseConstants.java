package com.dorvano.client.application;

public abstract class BaseConstants
{
    /**
     * Private, so DefaultConstants and other subclasses cannot read it.
     */
    private static final int size = 72;

    /**
     * A restricted build hides the customer's account row and the call button of the home screen.
     * This build is not one.
     */
    public final boolean restrictedMode = false;
}
