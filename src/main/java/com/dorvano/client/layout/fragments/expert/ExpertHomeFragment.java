package com.dorvano.client.layout.fragments.expert;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.databinding.ExpertAssistanceBaseBinding;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.AssistanceCallbacks;
import com.dorvano.client.layout.adapters.AssistanceQueueAdapter;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceHelper;
import app.chat.IndicatorFragment;
import app.customerqueue.OldQueuedCustomer;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import java.util.Arrays;
import java.util.List;

/**
 * Expert home screen: the queued-customer list, or the session code when the list is empty. What
 * is shown depends only on sessionMissing and listEmpty.
 */
public class ExpertHomeFragment extends IndicatorFragment implements ExpertHomeContract, AssistanceCallbacks
{
	// Public Constructor
    public ExpertHomeFragment()
    {
	    // Initialize parent class
	    super();

	    // Initialize member variables
	    AssistanceQueueAdapter newAdapter = new AssistanceQueueAdapter();
	    newAdapter.setHost(this);

	    Expert sessionInfo = PersistenceHelper.getDefaultExpert();

	    // A null expert, a null code and an empty code all count as missing. Both fields are fixed
	    // here, so this instance never sees a code saved later.
	    this.sessionMissing = (sessionInfo == null) || TextUtils.isEmpty(sessionInfo.customerCode);
	    // Starts true, so the list stays hidden until onSessionsLoaded reports items.
	    this.listEmpty = true;
	    this.sessionInfo = sessionInfo;
	    this.adapter = newAdapter;

	    // Initialize the fragment
	    this.setHasOptionsMenu(true);
    }

	///////////////////////////////////////////////////////////////////////////
	// Data Retrieval Handlers
	public static void onSessionsLoaded(ExpertHomeFragment fragment, List<OldQueuedCustomer> items)
	{
		// Apply the new items
		fragment.adapter.setItems((items == null) ? null : items.toArray(new OldQueuedCustomer[0]));
		// Emptiness is judged on what the adapter returns, so a null list and a zero-length one
		// both count as empty.
		OldQueuedCustomer[] collection = fragment.adapter.getItems();

		// Compute the new list empty value
		boolean isEmpty = (collection == null) || (collection.length == 0);

		// Views are touched only when emptiness flips. Reloads that keep the same state skip the
		// layout work.
		if (fragment.listEmpty != isEmpty)
		{
			fragment.listEmpty = isEmpty;

			// This may run while no view exists. The stored flag is then applied by prepareLayout.
			if (fragment.hasView())
			{
				fragment.updateVisibility();
			}
		}
	}

    ///////////////////////////////////////////////////////////////////////////
   // Base Fragment Overrides
   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
	   inflater.inflate(R.menu.operator_home, menu);
   }
	@Override
	public final String getLogTagPrefix()
	{
		return "ExpertHomeFragment";
	}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Preform the base functionality
		ExpertAssistanceBaseBinding binding = ((ExpertAssistanceBaseBinding) DataBindingUtil.inflate(
				inflater,
				R.layout.expert_home_fragment,
				container,
				false
		));

		// Set mutable values
		binding.setFragment(this);

		// Cache the binding
		this.binding = binding;

		// Return the binding root
		return binding.getRoot();
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Only this item is handled. Returning false lets other handlers process the rest.
		if (item.getItemId() == R.id.other_actions)
		{
			// The indexes 0 and 1 given to ActivityActionBlock tell which entry was picked, so keep
			// them in step with the order of the blocks.
			DialogManager.enqueueChoiceDialog(
					null,

					// Menu blocks
					new LabeledBlock(getString(R.string.general_cancel), null),
					Arrays.asList(
							new LabeledBlock(
									getString(R.string.operator_customer_invitation_title),
									new ActivityActionBlock(this, 0)
							),
							new LabeledBlock(
									getString(R.string.operator_session_code_most_recent),
									new ActivityActionBlock(this, 1)
							)
					)
			);

			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public final void prepareLayout(View view, Bundle savedInstanceState)
	{
		// Preform the base functionality
		super.prepareLayout(view, savedInstanceState);

		// Prepare the list content
		if (this.binding != null)
		{
			RecyclerView listView = this.binding.listView;

			listView.setAdapter(this.adapter);
			listView.setHasFixedSize(false);
			listView.setItemAnimator(new DefaultItemAnimator());
		}

		// Prepare the session code text objects
		if (this.binding != null)
		{
			// Store session info
			Expert sessionInfo = this.sessionInfo;

			// Initialize the display value
			String displayValue = null;

			// Update the display value
			if (sessionInfo != null)
			{
				// A null code leaves both texts null. An empty code still goes through formatName.
				if (sessionInfo.customerCode != null)
				{
					displayValue = Customer2.formatCode(sessionInfo.customerCode);
				}
			}

			// Set the button text
			this.binding.startButton.setText(displayValue);

			// Set the title label
			this.binding.titleLabel.setText(displayValue);
		}

		// Update visibility
		this.updateVisibility();
	}

	///////////////////////////////////////////////////////////////////////////
	// Public Callbacks
	public final void copySessionCode()
	{
		// Try to retrieve the activity
		ExpertActivity activity = ((ExpertActivity) this.getActivity());

		// Null when detached. The cast throws if the host is not an ExpertActivity.
		if (activity != null)
		{
			// Store session info
			Expert sessionInfo = this.sessionInfo;

			if (sessionInfo != null)
			{
				// Store session code
				String sessionCode = sessionInfo.customerCode;

				// Empty codes are not copied and no toast is shown.
				if (!TextUtils.isEmpty(sessionCode))
				{
					// Try to retrieve the clipboard manager
					ClipboardManager clipboardManager = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE));

					if (clipboardManager != null)
					{
						// Create clip data
						ClipData clipData = ClipData.newPlainText(sessionCode, sessionCode);

						// Copy the session code to the clipboard
						clipboardManager.setPrimaryClip(clipData);

						// Display a on-screen toast
						Toast.makeText(activity, "Copied to the clipboard.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Implicit Setters
	public final void updateVisibility()
	{
		// Attempt to retrieve the binding
		if (this.binding != null)
		{
			// Store the target visibility values
			boolean sessionMissing = this.sessionMissing;
			// Code present, list empty: session block shown, lines and list hidden. Code present,
			// list filled: list and lines shown, session block hidden. Code missing: only the list
			// shows, and only when filled.
			boolean listEmpty = this.listEmpty;

			// Store the appropriate visibility values
			int sessionVisibility = (sessionMissing || !listEmpty) ? View.GONE : View.VISIBLE;
			int lineVisibility = (sessionMissing || listEmpty) ? View.GONE : View.VISIBLE;
			int listVisibility = listEmpty ? View.GONE : View.VISIBLE;

			// Set the list visibility value
			this.binding.listView.setVisibility(listVisibility);

			// Set each line visibility value
			this.binding.middleLine.setVisibility(sessionVisibility);
			this.binding.bottomCustomerContainer.setVisibility(sessionVisibility);

			// Set each line visibility value
			// This version's home layout (ExpertAssistanceBinding) has a top line only.
			this.binding.topLine.setVisibility(lineVisibility);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Private members
	private ExpertAssistanceBaseBinding binding;
	private boolean sessionMissing;
	private boolean listEmpty;
	
	private final Expert sessionInfo;
	private final AssistanceQueueAdapter adapter;
}
