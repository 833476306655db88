/*
 * Sends a chat room text message over a socket for a customer or an expert network manager, with
 * kind choosing which. The executor hands the manager to a_4, which creates a socket emitter. It
 * wraps the caller's completion in a success block and a failure block, then emits a company_code
 * text message. The success block is a TextMessageSentBlock, which logs the sent message and
 * finalizes it.
 */
package app.auth;

import app.callbacks.LogTagSupplier;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Date;

public final class CompanyCodeBlock implements Executor.ExecutorBlock {
    public final int kind;
    public final String companyCode;
    public final String identifier;
    public final Date date;
    public final String messageText;
    public final LogTagSupplier logTagSupplier;
    public final String oldIdentifier;
    public final ChatRoomMessage message;
    public final Blocks.Completion completion;

    public CompanyCodeBlock(String str, String str2, Date date, String str3, LogTagSupplier logTagSupplier, String str4, ChatRoomMessage chatRoomMessage, Blocks.Completion completion, int i) {
        this.kind = i;
        this.companyCode = str;
        this.identifier = str2;
        this.date = date;
        this.messageText = str3;
        this.logTagSupplier = logTagSupplier;
        this.oldIdentifier = str4;
        this.message = chatRoomMessage;
        this.completion = completion;
    }

    @Override
    public final void a_4(Object obj) {
        // Kind 0 expects a CustomerNetworkManager and any other kind an ExpertNetworkManager; the
        // wrong manager type makes the cast throw.
        switch (this.kind) {
            case 0:
                SocketEmitter socketEmitterCreateSocketHandler = ((CustomerNetworkManager) obj).createSocketHandler();
                LogTagSupplier logTagSupplier = this.logTagSupplier;
                String str = this.companyCode;
                String str2 = this.oldIdentifier;
                ChatRoomMessage chatRoomMessage = this.message;
                Blocks.Completion completion = this.completion;
                // The customer path uses success kind 0 and SendBlock kind 2, the expert path
                // kinds 2 and 10. TextMessageSentBlock runs the same steps for kinds 0 and 2.
                TextMessageSentBlock textMessageSentBlock = new TextMessageSentBlock(logTagSupplier, str, str2, chatRoomMessage, completion, 0);
                SendBlock sendBlock = new SendBlock(logTagSupplier, str, str2, completion, 2);
                Blocks.Completion completion2 = new Blocks.Completion(textMessageSentBlock, sendBlock);
                // Identifier, date and text go out with the message. The old identifier is used
                // only by the callbacks, so their log can pair it with the server's new id.
                socketEmitterCreateSocketHandler.sendTextMessage("company_code", this.companyCode, this.identifier, this.date, this.messageText, completion2);
                break;
            default:
                SocketEmitter socketEmitterCreateSocketHandler2 = ((ExpertNetworkManager) obj).createSocketHandler();
                LogTagSupplier logTagSupplier2 = this.logTagSupplier;
                String str3 = this.companyCode;
                String str4 = this.oldIdentifier;
                ChatRoomMessage chatRoomMessage2 = this.message;
                Blocks.Completion completion3 = this.completion;
                TextMessageSentBlock textMessageSentBlock2 = new TextMessageSentBlock(logTagSupplier2, str3, str4, chatRoomMessage2, completion3, 2);
                SendBlock sendBlock2 = new SendBlock(logTagSupplier2, str3, str4, completion3, 10);
                Blocks.Completion completion4 = new Blocks.Completion(textMessageSentBlock2, sendBlock2);
                socketEmitterCreateSocketHandler2.sendTextMessage("company_code", this.companyCode, this.identifier, this.date, this.messageText, completion4);
                break;
        }
    }
}
