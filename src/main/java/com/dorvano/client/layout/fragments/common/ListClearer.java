package com.dorvano.client.layout.fragments.common;

import java.util.List;


/**
 * Clears the given list and returns whether it contained any items.
 */
public final class ListClearer implements java.util.function.Function
{
    // Methods

    @Override
    public final Object apply(Object arg)
    {
        // The argument must be a List. Anything else throws ClassCastException, and null throws on
        // isEmpty.
        List<?>arg_ = (List<?>)arg;

        List<?>data = arg_;
        // An empty list is not cleared and gives false.
        if (data.isEmpty())
        {
            return (Boolean)false;
        }

        data.clear();
        return (Boolean)true;
    }
}
