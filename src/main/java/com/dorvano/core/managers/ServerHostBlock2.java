/*
 * Bundles a deferred step as a Blocks.Block whose four Object slots mean different things per
 * kind; each constructor fixes the kind and fills the slots, and b casts them back. Kind 0 saves a
 * validated server host and its expiration date to storage, and kind 1 schedules a ConnectTask.
 * Kind 2 updates a chat message status through a CustomerCoreManager, and kind 3 schedules a
 * ChatRoomBlock2 paired with a SpeechResponseBlock. Because the slots are untyped, each
 * constructor and its matching case must agree on slot order, or the casts in b throw
 * ClassCastException.
 */
package com.dorvano.core.managers;

import app.auth.NetworkManager;
import app.auth.PersistTask;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.IsoDateConverter;
import app.dispatch.ConnectTask;
import errors.ErrorCode;
import errors.ErrorFactory;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.data.KeyValuePair;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Date;
import java.util.Locale;

public final class ServerHostBlock2 implements Blocks.Block {

    public final int kind;

    /**
     * What each slot holds depends on kind; the constructors show which argument lands in which
     * slot.
     */
    public final Object firstValue, secondValue, thirdValue, fourthValue;

    @Override
    public final void b() {
        switch (kind) {
            case 1: {
                NetworkManager networkManager = (NetworkManager) firstValue;
                String str = (String) thirdValue;
                LogTagSupplier logTagSupplier = (LogTagSupplier) secondValue;
                ((Executor) fourthValue).b(new ConnectTask(16, networkManager, str, logTagSupplier), null);
                return;
            }
            case 2:
                ((CustomerCoreManager) firstValue).updateChatMessageStatus((KeyValuePair) secondValue, 1,
                        (PersistTask) thirdValue, new HookCompletionBlock((Hook) fourthValue, 7));
                return;
            // Only kind 3 reaches the default. thirdValue and then firstValue, which are the
            // constructor's str1 and str2, go to ChatRoomBlock2 in that order, and the same
            // completion is given to both blocks.
            default:
                ((Executor) fourthValue).b(new ChatRoomBlock2(
                                (String) thirdValue,
                                (String) firstValue,
                                (Blocks.Completion) secondValue,
                                0),
                        new SpeechResponseBlock(1,
                                (Blocks.Completion) secondValue));
                return;
            case 0: {
                Hook hook = (Hook) fourthValue;
                Hook dateHook = (Hook) firstValue;
                LogTagSupplier logTagSupplier = (LogTagSupplier) secondValue;
                String str = (String) thirdValue;
                // Nothing is saved unless hook.a() returns null. The date comes from the second
                // hook, and a missing date becomes a MISSING_DATA error passed to hook.b.
                if (hook.a() == null) {
                    Date date = (Date) dateHook.a();
                    if (date == null) {
                        hook.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expiration date.", null));
                    } else {
                        Locale locale = Locale.US;
                        AppLog.infoTagged(logTagSupplier, "Saving server host. [serverHost = '" + str + "'; expirationDate = '" + IsoDateConverter.formatUtc(date, false) + "']");
                        // The host is stored before the expiration date, both through StringBlock,
                        // with 3 and 2 as the second argument. The date is formatted with
                        // formatUtc(date, false), the same way as in the log line.
                        StorageManager.apply(new StringBlock(str, 3));
                        String expirationDate = IsoDateConverter.formatUtc(date, false);
                        StorageManager.apply(new StringBlock(expirationDate, 2));
                    }
                }
                return;
            }
        }
    }

    public ServerHostBlock2(Executor executor, NetworkManager networkManager, String str, LogTagSupplier logTagSupplier) {
        this.kind = 1;
        this.fourthValue = executor;
        this.firstValue = networkManager;
        this.thirdValue = str;
        this.secondValue = logTagSupplier;
    }

    public ServerHostBlock2(Executor executor, String str1, String str2, Blocks.Completion completion) {
        this.kind = 3;
        this.fourthValue = executor;
        this.thirdValue = str1;
        this.firstValue = str2;
        this.secondValue = completion;
    }

    public ServerHostBlock2(Hook hook1, Hook hook2, LogTagSupplier logTagSupplier, String str) {
        this.kind = 0;
        // hook1 is the result hook that b checks and fails; hook2 supplies the Date.
        this.fourthValue = hook1;
        this.firstValue = hook2;
        this.secondValue = logTagSupplier;
        this.thirdValue = str;
    }

    public ServerHostBlock2(CustomerCoreManager customerCoreManager, KeyValuePair keyValuePair, PersistTask persistTask, Hook hook) {
        this.kind = 2;
        this.firstValue = customerCoreManager;
        this.secondValue = keyValuePair;
        this.thirdValue = persistTask;
        this.fourthValue = hook;
    }
}
