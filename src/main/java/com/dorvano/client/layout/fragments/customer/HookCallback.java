/*
 * Serves three callback interfaces with one object, so a_4 picks its action by index. Index 0
 * appends the hook's message to the chat room fragment passed as target, and index 1 hands the
 * target upload result to hook.b. Any other index logs the deep link, passes it to hook.b and
 * enqueues PersistenceFactory(21) on StorageManager. g returns the hook's value as a Bitmap
 * whatever the index.
 */
package com.dorvano.client.layout.fragments.customer;

import android.graphics.Bitmap;

import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomUploadAttachmentResult;
import com.dorvano.persistence.StorageManager;
import com.dorvano.persistence.PersistenceFactory;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;

import app.callbacks.AppLog;

public final class HookCallback implements Utilities.IfLetBlock, Blocks.SuccessBlock, Image.ImageLoader {

    public final int index;
    public final Hook hook;

    public HookCallback(final Hook hook, final int index) {
        this.index = index;
        this.hook = hook;
    }

    @Override
    public void a_4(final Object target) {
        switch (index) {
            case 0: {
                final CustomerChatRoomFragment fragment = (CustomerChatRoomFragment) target;
                final ChatRoomMessage message = (ChatRoomMessage) hook.a();
                // A null message leaves the fragment untouched.
                if (message != null) {
                    fragment.appendMessage(message);
                }
                return;
            }
            case 1:
                hook.b((ChatRoomUploadAttachmentResult) target);
                return;
            default: {
                final CustomerInvitationDeepLink deepLink = (CustomerInvitationDeepLink) target;
                AppLog.log("AppLinks",
                        String.format(Locale.US,
                                "Fetched deep link from the PlayStore install referrer. [deepLink = '%s']", deepLink));
                hook.b(deepLink);
                // The enqueue runs after the deep link has been given to the hook.
                StorageManager.enqueue(new PersistenceFactory(21));
                return;
            }
        }
    }

    @Override
    public Bitmap g() {
        return (Bitmap) hook.a();
    }
}
