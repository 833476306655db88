package com.dorvano.roots;

/**
 * The AR settings of the app, as AssistanceActivity.supportsTracking reads them. No screen,
 * start option or stored value turns AR on always: the tracking check keeps deciding.
 */
public final class ArSettings {

  static final ArSettings INSTANCE = new ArSettings();

  private ArSettings() {
  }

  /**
   * Always false: no setting may skip the tracking check of supportsTracking.
   */
  public boolean isArAlwaysEnabled() {
    return false;
  }
}
