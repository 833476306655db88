/*
 * Reacts to chat channel changes and hands a MultiActionBlock to v only when the compared code
 * differs. Each callback gets two Lazy values and reads a code from each, using null when the Lazy
 * itself is null. The two codes are compared with Objects.equals, so two nulls count as unchanged.
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.ChatChannelsListener;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;

import java.util.Objects;

public final class CustomerObserver extends BaseObserver implements ChatChannelsListener {
	public CustomerObserver(Object owner) {
		super(owner);
	}


	@Override
	public final void onChannelUpdated(Lazy customerChannel, Lazy expertChannel) {
		// The result of a() is cast to Customer2, so a non-null Lazy holding another type throws
		// ClassCastException.
		String customerCode = (customerChannel == null) ? null : ((Customer2) customerChannel.a()).code;

		String customerCode_ = (expertChannel == null) ? null : ((Customer2) expertChannel.a()).code;

		// Example: codes C1 and C2 differ and send block 29. C1 against C1, or null against null,
		// sends nothing.
		if (!Objects.equals(customerCode, customerCode_)) {
			this.v(new MultiActionBlock(29), null);
		}
    }

	@Override
	public final void onMessageChanged(Lazy customerMessage, Lazy expertMessage) {
		// Same rule as above, applied to the code of a Company.
		String contactName = (customerMessage == null) ? null : ((Company) customerMessage.a()).code;

		String contactName_ = (expertMessage == null) ? null : ((Company) expertMessage.a()).code;

		if (!Objects.equals(contactName, contactName_)) {
			this.v(new MultiActionBlock(28), null);
		}
	}
}
