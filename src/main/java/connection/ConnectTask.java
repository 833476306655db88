/*
 * Base for work bound to the ConnectionState that owns it; subclasses supply run.
 */
package connection;

public abstract class ConnectTask {

  public final ConnectionState owner;

  public ConnectTask(ConnectionState owner) {
    this.owner = owner;
  }

  public abstract void run();
}
