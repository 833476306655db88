/*
 * Shows the expert's chat channels in a RecyclerView split into a public and a private section.
 * prepareLayout and onStart fill the list from the manager's current channels. onStart also
 * registers the observer and asks the server for a fresh list, and onStop removes the observer
 * again. setChannels sorts the channels and rebuilds both sections, and the section listeners open
 * follow-up screens through notifyActivity.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.IndicatorFragment;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelSectionsAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.sections.PublicChannelSectionAdapter;
import com.dorvano.core.managers.ChannelListFetcher;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;
import app.callbacks.LogTagSupplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the available chat channels in a public and a private section.
 */
public class ExpertChatChannelsFragment extends IndicatorFragment {

    private static final String TAG = "ExpertChatChannelsFragment";

    /**
     * Sorted copy of the last list given to setChannels; both sections are filtered from it.
     */
    private final java.util.List<ChatChannel> channels = new ArrayList<>();
    /**
     * Holds the observer for this fragment; onStart and onStop both take it from here, with this
     * fragment as the argument.
     */
    private final ParameterizedLazy<ChatChannelsObserver, ExpertChatChannelsFragment> observerLazy = ParameterizedLazy.b(new MultiActionBlock(11));
    private final ChannelSectionsAdapter adapter = new ChannelSectionsAdapter();

    /**
     * Pushes the given fragment onto the stack of the hosting {@link ExpertActivity}.
     *
     * @param fragment    fragment whose activity receives the new fragment
     * @param indicatorFragment fragment to push
     */
    public static void notifyActivity(final ExpertChatChannelsFragment fragment, IndicatorFragment indicatorFragment) {
        FragmentStackController stackController = null;
        // The activity is looked up as an ExpertActivity. If the lookup returns null, or the
        // backStack is null, the fragment is not pushed.
        final Object activity = Utilities.b(ExpertActivity.class, fragment.getActivity());
        if (activity != null) {
            stackController = ((ExpertActivity) activity).backStack;
        }
        if (stackController != null) {
            stackController.push(indicatorFragment);
        }
    }

    @Override
    public final String getLogTagPrefix() {
        return TAG;
    }

    // MARK: Overridden Methods

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.dorvano.client.glasses.R.layout.expert_chat_channels_fragment, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The adapter is a field and outlives the view, so its sections are dropped here and
        // rebuilt by the next setChannels.
        this.adapter.clearSections();
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(com.dorvano.client.glasses.R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(this.adapter);
        // Fills the list right away from the manager's cached channels, before any answer from the
        // server.
        setChannels(ExpertCoreManager.getInstance().getChannels());
    }

    @Override
    public final void onStart() {
        super.onStart();
        final ServerConnectionManager connection = ExpertCoreManager.getInstance();

        final ChatChannelsObserver observer = this.observerLazy.a(this);
        // The observer is registered before the fetch so that it is in place when onListsLoaded
        // reports the new list.
        connection.addObserver(observer);
        // Refresh current channels.
        setChannels(ExpertCoreManager.getInstance().getChannels());
        fetchChannels();
    }

    /** Asks for the expert's channels; a changed list comes back to the observer (onListsLoaded). */
    public final void fetchChannels() {
        final ServerConnectionManager connection = ExpertCoreManager.getInstance();
        final LogTagSupplier tagProvider = this.getLogTag();
        // The success block is null; failures go to a LogFailureBlock with the fragment's log tag.
        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(null, new LogFailureBlock(tagProvider, 1));
        final Executor executor = connection.getExecutor();
        executor.b(new ChannelListFetcher(executor, completion,  1), new SimpleCompletionHandler(completion, 1));
    }

    @Override
    public final void onStop() {
        super.onStop();
        final ExpertCoreManager connection = ExpertCoreManager.getInstance();
        final ChatChannelsObserver observer = this.observerLazy.a(this);

        // Once removed, the observer no longer updates this stopped fragment; onStart adds it
        // back.
        connection.removeObserver(observer);
    }

    // MARK: - Actions

    // Sort channels and sort into sections
    public final void setChannels(java.util.List<ChatChannel> newChannels) {
        final java.util.List<ChatChannel> channels = this.channels;
        // The field is emptied first; a null argument then throws NullPointerException in the copy
        // below and leaves the list empty.
        channels.clear();

        // Sorting a copy leaves the caller's list, such as the manager's, in its own order.
        final ArrayList<ChatChannel> newList = new ArrayList<>(newChannels);
        Collections.sort(newList, new SortComparator(4));

        channels.addAll(newList);

        final java.util.List<ChatChannel> channelsList = this.channels;
        final ChannelSectionsAdapter sectionedAdapter = this.adapter;
        // Sections are cleared before adding, so the calls from both prepareLayout and onStart
        // still end with exactly two sections.
        sectionedAdapter.clearSections();

        // The public section gets the channels for which filterByPublicState matches true and uses
        // ChannelSectionListener. The private section below gets the false matches and uses
        // PrivateSectionListener.
        sectionedAdapter.addSection(new PublicChannelSectionAdapter(this.getString(com.dorvano.client.glasses.R.string.channel_section_title), ChatChannel.filterByPublicState(channelsList, true), new ChannelSectionListener(this)));
        sectionedAdapter.addSection(new ChannelSectionAdapter(this.getString(com.dorvano.client.glasses.R.string.channel_section_private_title), ChatChannel.filterByPublicState(channelsList, false), new PrivateSectionListener(this)));

        // One full refresh covers both rebuilt sections.
        sectionedAdapter.notifyDataSetChanged();
    }

}
