package connection;

import android.os.Handler;

/**
 * A {@link ConnectivityListener} that forwards connectivity changes to the {@link Handler} of its
 * {@link BlinkShape} as message 1.
 */
public final class HandlerNotifier implements ConnectivityListener {

  public final BlinkShape owner;

  /** Creates a new instance of the class, with {@code owner} as the {@link BlinkShape} for this class. */
  public HandlerNotifier(BlinkShape owner) {
    this.owner = owner;
  }

  @Override
  public final void onConnectivityChanged(boolean connected) {
    BlinkShape l = owner;
    Handler handler = l.handler;
    // The change is sent as a message, so it is handled on the handler's looper thread. The flag
    // travels boxed in obj.
    handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(connected)));
  }
}
