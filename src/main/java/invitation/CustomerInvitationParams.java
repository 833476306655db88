package invitation;

import org.json.JSONObject;

/**
 * The customer parameters that the backend keeps for an invitation (GET fecli/customerparameter/<pid>).
 * Missing fields become empty strings, as they do when the invitation comes from the link alone.
 */
public final class CustomerInvitationParams {
    public final String companyCode;
    public final String email;
    public final String firstName;
    public final String lastName;
    public final String identity;

    public CustomerInvitationParams(JSONObject object) {
        this.companyCode = object.optString("company_code", "");
        this.email = object.optString("email", "");
        this.firstName = object.optString("firstName", "");
        this.lastName = object.optString("lastName", "");
        this.identity = object.optString("identity", "");
    }
}
