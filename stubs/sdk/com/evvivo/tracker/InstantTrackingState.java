/*
 * Stand-in for the Evvivo SDK tracking states.
 */
package com.evvivo.tracker;

public enum InstantTrackingState { Initializing, Tracking }
