package chat;

import android.graphics.Bitmap;

import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageViewType;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;

import java.text.DateFormat;
import java.util.Date;

/**
 * A message row of a chat room list, with the message it quotes (null while the quote is not
 * loaded) and the texts its holder shows. flipped is set on the expert's side: incoming expert
 * messages are then drawn yellow.
 */
public final class ChatMessageItem extends ChatListItem {

    public final ChatRoomMessage message;
    public final ChatRoomMessage quotedMessage;
    public final boolean flipped;
    public final String title;
    public final String subtitle;
    public final String quoteTitle;
    public final String quoteSubtitle;
    public final String quoteText;
    public final Bitmap image;
    public final Workflow workflowData;
    public final WorkflowExecution workflowExecution;

    public ChatMessageItem(ChatRoomMessage message, ChatRoomMessage quotedMessage, boolean flipped) {
        super(MessageViewType.fromMessage(message.getContentType(), message.getKind(), flipped));
        this.message = message;
        this.quotedMessage = quotedMessage;
        this.flipped = flipped;
        this.title = message.getSubject();
        this.subtitle = formatTime(message.getDate());
        this.quoteTitle = quotedMessage != null ? quotedMessage.getSubject() : null;
        this.quoteSubtitle = quotedMessage != null ? formatTime(quotedMessage.getDate()) : null;
        this.quoteText = quotedMessage != null ? quotedMessage.getText() : null;
        this.image = message.getBitmap();
        this.workflowData = message.getWorkflow();
        this.workflowExecution = message.getWorkflowExecution();
    }

    private static String formatTime(Date date) {
        return date != null ? DateFormat.getTimeInstance(DateFormat.SHORT).format(date) : null;
    }
}
