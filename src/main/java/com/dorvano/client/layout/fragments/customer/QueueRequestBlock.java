/*
 * Acts on a CustomerIdentitySelectionFragment target and writes a Customer2 request into JSON. In
 * a_4, index 0 disables interaction and posts an error dialog task, while any other index,
 * including 2, calls confirmDelete with false. In populate, index 2 writes full key names
 * including webtoken; every other index writes single-letter keys and leaves out the web token.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.activities.ErrorDialogTask;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.utilities.BaseObserver;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.JsonPopulator;
import app.device.MainThreadHandlers;

public final class QueueRequestBlock implements BaseObserver.ExecutionBlock, JsonPopulator {

    public final int index;
    public final Customer2 request;

    public QueueRequestBlock(final Customer2 request, final int index) {
        this.index = index;
        this.request = request;
    }

    @Override
    public void a_4(final Object target) {
        final CustomerIdentitySelectionFragment fragment = (CustomerIdentitySelectionFragment) target;
        switch (index) {
            case 0:
                // Runs only when interaction is enabled and a host exists. Disabling first makes
                // repeat triggers do nothing; the DelayedRunnable given to the dialog task is what
                // sets it back to true.
                if (fragment.isInteractionEnabled()) {
                    final IdentityHost host = fragment.getIdentityHost();
                    if (host != null) {
                        fragment.setInteractionEnabled(false);
                        final DelayedRunnable delayedRunnable = new DelayedRunnable(fragment, 1);
                        MainThreadHandlers.post(new ErrorDialogTask(7, host, request, delayedRunnable));
                    }
                }
                return;
            default:
                fragment.confirmDelete(request, false);
                return;
        }
    }

    @Override
    public void populate(final JSONObject object) throws JSONException {
        switch (index) {
            case 2:
                object.put("code", request.code);
                // putOpt adds nothing when the value is null, so missing names, password, username
                // or token produce no key, while put always writes code, guest, social and
                // validating.
                object.putOpt("first_name", request.firstName);
                object.put("guest", request.guest);
                object.putOpt("last_name", request.lastName);
                object.putOpt("password", request.password);
                object.put("social", request.social);
                object.putOpt("username", request.username);
                object.put("validating", request.validating);
                object.putOpt("webtoken", request.webToken);
                return;
            default:
                // Compact form of the same fields, with the same put and putOpt split.
                object.put("n", request.code);
                object.putOpt("f", request.firstName);
                object.put("k", request.guest);
                object.putOpt("l", request.lastName);
                object.putOpt("p", request.password);
                object.put("s", request.social);
                object.putOpt("u", request.username);
                object.put("v", request.validating);
                return;
        }
    }
}
