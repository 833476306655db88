/*
 * Runs one of ten actions, picked by kind, against an object reached only through a weak
 * reference, so holding this block does not keep that object alive. Kinds 4, 5, 6 and 8 read the
 * referent and do nothing once it has been collected. Kinds 0, 1 and 7 pass the reference itself
 * on instead of its referent.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import androidx.fragment.app.Fragment;

import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.ChatRoomsSyncer;
import com.google.firebase.messaging.i_2;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;
import app.dispatch.FlagSupplier;

import java.lang.ref.WeakReference;

public final class ActionBlock implements Blocks.Block {
	/**
	 * Selects the branch in b(). Values 0 to 8 each have their own case, and any other value takes
	 * the default branch.
	 */
	public final int kind;

	public final WeakReference reference;

	public ActionBlock(WeakReference weakReference, int kind) {
		this.kind = kind;
		reference = weakReference;
	}

	@Override public final void b() {
		WeakReference weakReference = reference;

		// Kinds 0 and 1 are the completion actions FlatBlink passes for fade-in and fade-out.
		switch (kind) {
			case 0:
				Utilities.q(weakReference, new FlagSupplier(17));
				break;
			case 1:
				Utilities.q(weakReference, new FlagSupplier(18));
				break;
			case 2:
				CustomerChatRoomFragment pagesFragment = (CustomerChatRoomFragment) weakReference.get();
				int initialPage = CustomerChatRoomFragment.INITIAL_PAGE;
				Utilities.i(pagesFragment, new ActionDispatcher(4), null);
				break;
			case 3:
				Utilities.i((CustomerSignInEmailPasswordRecoveryFragment) weakReference.get(), new ActionDispatcher(22), null);
				break;
			// Kinds 4 and 6 leave a screen through the fragment's own navigator, removing three
			// and two fragments respectively. A missing fragment or navigator skips the pop.
			case 4:
				ExpertSelectionFragment expertSelectionFragment = (ExpertSelectionFragment) weakReference.get();
				if (expertSelectionFragment != null) {
					FragmentStackController fragmentStackController = expertSelectionFragment.getNavigator();
					if (fragmentStackController != null) {
						fragmentStackController.popFragments(3);
					}
				}
				break;
			// Kind 5 reaches the back stack through the hosting activity instead. A null result
			// from Utilities.b, or a null back stack, pops nothing.
			case 5:
				Fragment fragment = (ExpertChatChannelFragment) weakReference.get();
				if (fragment != null) {
					ExpertActivity expertActivity = (ExpertActivity) Utilities.b(ExpertActivity.class, fragment.getActivity());
					FragmentStackController fragmentStackController = expertActivity == null ? null : expertActivity.backStack;
					if (fragmentStackController != null) {
						fragmentStackController.popTop();
					}
				}
				break;
			case 6:
				ChannelInfoFragment channelInfoFragment = (ChannelInfoFragment) weakReference.get();
				if (channelInfoFragment == null) {
					break;
				}
				else {
					FragmentStackController fragmentStackController = channelInfoFragment.getNavigator();
					if (fragmentStackController != null) {
						fragmentStackController.popFragments(2);
					}
				}
				break;
			case 7:
				// Kind 7 hands the weak reference itself to the static syncMessages rather than
				// dereferencing it here.
				ChatChannelsSyncer.syncMessages(weakReference);
				break;
			case 8:
				ChatRoomsSyncer chatRoomsSyncer = (ChatRoomsSyncer) weakReference.get();
				if (chatRoomsSyncer != null) {
					// Skipped when the syncer has been collected.
					chatRoomsSyncer.scheduleSync(0L);
				}
				break;
			default:
				Utilities.i((Observers) weakReference.get(), new i_2(5), null);
				break;
		}
	}
}
