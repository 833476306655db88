/*
 * Marker type with no methods, so an implementer need provide nothing.
 */
package com.dorvano.assistance.speech;

public interface SpeechEvent {
}
