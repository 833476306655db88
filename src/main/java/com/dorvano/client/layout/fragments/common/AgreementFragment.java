/*
 * Shows a scrollable list of agreement entries with a footer of two buttons and a scroll-to-bottom
 * button, and forwards button presses and entered text to an AgreementCallbacks listener. setItems
 * stores an AgreementTree and the entries found in it. selectItem and deselectItem change
 * acceptance in that tree, and refuseButton is enabled only while all required entries are
 * accepted. Three flags drive updateButtons, updateFooter and updateScrollButton: atBottom, which
 * a scroll listener recomputes through updateScrollState, plus agreed and declined. Setters
 * refresh views only while the fragment is started, and onResume reapplies items, buttons, footer
 * and labels. onCreateView must have created the binding before the methods that require it
 * non-null run.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.IndicatorFragment;
import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ViewUtils;
import agreement.AgreementEntry;
import agreement.AgreementTree;
import com.dorvano.client.databinding.ListFooterBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.data.TextRange;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.utilities.Utilities;
import tooltips.TooltipHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Base class of CompanyAgreementFragment
public class AgreementFragment extends IndicatorFragment implements ListHost
{
	@Override
	public String getLogTagPrefix()
	{
		return "AgreementFragment";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The binding is kept in a field because every later view update reads its views through
		// it; methods that require it non-null fail if they are called before this runs.
		binding = (ListFooterBinding)DataBindingUtil.inflate(inflater, R.layout.agreement_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ListFooterBinding binding = this.binding;
		Objects.requireNonNull(binding);

		AgreementListAdapter adapter = this.adapter;
		adapter.setListener(this);

		// One weak reference is shared by the scroll listener and all three click dispatchers, so
		// none of them holds the fragment strongly.
		WeakReference<AgreementFragment> fragmentRef = new WeakReference<>(this);

		RecyclerView.OnScrollListener scrollListener = this.scrollListener;
		// The listener is reused while it exists; onDestroyView clears it, so a fresh one is
		// created here after a view recreation.
		if(scrollListener == null)
		{
			// Scroll listener updates the state of the buttons
			scrollListener = new AgreementScrollListener(this, fragmentRef);
			this.scrollListener = scrollListener;
		}

		// Set the properties of the list view
		RecyclerView listView = binding.listView;
		listView.setAdapter(adapter);
		listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
		listView.addOnScrollListener(scrollListener);

		Button disagreeButton = binding.refuseButton;
		Button declineButton = binding.acceptButton;

		// Each dispatcher gets the same weak reference and a distinct code, 4, 5 or 6, one per
		// button.
		disagreeButton.setOnClickListener(new ClickDispatcher(fragmentRef, 4));
		declineButton.setOnClickListener(new ClickDispatcher(fragmentRef, 5));
		binding.scrollToBottomButton.setOnClickListener(new ClickDispatcher(fragmentRef, 6));

		// Make the buttons focusable
		if(DeviceModel.isFocusable)
		{
			disagreeButton.setFocusable(true);
			disagreeButton.setFocusableInTouchMode(true);

			declineButton.setFocusable(true);
			declineButton.setFocusableInTouchMode(true);

			binding.scrollToBottomButton.setFocusable(true);
			binding.scrollToBottomButton.setFocusableInTouchMode(true);
		}

		// Attach the button labels
		if(DeviceModel.isWearmlReady)
		{
			TooltipHelper.showTooltip(disagreeButton, getString(R.string.general_agree), null);
			TooltipHelper.showTooltip(declineButton, getString(R.string.general_disagree), null);
		}
	}

	@Override
	public final void onDestroyView()
	{
		// Detach the scroll listener from the list view
		RecyclerView.OnScrollListener scrollListener = this.scrollListener;
		if(scrollListener != null)
		{
			// The listener is taken off the list before the field is cleared, so the next
			// onViewCreated attaches a new listener to the new list.
			if(this.binding != null) { binding.listView.removeOnScrollListener(scrollListener); }
			this.scrollListener = null;
		}

		super.onDestroyView();
	}

	@Override
	public final boolean handleDismissAction(Insets insets)
	{
		// Update the adapter's list padding
		this.adapter.updatePadding(Insets.max(this.adapter.getPadding(), insets));

		ListFooterBinding binding = this.binding;
		if(binding != null)
		{
			// Pad the footer so that it stays clear of the insets
			View footerLayout = binding.footerLayout;
			final int padding = getContentPadding(footerLayout.getContext());
			// Each side takes the larger of its current padding and the content padding plus that
			// inset, so padding only grows across calls. For example, content padding 16, inset
			// bottom 24 and current bottom 16 give 40; onReady resets it.
			final int bottomPadding = Math.max(footerLayout.getPaddingBottom(), padding + insets.bottom);
			final int rightPadding = Math.max(footerLayout.getPaddingLeft(), padding + insets.left);
			final int leftPadding = Math.max(footerLayout.getPaddingRight(), padding + insets.right);
			final int topPadding = footerLayout.getPaddingTop();
			// setPadding takes left, top, right and bottom, so rightPadding, built from the left
			// inset, lands on the left side and leftPadding lands on the right.
			footerLayout.setPadding(rightPadding, topPadding, leftPadding, bottomPadding);
		}
		return true;
	}

	@Override
	public final boolean handleLongPressAction(Insets insets)
	{
		// This is the same update as handleDismissAction: adapter and footer padding grow to clear
		// the given insets and stay that way until onReady.
		this.adapter.updatePadding(Insets.max(this.adapter.getPadding(), insets));

		ListFooterBinding binding = this.binding;
		if(binding != null)
		{
			// Pad the footer so that it stays clear of the insets
			View footerLayout = binding.footerLayout;
			final int padding = getContentPadding(footerLayout.getContext());
			final int bottomPadding = Math.max(footerLayout.getPaddingBottom(), padding + insets.bottom);
			final int rightPadding = Math.max(footerLayout.getPaddingLeft(), padding + insets.left);
			final int leftPadding = Math.max(footerLayout.getPaddingRight(), padding + insets.right);
			final int topPadding = footerLayout.getPaddingTop();
			footerLayout.setPadding(rightPadding, topPadding, leftPadding, bottomPadding);
		}
		return true;
	}

	@Override
	public final void onReady()
	{
		// Padding is reset here because the inset handlers only ever raise it.
		adapter.updatePadding(Insets.NONE);

		ListFooterBinding binding = this.binding;
		if(binding != null)
		{
			// Reset optimal padding
			View contentLayout = binding.footerLayout;
			final int padding = getContentPadding(contentLayout.getContext());
			// Left, right and bottom return to the plain content padding, and top keeps its
			// current value.
			contentLayout.setPadding(padding, contentLayout.getPaddingTop(), padding, padding);
		}
	}

    @Override
    public final void onResume()
    {
        super.onResume();
        // Items stored while the fragment was stopped reach the adapter here, queued through the
        // operation queue.
        OperationQueue.j().e(new AdapterOperation(adapter, 2, items));

        ListFooterBinding binding = this.binding;
		Objects.requireNonNull(binding);
		binding.listView.scrollToPosition(0);

        updateButtons();
        updateFooter();
        updateScrollButton();

        // A null label resource means no override was set, so the default agree or disagree string
        // is used.
        binding.refuseButton.setText(agreeLabelRes != null ? agreeLabelRes : R.string.general_agree);
        binding.acceptButton.setText(disagreeLabelRes != null ? disagreeLabelRes : R.string.general_disagree);
    }

	// Selection State Methods

	public final void setSearchQuery(String query)
	{
		adapter.setFilter(query);
	}
	public final void selectItem(AgreementEntry entry)
	{
		// Before setItems there is no tree, so selection changes are ignored.
		if(selection != null)
		{
			// The subtree is accepted before acceptIfChildrenAccepted runs, so that check already
			// sees the entry's own subtree as accepted.
			selection.acceptTree(entry);
			selection.acceptIfChildrenAccepted(entry);
			updateButtons();
		}
	}

	public final void deselectItem(AgreementEntry entry)
	{
		if(selection != null)
		{
			// unacceptTree runs before revokeAncestors, and updateButtons follows so that
			// refuseButton's enabled state reflects the change.
			selection.unacceptTree(entry);
			selection.revokeAncestors(entry);
			updateButtons();
		}
	}

	public final void setItems(List<AgreementEntry> entries, AgreementTree tree)
	{
		// Keep only the entries found among the tree's entries
		List<AgreementEntry> treeEntries = tree.entries;
		ArrayList<AgreementEntry> filteredEntries = new ArrayList<>();
		for(AgreementEntry entry : entries)
		{
			// Entries with no match among the tree's entries are dropped. For example, given three
			// entries where one is absent from the tree, two remain.
			if(AgreementTree.containsDescendant(entry, treeEntries))
			{
				filteredEntries.add(entry);
			}
		}

		// On focusable devices every kept entry is accepted before display, so refuseButton can be
		// enabled without selecting rows one by one.
		if(DeviceModel.isFocusable)
		{
			// Accept every remaining entry in advance
			for(AgreementEntry entry : filteredEntries)
			{
				tree.acceptTree(entry);
			}
		}

		// Assign items and refresh the UI
		this.selection = tree;
		this.items = filteredEntries;
		// When the fragment is not started only the fields change; onResume later pushes the items
		// to the adapter and refreshes the buttons.
		if(isStarted())
		{
			// Hand the new items to the adapter
			OperationQueue.j().e(new AdapterOperation(adapter, 2, filteredEntries));

			ListFooterBinding binding = this.binding;
			Objects.requireNonNull(binding);
			binding.listView.scrollToPosition(0);
			updateButtons();
		}
	}

	// Property Accessors

	public final void setListener(AgreementCallbacks block)
	{
		listener = Utilities.r(block);
	}

	public final void markDeclined()
	{
		// Repeated calls do nothing. The first call sets the flag and, if the fragment is started,
		// refreshes buttons, footer and scroll button; otherwise onResume does that later.
		if(!declined)
		{
			declined = true;
			if(isStarted())
			{
				updateButtons();
				updateFooter();
				updateScrollButton();
			}
		}
	}

	public final void markAgreed()
	{
		// This follows the same pattern as markDeclined, for the agreed flag.
		if(!agreed)
		{
			agreed = true;
			if(isStarted())
			{
				updateButtons();
				updateFooter();
				updateScrollButton();
			}
		}
	}

	public final void updateAgreeLabel()
	{
		Integer labelRes = R.string.general_continue;
		// The label changes only when it differs from the current one; if the fragment is not
		// started, onResume applies the text.
		if(!Objects.equals(this.agreeLabelRes, labelRes))
		{
			this.agreeLabelRes = labelRes;
			if(isStarted())
			{
				ListFooterBinding binding = this.binding;
				Objects.requireNonNull(binding);
				binding.refuseButton.setText(this.agreeLabelRes != null ? this.agreeLabelRes : R.string.general_agree);
			}
		}
	}

	public final void updateDisagreeLabel()
	{
		Integer labelRes = R.string.general_cancel;
		// This follows the same pattern as updateAgreeLabel, for the acceptButton label.
		if(!Objects.equals(this.disagreeLabelRes, labelRes))
		{
			this.disagreeLabelRes = labelRes;
			if(isStarted())
			{
				ListFooterBinding binding = this.binding;
				Objects.requireNonNull(binding);
				binding.acceptButton.setText(this.disagreeLabelRes != null ? this.disagreeLabelRes : R.string.general_disagree);
			}
		}
	}

	// Accessor Methods

	public final AgreementTree getSelection()
	{
		return this.selection;
	}

	// UI Update Methods

	public final void updateButtons()
	{
		ListFooterBinding binding = this.binding;
		Objects.requireNonNull(binding);

		final boolean atBottom = this.atBottom;
		// Both buttons are hidden until the list is at its bottom; refuseButton also hides once
		// agreed is set, and acceptButton once declined is set. For example, at the bottom with
		// declined set and agreed unset, refuseButton shows and acceptButton is gone.
		final boolean disagreeHidden = !atBottom || agreed;
		final boolean agreeHidden = !atBottom || declined;

		final View disagreeButton = binding.refuseButton;
		final View disagreeMenu = binding.acceptButton;

		// With both buttons hidden, the whole footer view goes and both buttons are disabled.
		if(disagreeHidden && agreeHidden)
		{
			binding.footer.setVisibility(View.GONE);
			disagreeButton.setEnabled(false);
			disagreeMenu.setEnabled(false);
		}
		else
		{
			binding.footer.setVisibility(View.VISIBLE);
			disagreeButton.setVisibility(disagreeHidden ? View.GONE : View.VISIBLE);
			disagreeMenu.setVisibility(agreeHidden ? View.GONE : View.VISIBLE);

			AgreementTree selection = this.selection;
			if(selection == null)
			{
				disagreeButton.setEnabled(false);
				disagreeMenu.setEnabled(false);
			}
			else
			{
				// refuseButton must be visible and have every required entry accepted;
				// acceptButton only needs to be visible.
				disagreeButton.setEnabled(!disagreeHidden && selection.allRequiredAccepted(selection.entries));
				disagreeMenu.setEnabled(!agreeHidden);
			}

            // Set focus on the correct button
            if(DeviceModel.isFocusable)
            {
				// Focus goes to acceptButton when it is enabled, else to refuseButton; when
				// neither is enabled, focus is left alone.
				if(disagreeMenu.isEnabled())
				{
					disagreeMenu.requestFocus();
				}
				else if(disagreeButton.isEnabled())
				{
					disagreeButton.requestFocus();
				}
			}
		}
	}

	public final boolean isSelected(AgreementEntry entry)
	{
		AgreementTree selection = this.selection;
		return (selection != null) && selection.isAccepted(entry);
	}

	public final void updateFooter()
	{
		ListFooterBinding binding = this.binding;
		Objects.requireNonNull(binding);
		// footerLayout hides only when declined, agreed and atBottom are all true; any other mix
		// keeps it visible.
		final boolean footerHidden = this.declined && this.agreed && this.atBottom;
		binding.footerLayout.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
	}

	public final void updateScrollButton()
	{
		final boolean atBottom = this.atBottom;

		ListFooterBinding binding = this.binding;
		Objects.requireNonNull(binding);

		final View scrollButton = binding.scrollToBottomButton;
		// The scroll button is shown and enabled exactly while the list is not at its bottom, and
		// on focusable devices it takes focus then.
		scrollButton.setEnabled(!atBottom);
		scrollButton.setVisibility(atBottom ? View.GONE : View.VISIBLE);

        // Set focus on the correct button
	    if(DeviceModel.isFocusable && !atBottom)
		{
			scrollButton.requestFocus();
		}
	}

	public final void notifyTextEntered(String text)
	{
		AgreementCallbacks listener = (AgreementCallbacks)Utilities.p(this.listener);
		if(listener != null)
		{
			listener.onTextEntered(this, text);
		}
	}

	public static void onScrollDownClick(View view, AgreementFragment fragment)
	{
		ImageButton imageButton = (ImageButton)view;
		AgreementListAdapter adapter = fragment.adapter;
		ListFooterBinding binding = fragment.binding;
		Objects.requireNonNull(binding);
		// The list jumps to the last adapter position, which is the item count minus one.
		binding.listView.scrollToPosition(adapter.getItemCount() - 1);
	}

	public static void onDisagreeClick(View view, AgreementFragment fragment)
	{
		Button button = (Button)view;
		// The click reaches a listener only when a non-null one is obtained; otherwise it is
		// ignored.
		AgreementCallbacks listener = (AgreementCallbacks)Utilities.p(fragment.listener);
		if(listener != null)
		{
			listener.onDisagreeClicked(fragment);
		}
	}

	public static void onAgreeClick(View view, AgreementFragment fragment)
	{
		Button button = (Button)view;
		AgreementCallbacks listener = (AgreementCallbacks)Utilities.p(fragment.listener);
		if(listener != null)
		{
			listener.onAgreeClicked(fragment);
		}
	}

	/// Refreshes the footer when the list reaches or leaves its bottom
	public static void updateScrollState(AgreementFragment fragment)
	{
		ListFooterBinding binding = fragment.binding;
		Objects.requireNonNull(binding);

		LinearLayoutManager layoutManager = (LinearLayoutManager)Utilities.b(LinearLayoutManager.class, binding.listView.getLayoutManager());
		// A missing LinearLayoutManager counts as being at the bottom. Otherwise the last visible
		// position must equal the item count minus one. With 10 items and position 9 visible, the
		// list is at the bottom. An empty list gives NO_POSITION, -1, which matches 0 minus 1, so
		// it also counts as at the bottom.
		final boolean atBottom = (layoutManager == null) || (layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount() - 1));
		// Views refresh only when the flag flips, not on every scroll event, and only while the
		// fragment is started.
		if(fragment.atBottom != atBottom)
		{
			fragment.atBottom = atBottom;
			if(fragment.isStarted())
			{
				fragment.updateButtons();
				fragment.updateFooter();
				fragment.updateScrollButton();
			}
		}
	}

	@Override
	public final void updateLayout(View contentView)
	{
		// Update the layout's default colors
		super.updateLayout(contentView);

		ListFooterBinding binding = this.binding;
		Objects.requireNonNull(binding);
		Context context = contentView.getContext();
		Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
		Integer textColor = LayoutColorResolver.getTextColor(context);

		// Set background colors
		final View rootView = contentView;
		ViewUtils.setBackgroundColor(rootView, backgroundColor);

		// Set text colors
		Button disagreeButton = binding.refuseButton;
		ViewUtils.setTextColor(disagreeButton, textColor);
		ViewUtils.setButtonBackground(disagreeButton, LayoutResources.getInstance().getRoundedButtonBackground(context));

		Button agreeMenu = binding.acceptButton;
		ViewUtils.setTextColor(agreeMenu, textColor);
		ViewUtils.setButtonBackground(agreeMenu, LayoutResources.getInstance().getRoundedButtonBackground(context));

		// Update the down arrow color
		ImageButton scrollButton = binding.scrollToBottomButton;
		LayoutResources resources = LayoutResources.getInstance();
		Drawable icon = ResourceCache.getDrawable(context, R.drawable.down_arrow, true);
		if(icon != null)
		{
			// mutate gives this drawable its own state, so the colour filter does not tint other
			// users of the cached drawable.
			icon.mutate();
			icon.setColorFilter(resources.getButtonTextColor(context), PorterDuff.Mode.SRC_IN);
		}
		ViewUtils.setImage(scrollButton, icon);
		ViewUtils.setButtonBackground(scrollButton, LayoutResources.getInstance().getRoundedButtonBackground(context));

		// Update scrollbar color
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			Integer titleColor = LayoutColorResolver.getTitleTextColor(context);
			// The thumb drawable setter exists from Android Q on; when there is no title colour,
			// null is passed.
			binding.listView.setVerticalScrollbarThumbDrawable((titleColor != null) ? new ColorDrawable(titleColor) : null);
		}

		// Restyle the visible rows
		RecyclerView listView = this.adapter.getRecyclerView();
		if(listView != null)
		{
			// Only the visible rows are rebound, from location through location plus length minus
			// one. For example, location 4 and length 3 covers positions 4, 5 and 6. Holders that
			// are neither row holders nor header holders are skipped.
			TextRange visibleRange = AgreementListAdapter.getVisibleRange(listView);
			if(visibleRange != null)
			{
				int start = visibleRange.location;
				int count = visibleRange.length;
				for(int i = 0; i < count; i++)
				{
					int position = start + i;
					RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(position);

					AgreementRowViewHolder rowViewHolder = (AgreementRowViewHolder)Utilities.b(AgreementRowViewHolder.class, viewHolder);
					if(rowViewHolder != null)
					{
						rowViewHolder.bindViews();
					}
					else
					{
						HeaderViewHolder headerViewHolder = (HeaderViewHolder)Utilities.b(HeaderViewHolder.class, viewHolder);
						if(headerViewHolder != null)
						{
							headerViewHolder.bindIcons();
						}
					}
				}
			}
		}
	}

	// Member Variables
	private final AgreementListAdapter adapter = new AgreementListAdapter();
	private ListFooterBinding binding;
	/**
	 * The reference is weak, so the fragment never keeps its listener alive; the caller must hold
	 * it elsewhere.
	 */
	private WeakReference<AgreementCallbacks> listener;
	private AgreementTree selection;
	/**
	 * Starts empty so onResume can push a list before setItems is called.
	 */
	private List<AgreementEntry> items = new ArrayList<>();
	private Integer agreeLabelRes;
	private Integer disagreeLabelRes;
	/**
	 * Created in onViewCreated and cleared in onDestroyView.
	 */
	private RecyclerView.OnScrollListener scrollListener;
	private boolean declined;
	private boolean agreed;
	/**
	 * Starts true, so before any scroll callback both buttons can show and the scroll button is
	 * hidden.
	 */
	private boolean atBottom = true;
}
