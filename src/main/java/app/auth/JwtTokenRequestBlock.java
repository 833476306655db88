/*
 * Runs one of two customer-side requests against the manager it is given. With kind 0 it sends an
 * HTTP GET for a company's JWT token, with headers built from the user name and device id. With
 * any other kind it sends a socket request for the assistance queue lists, whose reply is decoded
 * as AssistanceQueueListsData. Both paths end in the stored completion.
 */
package app.auth;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketPayloadBlock;
import com.dorvano.network.socket.SocketCommand;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

import app.dispatch.StringUtils;

public final class JwtTokenRequestBlock implements Executor.ExecutorBlock {

    // Selects the request: 0 fetches the JWT token, anything else the queue lists.
    public final int kind;

    public final String userName;
    public final String deviceId;
    public final String company;
    public final Blocks.Completion completion;

    public JwtTokenRequestBlock(String userName, String deviceId, String company, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.userName = userName;
        this.deviceId = deviceId;
        this.company = company;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object object) {
        final int value = kind;
        // The cast comes before the switch, so both kinds require a CustomerNetworkManager; any
        // other argument throws ClassCastException.
        final CustomerNetworkManager manager = (CustomerNetworkManager) object;
        switch (value) {
            default: {
                SocketEmitter emitter = manager.createSocketHandler();
                // A fresh socket handler is created for this one request, and the user name,
                // device id, company and a 0 are packed into a SocketPayloadBlock.
                emitter.sendRequestWithOptions(SocketCommand.CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS, new SocketPayloadBlock(this.userName, this.deviceId, this.company, 0), AssistanceQueueListsData.class, null, this.completion);
                break;
            }
            case 0: {
                final CustomerFrontEndController client = (CustomerFrontEndController) manager.getHttpClient();
                final AuthInfo auth = new AuthInfo(this.userName, this.deviceId);
                final Locale locale = Locale.US;
                final Blocks.Completion completion = this.completion;
                // The path comes from passing the "getjwttoken?company=" prefix and company to
                // StringUtils.concat. The reply goes through SpeechResponseBlock 7 and 8, both
                // built around the same completion.
                client.get(StringUtils.concat("getjwttoken?company=", this.company), auth.toHeaders(), new Blocks.Completion<>(new SpeechResponseBlock(7, completion), new SpeechResponseBlock(8, completion)));
            }
        }
    }
}
