/*
 * Keeps the chat room fragment both weakly and strongly. On each click it passes two things to
 * Utilities.i: the weak reference's current referent, which is null once the reference is cleared,
 * and a dispatcher of kind 24 built from the strongly held fragment.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import app.dispatch.CallbackDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ChatRoomClickListener implements View.OnClickListener {
    public final WeakReference fragmentRef;

    public final ExpertChatRoomFragment fragment;


    @Override
    public final void onClick(View view) {

        ExpertChatRoomFragment chatRoomFragment = (ExpertChatRoomFragment) fragmentRef.get();


        Utilities.i(chatRoomFragment,
                    new CallbackDispatcher(24,
                                           fragment),
                    null);
    }


    public ChatRoomClickListener(ExpertChatRoomFragment fragment, WeakReference fragmentRef) {
        this.fragment = fragment;
        this.fragmentRef = fragmentRef;
    }
}
