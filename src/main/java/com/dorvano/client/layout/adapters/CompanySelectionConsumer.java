/*
 * Reacts to an accepted SelectableViewHolder by passing a new AdapterCallback for the stored queue
 * entry, with the owning CustomerQueueAdapter's fragment, to Utilities.i. The kind fixed at
 * construction decides the entry's type: 0 treats it as AssistanceQueueExpertData and tags the
 * callback 2, while any other value treats it as AssistanceQueueGroupData and tags it 1.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public final class CompanySelectionConsumer implements Consumer
{
	public final int kind;
	public final WeakReference ownerRef;
	public final BaseLoggable company;

	public CompanySelectionConsumer(WeakReference ownerRef, BaseLoggable company, int kind)
	{
		this.kind = kind;
		this.ownerRef = ownerRef;
		this.company = company;
	}

	@Override
	public final void accept(Object o)
	{
		// The argument must be a SelectableViewHolder or the cast throws. The owner is held
		// weakly, so once it has been collected nothing is done.
		switch (kind) {
			case 0: {
				AssistanceQueueExpertData expert = (AssistanceQueueExpertData)company;
				SelectableViewHolder holder = (SelectableViewHolder)o;
				CustomerQueueAdapter owner = (CustomerQueueAdapter)ownerRef.get();
				if (owner != null) {
					Utilities.i(owner.getFragment(), new AdapterCallback(owner, expert, 2), null);
				}
				return;
			}
			default: {
				AssistanceQueueGroupData group = (AssistanceQueueGroupData)company;
				SelectableViewHolder holder = (SelectableViewHolder)o;
				CustomerQueueAdapter owner = (CustomerQueueAdapter)ownerRef.get();
				if (owner != null) {
					Utilities.i(owner.getFragment(), new AdapterCallback(owner, group, 1), null);
				}
				return;
			}
		}
	}
}
