/*
 * Holds the expert side's chat state (channel list, translation languages, queued customer groups,
 * current channel, current expert, pending ringing customer code) and tells observers of each
 * change. Each list is guarded by its own monitor and the single-value fields by the manager
 * itself. Static helpers take the manager as an argument, edit a list and post a ListUpdateBlock
 * with immutable copies of the new and old contents. Network work goes to the executor as a task
 * plus a failure handler. Choosing a channel fetches its first messages and clears its unread
 * count; choosing an expert refreshes push state and requests translation languages, one request
 * at a time.
 */
package com.dorvano.core.managers;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Expert;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.SwitchTask;
import app.auth.ExpertNetworkManager;
import app.auth.NetworkManager;
import app.auth.PersistTask;
import app.auth.SocketHolder;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callback2.DispatchAction;
import ui.UiFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ExpertCoreManager extends ServerConnectionManager implements SocketHolder {
   /**
    * Number of messages fetched when a channel is entered without an entry in the stored syncing
    * status.
    */
   private static final int DEFAULT_BATCH_SIZE = 50;
   private static final Lazy<ExpertCoreManager> instance = Lazy.c(new ActionBlock(0));
   /**
    * The current channel, current expert and pending code are read and written only under the
    * manager's own lock.
    */
   private ChatChannel currentChannel;
   private Expert currentExpert;
   private String pendingRingingCustomerCode;
   /**
    * True while a translation language request is in flight; guarded by the translationLanguages
    * monitor, not by this.
    */
   private boolean languagesUpdating;
   /**
    * Channels, languages and groups are each locked on the list itself, and callers outside get
    * copies through the getters.
    */
   private final List<ChatChannel> channels = new ArrayList<>();
   private final List<TranslationLanguage> translationLanguages = new ArrayList<>();
   /**
    * Queued customers, replaced as a whole by updateGroups.
    */
   private final List<QueuedCustomer> groups = new ArrayList<>();

   public ExpertCoreManager() {
      MainThreadHandlers.runOnMainThread(new SwitchTask(4));
   }

   public static ExpertCoreManager getInstance() {
      return instance.a();
   }

   /**
    * Removes the channel as matched by equals and notifies observers with the before and after
    * contents; the completion is invoked with false whether or not the channel was present.
    */
   public static void removeChannel(ChatChannel channel, Blocks.SimpleCompletion onComplete, ExpertCoreManager manager) {
      List<ChatChannel> channels = manager.channels;
      synchronized (channels) {
         if (channels.contains(channel)) {
            // Snapshots are taken before and after the removal so observers receive immutable
            // lists that later edits cannot change.
            List<ChatChannel> oldChannels = List.copyOf(channels);
            channels.remove(channel);
            List<ChatChannel> newChannels = List.copyOf(channels);
            manager.observe(new ListUpdateBlock(manager, newChannels, oldChannels, 1));
         }
      }
      onComplete.b(false);
   }

   /**
    * Replaces the stored channel with the same id by the given one, notifying observers only when
    * one was stored and differs. The channel becomes the current one (an entered channel: its
    * earlier messages are fetched).
    */
   public final void updateChannel(ChatChannel channel) {
      String channelId = channel.getChannelId();
      synchronized (this.channels) {
         for (int index = 0; index < this.channels.size(); index++) {
            ChatChannel stored = this.channels.get(index);
            if (stored.getChannelId().equals(channelId)) {
               // An equal stored channel is left in place, so observers hear nothing and the
               // stored instance, not the argument, is the one setCurrentChannel later finds.
               if (!stored.isEqualTo(channel)) {
                  List<ChatChannel> oldChannels = List.copyOf(this.channels);
                  this.channels.set(index, channel);
                  this.observe(new ListUpdateBlock(this, List.copyOf(this.channels), oldChannels, 1));
               }
               // Ids are treated as unique: only the first match is examined.
               break;
            }
         }
      }
      // Called after the channels lock is released, keeping the order this-then-channels that
      // setCurrentChannel uses; taking this inside the channels lock could deadlock. The channel
      // becomes current even when no stored channel has its id.
      this.setCurrentChannel(channel);
   }

   /**
    * Observers hear the chat room message with its sender; pending marks one that is still being
    * delivered.
    */
   public final void handleChatRoomMessage(ChatRoomMessage message, String senderId, boolean pending) {
      this.observe(new CallbackDispatcher(this, message, senderId, pending));
   }

   // Runs the superclass close handling on behalf of the executor block.
   public static void invokeSuper(ExpertCoreManager manager, ExpertNetworkManager client) {
      manager.superOnClose(client);
   }

   /**
    * Adds the created channel unless an equal one is already stored, then passes the whole
    * response to the completion in both cases.
    */
   public static void addChannel(ChatChannelCreatedData response, Blocks.Completion onComplete, ExpertCoreManager manager) {
      ChatChannel channel = response.getChannel();
      List<ChatChannel> channels = manager.channels;
      synchronized (channels) {
         if (!channels.contains(channel)) {
            List<ChatChannel> oldChannels = List.copyOf(channels);
            channels.add(channel);
            List<ChatChannel> newChannels = List.copyOf(channels);
            manager.observe(new ListUpdateBlock(manager, newChannels, oldChannels, 1));
         }
      }
      onComplete.c(response);
   }

   /**
    * Replaces the groups only when the new list differs by List.equals; observers get kind 0 here,
    * while channel changes use kind 1. An equal list leaves everything untouched and posts
    * nothing.
    */
   public static void updateGroups(ExpertCoreManager manager, List<QueuedCustomer> newGroups) {
      List<QueuedCustomer> groups = manager.groups;
      synchronized (groups) {
         if (!groups.equals(newGroups)) {
            // List.copyOf rejects null elements, so a null entry in newGroups throws here before
            // the stored list is touched.
            List<QueuedCustomer> newCopy = List.copyOf(newGroups);
            List<QueuedCustomer> oldCopy = List.copyOf(groups);
            groups.clear();
            groups.addAll(newGroups);
            manager.observe(new ListUpdateBlock(manager, newCopy, oldCopy, 0));
            return;
         }
      }
   }

   /**
    * Replaces the whole list when any position differs by isEqualTo. Example: stored [A, B] and
    * new [A, B2] with B2 not isEqualTo B, so the loop stops at index 1, equal stays false, the
    * list becomes [A, B2] and observers are told; passing [A, B] again leaves it untouched.
    */
   public static void replaceChannels(ChatChannel[] newChannelArray, Blocks.SimpleCompletion onComplete, ExpertCoreManager manager) {
      List<ChatChannel> newChannels = Arrays.asList(newChannelArray);
      List<ChatChannel> channels = manager.channels;
      synchronized (channels) {
         // Lists are equal when they have the same size and every pair of items is deeply equal.
         boolean equal = false;
         if (newChannels != null) {
            int size = channels.size();
            if (size == newChannels.size()) {
               equal = true;
               for (int index = 0; index < size; index++) {
                  ChatChannel current = channels.get(index);
                  ChatChannel updated = newChannels.get(index);
                  // Two nulls count as equal, one null against a channel as different.
                  boolean different = current == null && updated == null ? false
                        : current != null && updated != null ? !current.isEqualTo(updated) : true;
                  if (different) {
                     equal = false;
                     break;
                  }
               }
            }
         }
         if (!equal) {
            List<ChatChannel> newCopy = List.copyOf(newChannels);
            List<ChatChannel> oldCopy = List.copyOf(channels);
            channels.clear();
            // addAll copies the references, so the stored list does not share the caller's array.
            channels.addAll(newChannels);
            manager.observe(new ListUpdateBlock(manager, newCopy, oldCopy, 1));
         }
      }
      // The completion is called with false whether or not anything changed.
      onComplete.b(false);
   }

   /**
    * Logs the count, stores the languages through Utilities.o and clears the in-flight flag under
    * the same lock requestTranslationLanguagesUpdate checks, so a new request may start
    * afterwards.
    */
   public static void onTranslationLanguagesUpdated(ExpertCoreManager manager, List<TranslationLanguage> languages) {
      Locale locale = Locale.US;
      AppLog.infoTagged(manager, "Chat translation languages updated. [count = '" + languages.size() + "']");
      List<TranslationLanguage> translationLanguages = manager.translationLanguages;
      synchronized (translationLanguages) {
         Utilities.o(translationLanguages, languages);
         manager.languagesUpdating = false;
         return;
      }
   }

   public final boolean isTranslationLanguagesEmpty() {
      synchronized (this.translationLanguages) {
         return this.translationLanguages.isEmpty();
      }
   }

   @Override
   public final void onPushChanged() {
      // Queued on the executor with no failure handler.
      this.getExecutor().b(new ActionBlock(4), null);
   }

   /**
    * Clears the in-flight flag after a failed or abandoned request so the next
    * requestTranslationLanguagesUpdate is not ignored.
    */
   public final void onTranslationLanguagesFailed() {
      AppLog.errorTagged(this, "Failed to update chat translation languages.");
      synchronized (this.translationLanguages) {
         this.languagesUpdating = false;
      }
   }

   /**
    * Selecting a channel equal to the current one, null to null included, does nothing. Otherwise
    * the new channel's first messages are requested, the stored channel with the same id gets its
    * unread count reset and is reported, and last observers hear the new and old current channel.
    * Locks this, then channels.
    */
   public final synchronized void setCurrentChannel(ChatChannel channel) {
      ChatChannel oldChannel = this.currentChannel;
      if (Objects.equals(oldChannel, channel)) {
         return;
      }
      this.currentChannel = channel;
      // A null channel is passed as well; fetchInitialMessages does nothing for it.
      this.fetchInitialMessages(channel);
      if (channel != null) {
         String channelId = channel.getChannelId();
         synchronized (this.channels) {
            ChatChannel match = null;
            for (ChatChannel item : this.channels) {
               if (item.getChannelId().equals(channelId)) {
                  match = item;
                  break;
               }
            }
            if (match != null) {
               // The reset happens on the stored instance in the list, which may be a different
               // object from the argument.
               match.setUnreadCount(0);
               this.observe(new ManagerCallback(this, match));
            }
         }
      }
      this.observe(new ManagerCallback(this, channel, oldChannel, 0));
   }

   /**
    * On a real change, push state is refreshed, observers hear the new and old expert, and
    * languages are requested for the new expert; setting null makes that request report missing
    * data and clear its flag.
    */
   public final synchronized void setCurrentExpert(Expert expert) {
      Expert oldExpert = this.currentExpert;
      if (!Objects.equals(oldExpert, expert)) {
         this.currentExpert = expert;
         this.onPushChanged();
         this.observe(new ManagerCallback(this, expert, oldExpert, 2));
         // Runs while this is held; its getCurrentExpert call reenters the same lock and sees the
         // expert just set.
         this.requestTranslationLanguagesUpdate();
      }
   }

   /**
    * Only a change is stored and logged at debug level, so setting the same code twice logs once.
    */
   public final synchronized void setPendingRingingCustomerCode(String pendingRingingCustomerCode) {
      String oldCode = this.pendingRingingCustomerCode;
      if (!Objects.equals(oldCode, pendingRingingCustomerCode)) {
         this.pendingRingingCustomerCode = pendingRingingCustomerCode;
         Locale locale = Locale.US;
         AppLog.debugTagged(this, "Pending ringing customer code changed. [new = '" + pendingRingingCustomerCode + "'; old = '" + oldCode + "']");
      }
   }

   /**
    * Connects to the server; the success block gets the executor, the expert and the completion,
    * and the failure block gets the same completion.
    */
   public final void requestExpert(@NonNull Expert expert, @NonNull Blocks.Completion onComplete) {
      Executor executor = this.getExecutor();
      this.connectToServer(new Blocks.SimpleCompletion(new com.dorvano.client.application.SwitchedBlock(17, executor, expert, onComplete), new com.dorvano.assistance.speech.SpeechResponseBlock(1, onComplete)));
   }

   /**
    * Both flags go to the SignOutBlock task; if the task fails, the SimpleCompletionHandler
    * reports to the same completion.
    */
   public final void syncChannels(final boolean forceInitialFetch, final boolean silent, final Blocks.SimpleCompletion onComplete) {
      Executor executor = this.getExecutor();
      executor.b(new SignOutBlock(onComplete, executor, silent, forceInitialFetch), new SimpleCompletionHandler(onComplete, 1));
   }

   @NonNull
   @Override
   public final UiFactory getLayoutFactory() {
      // The cast relies on the client being the ExpertNetworkManager that createClient builds.
      return (ExpertNetworkManager) this.getClient();
   }

   /**
    * At most one request runs at a time: a call while the flag is set returns at once without
    * queuing anything. Each early exit below clears the flag through onTranslationLanguagesFailed.
    */
   public final void requestTranslationLanguagesUpdate() {
      synchronized (this.translationLanguages) {
         if (this.languagesUpdating) {
            return;
         }

         this.languagesUpdating = true;
      }

      // Read after releasing the languages lock; the flag, not the lock, keeps competing calls
      // out.
      Expert expert = this.getCurrentExpert();
      if (expert == null) {
         ErrorFactory.create(ErrorCode.MISSING_DATA, "Failed to update chat translation languages: missing expert.", null);
         this.onTranslationLanguagesFailed();
         return;
      }

      // A null or empty web token ends the request as a failure, the same as a missing expert.
      String token = expert.webToken;
      if (TextUtils.isEmpty(token)) {
         ErrorFactory.create(ErrorCode.MISSING_DATA, "Failed to update chat translation languages: missing expert webToken.", null);
         this.onTranslationLanguagesFailed();
         return;
      }

      AppLog.infoTagged(this, "Updating chat translation languages.");
      NetworkManager client = (ExpertNetworkManager) this.getClient();
      String companyCode = expert.company.code;
      Blocks.Completion completion = new Blocks.Completion<>(new ManagerCallback(this, 3), new ManagerCallback(this, 4));
      // Sent on the client's executor rather than the manager's; the request task and its failure
      // handler share one completion object.
      client.getExecutor().b(new ChatRoomBlock2(companyCode, token, completion, 8), new com.dorvano.assistance.speech.SpeechResponseBlock(1, completion));
   }

   /**
    * These factory overrides build the manager's collaborators, each bound to this manager except
    * the plain observers list.
    */
   @NonNull
   @Override
   public final ChatObserver createConfig() {
      return new ChatObserver(this);
   }

   @Override
   @NonNull
   public final Executor<ExpertCoreManager> createExecutor() {
      return new Executor<>(this);
   }

   @NonNull
   @Override
   public final NetworkManager createClient(@NonNull Uri baseUrl) {
      return new ExpertNetworkManager(baseUrl, this);
   }

   @NonNull
   @Override
   public final ObservableOnlineState createOnlineState() {
      return new ObservableOnlineState(this);
   }

   @NonNull
   @Override
   public final Observers createObservers() {
      return new Observers<>();
   }

   @Override
   public final void onUpdate(@NonNull NetworkManager client, @NonNull TranslationSettings settings) {
      // Observers receive the translation settings through ResultHandlerBlock kind 9.
      this.observe(new ResultHandlerBlock(this, settings, 9));
   }

   @Override
   public final void onRequest(@NonNull final NetworkManager client, @NonNull final KeyValuePair action, @NonNull final PersistTask persistence) {
      // Persistence runs first, so the action is stored before observers are told about it.
      persistence.run();
      this.observe(new ResultHandlerBlock(this, action, 10));
   }

   @Override
   public final void onStartup() {
      this.getExecutor().b(new ActionBlock(3), null);
   }

   @Override
   public final void onShutdown() {
      Executor executor = this.getExecutor();
      // The executor is handed to its own shutdown callback; no failure handler is given.
      executor.b(new ExecutorCallback(executor, 4), null);
   }

   @Override
   public final void onLogin(@NonNull Blocks.SimpleCompletion onComplete) {
      // Login performs a full channel sync with neither the forced initial fetch nor the silent
      // flag.
      this.syncChannels(false, false, onComplete);
   }

   @Override
   public final void onClose(@NonNull NetworkManager client) {
      ExpertNetworkManager expertClient = (ExpertNetworkManager) client;
      // Close handling is deferred to the executor rather than run on the calling thread.
      this.getExecutor().b(new CompositeBlock(this, 1, expertClient), null);
   }

   @Override
   public final void onNotify(@NonNull final NetworkManager client, @NonNull final ChatRoomMessageReceivedData data, @NonNull final PersistTask persistence) {
      // Message fields are read up front, and persistence runs before the delivery task is queued.
      final ChatRoomMessage message = data.getMessage();
      final boolean pending = data.isPending();
      final String senderId = data.getSenderId();
      persistence.run();
      this.getExecutor().b(new WebRtcBlock(message, senderId, pending, 1), null);
   }

   @Override
   public final String getLogTagPrefix() {
      return "ExpertCoreManager";
   }

   /**
    * The current channel is read under this, and the lock is released before any work is queued.
    * With no current channel the completion is called at once with true and nothing is queued.
    */
   public final void syncCurrentChannel(@NonNull Blocks.SimpleCompletion onComplete) {
      ChatChannel currentChannel;
      synchronized (this) {
         currentChannel = this.currentChannel;
      }
      if (currentChannel == null) {
         onComplete.b(true);
         return;
      }

      Executor executor = this.getExecutor();
      executor.b(new ChatChannelBlock3(1, currentChannel, onComplete, executor), new SimpleCompletionHandler(onComplete, 1));
   }

   /**
    * Picks how many messages to fetch: if the stored syncing status has an entry for the channel
    * id, only its unread count, otherwise DEFAULT_BATCH_SIZE. Example: a synced channel with 3
    * unread fetches 3, one with 0 unread fetches nothing, and a channel absent from the status
    * fetches 50. A null channel does nothing.
    */
   public final void fetchInitialMessages(@Nullable ChatChannel channel) {
      if (channel != null) {
         String channelId = channel.getChannelId();
         int messageCount;
         if (JsonUtils.hasKey(StorageManager.getValue("expert.chat_channels.syncing_status"), channelId, false)) {
            messageCount = channel.getUnreadCount();
         } else {
            messageCount = DEFAULT_BATCH_SIZE;
         }

         if (messageCount != 0) {
            LogTagSupplier tag = this.getLogTag();
            AppLog.infoTagged(tag, "Fetching chat channel messages initial batch.");
            // Success and failure blocks both carry this manager's log tag.
            Blocks.SimpleCompletion onComplete = new Blocks.SimpleCompletion(new com.dorvano.assistance.speech.ActionBlock(tag, 17, channel), new LogFailureBlock(tag, 5));
            this.getExecutor().b(new DispatchAction(channel, messageCount, onComplete, 3), new SimpleCompletionHandler(onComplete, 1));
         }
      }
   }

   /**
    * Linear search by id under the channels lock; returns the stored instance, not a copy, or null
    * when no channel has that id.
    */
   public final ChatChannel findChannelById(@NonNull String channelId) {
      synchronized (this.channels) {
         for (ChatChannel channel : this.channels) {
            if (channel.getChannelId().equals(channelId)) {
               return channel;
            }
         }

         return null;
      }
   }

   /**
    * Getters return fresh copies taken under the matching lock, so callers may change them freely
    * and never see later updates.
    */
   @NonNull
   public final ArrayList<ChatChannel> getChannels() {
      synchronized (this.channels) {
         return new ArrayList<>(this.channels);
      }
   }

   @NonNull
   public final ArrayList<TranslationLanguage> getTranslationLanguages() {
      synchronized (this.translationLanguages) {
         return new ArrayList<>(this.translationLanguages);
      }
   }

   @Nullable
   public final synchronized Expert getCurrentExpert() {
      return this.currentExpert;
   }

   @Nullable
   public final synchronized String getPendingRingingCustomerCode() {
      return this.pendingRingingCustomerCode;
   }

   @NonNull
   public final ArrayList<QueuedCustomer> getGroups() {
      synchronized (this.groups) {
         return new ArrayList<>(this.groups);
      }
   }

   /**
    * Private bridge that lets the static invokeSuper reach the superclass onClose.
    */
   private void superOnClose(NetworkManager client) {
      super.onClose(client);
   }
}
