/*
 * Shows a chat channel's topic and member list and offers add-operator, delete and quit actions.
 * The channel comes from the fragment arguments under "channel". prepareLayout copies the
 * channel's members into the operators list, sorts them, and uses findCurrentOperator (the stored
 * default expert, matched by id) to decide whether the admin-only buttons appear. While the
 * fragment is resumed, an OperatorObserver is registered with ExpertCoreManager. showChannelError
 * raises an alert only when an event's channel id equals this fragment's channel id. Click
 * handlers and adapter callbacks reach the fragment through weak references.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.EditableListAdapter;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.chat.IndicatorFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.List;

public class ChannelInfoFragment extends IndicatorFragment
{
    private TextView addOperatorButton;
    private TextView deleteButton;
    private TextView quitButton;
    private RecyclerView recyclerView;
    /**
     * Sorted snapshot of the channel members, rebuilt on each prepareLayout. findCurrentOperator
     * searches it, so the admin checks depend on it being filled first.
     */
    private final List<ContactEntry> operators = new ArrayList<>();
    /**
     * The same lazy holder supplies the observer to addObserver in onResume and to removeObserver
     * in onPause.
     */
    private final ParameterizedLazy<OperatorObserver, ChannelInfoFragment> observerLazy = ParameterizedLazy.b(new MultiActionBlock(9));

    @Override
    public final String getLogTagPrefix()
    {
        return "ExpertChatChannelInfoFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.expert_chat_channel_info_fragment, container, false);
    }

    @Override
    public final void prepareLayout(View view, Bundle state)
    {
        super.prepareLayout(view, state);
        setNavigationVisible(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        addOperatorButton = view.findViewById(R.id.tvAddOperator);
        TextView header = view.findViewById(R.id.et_search);
        // Clearing first keeps a repeated prepareLayout from appending the members twice.
        operators.clear();
        ChatChannel pChannel = getChannelArg();
        // A missing channel or a null member collection leaves the list empty instead of failing
        // in addAll.
        Collection<ContactEntry> members = pChannel == null ? null : pChannel.getMembers();
        operators.addAll(members == null ? new ArrayList<>() : members);
        // The adapter receives this same list instance, so the rows appear in the order
        // SortComparator(2) produces here.
        Collections.sort(operators, new SortComparator(2));
        ChatChannel channel = getChannelArg();
        if (channel != null)
        {
            header.setText(channel.getTopic());
            // When the stored expert is not among the members, no buttons, listeners or adapter
            // are set up.
            ContactEntry entry = findCurrentOperator();
            if (entry != null)
            {
                WeakReference<ChannelInfoFragment> reference = new WeakReference<>(this);
                // Only admins can add operators. For everyone else the button is removed from the
                // layout.
                if (entry.isAdmin())
                {
                    addOperatorButton.setOnClickListener(new ClickListener(reference, 22));
                }
                else
                {
                    addOperatorButton.setVisibility(View.GONE);
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setHasFixedSize(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
                if (recyclerView != null)
                {
                    ContactEntry adminEntry = findCurrentOperator();
                    // The admin flag and the current operator's id are passed to the adapter
                    // together with the shared operators list.
                    boolean admin = adminEntry != null && adminEntry.isAdmin();
                    String adminId = adminEntry != null ? adminEntry.getId() : null;
                    WeakReference<ChannelInfoFragment> reference_2 = new WeakReference<>(this);
                    // FragmentCallbacks kinds 6, 4 and 5 are the adapter's callbacks. Each holds
                    // the fragment only through reference_2, a weak reference.
                    recyclerView.setAdapter(new EditableListAdapter(getContext(), admin, true, adminId, (List) operators, new com.dorvano.client.layout.fragments.customer.FragmentCallbacks(reference_2, 6), new com.dorvano.client.layout.fragments.customer.FragmentCallbacks(reference_2, 4), R.drawable.start_assistance, new com.dorvano.client.layout.fragments.customer.FragmentCallbacks(reference_2, 5)));
                }
                deleteButton = view.findViewById(R.id.tvDelete);
                if (entry.isAdmin())
                {
                    deleteButton.setOnClickListener(new ClickListener(reference, 23));
                }
                else
                {
                    deleteButton.setVisibility(View.GONE);
                }
                quitButton = view.findViewById(R.id.tvQuit);
                // Quit is wired for every member, admin or not.
                quitButton.setOnClickListener(new ClickListener(reference, 24));
            }
        }
    }

    @Override
    public final void onPause()
    {
        // Unregistering before super.onPause stops channel events from reaching the fragment while
        // it is paused.
        ExpertCoreManager.getInstance().removeObserver(observerLazy.a(this));
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // After registering, the channel is looked up again by id. If ExpertCoreManager no longer
        // knows it, the enter-failed alert is shown for that id.
        ExpertCoreManager.getInstance().addObserver(observerLazy.a(this));
        ChatChannel channel = getChannelArg();
        String id = channel == null ? null : channel.getChannelId();
        ChatChannel channel_2 = ExpertCoreManager.getInstance().findChannelById(id);
        if (channel_2 == null)
        {
            showChannelError(R.string.channel_enter_failed, id);
        }
    }

    public final ChatChannel getChannelArg()
    {
        ChatChannel channel = null;
        Bundle extras = getArguments();
        if (extras != null)
        {
            // Returns null when there are no arguments or no "channel" entry.
            channel = extras.getParcelable("channel");
        }
        return channel;
    }

    public final FragmentStackController getNavigator()
    {
        // Returns the host ExpertActivity's back stack, or null when Utilities.b returns null.
        Object activity = Utilities.b(ExpertActivity.class, getActivity());
        return activity != null ? ((ExpertActivity) activity).backStack : null;
    }

    public final ContactEntry findCurrentOperator()
    {
        // Returns null when no expert is stored or when the stored expert's id matches no member.
        Expert pExpert = PersistenceHelper.getDefaultExpert();
        if (pExpert == null)
        {
            return null;
        }
        else
        {
            for (ContactEntry entry : operators)
            {
                if (entry.getId().equals(pExpert.id))
                {
                    return entry;
                }
            }
        }
        return null;
    }

    public final void showChannelError(int text, String channelId)
    {
        WeakReference<ChannelInfoFragment> reference;
        ChatChannel channel;
        Context context;
        // Does nothing once the fragment is detached, because getString needs an attached
        // fragment.
        if (!isAdded())
        {
            return;
        }
        channel = getChannelArg();
        // Events for other channels are dropped. For example, a notice for channel "b" while this
        // fragment shows channel "a" produces no alert.
        if (channel != null && channel.getChannelId().equals(channelId))
        {
            context = getContext();
            if (context != null)
            {
                reference = new WeakReference<>(this);
                // The alert's OK action is ActionBlock kind 6, which holds this fragment only
                // weakly.
                DialogManager.showAlert(getString(text), null, new LabeledBlock(getString(R.string.general_ok), new ActionBlock(reference, 6)), null, null, 0);
            }
        }
    }
}
