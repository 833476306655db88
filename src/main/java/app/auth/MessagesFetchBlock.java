/*
 * Fetches a room's messages relative to a given message id, either around it or not. Kind 0 builds
 * the HTTP GET itself on the customer controller. Kind 1 and any other kind hand the same fields
 * to different static ExpertNetworkManager helpers.
 */
package app.auth;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.ServerHostBlock;
import com.dorvano.network.http.AuthInfo;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class MessagesFetchBlock implements Executor.ExecutorBlock {
    public final int kind;
    public final String companyCode;
    public final String token;
    public final String roomId;
    public final String messageId;
    public final boolean around;
    public final Blocks.Completion completion;

    public MessagesFetchBlock(String str, String str2, String str3, String str4, boolean z, Blocks.Completion completion, int i) {
        this.kind = i;
        this.companyCode = str;
        this.token = str2;
        this.roomId = str3;
        this.messageId = str4;
        this.around = z;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object obj) {
        switch (this.kind) {
            case 0:
                CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager) obj;
                com.dorvano.network.http.CustomerFrontEndController customerFrontEndController = (com.dorvano.network.http.CustomerFrontEndController) customerNetworkManager.getHttpClient();
                // Here companyCode and token fill AuthInfo's two slots, which are sent as request
                // headers.
                AuthInfo authInfo = new AuthInfo(this.companyCode, this.token);
                customerFrontEndController.getClass();
                String aroundValue = this.around ? "true" : "false";
                // Room r1, message m9 and around true give the path messages/r1/m9?around=true;
                // ids are inserted as they are.
                String str = "messages/" + this.roomId + "/" + this.messageId + "?around=" + aroundValue;
                String room = this.roomId;
                Blocks.Completion completion = this.completion;
                // On success the response goes to a ServerHostBlock holding the room id, on
                // failure to a SpeechResponseBlock of kind 6. Both wrap the caller's completion.
                customerFrontEndController.get(str, authInfo.toHeaders(), new Blocks.Completion(new ServerHostBlock(completion, room), new SpeechResponseBlock(6, completion)));
                break;
            case 1:
                ExpertNetworkManager.getAttachment(this.companyCode, this.token, this.roomId, this.messageId, this.around, this.completion, (ExpertNetworkManager) obj);
                break;
            default:
                ExpertNetworkManager.sendNoSmsRequest(this.companyCode, this.token, this.roomId, this.messageId, this.around, this.completion, (ExpertNetworkManager) obj);
                break;
        }
    }
}
