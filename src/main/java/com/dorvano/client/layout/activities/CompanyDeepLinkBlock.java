/*
 * Runs one of two pieces of work, chosen by the constructor that built it. The first records a
 * company received through a deep link. It hands the timer to ActivityRunnable with code 1 on the
 * main thread, logs whether the default company was set or updated, saves the company and then
 * runs the caller's callback. The second sends a chat-channel operator change. It checks the
 * channel ID and the change list, reports a MISSING_DATA error through a completion when either is
 * missing, and otherwise queues the request on the network manager's executor. The fields are
 * shared between the two, so each holds a different class depending on type.
 */
package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;

import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import app.dispatch.HashUtils;
import errors.ErrorCode;
import errors.ErrorFactory;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFailureBlock;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.adapters.RefreshBlock;
import com.dorvano.core.deeplinks.BooleanResultRunnable;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.Company;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.UserAccount;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;

import java.util.Collections;
import java.util.List;

public final class CompanyDeepLinkBlock implements Blocks.Block
{
    /**
     * Holds the countdown timer for type 0 and the channel-info fragment for type 1.
     */
    public final Object timer;
    /**
     * Holds the log-tag supplier for type 0 and the chat channel for type 1.
     */
    public final Object logTag;
    /**
     * For type 0 it picks "updated" or "set" in the log line; for type 1 it carries the accepted
     * flag into the success dispatcher.
     */
    public final boolean isUpdate;
    public final Object companyCode;
    /**
     * Holds the Company to save for type 0 and the selected contact for type 1.
     */
    public final Parcelable data;
    /**
     * Holds a BooleanResultRunnable for type 0 and a RefreshBlock handler for type 1.
     */
    public final Object callback;
    public final int type;


    public CompanyDeepLinkBlock(CountDownTimer timer, LogTagSupplier logTag, boolean isUpdate,
                                String companyCode, Company defaultCompany, BooleanResultRunnable callback)
    {
        this.type = 0;
        this.timer = timer;
        this.logTag = logTag;
        this.isUpdate = isUpdate;
        this.companyCode = companyCode;
        this.data = defaultCompany;
        this.callback = callback;
    }


    public CompanyDeepLinkBlock(ChannelInfoFragment fragment, ChatChannel channel,
                                UserAccount changes, ContactEntry selected,
                                boolean accepted, RefreshBlock handler)
    {
        this.type = 1;
        this.timer = fragment;
        this.logTag = channel;
        this.companyCode = changes;
        this.data = selected;
        this.isUpdate = accepted;
        this.callback = handler;
    }


    @Override
    public void b()
    {
        switch (type) {
            case 0: {
                CountDownTimer timer = (CountDownTimer) this.timer;
                LogTagSupplier logTag = (LogTagSupplier) this.logTag;
                String companyCode = (String) this.companyCode;
                Parcelable data = this.data;
                BooleanResultRunnable callback = (BooleanResultRunnable) this.callback;

                // The timer is handed to the main thread first, before the company is saved and
                // before the callback runs.
                MainThreadHandlers.runOnMainThread(new ActivityRunnable(1, timer));

                // log.
                AppLog.infoTagged(logTag, HashUtils.concat(
                        "Default company ", isUpdate? "updated" : "set", " from Deep Link. [companyCode = '", companyCode, "']"));

                // save default (updated) company.
                PersistenceHelper.saveDefaultCompany((Company) data);

                // run callback.
                callback.run();
            } break;

            default: {
                ChannelInfoFragment fragment = (ChannelInfoFragment) this.timer;
                ChatChannel channel = (ChatChannel) this.logTag;
                UserAccount changes = (UserAccount) this.companyCode;
                ContactEntry selected = (ContactEntry) this.data;
                RefreshBlock handler = (RefreshBlock) this.callback;

                // get API.
                ExpertNetworkManager manager = (ExpertNetworkManager) ExpertCoreManager
                        .getInstance().getClient();

                // create operations set.
                List<UserAccount> updates = Collections.singletonList(changes);

                // completion.
                Blocks.Completion callback = new Blocks.Completion<>(
                        new CallbackDispatcher(fragment, selected, isUpdate, handler, 2),
                        new ChannelInfoFailureBlock(fragment, 0));

                // call API.
                ErrorCode errorCode;
                // A null or empty channel ID fails the completion with MISSING_DATA and returns
                // before anything is logged or sent; TextUtils.isEmpty treats null and "" alike.
                final String channelID = channel.getChannelId();
                if (TextUtils.isEmpty(channelID)) {
                    errorCode = ErrorCode.MISSING_DATA;
                    callback.b(ErrorFactory.create(errorCode, "Missing channelID.", null), true);
                    return;
                }
                if (updates.isEmpty()) {
                    errorCode = ErrorCode.MISSING_DATA;
                    callback.b(ErrorFactory.create(errorCode, "Missing updates.", null), true);
                    return;
                }
                // The log tag comes from the network manager, not from the fragment, and that same
                // tag is passed into the queued block.
                LogTagSupplier logTag = manager.getLogTag();
                AppLog.infoTagged(logTag,
                        "Updating chat channel operators. [channelID = '" + channelID + "']");
                // The executor receives a request block coded 13, built from the channel ID, the
                // change list, the tag and the completion, plus a second block coded 1 that also
                // holds the completion.
                manager.getExecutor().b(new QueuePinFailureBlock(
                        channelID, updates, logTag, callback, 13),
                        new SpeechResponseBlock(1, callback));
            } break;
        }
    }

}
