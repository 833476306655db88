/*
 * Handles the results of quote lookups for chat rooms, with the branch chosen by mode. Modes 0 to
 * 2 act on a CustomerChatRoomFragment, while mode 3, the default and the failure path act on an
 * ExpertChatRoomFragment, each reached through viewRef. Array results are scanned for the first
 * message whose id equals quoteId. A match is logged and handed to the room, and a miss goes to a
 * SuccessMessageBlock that logs it. Mode 2 builds a mode-1 instance to add its match. The failure
 * path logs the error and may show a no-license dialog.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.fragment.app.Fragment;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.persistence.ChatRoomsStore;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dispatch.HashUtils;
import errors.ErrorCode;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class QuoteFetchCallback implements Blocks.SuccessBlock, Utilities.IfLetBlock, Blocks.FailureBlock {
    /**
     * Selects the branch in a_4. Modes 0, 2, 3 and the default expect a ChatRoomMessage array and
     * mode 1 a single ChatRoomMessage, so the caller has to pair the mode with the matching result
     * type or the cast fails.
     */
    public final int mode;
    public final LogTagSupplier context;
    /**
     * Id of the message to look for in the results; it is also the value written into every log
     * line and into the failure message.
     */
    public final String quoteId;
    /**
     * Weak reference to the room fragment, whose type must fit the mode: customer for 0 to 2, and
     * expert for 3, the default and the failure path.
     */
    public final WeakReference viewRef;

    public QuoteFetchCallback(int i, LogTagSupplier logTagSupplier, String str, WeakReference weakReference) {
        this.mode = i;
        this.context = logTagSupplier;
        this.quoteId = str;
        this.viewRef = weakReference;
    }

    @Override // com.syvonia.jfkit.data.Blocks.SuccessBlock
    public void a_4(Object result) {
        int mode = this.mode;
        WeakReference viewRef = this.viewRef;
        String quoteId = this.quoteId;
        LogTagSupplier context = this.context;
        switch (mode) {
            case 0:
                ChatRoomMessage[] items = (ChatRoomMessage[]) result;
                int i = CustomerChatRoomFragment.INITIAL_PAGE;
                // An empty result stops here with an error log; nothing is added and no
                // SuccessMessageBlock runs.
                if (items.length == 0) {
                    Locale locale = Locale.US;
                    HashUtils.logError("Failed to fetch quote context: missing result. [quoteID = '", quoteId, "']", context);
                    return;
                }
                List list = Arrays.asList(items);
                ChatRoomMessage chatRoomMessage = null;
                if (list != null) {
                    Iterator it = list.iterator();
                    // Linear scan that keeps the first message whose id equals quoteId; with
                    // Objects.equals, a null id matches only a null quoteId.
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object next = it.next();
                        String messageId = ((ChatRoomMessage) next).getMessageId();
                        if (Objects.equals(messageId, quoteId)) {
                            chatRoomMessage = (ChatRoomMessage) next;
                            break;
                        }
                    }
                }
                // Built in advance but run only when no match is found, and its mode 1 logs the
                // missing-quote error.
                Blocks.Block successBlock = new SuccessMessageBlock(context, quoteId, 1);
                if (chatRoomMessage != null) {
                    int i2 = CustomerChatRoomFragment.INITIAL_PAGE;
                    Locale locale2 = Locale.US;
                    String message2 = "Quote context fetched. [quoteID = '" + quoteId + "']";
                    AppLog.infoTagged(context, message2);
                    // The whole list becomes the context: for ids [a, q, b] with quoteId q, the
                    // fragment gets all three messages and the id set {a, q, b}.
                    Utilities.i((CustomerChatRoomFragment) viewRef.get(), fragment -> {
                        // As on the expert side, the ids are taken from the same list.
                        fragment.setContextMessages(list);
                        HashSet ids = new HashSet<>(list.size());
                        for (Object message : list) {
                            ids.add(((ChatRoomMessage) message).getMessageId());
                        }
                        fragment.setContextMessageIds(ids);
                    }, null);
                    // Every fetched message goes to the store's async delete, not only the quote.
                    ChatRoomsStore.deleteMessagesAsync(list);
                    return;
                }
                successBlock.b();
                return;
            case 1:
                // Mode 1 receives a single message, as mode 2 below passes it, not an array.
                ChatRoomMessage quote = (ChatRoomMessage) result;
                int i3 = CustomerChatRoomFragment.INITIAL_PAGE;
                Locale locale3 = Locale.US;
                String message3 = "Quote fetched. [quoteID = '" + quoteId + "']";
                AppLog.infoTagged(context, message3);
                BaseChatRoomFragment baseChatRoomFragment = (CustomerChatRoomFragment) viewRef.get();
                // If the fragment is no longer referenced, the fetched quote is only logged.
                if (baseChatRoomFragment != null) {
                    int i4 = CustomerChatRoomFragment.INITIAL_PAGE;
                    baseChatRoomFragment.addTemporaryQuote(quote);
                    return;
                }
                return;
            case 2:
                ChatRoomMessage[] items2 = (ChatRoomMessage[]) result;
                int i5 = CustomerChatRoomFragment.INITIAL_PAGE;
                if (items2.length == 0) {
                    Locale locale4 = Locale.US;
                    HashUtils.logError("Failed to fetch quote: missing result. [quoteID = '", quoteId, "']", context);
                    return;
                }
                List list2 = Arrays.asList(items2);
                ChatRoomMessage message5 = null;
                if (list2 != null) {
                    Iterator it2 = list2.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        Object next2 = it2.next();
                        String quoteMessageId = ((ChatRoomMessage) next2).getMessageId();
                        if (Objects.equals(quoteMessageId, quoteId)) {
                            message5 = (ChatRoomMessage) next2;
                            break;
                        }
                    }
                }
                // The match, or null, goes to Utilities.i together with a mode-1 callback, which
                // logs it and adds it as a temporary quote, and a mode-2 block, which logs the
                // missing quote.
                Utilities.i(message5, new QuoteFetchCallback(1, context, quoteId, viewRef), new SuccessMessageBlock(context, quoteId, 2));
                return;
            case 3:
                ChatRoomMessage[] items3 = (ChatRoomMessage[]) result;
                int i6 = ExpertChatRoomFragment.NO_ID;
                if (items3.length == 0) {
                    // The expert side logs the same missing-result error through a %s format
                    // string.
                    AppLog.errorFormatted(this.context, "Failed to fetch quote context: missing result. [quoteID = '%s']", new Object[]{this.quoteId});
                    return;
                }
                List list3 = Arrays.asList(items3);
                ChatRoomMessage chatRoomMessage2 = null;
                if (list3 != null) {
                    Iterator it3 = list3.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        Object next3 = it3.next();
                        String messageId2 = ((ChatRoomMessage) next3).getMessageId();
                        if (Objects.equals(messageId2, quoteId)) {
                            chatRoomMessage2 = (ChatRoomMessage) next3;
                            break;
                        }
                    }
                }
                // Same scan as in mode 0; the match goes to Utilities.i with a
                // QueuePinFailureBlock that carries viewRef and the whole list, and a mode-1 block
                // for a missing quote.
                Utilities.i(chatRoomMessage2, new QueuePinFailureBlock(context, quoteId, viewRef, list3, 5), new SuccessMessageBlock(context, quoteId, 1));
                return;
            default:
                // Taken by mode 4 and by any other value not handled above; unlike mode 2, it adds
                // the match directly instead of through a second callback.
                ChatRoomMessage[] items4 = (ChatRoomMessage[]) result;
                int i7 = ExpertChatRoomFragment.NO_ID;
                if (items4.length == 0) {
                    AppLog.errorFormatted(this.context, "Failed to fetch quote: missing result. [quoteID = '%s']", new Object[]{this.quoteId});
                    return;
                }
                List list4 = Arrays.asList(items4);
                ChatRoomMessage chatRoomMessage3 = null;
                if (list4 != null) {
                    Iterator it4 = list4.iterator();
                    while (true) {
                        if (!it4.hasNext()) {
                            break;
                        }
                        Object next4 = it4.next();
                        String messageId3 = ((ChatRoomMessage) next4).getMessageId();
                        if (Objects.equals(messageId3, quoteId)) {
                            chatRoomMessage3 = (ChatRoomMessage) next4;
                            break;
                        }
                    }
                }
                Blocks.Block successBlock2 = new SuccessMessageBlock(context, quoteId, 2);
                // Without a match, SuccessMessageBlock mode 2 runs instead of adding a quote.
                if (chatRoomMessage3 != null) {
                    int i8 = ExpertChatRoomFragment.NO_ID;
                    int i9 = AppLog.NONE;
                    Locale locale5 = Locale.US;
                    String message6 = "Quote fetched. [quoteID = '" + quoteId + "']";
                    AppLog.infoTagged(context, message6);
                    BaseChatRoomFragment baseChatRoomFragment2 = (ExpertChatRoomFragment) viewRef.get();
                    if (baseChatRoomFragment2 != null) {
                        int i10 = ExpertChatRoomFragment.NO_ID;
                        baseChatRoomFragment2.addTemporaryQuote(chatRoomMessage3);
                        return;
                    }
                    return;
                }
                successBlock2.b();
                return;
        }
    }

    /**
     * Every failure is first logged with quoteId in brackets. The dialog only appears when the
     * throwable yields an Error, its cause yields one as well, and that cause's code equals
     * ErrorCode.INVALID_LICENSE; if either lookup gives null or the code differs, only the log
     * line remains.
     */
    @Override // com.syvonia.jfkit.data.Blocks.FailureBlock
    public void i(Throwable throwable) {
        int i = ExpertChatRoomFragment.NO_ID;
        Object[] objArr = {this.quoteId};
        int i2 = AppLog.NONE;
        String errorMessage = String.format(Locale.US, "Failed to enter in chat room. [%s]", objArr);
        LogTagSupplier context = this.context;
        AppLog.errorTagged(context, errorMessage);
        Error error = (Error) Utilities.b(Error.class, throwable);
        if (error == null) {
            return;
        }
        Error error2 = (Error) Utilities.b(Error.class, error.getCause());
        if (error2 == null || error2.b() != ErrorCode.INVALID_LICENSE.getCode()) {
            return;
        }
        // The strings come from the expert fragment itself, so if the fragment is gone, no dialog
        // is shown.
        Fragment fragment = (ExpertChatRoomFragment) this.viewRef.get();
        if (fragment != null) {
            String title = fragment.getString(R.string.general_error);
            String message = fragment.getString(R.string.error_chat_nolicense);
            LabeledBlock okBtn = new LabeledBlock(fragment.getString(R.string.general_ok), new CaseBlock(7, fragment));
            DialogManager.showDialog(title, message, null, okBtn, null, 0);
        }
    }
}
