/*
 * Empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
package com.dorvano.client.layout.fragments.expert;

public interface ExpertTag
{
}
