/*
 * Deferred step that, when run, builds an AgreementData for a customer chat room and adds it to
 * that room as a temporary message. If the weak reference no longer yields the fragment, nothing
 * is built and the hook is not called.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.StringPair;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class RoomEntryBlock implements Blocks.Block {
    public final WeakReference viewRef;
    public final String accountId;
    public final Date date;
    public final String name;
    public final String company;
    public final StringPair options;
    public final Hook hook;

    public RoomEntryBlock(WeakReference weakReference, String str, Date date, String str2, String str3, StringPair stringPair, Hook hook) {
        this.viewRef = weakReference;
        this.accountId = str;
        this.date = date;
        this.name = str2;
        this.company = str3;
        this.options = stringPair;
        this.hook = hook;
    }

    @Override // com.syvonia.jfkit.data.Blocks.Block
    public final void b() {
        int i = CustomerChatRoomFragment.INITIAL_PAGE;
        BaseChatRoomFragment chatRoomFragment = (CustomerChatRoomFragment) this.viewRef.get();
        if (chatRoomFragment != null) {
            int i2 = CustomerChatRoomFragment.INITIAL_PAGE;
            // name is stored as the key and company as the company code, and the message id is
            // derived from the same date that is set on the record.
            AgreementData agreementData = AgreementData.create(this.accountId);
            Date date = this.date;
            agreementData.setDate(date);
            String str = this.name;
            agreementData.setKey(str);
            String str2 = this.company;
            agreementData.setCompanyCode(str2);
            agreementData.setCompanyAndCustomer(this.options);
            agreementData.setMessageId(ChatRoomMessage.buildMessageId(date));
            // The hook receives the record before the fragment adds it.
            this.hook.b(agreementData);
            chatRoomFragment.addTemporaryMessage(agreementData);
        }
    }
}
