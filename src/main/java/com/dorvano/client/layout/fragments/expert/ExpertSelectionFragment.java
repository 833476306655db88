/*
 * Lets an expert pick operators for a chat channel, either to add them to an existing channel or
 * to start creating a new one. prepareLayout reads the modeSave argument to choose the mode and
 * gives it to a ChannelClickListener on the next button. onStart runs searchOperators,
 * ChannelLoadCallback kinds 0 and 1 receive the result, and showOperators filters it and installs
 * a fresh ChatListAdapter. inviteOperators either sends a membership change for the selected
 * entries or pushes ExpertChatChannelCreateFragment with them. Between resume and pause the
 * fragment is registered as an observer, and a channel unknown to the core manager raises an error
 * dialog.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiProvider;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.ChannelMembershipChange;
import app.auth.ExpertNetworkManager;
import app.dispatch.HashUtils;
import app.chat.IndicatorFragment;

import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.fragments.customer.EditorActionRouter;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.ChatListAdapter;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.Expert;
import com.dorvano.data.UserAccount;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ExpertSelectionFragment extends IndicatorFragment {

    /**
     * onResume and onPause both call a(this) on this holder, so removing the observer depends on
     * getting back the same instance that was added.
     */
    private final ParameterizedLazy<ChatRoomEventObserver, ExpertSelectionFragment> presenterLazy;

    /**
     * Replaced by every showOperators call; inviteOperators reads the selected set of whichever
     * adapter is current.
     */
    private ChatListAdapter operatorAdapter;
    /**
     * Shared with each ChatListAdapter and refilled in place by showOperators.
     */
    private final List<ContactEntry> operators;

    private RecyclerView recyclerView;
    private EditText searchField;
    private TextView nextButton;

    public ExpertSelectionFragment() {
        this.operators = new ArrayList<ContactEntry>();
        this.presenterLazy = ParameterizedLazy.b(new MultiActionBlock(5));
    }

    public static void showOperators(ExpertSelectionFragment fragment, ContactEntry[] operators) {
        final List<ContactEntry> originalOperators = fragment.operators;
        originalOperators.clear();

        // Filtering works on a copy, so the given array stays as it was.
        final List<ContactEntry> searchedOperators = new ArrayList<ContactEntry>(Arrays.asList(operators));

        // Maps result ids to entries so members and the signed-in expert can be found by id; with
        // duplicate ids the map keeps the later entry.
        final Map<String, ContactEntry> searchedOperatorsMap = new HashMap<String, ContactEntry>();
        for (final ContactEntry searchedOperator : searchedOperators) {
            searchedOperatorsMap.put(searchedOperator.getId(), searchedOperator);
        }

        // Operators that are already members of the channel are not offered again.
        final ChatChannel channel = fragment.getChannel();
        if (channel != null) {
            final Set<ContactEntry> channelMembers = channel.getMembers();
            if (channelMembers != null) {
                // Matched by id alone, so a member object need not be the same instance as the
                // search result. Members absent from the results are ignored.
                for (final ContactEntry dummyMember : channelMembers) {
                    final ContactEntry actualMember = searchedOperatorsMap.get(dummyMember.getId());
                    if (actualMember != null) {
                        searchedOperators.remove(actualMember);
                    }
                }
            }
        }

        // The signed-in expert is excluded by matching its id against the result ids.
        final Expert expert = PersistenceHelper.getDefaultExpert();
        if (expert != null) {
            final ContactEntry self = searchedOperatorsMap.get(expert.id);
            if (self != null) {
                searchedOperators.remove(self);
            }
        }

        // SortComparator kind 1 orders operators; channel lists use kind 3.
        Collections.sort(searchedOperators, new SortComparator(1));

        originalOperators.addAll(searchedOperators);

        // A new adapter is installed instead of notifying the old one, and it starts from the
        // fragment's operators list.
        fragment.operatorAdapter = new ChatListAdapter(fragment.getContext(), fragment.operators);
        fragment.recyclerView.setAdapter(fragment.operatorAdapter);
    }

    /**
     * True adds the selected entries to the channel given in the arguments; false hands them to
     * ExpertChatChannelCreateFragment. Both read operatorAdapter, so prepareLayout must have run.
     */
    public static void inviteOperators(ExpertSelectionFragment fragment, boolean isDefaultChannel) {
        if (isDefaultChannel) {
            final ChatChannel channel = fragment.getChannel();
            if (channel != null) {
                // The raw Set cast assumes every selected element is a ContactEntry.
                final Set<ContactEntry> contactEntries = (Set<ContactEntry>) (Set) fragment.operatorAdapter.selected;

                // Each selected entry becomes a non-admin UserAccount carrying only its id.
                final Set<UserAccount> added = new HashSet<UserAccount>(contactEntries.size());
                for (final ContactEntry contactEntry : contactEntries) {
                    final UserAccount account = new UserAccount();
                    account.setAdmin(false);
                    account.setId(contactEntry.getId());
                    added.add(account);
                }

                final ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getClient();
                // ChannelLoadCallback kinds 2 and 3 take the invite result, apart from the
                // search's kinds 0 and 1.
                final Blocks.Completion completion = new Blocks.Completion<>(new ChannelLoadCallback(fragment, 2), new ChannelLoadCallback(fragment, 3));
                final ExpertNetworkManager expertManager = (ExpertNetworkManager) apiProvider;

                final String channelID = channel.getChannelId();
                // Both checks report through the same completion with MISSING_DATA instead of
                // sending a request, and the id is checked first.
                if (TextUtils.isEmpty(channelID)) {
                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                    return;
                }

                // An empty set comes from an empty selection, for example pressing save with no
                // rows chosen.
                if (added.isEmpty()) {
                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing invites.", null), true);
                    return;
                }

                final LogTagSupplier logTag = expertManager.getLogTag();
                AppLog.infoTagged(logTag, String.format(Locale.US, "Inviting chat channel operators. [channelID = '%s']", channelID));
                expertManager.getExecutor().b(new ChannelMembershipChange(channelID, new HashSet<>(added), logTag, completion, 0), new SpeechResponseBlock(1, completion));
            }
        }
        else {
            // Without an ExpertActivity host nothing is pushed and the selection is not passed on.
            final FragmentStackController navigator = fragment.getNavigator();
            if (navigator != null) {
                final Set<ContactEntry> contactEntries = (Set<ContactEntry>) (Set) fragment.operatorAdapter.selected;

                final Fragment nextFragment = new ExpertChatChannelCreateFragment();
                final Bundle bundle = new Bundle();
                // List order follows the selection set's iteration, not the on-screen sort.
                bundle.putParcelableArrayList("operators", new ArrayList<ContactEntry>(contactEntries));
                nextFragment.setArguments(bundle);
                navigator.push(nextFragment);
            }
        }
    }

    @Override
    public final String getLogTagPrefix() {
        return "ExpertChatChannelExpertSelectionFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_expert_selection_fragment, container, false);
    }

    @Override
    public final void prepareLayout(final View view, final Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);
        this.setNavigationVisible(false);

        this.recyclerView = view.findViewById(R.id.recycler_view);

        final Bundle arguments = this.getArguments();

        this.nextButton = view.findViewById(R.id.tvNext);

        final boolean isDefaultChannel;
        // A missing argument bundle or a missing key both mean create mode, because getBoolean
        // defaults to false.
        if (arguments != null && arguments.getBoolean("modeSave")) {
            isDefaultChannel = true;
        }
        else {
            isDefaultChannel = false;
        }

        this.searchField = view.findViewById(R.id.et_search);
        final EditorActionRouter editorActionRouter = new EditorActionRouter(1, new WeakReference<ExpertSelectionFragment>(this));
        this.searchField.setOnEditorActionListener(editorActionRouter);

        this.nextButton.setText(isDefaultChannel ? R.string.general_save : R.string.operator_add_next);
        this.nextButton.setOnClickListener(new ChannelClickListener(this, isDefaultChannel));

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(layoutManager);

        final androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this.recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        // An empty list is shown until the first search result reaches showOperators.
        this.operatorAdapter = new ChatListAdapter(this.getContext(), this.operators);
        this.recyclerView.setAdapter(this.operatorAdapter);
    }


    @Override
    public final void onPause() {
        final ExpertCoreManager expertManager = ExpertCoreManager.getInstance();
        // Pairs with addObserver in onResume, so the observer is registered only between resume
        // and pause.
        expertManager.removeObserver(this.presenterLazy.a(this));

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        final ExpertCoreManager expertManager = ExpertCoreManager.getInstance();
        expertManager.addObserver(this.presenterLazy.a(this));

        final ChatChannel channel = this.getChannel();
        final String channelID = channel == null ? null : channel.getChannelId();
        // Only a channel whose id the core manager still finds returns early.
        if (channelID != null) {
            final ChatChannel upToDateChannel = expertManager.findChannelById(channelID);
            if (upToDateChannel != null) {
                return;
            }
        }

        // With no channel argument, showChannelError shows nothing, since it needs a channel. A
        // channel whose id is null or unknown to findChannelById gets the dialog, because
        // TextUtils.equals treats two nulls as equal.
        this.showChannelError(R.string.channel_enter_failed, channelID);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Each start searches again with the field's current text.
        this.searchOperators();
    }

    ////////////////////////////////////////////////////////////
    //////////////////// Utility Methods ///////////////////////
    ////////////////////////////////////////////////////////////

    public final ChatChannel getChannel() {
        final ChatChannel channel;
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            channel = arguments.getParcelable("channel");
        }
        else {
            channel = null;
        }

        return channel;
    }

    public final FragmentStackController getNavigator() {
        // This is null whenever Utilities.b yields no ExpertActivity; inviteOperators checks for
        // that before pushing.
        final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class, this.getActivity());
        final FragmentStackController navigator;
        if (activity != null) {
            navigator = activity.backStack;
        }
        else {
            navigator = null;
        }

        return navigator;
    }

    /**
     * The dialog appears only while the fragment is added, has a context, and channelID matches
     * the argument channel's id; otherwise the call does nothing.
     */
    public final void showChannelError(final int textResourceID, final String channelID) {
        if (this.isAdded()) {
            final ChatChannel channel = this.getChannel();
            if (channel != null && TextUtils.equals(channel.getChannelId(), channelID)) {
                final Context context = this.getContext();
                if (context != null) {
                    // The OK button runs ActionBlock kind 4, which holds only a weak reference to
                    // this fragment.
                    final ActionBlock callback = new ActionBlock(new WeakReference<ExpertSelectionFragment>(this), 4);
                    final LabeledBlock button = new LabeledBlock(this.getString(R.string.general_ok), callback);

                    DialogManager.showAlert(this.getString(textResourceID), null, button, null, null, 0);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////
    //////////////// Networking/Model Methods //////////////////
    ////////////////////////////////////////////////////////////

    public final void searchOperators() {
        final String pattern = HashUtils.readText(this.searchField);
        final ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getClient();

        // ChannelLoadCallback kinds 0 and 1 receive the search result, and showOperators is where
        // it ends up.
        final Blocks.Completion completion = new Blocks.Completion<>(new ChannelLoadCallback(this, 0), new ChannelLoadCallback(this, 1));
        final ExpertNetworkManager expertManager = (ExpertNetworkManager) apiProvider;
        final LogTagSupplier logTag = expertManager.getLogTag();
        AppLog.infoTagged(logTag, String.format(Locale.US, "Searching for chat channel operators. [pattern = '%s']", pattern));
        // Same request class as the channel search, with 22 where that search passes 21.
        expertManager.getExecutor().b(new ChatChannelBlock2(pattern, logTag, completion, 22), new SpeechResponseBlock(1, completion));
    }
}
