/*
 * A BaseObserver over the given object that also declares IdentityHost and adds no members of its
 * own.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.customer.IdentityHost;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class IdentityHostObserver extends BaseObserver implements IdentityHost {

    public IdentityHostObserver(final Object object) {

        super(object);
    }
}
