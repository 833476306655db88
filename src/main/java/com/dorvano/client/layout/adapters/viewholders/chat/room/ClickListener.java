/*
 * Handles clicks for many screens through one View.OnClickListener. The kind fixed at construction
 * picks the behaviour, and the weak reference holds the view holder or fragment that the behaviour
 * acts on. Because the target is held weakly, a listener does not keep a closed screen alive, and
 * most branches do nothing once the target has been collected. Each branch casts the target to the
 * type its kind expects, so pairing a kind with the wrong target throws ClassCastException.
 * MessageViewHolder creates kinds 0 and 1 for a message row and its secondary click view.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import analytics.Analytics;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.client.layout.drawer.ItemViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ChannelQuitBlock;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.utilities.Utilities;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import java.lang.ref.WeakReference;

public final class ClickListener extends Object
implements View.OnClickListener
{
	/**
	 * Selects the branch in onClick. Values 0 to 28 have their own case, and every other value,
	 * negative ones included, falls to the expert sign-in branch.
	 */
	public final int kind;
	/**
	 * The referent's type depends on kind: a MessageViewHolder for kinds 0 and 1, and a
	 * ChannelInfoFragment for kinds 22 to 24.
	 */
	public final WeakReference reference;

	public ClickListener(
		WeakReference reference,
		int kind)
	{
		super();
		this.kind = kind;
		this.reference = reference;
	}

	@Override
	public final void onClick(View sender)
	{
		switch (kind)
		{
			// Click on a message row's root view, wired in the MessageViewHolder constructor.
			case 0:
				Utilities.i(
					((MessageViewHolder)reference.get()),
					new ActionDispatcher(1),
					null);
			break;

			// Click on the row's secondary view, the one getSecondaryClickView returns.
			case 1:
				Utilities.i(
					((MessageViewHolder)reference.get()),
					new ActionDispatcher(2),
					null);
			break;

			case 2:
				Utilities.i(
					((ItemViewHolder)reference.get()),
					new ActionDispatcher(3),
					null);
			break;

			// Registers the queue fragment with its activity only when the value Utilities.p
			// returns for the reference is non-null. The cast below requires the clicked view to
			// be an ImageButton.
			case 3:
			{
				Object object =
				Utilities.p(reference);

				if (object != null)
				{
					CustomerAssistanceQueueFragment fragment =
					(CustomerAssistanceQueueFragment)object;

					ImageButton button = (ImageButton)sender;

					fragment.registerWithActivity();
				}
			}
			break;

			case 4:
			{
				CustomerChatRoomFragment fragment =
				(CustomerChatRoomFragment)reference.get();

				if (fragment != null)
				{
					CustomerChatRoomFragment.sendTypedText(sender, fragment);
				}
			}
			break;

			// The rejoin flag is set only when Utilities.b returns a non-null value for the
			// fragment's activity. Analytics.record still runs when it does not, as long as the
			// fragment is alive.
			case 5:
			{
				CustomerChatRoomFragment fragment =
				(CustomerChatRoomFragment)reference.get();

				if (fragment != null)
				{
					ImageButton button = (ImageButton)sender;

					Object activityBase =
					Utilities.b(
						CustomerActivity.class,
						fragment.getActivity());

					if (activityBase != null)
					{
						CustomerActivity activity =
						(CustomerActivity)activityBase;

						activity.setRejoiningAssistance(true);
					}

					Analytics.record(fragment);
				}
			}
			break;

			// The kinds that call Utilities.q pass the whole weak reference rather than its target
			// and differ only in the ActionDispatcher code. Kinds 7 and 8 use the same code.
			case 6:
				Utilities.q(reference, new ActionDispatcher(8));
			break;

			case 7:
				Utilities.q(reference, new ActionDispatcher(12));
			break;

			case 8:
				Utilities.q(reference, new ActionDispatcher(12));
			break;

			case 9:
				Utilities.q(reference, new ActionDispatcher(5));
			break;

			case 10:
				Utilities.q(reference, new ActionDispatcher(7));
			break;

			case 11:
				Utilities.q(reference, new ActionDispatcher(6));
			break;

			case 12:
				Utilities.q(reference, new ActionDispatcher(9));
			break;

			case 13:
				Utilities.q(reference, new ActionDispatcher(19));
			break;

			case 14:
				Utilities.q(reference, new ActionDispatcher(18));
			break;

			case 15:
				Utilities.i(
					((CustomerSignInEmailPasswordRecoveryFragment)reference.get()),
					new ActionDispatcher(21),
					null);
			break;

			case 16:
				Utilities.q(reference, new ActionDispatcher(24));
			break;

			case 17:
				Utilities.q(reference, new ActionDispatcher(23));
			break;

			case 18:
				Utilities.i(
					((CustomerSignUpEmailCheckFragment)reference.get()),
					new ActionDispatcher(26),
					null);
			break;

			case 19:
				Utilities.q(reference, new ActionDispatcher(27));
			break;

			case 20:
				Utilities.q(reference, new ActionDispatcher(28));
			break;

			case 21:
				Utilities.i(
					((CustomerSignUpFragment)reference.get()),
					new MultiActionBlock(1),
					null);
			break;

			// Opens expert selection for the fragment's channel with modeSave set. Nothing is
			// pushed if the fragment is gone, it has no channel argument, or getNavigator returns
			// null.
			case 22:
			{
				ChannelInfoFragment fragment =
				(ChannelInfoFragment)reference.get();

				if (fragment != null)
				{
					ChatChannel channelArg = fragment.getChannelArg();

					if (channelArg != null)
					{
						Fragment f =
						new ExpertSelectionFragment();
						{
							Bundle b = new Bundle();
							b.putParcelable("channel", channelArg);
							b.putBoolean("modeSave", true);
							f.setArguments(b);
						}

						FragmentStackController expertActivityMain =
						fragment.getNavigator();

						if (expertActivityMain != null)
						{
							expertActivityMain.push(f);
						}
					}
				}
			}
			break;

			// Asks for confirmation before deleting the channel. The OK action is a
			// ChannelQuitBlock whose last argument is 1, Cancel carries no action, and nothing is
			// shown without a context.
			case 23:
			{
				ChannelInfoFragment fragment =
				(ChannelInfoFragment)reference.get();

				if (fragment != null)
				{
					Context context = fragment.getContext();

					if (context != null)
					{
						String title =
						context.getString(R.string.channel_delete_confirmation);

						WeakReference q =
						new WeakReference(fragment);

						LabeledBlock b0 =
						new LabeledBlock(
						context.getString(R.string.general_ok),
						new ChannelQuitBlock(fragment, q, context, 1));

						LabeledBlock b1 =
						new LabeledBlock(
						context.getString(R.string.general_cancel),
						null);

						DialogManager.enqueueDialog(title, null, b0, b1, null, 0, DialogManager.DEFAULT_PRIORITY);
					}
				}
			}
			break;

			// Builds the same dialog as kind 23, with the quit confirmation text and 0 as
			// ChannelQuitBlock's last argument.
			case 24:
			{
				ChannelInfoFragment fragment =
				(ChannelInfoFragment)reference.get();

				if (fragment != null)
				{
					Context context = fragment.getContext();

					if (context != null)
					{
						String title =
						context.getString(R.string.channel_quit_confirmation);

						WeakReference q =
						new WeakReference(fragment);

						LabeledBlock b0 =
						new LabeledBlock(
						context.getString(R.string.general_ok),
						new ChannelQuitBlock(fragment, q, context, 0));

						LabeledBlock b1 =
						new LabeledBlock(
						context.getString(R.string.general_cancel),
						null);

						DialogManager.enqueueDialog(title, null, b0, b1, null, 0, DialogManager.DEFAULT_PRIORITY);
					}
				}
			}
			break;

			case 25:
				Utilities.i(
					((ExpertChatRoomFragment)reference.get()),
					new MultiActionBlock(12),
					null);
			break;

			// Kinds 26-28 are the customer invitation form's (its root, first and second button).
			case 26:
			{
				ExpertCustomerInvitationFragment fragment =
				(ExpertCustomerInvitationFragment)reference.get();

				if (fragment != null)
				{
					fragment.clearFocusedEdit();
				}
			}
			break;

			case 27:
				ExpertCustomerInvitationFragment.onSendClicked(reference, sender);
			break;

			case 28:
				ExpertCustomerInvitationFragment.onSubmitClicked(reference, sender);
			break;

			// Submits expert sign-in only when the fragment is still alive and getExpertHost
			// returns a host.
			default:
			{
				ExpertSignInFragment fragment =
				(ExpertSignInFragment)reference.get();

				if (fragment != null)
				{
					LayoutMarker expertHost =
					fragment.getExpertHost();

					if (expertHost != null)
					{
						ExpertSignInFragment.submitSignIn(fragment, expertHost);
					}
				}
			}
			break;
		}
	}
}
