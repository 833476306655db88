/*
 * Builds an immutable invitation record from a deep link and renders it for logging. When params
 * are present, the contact fields come from them and the invitation is always marked queued.
 * Otherwise only the company code and identity are read from the link's query, and the email and
 * name fields stay empty. The link's source and single-assistance flag are taken from the deep
 * link either way.
 */
package app.calls;

import app.callbacks.AppLog;

import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Strings;

import invitation.CustomerInvitationParams;

public final class CustomerInvitation extends BaseLoggable {
    public final String source;

    public final String companyCode;
    public final String email;
    public final String firstName;
    public final String lastName;
    public final String identity;

    public final boolean queued;
    public final boolean singleAssistance;

    public CustomerInvitation(
            final CustomerInvitationDeepLink parameters,
            final CustomerInvitationParams params
    ) {
        this.source = parameters.source;
        // Only the exact string "true" enables single assistance; a missing value or any other
        // spelling, such as "True", gives false.
        this.singleAssistance = "true".equals(parameters.getQueryParameter("singleassistance"));

        if (params != null) {
            queued = true;

            companyCode = params.companyCode;
            email = params.email;
            firstName = params.firstName;
            lastName = params.lastName;
            identity = params.identity;
        } else {
            // Without params, queuing depends on the link's start parameter equalling "queue"; any
            // other value or a missing one leaves it unqueued.
            queued = "queue".equals(parameters.getQueryParameter("start"));

            String value;

            value = parameters.getQueryParameter("company", "c");
            // A missing company value becomes an empty string, as identity does below, so these
            // fields are never null on this path.
            companyCode = value != null ? value : "";

            email = "";
            firstName = "";
            lastName = "";

            value = parameters.getQueryParameter("identity", "i");
            identity = value != null ? value : "";
        }
    }

    @Override
    public String getLogTagPrefix() {
        return "CustomerInvitation";
    }

    @Override
    public String toString() {
        return Strings.c(
                AppLog.tagOf(this),
                builder -> builder
                        .p("singleassistance", singleAssistance)
                        .p("queued", queued)
                        .p("companyCode", companyCode)
                        .p("email", email)
                        .p("firstName", firstName)
                        .p("lastName", lastName)
                        .p("identity", identity)
        );
    }
}
