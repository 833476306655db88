package com.dorvano.core.voip;

/**
 * Prefix of the keys and actions of the VoIP call intents.
 */
public abstract class VoIPConstants
{
	public static final String KEY_PREFIX = "com.dorvano.client.glasses.voip";
}
