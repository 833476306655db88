/*
 * Relays chat room events for one channel name in two stages. Modes 1 and 2 and the default
 * register a new block on the ExpertCoreManager through observe, built in modes 3, 5 and 4
 * respectively. Those modes take a ManagerListener3 and call onChannelChanged, onErrorReported or
 * onMessageRemoved with the channel name. Mode 0 instead runs a StringBlock on an RtcClient's
 * listener.
 */
package com.dorvano.core.managers;

import app.rtc.RtcClient;
import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

public final class ChatRoomBlock
      implements Utilities.IfLetBlock, Executor.ExecutorBlock, Observers.NotificationBlock {

  static final int MODE_OBTAIN_ACTIVE_CHAT_ROOM = 0;

  static final int MODE_NOTIFY_CHAT_ROOM_ACCEPTED = 1;

  static final int MODE_NOTIFY_ERROR_REPORTED = 2;

  static final int MODE_CHAT_ROOM_ACCEPTED = 3;

  static final int MODE_CHAT_ROOM_APPROVED = 4;

  static final int MODE_CHAT_ROOM_ERROR_REPORTED = 5;

  public final String channelName;

  /**
   * Values 0 to 5 have their own cases; any other value takes the default branch and registers an
   * approval observer.
   */
  public final int mode;

  public ChatRoomBlock(final ExpertCoreManager manager, final String channelName, final int mode) {
    this.mode = mode;
    this.channelName = channelName;
  }

  public ChatRoomBlock(final String channelName, final int mode) {
    this.mode = mode;
    this.channelName = channelName;
  }

  @Override
  public void a_4(final Object object) {
    switch (mode) {
      case MODE_OBTAIN_ACTIVE_CHAT_ROOM:
        executeObtainActiveChatRoom(object);
        break;
      case MODE_NOTIFY_CHAT_ROOM_ACCEPTED:
        executeNotifyChatRoomAccepted(object);
        break;
      case MODE_NOTIFY_ERROR_REPORTED:
        executeNotifyErrorReported(object);
        break;
      case MODE_CHAT_ROOM_ACCEPTED:
        executeChatRoomAccepted(object);
        break;
      case MODE_CHAT_ROOM_APPROVED:
        executeChatRoomApproved(object);
        break;
      case MODE_CHAT_ROOM_ERROR_REPORTED:
        executeChatRoomErrorReported(object);
        break;
      default:
        executeNotifyChatRoomApproved(object);
        break;
    }
  }

  private void executeObtainActiveChatRoom(final Object object) {
    final RtcClient client = (RtcClient) object;
    // StringBlock mode 15 carries the channel name to the RTC client's listener.
    final StringBlock block = new StringBlock(channelName, 15);
    client.runOnListener(block);
  }

  private void executeNotifyChatRoomAccepted(final Object object) {
    final ExpertCoreManager manager = (ExpertCoreManager) object;
    final ChatRoomBlock block =
          new ChatRoomBlock(manager, channelName, MODE_CHAT_ROOM_ACCEPTED);
    // The observer is built in mode 3, so whatever it is later run with must be a
    // ManagerListener3.
    manager.observe(block);
  }

  private void executeNotifyErrorReported(final Object object) {
    final ExpertCoreManager manager = (ExpertCoreManager) object;
    final ChatRoomBlock block =
          new ChatRoomBlock(manager, channelName, MODE_CHAT_ROOM_ERROR_REPORTED);
    manager.observe(block);
  }

  private void executeNotifyChatRoomApproved(final Object object) {
    final ExpertCoreManager manager = (ExpertCoreManager) object;
    final ChatRoomBlock block =
          new ChatRoomBlock(manager, channelName, MODE_CHAT_ROOM_APPROVED);
    manager.observe(block);
  }

  private void executeChatRoomAccepted(final Object object) {
    final String id = channelName;
    final ManagerListener3 listener = (ManagerListener3) object;
    listener.onChannelChanged(id);
  }

  private void executeChatRoomApproved(final Object object) {
    final String id = channelName;
    final ManagerListener3 listener = (ManagerListener3) object;
    // The approved event is delivered as onMessageRemoved for the channel name.
    listener.onMessageRemoved(id);
  }

  private void executeChatRoomErrorReported(final Object object) {
    final String id = channelName;
    final ManagerListener3 listener = (ManagerListener3) object;
    // Only the channel name reaches onErrorReported; no error object is carried.
    listener.onErrorReported(id);
  }
}
