/*
 * Marker interface with no members, implemented by ExpertHomeFragment.
 */
package com.dorvano.client.layout.fragments.expert;

public interface ExpertHomeContract
{
}
