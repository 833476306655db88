/*
 * Host type with no members; QueueRowViewHolder casts it to ExpertHomeFragment to reach the
 * customer host.
 */
package com.dorvano.client.layout.adapters;

public interface AssistanceCallbacks {
}
