/*
 * Runs many small callbacks through one class: each instance holds two captured objects and a kind
 * number, and each callback method casts those objects to the types it expects and runs the
 * matching step. The fields are final and set once by a constructor, so a dispatcher always
 * behaves the same way for its whole life. The creator must pair the kind and the two objects with
 * the callback method that will actually be invoked, because a type mismatch fails at the cast
 * with a ClassCastException. The methods a_4, e, f and i switch on kind, while build, c and get
 * ignore it. Some branches build further callbacks, such as kind 24 creating a kind-26 dispatcher
 * for a manager's observers.
 */
package app.callbacks;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;
import chat.ChatMessageItem;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dispatch.ConnectionFailureBlock;
import app.dispatch.DispatchTask;
import app.logging.LogFormat;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.device.JsonUtils;
import app.auth.NetworkManager;
import app.auth.CustomerNetworkManager;
import androidx.activity.result.ActivityResult;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.CallListener;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.CapabilitiesBuilder;
import com.dorvano.assistance.drawings.shapes.flat.FlatBlink;
import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.databinding.AbstractChatMessageBinding;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.AssistanceView;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ActivityBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.TextMessageViewHolder;
import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.FailureLogger;
import com.dorvano.client.layout.fragments.customer.SuccessMessageBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.CustomerWrapper;
import com.dorvano.core.managers.ExecutorCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.LogFailureBlock;
import com.dorvano.core.managers.ClientTaskBlock;
import com.dorvano.core.managers.ManagerListener;
import com.dorvano.core.managers.ManagerListener2;
import com.dorvano.data.AssistanceKickedData;
import com.dorvano.data.Company;
import com.dorvano.data.ContactChannel;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.LocaleTag;
import com.dorvano.network.utilities.DetailedConnectionState;
import com.dorvano.roots.BaseLoggable;
import com.dorvano.video.NativeVideoCapturer;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shared callback implementation; {@code kind} selects which behaviour runs on the captured objects.
 */
public final class BlockDispatcher implements Utilities.Getter, Observers.NotificationBlock, Timers.OnFinishBlock, Blocks.FailureBlock, Utilities.IfLetBlock, Blocks.CompletionBlock, DialogBuilderFactory, Blocks.BlockWithBoolean, Executor.ExecutorBlock, Blocks.SuccessBlock {
  /**
   * Chooses the branch in a_4, e, f and i; for example 26 in a_4 forwards a status change and 16
   * in e picks between two blocks.
   */
  public final int kind;

  /**
   * Second captured object; its type depends on kind and on which callback method reads it.
   */
  public final Object second;

  /**
   * First captured object; for most kinds it is the owner or context of the step and second is its
   * payload or completion.
   */
  public final Object first;

  /**
   * Fixes kind 12, the branch of i that reads a File from first and a LogTagSupplier from second,
   * so the arguments are stored in the opposite order to the parameter list.
   */
  public BlockDispatcher(LogTagSupplier logTag, File file) {
    this.kind = 12;
    this.second = logTag;
    this.first = file;
  }

  /**
   * General form: arguments come as first, kind, second, and each branch below documents what
   * those two objects must be.
   */
  public BlockDispatcher(Object first, int kind, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  /**
   * Keeps the loggable as first and value as second; case 24 uses this form to make a kind-26
   * dispatcher with the manager first and the participant second.
   */
  public BlockDispatcher(BaseLoggable loggable, Object value, Object ignored, int kind) {
    this.kind = kind;
    this.first = loggable;
    this.second = value;
  }

  /**
   * The argument is the object being notified or acted on, and kind fixes its type: a listener,
   * capturer, list item, company, manager or request.
   */
  @Override
  public void a_4(Object object) {
    switch (this.kind) {
      case 1:
        {
          AssistanceStatus controller = (AssistanceStatus) this.first;
          TranslationSettings participant = (TranslationSettings) this.second;
          ((CallListener) object).onStatusChanged(controller, participant);
          return;
        }
      case 6:
        {
          AssistanceProtocolHandler handler = (AssistanceProtocolHandler) this.first;
          String content = (String) this.second;
          AssistanceView listener = (AssistanceView) object;
          // A null result means the content could not be parsed as a JSON object, so the error is
          // logged with the raw content and the listener keeps its previous drawing listener.
          JSONObject json = JsonUtils.parseObject(content);
          if (json == null) {
            Locale locale = Locale.US;
            AppLog.errorTagged(handler, "Failed to convert content to JSON object. [command = 'features'; content = '" + content + "']");
          } else {
            listener.setDrawingListener(CapabilitiesBuilder.fromJson(json));
          }
          return;
        }
      case 7:
        {
          AssistanceProtocolHandler handler = (AssistanceProtocolHandler) this.first;
          ConnectionQuality quality = (ConnectionQuality) this.second;
          // The protocol's observers are the call screens (AssistanceProtocolHandler.addObserver).
          ((WebRtcActivity) object).onQualityChanged(handler, quality);
          return;
        }
      case 8:
        {
          PeerConnectionClient client = (PeerConnectionClient) this.first;
          CaptureFormat format = (CaptureFormat) this.second;
          // The argument is the capturer; the format's width, height and framerate are passed to
          // it unchanged after a debug line naming the format.
          NativeVideoCapturer capturer = (NativeVideoCapturer) object;
          Locale locale = Locale.US;
          AppLog.debugTagged(client, "Setting video capturer format. [format = '" + format + "']");
          capturer.changeCaptureFormat(format.width, format.height, format.framerate);
          return;
        }
      case 9:
        {
          TextMessageViewHolder holder = (TextMessageViewHolder) this.first;
          AbstractChatMessageBinding binding = (AbstractChatMessageBinding) this.second;
          ChatMessageItem item = (ChatMessageItem) object;
          ChatRoomMessage message = item.message;
          // The message text with its language flag, then the translation with the target language's flag.
          LocaleTag from = message.getTranslationFrom();
          LocaleTag to = message.getTranslationTo();
          TextMessageViewHolder.setTextAndVisibility(binding.textRow, binding.languageLabel, message.getStyledText());
          TextMessageViewHolder.setTextAndVisibility(binding.translatedTextRow, binding.translatedLabel, message.getTranslatedText());
          // A missing locale tag passes a null country, and setFlagImage receives that null for
          // the matching flag view.
          holder.setFlagImage(binding.languageImage, from == null ? null : from.country);
          holder.setFlagImage(binding.translatedLanguageImage, to == null ? null : to.country);
          return;
        }
      case 11:
        {
          CustomerAssistanceQueueFragment fragment = (CustomerAssistanceQueueFragment) this.first;
          CustomerActivity navigator = (CustomerActivity) this.second;
          Company company = (Company) object;
          // The phone dialog needs two things: PHONE as the offline method and a non-empty result
          // from Utilities.e on the offline phones. For example, PHONE with an empty result falls
          // through to opening the channel by company name, and an empty name as well does
          // nothing.
          if (company.offlineContactMethod == ContactChannel.PHONE) {
            String phoneNumber = Utilities.e(company.offlinePhones);
            if (!TextUtils.isEmpty(phoneNumber)) {
              CustomerActivity activity = (CustomerActivity) navigator;
              // The ActivityBlock gets the activity itself and a weak reference to it, both queued
              // through DialogManager.
              WeakReference<CustomerActivity> reference = new WeakReference<>(activity);
              DialogManager.enqueueRequest(new ActivityBlock(1, activity, phoneNumber, reference));
              return;
            }
          }
          String name = company.name;
          if (!TextUtils.isEmpty(name)) {
            // The fragment's log tag prefix is passed along as the screen name when the channel is
            // opened.
            String screenName = fragment.getLogTagPrefix();
            ((CustomerActivity) navigator).openChannel(name, screenName);
          }
          return;
        }
      case 15:
        // All of this kind's work is in the fragment's static helper, which gets the activity
        // result and the file chooser's value callback.
        CustomerWebHomeFragment.completeFileChooser((CustomerWebHomeFragment) this.first, (ActivityResult) this.second, (ValueCallback) object);
        return;
      case 19:
        {
          Blocks.Block task = (Blocks.Block) this.first;
          Blocks.FailureBlock completion = (Blocks.FailureBlock) this.second;
          ServerConnectionManager manager = (ServerConnectionManager) object;
          NetworkManager client = manager.getClient();
          // When the client already reports CONNECTED, b is called on the task at once; in any
          // other state the task is handed over only through the connect completion.
          if (client.getConnectionState() == DetailedConnectionState.CONNECTED) {
            task.b();
          } else {
            LogTagSupplier logTag = manager.getLogTag();
            String host = client.getUri().getHost();
            Locale locale = Locale.US;
            AppLog.infoTagged(logTag, "Connecting to the service. [server = '" + host + "']");
            // Success goes to a kind-12 SwitchedBlock carrying the log tag, host and task, and
            // failure goes to a ConnectionFailureBlock carrying the host, log tag and the failure
            // completion.
            client.connect(new Blocks.SimpleCompletion(new SwitchedBlock(12, logTag, host, task), new ConnectionFailureBlock(19, host, logTag, completion)));
          }
          return;
        }
      case 20:
        {
          LogTagSupplier logTag = (LogTagSupplier) this.first;
          Blocks.Block completion = (Blocks.Block) this.second;
          ServerConnectionManager manager = (ServerConnectionManager) object;
          // The host is read before disconnecting so the log line and both result blocks name the
          // server being left.
          String host = manager.getClient().getUri().getHost();
          Locale locale = Locale.US;
          AppLog.infoTagged(logTag, "Disconnecting from previous server host. [serverHost = '" + host + "']");
          SuccessMessageBlock success = new SuccessMessageBlock(logTag, host, 6);
          FailureLogger failure = new FailureLogger(logTag, host, 3);
          // The caller's completion is the third part of the SimpleCompletion, next to the success
          // and failure loggers built just above.
          manager.disconnect(new Blocks.SimpleCompletion(success, failure, completion));
          return;
        }
      case 21:
        {
          ServerConnectionManager manager = (ServerConnectionManager) this.first;
          ErrorInfo event = (ErrorInfo) this.second;
          ((ManagerListener2) object).onErrorReceived(manager, event);
          return;
        }
      case 22:
        {
          // Only the kicked data in second is read; the listener receives it through
          // onSessionUpdated.
          AssistanceKickedData kickedData = (AssistanceKickedData) this.second;
          ((ManagerListener) object).onSessionUpdated(kickedData);
          return;
        }
      case 23:
        {
          CustomerCoreManager target = (CustomerCoreManager) this.first;
          CustomerNetworkManager request = (CustomerNetworkManager) this.second;
          CustomerCoreManager manager = (CustomerCoreManager) object;
          Executor executor = manager.getExecutor();
          // The executor gets a kind-3 ExecutorCallback before the update request is made, and the
          // request's completion carries success and failure loggers that share the manager's log
          // tag.
          executor.b(new ExecutorCallback(executor, 3), null);
          LogTagSupplier logTag = manager.getLogTag();
          ClientTaskBlock success = new ClientTaskBlock(1, logTag);
          LogFailureBlock failure = new LogFailureBlock(logTag, 2);
          // The kind-14 ActionBlock holds the target manager and the network request and goes into
          // the update's completion after the two loggers.
          ActionBlock action = new ActionBlock(target, 14, request);
          manager.requestUpdate(false, true, new Blocks.SimpleCompletion(success, failure, action));
          return;
        }
      case 24:
        {
          TranslationSettings participant = (TranslationSettings) this.first;
          TranslationSettings other = (TranslationSettings) this.second;
          ServerConnectionManager manager = (CustomerCoreManager) object;
          // The new dispatcher stores the manager first and the participant second, and the other
          // settings object is not stored. When a_4 runs on it, case 26 gives that participant to
          // onStatusChanged.
          manager.observe(new BlockDispatcher(manager, participant, other, 26));
          return;
        }
      case 25:
        {
          Customer2 customer = (Customer2) this.first;
          Blocks.Completion completion = (Blocks.Completion) this.second;
          CustomerCoreManager manager = (CustomerCoreManager) object;
          // The wrapper is set before the completion runs, so the completion sees the new customer.
          manager.setCustomer(new CustomerWrapper(customer));
          completion.c(customer);
          return;
        }
      case 26:
        {
          TranslationSettings participant = (TranslationSettings) this.second;
          ((ManagerListener) object).onStatusChanged(participant);
          return;
        }
      case 27:
        // Everything is done in the static helper, which gets the channel array, the completion
        // and the manager in that order.
        ExpertCoreManager.replaceChannels((ChatChannel[]) this.first, (Blocks.SimpleCompletion) this.second, (ExpertCoreManager) object);
        return;
      case 28:
        {
          Expert expert = (Expert) this.first;
          Blocks.Completion completion = (Blocks.Completion) this.second;
          ExpertCoreManager manager = (ExpertCoreManager) object;
          // The current expert is set before the completion gets the expert, in the same order as
          // kind 25 does for the customer.
          manager.setCurrentExpert(expert);
          completion.c(expert);
          return;
        }
      // Every kind not listed above lands here and must carry an Executor and a Completion, with a
      // PendingRequest as the argument.
      // (29, ChatChannelBlock: the request is the ChatChannelCreatedData of the created channel.)
      default:
        {
          Executor executor = (Executor) this.first;
          Blocks.Completion completion = (Blocks.Completion) this.second;
          // The argument is the created channel's data; both blocks built here share the same
          // completion and are passed together to the executor's b.
          ChatChannelCreatedData request = (ChatChannelCreatedData) object;
          executor.b(new CompositeBlock(request, 0, completion), new SpeechResponseBlock(1, completion));
          return;
        }
      // Kinds 5 and 10 had no caller and named members of another version (an AssistanceCommand to
      // SpeechListener.onSpeechCommand; DrawerViewHolder.applyInsets, here setState).
    }
  }

  @Override
  public AlertDialogModel build() {
    // Ignores kind: first must be the home fragment and second the company whose name and info
    // fill the dialog.
    CustomerHomeFragment customerHomeFragment = (CustomerHomeFragment) this.first;
    Company company = (Company) this.second;
    AlertDialogModel alertDialogModel = new AlertDialogModel();
    alertDialogModel.title = company.name;
    alertDialogModel.message = company.info;
    // The only button set is the positive one, labelled with the fragment's general OK string.
    alertDialogModel.positiveButton = new LabeledBlock(customerHomeFragment.getString(R.string.general_ok), null);
    return alertDialogModel;
  }

  @Override
  public void c(boolean succeeded, Object result, Throwable error) {
    Reference reference = (WeakReference) this.first;
    ChatRoomMessage message = (ChatRoomMessage) this.second;
    int initialPage = CustomerChatRoomFragment.INITIAL_PAGE;
    BaseChatRoomFragment fragment = (CustomerChatRoomFragment) reference.get();
    if (fragment != null) {
      int page = CustomerChatRoomFragment.INITIAL_PAGE;
      fragment.removeTemporaryMessage(message);
    }
  }

  @Override
  public void e(boolean granted) {
    switch (this.kind) {
      case 16:
        {
          Observers.NotificationBlock notification = (Observers.NotificationBlock) this.first;
          Blocks.Block fallback = (Blocks.Block) this.second;
          if (granted) {
            // The notification's a_4 gets a null argument, so any block placed here must accept
            // null.
            notification.a_4(null);
          } else {
            fallback.b();
          }
          return;
        }
      default:
        {
          ActionBlock action = (ActionBlock) this.first;
          Blocks.Completion completion = (Blocks.Completion) this.second;
          if (granted) {
            action.b();
          } else {
            // A denial reaches the completion as a PERMISSION_DENIED error with false, while the
            // action is not run.
            completion.b(ErrorFactory.create(ErrorCode.PERMISSION_DENIED, null, null), false);
          }
          return;
        }
    }
  }

  @Override
  public void f(CountDownTimer timer) {
    switch (this.kind) {
      case 2:
        {
          Reference reference = (WeakReference) this.first;
          Blocks.Block completion = (Blocks.Block) this.second;
          Object shape = reference.get();
          // If the shape has already been collected, its timer is not cancelled and the completion
          // is not called either.
          if (shape != null) {
            ((FlatBlink) shape).cancelTimer();
            completion.b();
          }
          return;
        }
      default:
        {
          Reference reference = (WeakReference) this.first;
          Blocks.Block completion = (Blocks.Block) this.second;
          Object shape = reference.get();
          if (shape != null) {
            ((FlatBlink) shape).cancelTimer();
            completion.b();
          }
          return;
        }
    }
  }

  @Override
  public Object get() {
    File[] files = new File[2];
    files[0] = (File) this.first;
    files[1] = (File) this.second;
    // The cast to Object[] makes String.format spread the two files over the two placeholders
    // instead of treating the array as one argument.
    return String.format(Locale.US, "Failed to zip file. [inputFile = '%s'; outputFile = '%s']", (Object[]) files);
  }

  @Override
  public void i(Throwable error) {
    int i = this.kind;
    if (i != 4) {
      if (i != 12) {
        Hook hook = (Hook) this.first;
        Hook operationHook = (Hook) this.second;
        // The error goes to the first hook before w is called on the operation that the second
        // hook's a returns.
        hook.b(error);
        AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
      } else {
        LogTagSupplier logTagSupplier = (LogTagSupplier) this.second;
        File file = (File) this.first;
        int page = CustomerChatRoomFragment.INITIAL_PAGE;
        String path = file.getPath();
        Locale locale = Locale.US;
        // The message is built from the file path between the quote pieces, tagged with the
        // supplier's current value.
        LogFormat.logQuoted("Failed to upload imported file. [file = '", path, "']", logTagSupplier.get());
      }
    } else {
      SpeechController speechController = (SpeechController) this.first;
      DispatchTask dispatchTask = (DispatchTask) this.second;
      AppLog.errorTagged(speechController, "Failed to execute text to speech conversion.");
      // The dispatch task still runs after the speech error has been logged, so the work queued
      // behind it goes on even though the conversion failed.
      dispatchTask.run();
    }
  }
}
