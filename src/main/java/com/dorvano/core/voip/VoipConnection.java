/*
 * Empty type implemented by VoIPService; VoipCall holds its service through it.
 */
package com.dorvano.core.voip;

public interface VoipConnection
{

}
