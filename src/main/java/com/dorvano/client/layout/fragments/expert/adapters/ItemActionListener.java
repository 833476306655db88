/*
 * Empty marker interface used as the type of CheckBoxListAdapter's listener field.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface ItemActionListener {
}
