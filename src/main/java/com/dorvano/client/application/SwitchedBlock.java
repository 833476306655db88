/*
 * Runs one small task chosen by kind, using three untyped slots (first, second, third) whose
 * meaning differs per kind. Each case casts the slots to the types it expects. Kinds 0 through 20
 * have their own cases, and any other kind falls to default, which loads chat messages from the
 * content provider. Many cases forward their slots to another block or queue work on an Executor
 * with a paired second block. Some log a line and then run a CompletionBlock. A slot holding the
 * wrong type fails only when b() runs, as a ClassCastException at the cast.
 */
package com.dorvano.client.application;

import app.auth.PersistTask;
import app.calls.CustomerInvitation;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.dispatch.ConnectTask;
import app.dispatch.DispatchTask2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ButtonAction;
import com.dorvano.client.layout.activities.DeepLinkObserver;
import com.dorvano.client.layout.fragments.common.ContentListener;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ChatTaskRunnable;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.core.deeplinks.OperationRunnable;
import com.dorvano.core.managers.AssistanceBlock;
import com.dorvano.core.managers.CompletionBlock;
import com.dorvano.core.managers.CustomerWrapper;
import com.dorvano.core.managers.OperationFailureHandler;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerHostBlock;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.ImageData;
import com.dorvano.data.UserProfile;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.Database;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.AsynchronousOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SwitchedBlock
    implements Blocks.Block {
  public final Object second, third;
  public final Object first;
  public final int kind;

  /**
   * kind picks the case in b(), and the slots must hold the types that case casts to.
   */
  public SwitchedBlock(int kind, Object first, Object second, Object third) {
    this.kind = kind;
    this.second = second;
    this.third = third;
    this.first = first;
  }

  /**
   * Builds kind 0; the arguments come in the order first, third, second, not in slot order.
   */
  public SwitchedBlock(Hook first, Blocks.Completion third, Hook second) {
    this.kind = 0;
    this.first = first;
    this.third = third;
    this.second = second;
  }

  /**
   * Always builds kind 1, which passes these three straight to
   * AssistanceHudFragment.runSpeechToast.
   */
  public SwitchedBlock(WeakReference second, Hook first, ButtonAction third) {
    this.kind = 1;
    this.second = second;
    this.first = first;
    this.third = third;
  }

  @Override
  public final void b() {
    switch (kind) {
      default: {
        // Default: loads stored chat messages dated at or after first into the list in second,
        // oldest first, then calls f() on the operation in third.
        final Date date = (Date) first;
        final ArrayList<ChatRoomMessage> OUT_ALL_MESSAGES = (ArrayList<ChatRoomMessage>) second;
        final AsynchronousOperation operation = (AsynchronousOperation) third;
        final Cursor cursor;
        final Uri uri = Database.CHAT_MESSAGE_URI;
        final List<String> arguments = new ArrayList<String>();
        // Filters are appended in the same order as their arguments, and the user and company
        // filters are added only for non-empty codes. With both codes set, the selection is "date
        // >= ? AND user_code = ? AND company_code = ?" with three arguments.
        String selection = "date >= ?";
        // The date bound is passed as epoch milliseconds in decimal text.
        arguments.add(Long.toString(date.getTime()));
        String userCode = ChatRoomsStore.getCustomerCode();
        if (!TextUtils.isEmpty(userCode)) {
          selection += " AND user_code = ?";
          arguments.add(userCode);
        }
        String companyCode = PersistenceHelper.getDefaultCompanyCode();
        if (!TextUtils.isEmpty(companyCode)) {
          selection += " AND company_code = ?";
          arguments.add(companyCode);
        }
        cursor = BaseApplication.getAppContext().getContentResolver()
            .query(uri, null, selection, arguments.toArray(new String[0]),
                "date ASC");
        // A null cursor leaves the list unchanged, and f() on the operation still runs.
        if (cursor != null) {
          ChatRoomsStore.readMessages(OUT_ALL_MESSAGES, cursor, true);
          cursor.close();
        }
        operation.f();
        break;
      }
      case 20: {
        // Copies each user's image bytes into the sender profile of that user's messages. A code
        // missing from either map is skipped, as is a message with no sender.
        final Set<String> USER_CODES = (Set<String>) first;
        final HashMap<String, ImageData> OUT_IMAGES_BY_CODE_LIST = (HashMap<String, ImageData>) second;
        final HashMap<String, List<ChatMessage2>> INOUT_MESSAGES_BY_CODE_LIST = (HashMap<String, List<ChatMessage2>>) third;
        ImageData img;
        List<ChatMessage2> messages;
        UserProfile profile;
        for (final String USER_CODE : USER_CODES) {
          if ((img = OUT_IMAGES_BY_CODE_LIST.get(USER_CODE)) == null) {
            continue;
          }
          if ((messages = INOUT_MESSAGES_BY_CODE_LIST.get(USER_CODE)) == null) {
            continue;
          }
          for (final ChatMessage2 m : messages) {
            if ((profile = m.getSender()) == null) {
              continue;
            }
            profile.setPhoto(img.getImageBytes());
          }
        }
        break;
      }
      case 19: {
        // Forwards all three slots unchanged to PermissionsHelper.completeRequest.
        PermissionsHelper.completeRequest((Hook) first, (HashMap) second, (Blocks.BlockWithObject) third);
        break;
      }
      case 18: {
        final Activity activity = (Activity) first;
        final String URL = (String) second;
        final HashSet<String> permissions = (HashSet<String>) third;
        // The URL, activity and permission set go to a DispatchTask2 (18) run on that activity's
        // UI thread.
        activity.runOnUiThread(new DispatchTask2(18, URL, activity, permissions));
        break;
      }
      case 17: {
        final Executor executor = (Executor) first;
        final Expert expert = (Expert) second;
        final Blocks.Completion countdownTimerCompletion = (Blocks.Completion) third;
        // Queues a ConnectTask (26) for the expert that also carries the executor and completion,
        // with a SpeechResponseBlock (1) on the same completion as the second argument.
        executor.b(new ConnectTask(26, expert, executor, countdownTimerCompletion),
            new SpeechResponseBlock(1, countdownTimerCompletion));
        break;
      }
      case 16: {
        final PersistTask persistTask = (PersistTask) first;
        final Executor executor = (Executor) second;
        final ChatMessage message = (ChatMessage) third;
        // The persist task runs synchronously before ResultHandlerBlock (11) is queued for the
        // message, with null as the executor's second argument.
        persistTask.b();
        executor.b(new ResultHandlerBlock(11, message), null);
        break;
      }
      case 15: {
        final Executor executor = (Executor) first;
        final CustomerWrapper customerWrapper = (CustomerWrapper) second;
        final Blocks.Completion countdownTimerCompletion = (Blocks.Completion) third;
        // Same shape as kind 17, but for a customer wrapper with ConnectTask 24.
        executor.b(new ConnectTask(24, customerWrapper, executor, countdownTimerCompletion),
            new SpeechResponseBlock(1, countdownTimerCompletion));
        break;
      }
      case 14: {
        final Executor executor = (Executor) first;
        final String COMPANY_CODE = (String) second;
        final Blocks.Completion companyCompletion = (Blocks.Completion) third;
        // Queues a ServerHostBlock built with 0 for the company code, paired with a
        // SpeechResponseBlock on the same completion.
        executor.b(new ServerHostBlock(COMPANY_CODE, companyCompletion, 0),
            new SpeechResponseBlock(1, companyCompletion));
        break;
      }
      case 13: {
        final LogTagSupplier TAG_HOLDER = (LogTagSupplier) first;
        final String URL = (String) second;
        final CompletionBlock operationCompletion = (CompletionBlock) third;
        // Kinds 12 and 13 differ only in the logged text; both then run the completion.
        AppLog.infoTagged(TAG_HOLDER, String.format(Locale.US, "Disconnected from the service. [server = '%s']", URL));
        operationCompletion.b();
        break;
      }
      case 12: {
        final LogTagSupplier TAG_HOLDER = (LogTagSupplier) first;
        final String URL = (String) second;
        final CompletionBlock operationCompletion = (CompletionBlock) third;
        AppLog.infoTagged(TAG_HOLDER, String.format(Locale.US, "Connected to the service. [server = '%s']", URL));
        operationCompletion.b();
        break;
      }
      case 11: {
        final Executor executor = (Executor) first;
        final CompletionBlock operationCompletion = (CompletionBlock) second;
        final OperationFailureHandler failureHandler = (OperationFailureHandler) third;
        // The failure handler is passed as the executor's second argument, and the completion is
        // wrapped in ResultHandlerBlock (4).
        executor.b(new ResultHandlerBlock(4, operationCompletion), failureHandler);
        break;
      }
      case 10: {
        final Executor executor = (Executor) first;
        final CompletionBlock operationCompletion = (CompletionBlock) second;
        final OperationFailureHandler failureHandler = (OperationFailureHandler) third;
        // Unlike kind 11, the BlockDispatcher (19) also receives the failure handler, besides its
        // being the executor's second argument.
        executor.b(new BlockDispatcher(operationCompletion, 19, failureHandler), failureHandler);
        break;
      }
      case 9: {
        final Executor executor = (Executor) first;
        final String COLOR_NAME = (String) second;
        final Blocks.SimpleCompletion simpleCompletion = (Blocks.SimpleCompletion) third;
        // Queues an AssistanceBlock for the color name, paired with a SimpleCompletionHandler (1)
        // on the same completion.
        executor.b(new AssistanceBlock(COLOR_NAME, simpleCompletion, 0),
            new SimpleCompletionHandler(simpleCompletion, 1));
        break;
      }
      case 8: {
        final Hook<CustomerInvitation> invitationHook = (Hook<CustomerInvitation>) first;
        final Hook operationHook = (Hook) second;
        final DeepLinkObserver observer = (DeepLinkObserver) third;
        
        final String companyCode, customerCode;
        final CustomerInvitation invitation = invitationHook.a();
        // A missing invitation or an empty company code or identity ends in
        // AsynchronousBlockOperation.w, the same call AppSkinUpdateBlock makes after an error.
        if (invitation == null) {
          AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
        } else {
          companyCode = invitation.companyCode;
          customerCode = invitation.identity;
          if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(customerCode)) {
            AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
          } else {
            // Both codes are present here; an OperationRunnable (0) over the same operation hook
            // is handed to the observer with them.
            observer.fetchDefaultCustomer(companyCode, customerCode, new OperationRunnable(operationHook, 0));
          }
        }
        break;
      }
      case 7: {
        final LogTagSupplier TAG_HOLDER = (LogTagSupplier) first;
        final String CUSTOMER_CODE = (String) second;
        final WeakReference<ExpertChatRoomFragment> roomRef = (WeakReference<ExpertChatRoomFragment>) third;
        AppLog.infoTagged(TAG_HOLDER, String.format(Locale.US, "Exited from chat room. [%s]", CUSTOMER_CODE));
        // The fragment is weakly held, so the UI task is scheduled only if it has not been
        // collected.
        final ExpertChatRoomFragment room = roomRef.get();
        if (room != null) {
          room.runOnUiThread(new ChatTaskRunnable(room, 0));
        }
        break;
      }
      case 6: {
        final ExpertChatChannelFragment expertChatRoomFragment = (ExpertChatChannelFragment) first;
        final Bitmap[] simpleImg = (Bitmap[]) second;
        final int[] exifRotationCategory = (int[]) third;
        // Only index 0 of each array is read; an empty array throws, and a null bitmap skips the
        // upload.
        final Bitmap bitmap = simpleImg[0];
        if (bitmap != null) {
          expertChatRoomFragment.uploadPictures(exifRotationCategory[0], bitmap);
        }
        break;
      }
      case 5: {
        // first is not read in this case or in kind 4; the listener comes from second.
        final ContentListener listener = (ContentListener) second;
        final Workflow WORKFLOW = (Workflow) third;
        listener.onAttachmentAdded(WORKFLOW);
        break;
      }
      case 4: {
        final ContentListener listener = (ContentListener) second;
        final WorkflowExecution WORKFLOW = (WorkflowExecution) third;
        listener.onContentSelected(WORKFLOW);
        break;
      }
      case 3: {
        final CustomerChatRoomFragment roomFragment = (CustomerChatRoomFragment) first;
        final AgreementData IN_OPER_AGREEMENT = (AgreementData) second;
        final Bitmap OUT_DATA_BITMAP = (Bitmap) third;
        final Context context = roomFragment.getContext();
        // Without a context nothing happens. Otherwise the message is shown as temporary, its
        // bitmap is saved under the message id in "chat", and then an async update runs with an
        // ActionBlock (3).
        if (context != null) {
          roomFragment.addTemporaryMessage(IN_OPER_AGREEMENT);
          ImageStore.saveImage(context, OUT_DATA_BITMAP, IN_OPER_AGREEMENT.getMessageId(), "chat");
          ChatRoomsStore.updateMessageAsync(IN_OPER_AGREEMENT, new ActionBlock(roomFragment, 3, IN_OPER_AGREEMENT));
        }
        break;
      }
      case 2: {
        final CustomerChatRoomFragment roomFragment = (CustomerChatRoomFragment) first;
        final WeakReference<CustomerChatRoomFragment> ref = (WeakReference<CustomerChatRoomFragment>) second;
        final Date date = (Date) third;
        // Messages load only while the weakly held fragment is still alive; it is passed alongside
        // the fragment in first.
        final CustomerChatRoomFragment chatRoomFragment = ref.get();
        if (chatRoomFragment != null) {
          CustomerChatRoomFragment.loadMessages(roomFragment, date, chatRoomFragment);
        }
        break;
      }
      case 1: {
        final WeakReference ref = (WeakReference) second;
        final Hook answer = (Hook) first;
        final ButtonAction buttonAction = (ButtonAction) third;
        AssistanceHudFragment.runSpeechToast(ref, answer, buttonAction);
        break;
      }
      case 0: {
        final Hook<Throwable> error = (Hook<Throwable>) first;
        final Blocks.Completion<Company> completion = (Blocks.Completion<Company>) third;
        final Hook<Company> companyHook = (Hook<Company>) second;
        final Company c;
        final Throwable t = error.a();
        if (t == null) {
          c = companyHook.a();
          // completion.c never gets null: a missing company is replaced by a newly constructed
          // Company. A non-null throwable goes to completion.b with false instead.
          completion.c(c != null ? c : new Company());
        } else {
          completion.b(t, false);
        }
        break;
      }
    }
  }
}
