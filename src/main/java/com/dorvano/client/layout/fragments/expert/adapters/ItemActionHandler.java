/*
 * Receives the item of a row whose delete icon was tapped, together with a DeferredActionBlock
 * that would remove that item.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface ItemActionHandler {

    void performAction(Object item, DeferredActionBlock block);
}
