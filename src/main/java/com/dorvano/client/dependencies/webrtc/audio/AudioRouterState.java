/*
 * Router lifecycle states; start and stop switch between UNINITIALIZED and RUNNING.
 */
package com.dorvano.client.dependencies.webrtc.audio;

/** AudioRouter states. */
public enum AudioRouterState {
  UNINITIALIZED,
  PREINITIALIZED,
  RUNNING
}
