/*
 * Names the five stages a speech feature can report, from disabled to showing a result.
 */
package com.dorvano.assistance.speech;

public enum SpeechState {
  DISABLED,
  READY,
  RECORDING_AUDIO,
  CONVERTING_TO_TEXT,
  DISPLAYING_RESULT
}
