/*
 * Packs many small callbacks into one Block. The kind field picks a branch of b(), and the four
 * Object fields carry that branch's inputs, which are cast back to their real types inside it.
 * Callers must pass exactly the types the chosen branch casts to, or b() throws
 * ClassCastException. Branches finish HUD button work, show queue-owner messages, remove an
 * operator from a chat channel, send a photo, log sync results, forward a chat message, resize or
 * rotate an imported bitmap, and run an executor block against a weakly held owner.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import api.ApiProvider;
import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask2;
import app.dispatch.HashUtils;
import app.dispatch.InvitationCallback;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.ChannelMembershipChange;
import app.auth.ExpertNetworkManager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.layout.activities.QueueOwner;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.WeakBlock;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFailureBlock;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredActionBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContactEntry;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.OperationFinisher;
import com.dorvano.persistence.PhotoImporter;
import com.dorvano.persistence.PhotoPickerOptions;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Images;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

// Runs one of several tasks, chosen by kind.
public final class MultiTaskBlock
    implements Blocks.Block
{

    /**
     * Selects the branch of b(). Values 0 to 9 have their own cases, and any other value falls to
     * the default branch.
     */
    public final int kind;
    /**
     * Generic argument slots whose types are fixed by kind. For kind 4, first is a WeakReference
     * to the chat fragment, second the Bitmap, third the caption and fourth the log tag supplier.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Always builds a kind 6 block, whose branch forwards these four arguments unchanged to
     * ChatChannelsSyncer.sendMessage.
     */
    public MultiTaskBlock(LogTagSupplier first, ChatMessage second, boolean[] third, Hook fourth) {
        super();
        this.kind = 6;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fits the bitmap branches. Kind 8 expects second to be the picker options and third a
     * one-element Bitmap array. Kind 9 expects second to be the Bitmap array and third a
     * one-element degrees array. In both, fourth is the flag array the branch checks.
     */
    public MultiTaskBlock(PhotoImporter importer, boolean[] fourth, LogTagSupplier first, Object second, Object third, int kind) {
        super();
        this.kind = kind;
        this.fourth = fourth;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The value for the fourth slot comes first here, so callers must follow this parameter order
     * rather than the field order.
     */
    public MultiTaskBlock(Object fourth, Object first, Object second, Object third, int kind) {
        super();
        this.kind = kind;
        this.fourth = fourth;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fits kinds 1 and 2: a weak activity reference, the queue owner whose group or expert names
     * the target, the message, and the block run afterwards.
     */
    public MultiTaskBlock(WeakReference first, QueueOwner fourth, String second, Blocks.Block third, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.fourth = fourth;
        this.second = second;
        this.third = third;
    }

    @Override
    public void b() {
        switch (kind) {
            case 0: {
                final Hook hook = (Hook) fourth;
                final WeakReference<AssistanceHudFragment> weakFragment = (WeakReference<AssistanceHudFragment>) first;
                final ButtonAction item = (ButtonAction) second;
                final TextView textView = (TextView) third;

                hook.b(null);

                // The HUD fragment is weakly held. If it was collected, the main-thread dispatch
                // is skipped, but the hook call above has still run.
                final AssistanceHudFragment hud = weakFragment.get();
                if (hud != null) {
                    MainThreadHandlers.runOnMainThread(new DispatchTask2(11, hud, item, textView));
                }
                break;
            }
            case 1: {
                final WeakReference<CustomerActivity> activityRef = (WeakReference<CustomerActivity>) first;
                final QueueOwner input = (QueueOwner) fourth;
                final String msg = (String) second;
                final WeakBlock weakBlock = (WeakBlock) third;

                int unsetCode = CustomerActivity.UNSET_CODE;
                final CustomerActivity activity = activityRef.get();
                if (activity != null) {
                    unsetCode = CustomerActivity.UNSET_CODE;
                    String target = null;
                    final AssistanceQueueGroupData group = input.queueGroup;
                    if (group != null) {
                        target = group.description;
                    }

                    // The target name prefers the queue group's description. Only when that is
                    // null or empty is the expert's display name used, and with neither the
                    // message is shown with a null target. Example: a group description of "" with
                    // an expert present gives the expert's name.
                    if (TextUtils.isEmpty(target)) {
                        final AssistanceQueueExpertData expert = input.queueExpert;
                        target = expert != null ? expert.getDisplayName() : null;
                    }

                    activity.showMessage(msg, target);
                }

                // Runs even when the activity is gone, so the caller's continuation still happens.
                weakBlock.b();
                break;
            }
            // Same steps as kind 1.
            case 2: {
                final WeakReference<CustomerActivity> activityRef = (WeakReference<CustomerActivity>) first;
                final QueueOwner input = (QueueOwner) fourth;
                final String msg = (String) second;
                final WeakBlock weakBlock = (WeakBlock) third;

                int unsetCode = CustomerActivity.UNSET_CODE;
                final CustomerActivity activity = activityRef.get();
                if (activity != null) {
                    unsetCode = CustomerActivity.UNSET_CODE;
                    String target = null;

                    final AssistanceQueueGroupData group = input.queueGroup;
                    if (group != null) {
                        target = group.description;
                    }

                    if (TextUtils.isEmpty(target)) {
                        final AssistanceQueueExpertData expert = input.queueExpert;
                        target = expert != null ? expert.getDisplayName() : null;
                    }

                    activity.showMessage(msg, target);
                }

                weakBlock.b();
                break;
            }
            case 3: {
                final ChannelInfoFragment fragment = (ChannelInfoFragment) fourth;
                final ChatChannel channel = (ChatChannel) first;
                final ContactEntry kickedOperator = (ContactEntry) second;
                final DeferredActionBlock deferredActionBlock = (DeferredActionBlock) third;

                // The core manager's client is cast to both ApiProvider and ExpertNetworkManager,
                // so this branch requires the client to be an ExpertNetworkManager.
                final ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getClient();
                final Collection<ContactEntry> operators = Collections.singletonList(kickedOperator);

                // Success goes to InvitationCallback kind 12 with the fragment, the removed
                // contact and the deferred block, and failure goes to ChannelInfoFailureBlock kind
                // 1. Both local checks below report through this same completion.
                final Blocks.Completion invitationCompletion = new Blocks.Completion<>(
                        new InvitationCallback(12, fragment, kickedOperator, deferredActionBlock),
                        new ChannelInfoFailureBlock(fragment, 1));
                final ExpertNetworkManager networkManager = (ExpertNetworkManager) provider;

                final String channelId = channel.getChannelId();
                // A null or empty channel id is reported as a MISSING_DATA error, and no request
                // is started.
                if (TextUtils.isEmpty(channelId)) {
                    invitationCompletion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    // Usernames are gathered into a set, so a username listed twice is sent once.
                    final HashSet names = new HashSet<>(operators.size());
                    for (ContactEntry operator : operators) {
                        names.add(operator.getUsername());
                    }
                    if (names.isEmpty()) {
                        invitationCompletion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing operator names.", null), true);
                    } else {
                        final LogTagSupplier logTag = networkManager.getLogTag();
                        final Locale locale = Locale.US;
                        AppLog.infoTagged(logTag, "Kicking chat channel operators. [channelID = '" + channelId + "']");
                        // The membership change and a SpeechResponseBlock wrapping the same
                        // completion are handed to the manager's executor together.
                        networkManager.getExecutor().b(
                                new ChannelMembershipChange(channelId, names, logTag, invitationCompletion, 1),
                                new SpeechResponseBlock(1, invitationCompletion));
                    }
                }
                break;
            }
            case 4: {
                final WeakReference<ExpertChatRoomFragment> weakFragment = (WeakReference<ExpertChatRoomFragment>) first;
                final Bitmap bitmap = (Bitmap) second;
                final String caption = (String) third;
                final LogTagSupplier supplier = (LogTagSupplier) fourth;

                final int i = ExpertChatRoomFragment.NO_ID;

                // The collector is requested before the photo is handled. The send is skipped if
                // the chat fragment is gone.
                AppLog.infoTagged(supplier, "Calling garbage collector.");
                System.gc();

                final ExpertChatRoomFragment fragment = weakFragment.get();
                if (fragment != null)
                    fragment.sendPhoto(caption, bitmap);
                break;
            }
            case 5: {
                final String newIdentifier = (String) first;
                final String oldIdentifier = (String) second;
                final CompositeBlock completion = (CompositeBlock) third;
                final String iTag = (String) fourth;

                final Locale locale = Locale.US;
                // Logs both identifiers of the synced channel message, then calls the completion
                // with true.
                AppLog.info(iTag, HashUtils.concat("Chat channel message synced. [newIdentifier = '", newIdentifier,
                        "'; oldIdentifier = '", oldIdentifier, "']"));
                completion.e(true);
                break;
            }
            case 6: {
                final LogTagSupplier supplier = (LogTagSupplier) first;
                final ChatMessage message = (ChatMessage) second;
                final boolean[] photoProcessed = (boolean[]) third;
                final Hook hook = (Hook) fourth;

                ChatChannelsSyncer.sendMessage(supplier, message, photoProcessed, hook);
                break;
            }
            case 7: {
                final String newIdentifier = (String) first;
                final String oldIdentifier = (String) second;
                final OperationFinisher finisher = (OperationFinisher) third;
                final String iTag = (String) fourth;

                final Locale locale = Locale.US;
                // Same pattern as kind 5, but for a single chat message and an OperationFinisher.
                AppLog.info(iTag, HashUtils.concat("Chat message synced. [newIdentifier = '", newIdentifier,
                        "'; oldIdentifier = '", oldIdentifier, "']"));
                finisher.e(true);
                break;
            }
            case 8: {
                final boolean[] flags = (boolean[]) fourth;
                final LogTagSupplier supplier = (LogTagSupplier) first;

                // flags[0] acts as a stop flag: when it is already true the resize is skipped. The
                // default branch sets its flag array to true in the same way.
                if (false == flags[0]) {
                    final PhotoPickerOptions options = (PhotoPickerOptions) second;
                    final Bitmap[] holder = (Bitmap[]) third;
                    AppLog.debugTagged(supplier, "Resizing photo imported from the MediaStore.");

                    final int height = options.getMaxHeight();
                    final int width = options.getMaxWidth();
                    final Geometry.Size size = new Geometry.Size(height, width);
                    final Bitmap input = holder[0];
                    final Bitmap output = Images.a(input, size, false);
                    final Bitmap previous = holder[0];
                    // The resize may return the input itself. Only a new bitmap lets the old one
                    // be recycled and replaced in holder[0]. Recycling the returned instance would
                    // leave holder[0] pointing at a recycled bitmap.
                    if (output != previous) {
                        previous.recycle();
                        holder[0] = output;
                    }

                    System.gc();
                }
                break;
            }
            case 9: {
                final boolean[] flags = (boolean[]) fourth;
                final LogTagSupplier supplier = (LogTagSupplier) first;

                if (false == flags[0]) {
                    final Bitmap[] holder = (Bitmap[]) second;
                    final int[] degrees = (int[]) third;
                    AppLog.debugTagged(supplier, "Rotating photo imported from the MediaStore.");

                    final Bitmap input = holder[0];
                    final Bitmap output = Images.b(input, degrees[0], false);
                    final Bitmap previous = holder[0];
                    // When a rotated copy comes back, the old bitmap is recycled and degrees[0] is
                    // reset to 0 so the rotation is not applied again. For example, 90 becomes 0.
                    // If the same bitmap is returned, degrees[0] keeps its value.
                    if (output != previous) {
                        previous.recycle();
                        holder[0] = output;
                        degrees[0] = 0;
                    }

                    System.gc();
                }
                break;
            }
            default: {
                final boolean[] flags = (boolean[]) fourth;
                final WeakReference<Object> weakOwner = (WeakReference<Object>) first;
                final Executor.ExecutorBlock operationBlock = (Executor.ExecutorBlock) second;
                // The third slot is cast to Blocks.FailureBlock, so it must be of that type or
                // null.
                final Blocks.BlockWithError errorBlock = (Blocks.FailureBlock) third;

                // The flag is set first, even when the owner turns out to be gone.
                flags[0] = true;

                // If the owner is still reachable, the operation block runs with it. Otherwise, if
                // an error block was given, it receives an Error built from 2, "Executor" and
                // "Owner finalized.".
                final Object owner = Utilities.p(weakOwner);
                if (owner != null)
                    operationBlock.a_4(owner);
                else if (errorBlock != null)
                    errorBlock.i(new com.syvonia.jfkit.data.Error(2, "Executor", "Owner finalized.", null));
                break;
            }
        }
    }
}
