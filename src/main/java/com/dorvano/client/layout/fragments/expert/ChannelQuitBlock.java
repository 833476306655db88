/*
 * Starts leaving a chat channel from the channel info screen and routes the outcome into a
 * Blocks.SimpleCompletion built from a success block and a ChannelDeleteFailure. Both branches
 * read the navigator and the channel argument from the weakly referenced fragment, and stop with
 * no callback if either is null. On success the navigator pops two fragments on the UI thread. The
 * same completion object goes both to the queued operation and to the SimpleCompletionHandler
 * queued beside it on the executor.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.text.TextUtils;

import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.managers.ChatChannelBlock3;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import errors.ErrorCode;
import errors.ErrorFactory;
import api.ApiProvider;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Action 0 quits the channel through the network manager. Any other value runs
 * ChatChannelBlock3 with operation 2. fragmentRef decides whether anything starts, while the
 * strongly held fragment goes to the callbacks.
 */
public final class ChannelQuitBlock implements Blocks.Block {
    /**
     * Held strongly for the success block and the failure handler, so they still have a fragment
     * if the weak reference clears while the request is in progress.
     */
    public final ChannelInfoFragment fragment;
    /**
     * Set from the constructor's dismiss argument and read on each run to pick the branch.
     */
    public final int action;
    public final WeakReference<ChannelInfoFragment> fragmentRef;
    public final Context context;

    public ChannelQuitBlock(ChannelInfoFragment fragment, WeakReference<ChannelInfoFragment> fragmentRef, Context context, int dismiss) {
        this.action = dismiss;
        this.fragment = fragment;
        this.fragmentRef = fragmentRef;
        this.context = context;
    }

    @Override
    public void b() {
        // Each run builds a fresh completion, so running b() twice queues two independent
        // requests.
        switch (action) {
            case 0: {
                // The three guards below return without logging or touching the completion, so a
                // missing fragment, navigator or channel causes no failure callback.
                ChannelInfoFragment sender = this.fragmentRef.get();
                if (sender == null) {
                    return;
                }
                FragmentStackController activity = sender.getNavigator();
                if (activity == null) {
                    return;
                }
                ChatChannel channel = sender.getChannelArg();
                if (channel == null) {
                    return;
                }
                // The 1 here and the 0 in the default branch pick the success and failure variants
                // for each path.
                // Success leaves the channel info and the channel screens.
                Blocks.Block success = () -> fragment.runOnUiThread(() -> activity.popFragments(2));
                ChannelDeleteFailure failure = new ChannelDeleteFailure(fragment, context, 1);
                // The client is cast to ApiProvider and then to ExpertNetworkManager, so a client
                // of any other type throws ClassCastException here, before any request is queued.
                ApiProvider network = (ApiProvider) ExpertCoreManager.getInstance().getClient();
                Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(success, failure);
                ExpertNetworkManager networkManager = (ExpertNetworkManager) network;
                String channelId = channel.getChannelId();
                // TextUtils.isEmpty treats null and "" alike, so either one builds a MISSING_DATA
                // error for the completion and queues no request.
                if (TextUtils.isEmpty(channelId)) {
                    completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    LogTagSupplier logTag = networkManager.getLogTag();
                    Locale locale = Locale.US;
                    AppLog.log(logTag, "Quitting chat channel. [channelID = '" + channelId + "']");
                    networkManager.getExecutor().b(new ChannelOperationBlock(channelId, logTag, completion, 9),
                            new SimpleCompletionHandler(completion, 1));
                }
                break;
            }
            default: {
                // Same guards as branch 0: nothing is queued without a fragment, a navigator and a
                // channel.
                ChannelInfoFragment sender = this.fragmentRef.get();
                if (sender == null) {
                    return;
                }
                FragmentStackController activity = sender.getNavigator();
                if (activity == null) {
                    return;
                }
                ChatChannel channel = sender.getChannelArg();
                if (channel == null) {
                    return;
                }
                // The core manager's singleton supplies the executor, and that same executor is
                // also handed to ChatChannelBlock3.
                ServerConnectionManager manager = ExpertCoreManager.getInstance();
                // Same success block as branch 0; only the failure variant differs.
                Blocks.Block success = () -> fragment.runOnUiThread(() -> activity.popFragments(2));
                ChannelDeleteFailure failure = new ChannelDeleteFailure(fragment, context, 0);
                Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(success, failure);
                Executor executor = manager.getExecutor();
                executor.b(new ChatChannelBlock3(2, channel, completion, executor),
                        new SimpleCompletionHandler(completion, 1));
                break;
            }
        }
    }
}
