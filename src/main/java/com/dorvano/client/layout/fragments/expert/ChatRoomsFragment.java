/*
 * Lists the signed-in expert's chat rooms. onCreateView builds a UserListAdapter bound to the
 * listener captured in onAttach, shows the activity's white screen and requests the rooms with
 * ChatRoomBlock2, whose completion combines CallbackDispatcher 26, a failure runnable and
 * ChatBlock kind 7. setRooms replaces the adapter's contents and updateRoom refreshes one entry;
 * both depend on the adapter that onCreateView creates.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiProvider;
import app.auth.ExpertNetworkManager;
import app.dispatch.CallbackDispatcher;
import app.chat.IndicatorFragment;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.UserListAdapter;
import com.dorvano.core.managers.ChatRoomBlock2;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatSummary;
import com.dorvano.data.Expert;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;

public class ChatRoomsFragment extends IndicatorFragment {

    private UserListAdapter adapter;
    private ListInteractionListener listener;
    private Context context;
    /**
     * Nothing in this class changes it from 1, so onCreateView always takes the linear branch.
     */
    private int columns = 1;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_user_list, container, false);

        // If the layout root is not a RecyclerView, no adapter is made and no request is sent.
        if (view instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView)view;
            this.context = view.getContext();

            if (this.columns <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // The listener comes from onAttach, which the fragment lifecycle runs before
                // onCreateView.
                recyclerView.setAdapter(this.adapter = new UserListAdapter(this.listener));
            }
            else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), this.columns));
                recyclerView.setAdapter(this.adapter = new UserListAdapter(this.listener));
            }

            final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class, this.getActivity());
            if (activity != null) {
                // clearWhiteScreenDelayed in ChatMessagesRunnable kind 1 is the matching call that
                // removes this screen.
                activity.showWhiteScreen();

                final ExpertCoreManager expertManager = ExpertCoreManager.getInstance();
                final Expert myExpert = expertManager.getCurrentExpert();
                // The request needs both a non-empty id and a non-empty webToken; without
                // them nothing is requested.
                if (myExpert != null) {
                    final String localID = myExpert.id;
                    if (!TextUtils.isEmpty(localID)) {
                        final String companyID = myExpert.webToken;
                        if (!TextUtils.isEmpty(companyID)) {
                            final ApiProvider apiProvider = (ApiProvider) expertManager.getClient();

                            final CallbackDispatcher callbackDispatcher = new CallbackDispatcher(26, this);

                            // Failures are posted to the UI thread because the runnable may show a
                            // Toast there.
                            final Blocks.FailureBlock failureAction = error -> this.runOnUiThread(new ChatMessagesRunnable(this, error, activity));

                            // ChatBlock kind 7 carries the activity as well as the fragment.
                            final ChatBlock completionAction = new ChatBlock(this, 7, activity);

                            // Combines dispatcher 26, the download failure and ChatBlock kind 7
                            // into one completion.
                            final Blocks.Completion completion = new Blocks.Completion<>(callbackDispatcher, failureAction, completionAction);

                            ((ExpertNetworkManager) apiProvider).getExecutor().b(new ChatRoomBlock2(localID, companyID, completion, 6), new SpeechResponseBlock(1, completion));
                        }
                    }
                }
            }
        }

        return view;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof ListInteractionListener) {
            this.listener = (ListInteractionListener)context;
        }
        else {
            // A host without the listener fails as soon as it attaches, not when the list is first
            // used.
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer points at a host it has left.
        this.listener = null;
    }

    @Override
    public final String getLogTagPrefix() {
        final String logTagPrefix = "ExpertChatRoomsFragment";
        return logTagPrefix;
    }

    public final void updateRoom(final ChatSummary room) {
        final UserListAdapter currentAdapter = this.adapter;
        // This does nothing when onCreateView has not built an adapter yet.
        if (currentAdapter != null) {
            currentAdapter.updateUser(room);
        }
    }

    /**
     * Unlike updateRoom, this assumes the adapter exists; the rows are replaced wholesale with the
     * given list.
     */
    public static void setRooms(final ChatRoomsFragment fragment, final ArrayList rooms) {
        fragment.adapter.replaceAll(rooms);
    }
}
