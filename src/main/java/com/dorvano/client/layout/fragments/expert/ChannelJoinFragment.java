/*
 * Shows a searchable list of chat channels an expert can join. prepareLayout connects the search
 * field to EditorActionRouter kind 2 and binds a JoinChannelAdapter to the fragment's channels
 * list. onStart runs searchChannels, which sends the field's text through the expert network
 * executor with ChannelSearchCallback kinds 0 and 1 as the completion. showChannels refills the
 * list with a sorted copy of the results and installs a fresh adapter. Both searchChannels and
 * showChannels read views that prepareLayout assigns.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiProvider;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.ExpertNetworkManager;
import app.dispatch.HashUtils;
import app.chat.IndicatorFragment;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.fragments.customer.EditorActionRouter;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.client.layout.fragments.expert.adapters.JoinChannelAdapter;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChannelJoinFragment extends IndicatorFragment {

    /**
     * Owned by this fragment and handed to every JoinChannelAdapter; showChannels mutates it in
     * place rather than replacing the reference.
     */
    private final List<ChatChannel> channels = new ArrayList<ChatChannel>();

    private RecyclerView recyclerView;
    private EditText searchField;

    @Override
    public final String getLogTagPrefix() {
        return "ExpertChatChannelJoinFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_join_fragment, container, false);
    }

    @Override
    public final void prepareLayout(final View view, final Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);
        this.setNavigationVisible(false);

        this.recyclerView = view.findViewById(R.id.recycler_view);

        this.searchField = view.findViewById(R.id.et_search);
        // The router holds only a weak reference to the fragment.
        final EditorActionRouter editorActionRouter = new EditorActionRouter(2, new WeakReference<ChannelJoinFragment>(this));
        this.searchField.setOnEditorActionListener(editorActionRouter);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(layoutManager);

        final androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this.recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        // showChannels rebuilds these same kind-7 callbacks for each new adapter, so row events
        // keep the same routing after a search.
        final FragmentCallbacks callbacks = new FragmentCallbacks(new WeakReference<ChannelJoinFragment>(this), 7);
        this.recyclerView.setAdapter(new JoinChannelAdapter(this.getContext(), this.channels, callbacks));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Each start searches again with whatever text the search field holds at that moment.
        this.searchChannels();
    }

    public static void showChannels(final ChannelJoinFragment fragment, final ChatChannel[] searchedChannels) {
        final List<ChatChannel> originalChannels = fragment.channels;
        // The old rows are dropped before the new ones are added, so a result with no channels
        // leaves the list empty.
        originalChannels.clear();

        // Sorting a copy leaves the caller's array in its original order.
        final List<ChatChannel> channels = new ArrayList<ChatChannel>(Arrays.asList(searchedChannels));

        // SortComparator kind 3 sets the channel order, while ExpertSelectionFragment uses kind 1
        // for operators.
        Collections.sort(channels, new SortComparator(3));

        originalChannels.addAll(channels);

        final FragmentCallbacks callbacks = new FragmentCallbacks(new WeakReference<ChannelJoinFragment>(fragment), 7);
        // A new adapter is set instead of notifying the old one, so every row is rebound.
        fragment.recyclerView.setAdapter(new JoinChannelAdapter(fragment.getContext(), fragment.channels, callbacks));
    }

    ////////////////////////////////////////////////////////////
    //////////////// Networking/Model Methods //////////////////
    ////////////////////////////////////////////////////////////

    public final void searchChannels() {
        final String pattern = HashUtils.readText(this.searchField);
        final ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getClient();

        // ChannelSearchCallback kinds 0 and 1 fill the completion's two slots. That one completion
        // is given both to the request block and to the SpeechResponseBlock.
        final Blocks.Completion completion = new Blocks.Completion<>(new ChannelSearchCallback(this, 0), new ChannelSearchCallback(this, 1));
        final ExpertNetworkManager expertManager = (ExpertNetworkManager) apiProvider;
        final LogTagSupplier logTag = expertManager.getLogTag();
        AppLog.infoTagged(logTag, String.format(Locale.US, "Searching for chat channels. [pattern = '%s']", pattern));
        // This differs from the operator search in ExpertSelectionFragment only by the last
        // argument, 21 here and 22 there, and by the callbacks.
        expertManager.getExecutor().b(new ChatChannelBlock2(pattern, logTag, completion, 21), new SpeechResponseBlock(1, completion));
    }
}
