/*
 * Lets an expert name a new private chat channel and create it with a preselected list of
 * operators. prepareLayout loads the operators from the "operators" argument into an
 * EditableListAdapter and wires up the name field and the create button. updateCreateButton
 * enables the button only when the name is not blank. createChannel sends the channel and its
 * members through the core manager's executor. The result comes back through a Completion that
 * pairs ExpertCallbacks, which receives the id-to-contact map, with a failure block that only
 * logs.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.EditorActionRouter;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.EditableListAdapter;
import com.dorvano.core.managers.ChatChannelBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.UserAccount;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import app.chat.IndicatorFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExpertChatChannelCreateFragment extends IndicatorFragment
{
    private TextView createButton;
    private EditText channelNameInput;
    /**
     * Holds the operators shown on screen. createChannel reads its items to build the member list.
     */
    private EditableListAdapter operatorAdapter;
    private RecyclerView recyclerView;

    /**
     * Background color and enabled state both follow the trimmed name. "  " trims to empty, so the
     * button turns light gray and is disabled. " Ops " gives the yellow color and enables it.
     */
    public static void updateCreateButton(ExpertChatChannelCreateFragment fragment)
    {
        boolean enabled = !TextUtils.isEmpty(fragment.channelNameInput.getText().toString().trim());
        fragment.createButton.setBackgroundColor(fragment.getResources().getColor(enabled ? R.color.ActyYellowButton : R.color.ActyLightGray, null));
        fragment.createButton.setEnabled(enabled);
    }

    /**
     * Builds a private channel from the trimmed name and the listed operators. Each distinct
     * operator id becomes one non-admin member.
     */
    public static void createChannel(ExpertChatChannelCreateFragment fragment)
    {
        ChatChannel channel = new ChatChannel();
        // Trimmed the same way as in updateCreateButton, so the saved topic matches the text that
        // enabled the button.
        channel.setTopic(fragment.channelNameInput.getText().toString().trim());
        channel.setPublic(false);
        // Raw cast: the adapter's items are read as ContactEntry objects, as they were passed in
        // from the "operators" argument.
        Collection<ContactEntry> list = (Collection) fragment.operatorAdapter.items;
        // Operators keyed by id, so each one is added only once.
        Map<String, ContactEntry> contactMap = new HashMap<>();
        for (ContactEntry contact : list)
            contactMap.put(contact.getId(), contact);
        ArrayList<UserAccount> users = new ArrayList<>();
        for (ContactEntry contact : contactMap.values())
        {
            UserAccount user = new UserAccount();
            // Each member is sent with admin off and only its id. Other contact fields are not
            // copied into the UserAccount.
            user.setAdmin(false);
            user.setId(contact.getId());
            users.add(user);
        }
        ServerConnectionManager connectionManager = ExpertCoreManager.getInstance();
        // ExpertCallbacks receives the same id-keyed map built above. On failure, the user gets no
        // on-screen message from this block.
        Blocks.Completion completion = new Blocks.Completion<>(new ExpertCallbacks(fragment, contactMap),
                (Blocks.FailureBlock) error -> AppLog.errorTagged(fragment, "Failed to create chat channel."));
        Executor executor = connectionManager.getExecutor();
        // ChatChannelBlock kind 4 gets the channel, the members, the executor and the completion.
        // SpeechResponseBlock kind 1 is passed as the second block and also gets the completion.
        executor.b(new ChatChannelBlock(channel, users, executor, completion, 4), new SpeechResponseBlock(1, completion));
    }

    @Override
    public final String getLogTagPrefix()
    {
        return "ExpertChatChannelCreateFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.expert_chat_channel_create_fragment, container, false);
    }

    @Override
    public final void prepareLayout(View view, Bundle state)
    {
        super.prepareLayout(view, state);
        setNavigationVisible(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        createButton = view.findViewById(R.id.tvCreate);
        createButton.setOnClickListener(new ExpertClickListener(0, this));
        channelNameInput = view.findViewById(R.id.et_my_channel);
        channelNameInput.setOnEditorActionListener(new EditorActionRouter(3, this));
        channelNameInput.addTextChangedListener(new SessionCodeTextWatcher(this));
        Bundle extras = getArguments();
        // A missing argument bundle gives a null list, which goes straight to the adapter.
        ArrayList operators = extras == null ? null : extras.getParcelableArrayList("operators");
        // Built with no current-operator id and with MultiActionBlock kind 3 as the only callback.
        // The remaining callbacks and the drawable are null.
        operatorAdapter = new EditableListAdapter(getContext(), true, false, null, operators, new MultiActionBlock(3), null, null, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(operatorAdapter);
    }
}
