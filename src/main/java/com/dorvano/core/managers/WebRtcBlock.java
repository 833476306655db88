/*
 * Starts WebRTC chat room handling for a room and user, either by observing a
 * ServerConnectionManager or by calling the ExpertCoreManager directly, depending on the mode.
 */
package com.dorvano.core.managers;

import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.utilities.Executor;

public final class WebRtcBlock
      implements Executor.ExecutorBlock {

  static final int MODE_SERVER = 0;

  public final ChatRoomMessage room;

  public final String userId;

  public final int mode;

  public final boolean videoEnabled;

  public WebRtcBlock(final ChatRoomMessage room, final String userId, final boolean videoEnabled, final int mode) {
    this.mode = mode;
    this.room = room;
    this.userId = userId;
    this.videoEnabled = videoEnabled;
  }

  @Override
  public void a_4(final Object object) {
    // Only mode 0 takes the server path; every other value casts the argument to
    // ExpertCoreManager.
    switch (mode) {
      case MODE_SERVER:
        executeServer(object);
        break;
      default:
        executeExpert(object);
        break;
    }
  }

  private void executeServer(final Object object) {
    final ServerConnectionManager connectionManager = (ServerConnectionManager) object;
    final CallbackDispatcher dispatcher =
          new CallbackDispatcher(connectionManager, room, userId, videoEnabled);
    // The dispatcher receives the connection manager, room, user ID and video flag, and it is
    // registered as an observer rather than run straight away.
    connectionManager.observe(dispatcher);
  }

  private void executeExpert(final Object object) {
    final ExpertCoreManager manager = (ExpertCoreManager) object;
    manager.handleChatRoomMessage(room, userId, videoEnabled);
  }
}
