/*
 * Empty marker type; JoinChannelAdapter stores its listener under it and casts it back.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface AdapterCallback {
}
