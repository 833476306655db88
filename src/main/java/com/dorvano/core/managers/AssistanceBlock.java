/*
 * Runs one of three assistance steps on the object passed to a_4, with the mode given at
 * construction choosing the step. Modes 0 and 1 cast that object to ServerConnectionManager and
 * any other mode casts it to NetworkManager, so passing the wrong type fails with a
 * ClassCastException. Every branch hands the same completion onward, either wrapped in a
 * DispatchBlock or passed to switchServerHost.
 */
package com.dorvano.core.managers;

import app.auth.NetworkManager;
import app.callbacks.ModeAction;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class AssistanceBlock
      implements Executor.ExecutorBlock {

  static final int MODE_NOTIFY_CLIENT_CONFIRMED_ASSISTANCE_START = 0;

  static final int MODE_NOTIFY_SERVER_ASSISTANCE_TIMEOUT = 1;

  public final String channelId;

  public final Blocks.SimpleCompletion completion;

  public final int mode;

  public AssistanceBlock(
        final String channelId, final Blocks.SimpleCompletion completion, final int mode) {
    this.mode = mode;
    this.channelId = channelId;
    this.completion = completion;
  }

  @Override
  public void a_4(final Object object) {
    // Mode 0 is the confirm step and mode 1 the timeout step; any other value falls to the denial
    // branch.
    switch (mode) {
      case MODE_NOTIFY_CLIENT_CONFIRMED_ASSISTANCE_START:
        confirmAssistanceStart(object);
        break;
      case MODE_NOTIFY_SERVER_ASSISTANCE_TIMEOUT:
        notifyAssistanceTimeout(object);
        break;
      default:
        denyAssistanceStart(object);
        break;
    }
  }

  private void confirmAssistanceStart(final Object object) {
    final NetworkManager manager = ((ServerConnectionManager) object).getClient();
    // The password recovery request (RECOVER_PASSWORD) for the e-mail in channelId.
    final DispatchBlock delegate = new DispatchBlock(6, completion);
    manager.performWithCallback(channelId, delegate);
  }

  private void notifyAssistanceTimeout(final Object object) {
    final ServerConnectionManager manager = (ServerConnectionManager) object;
    ServerConnectionManager.switchServerHost(channelId, completion, manager);
  }

  private void denyAssistanceStart(final Object object) {
    final NetworkManager manager = (NetworkManager) object;
    final SocketEmitter emitter = manager.createSocketHandler();
    final DispatchBlock resultBlock = new DispatchBlock(6, completion);
    // The deny request carries channelId as its payload through a ModeAction built with 21, and
    // its reply goes through the same DispatchBlock wrapper that the confirm branch uses.
    final ModeAction jsonBlock = new ModeAction(channelId, 21);
    emitter.sendRequest(SocketCommand.ASSISTANCE_NOTIFY_START_DENIED, jsonBlock, resultBlock);
  }
}
