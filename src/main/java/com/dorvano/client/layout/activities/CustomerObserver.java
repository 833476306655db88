/*
 * Passes its master object straight to the base observer and declares itself a web home host,
 * adding nothing else.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.customer.WebHomeHost;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class CustomerObserver extends BaseObserver implements WebHomeHost
{
    public CustomerObserver(Object master)
    {
        super(master);
    }
}
