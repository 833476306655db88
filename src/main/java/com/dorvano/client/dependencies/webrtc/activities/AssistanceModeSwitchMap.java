/*
 * Declares an abstract class with no members, so it carries no behaviour.
 */
package com.dorvano.client.dependencies.webrtc.activities;

public abstract class AssistanceModeSwitchMap {
}
