/*
 * Empty marker type for the admin-toggle handler; RowClickListener casts it to FragmentCallbacks
 * to reach the fragment.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface ItemOwnerHandler {
}
