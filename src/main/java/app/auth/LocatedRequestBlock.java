/*
 * Holds one assistance-photo upload: session id, token, company, location getter, date, location
 * and completion. a_4 forwards these unchanged to sendAssistancePhoto on the HTTP client of the
 * manager it receives. Only the client type differs: kind 0 uses the customer controller and any
 * other value the expert controller, each with an AuthInfo built from the session id and token.
 */
package app.auth;

import android.location.Location;

import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Date;

public final class LocatedRequestBlock implements Executor.ExecutorBlock {

    // 0 sends through the customer client, anything else through the expert client.
    public final int kind;

    public final String sessionId;
    public final String token;
    public final String company;
    public final Utilities.Getter locationGetter;
    public final Date date;
    public final Location location;
    public final Blocks.Completion completion;

    public LocatedRequestBlock(String sessionId, String token, String company, Utilities.Getter locationGetter, Date date, Location location, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.token = token;
        this.company = company;
        this.locationGetter = locationGetter;
        this.date = date;
        this.location = location;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object object) {
        // Each branch casts the argument without checking, so its type must follow kind:
        // CustomerNetworkManager for 0, ExpertNetworkManager otherwise.
        final int value = this.kind;
        switch (value) {
            default: {
                final ExpertNetworkManager manager = (ExpertNetworkManager) object;
                final ExpertFrontEndController client = (ExpertFrontEndController) manager.getHttpClient();
                final AuthInfo auth = new AuthInfo(this.sessionId, this.token);
                client.sendAssistancePhoto(auth, this.company, this.locationGetter, this.date, this.location, this.completion);
                break;
            }
            // Case 0 is the last case in the switch, so it needs no break; both branches pass
            // identical arguments to sendAssistancePhoto.
            case 0: {
                final CustomerNetworkManager manager = (CustomerNetworkManager) object;
                final CustomerFrontEndController client = (CustomerFrontEndController) manager.getHttpClient();
                final AuthInfo auth = new AuthInfo(this.sessionId, this.token);
                client.sendAssistancePhoto(auth, this.company, this.locationGetter, this.date, this.location, this.completion);
            }
        }
    }
}
