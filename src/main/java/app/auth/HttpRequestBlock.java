/*
 * Holds one speech-to-text request: a session id, a token, a SpeechRequest payload and a
 * completion. When a_4 runs, it builds an AuthInfo from the session id and token and passes all of
 * them to sendSpeechToText on the HTTP client of the manager it receives. The kind field decides
 * whether that manager is cast to the customer type or the expert type.
 */
package app.auth;

import com.dorvano.data.SpeechRequest;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class HttpRequestBlock
implements Executor.ExecutorBlock {
    // 0 sends through the customer client, anything else through the expert client.
    public final int kind;
    public final String sessionId;
    public final String token;
    public final SpeechRequest payload;
    public final Blocks.Completion completion;

    public HttpRequestBlock(String sessionId, String token, SpeechRequest payload, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.token = token;
        this.payload = payload;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object object) {
        // The argument must match kind, or the cast throws ClassCastException: an
        // ExpertNetworkManager for any nonzero kind, a CustomerNetworkManager for 0.
        switch (this.kind) {
            default: {
                ExpertNetworkManager manager = (ExpertNetworkManager)object;
                ExpertFrontEndController client = (ExpertFrontEndController)manager.getHttpClient();
                AuthInfo auth = new AuthInfo(this.sessionId, this.token);
                client.sendSpeechToText(auth, this.payload, this.completion);
                return;
            }
            // Kind 0 matches this empty case and leaves the switch, so it reaches the customer
            // path below; the default branch returns before that point.
            case 0: 
        }
        CustomerNetworkManager manager = (CustomerNetworkManager)object;
        CustomerFrontEndController client = (CustomerFrontEndController)manager.getHttpClient();
        AuthInfo auth = new AuthInfo(this.sessionId, this.token);
        client.sendSpeechToText(auth, this.payload, this.completion);
    }
}
