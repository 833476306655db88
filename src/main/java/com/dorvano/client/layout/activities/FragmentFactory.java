/*
 * Acts as three kinds of factory plus a failure logger, with kind choosing behaviour only in j and
 * i. build ignores kind and returns a new ExpertChatRoomFragment on each call. j turns an activity
 * into an ExpertFragments registry, an ExpertManagerObserver or a SessionStateObserver. i logs an
 * image download failure under the ImageEditorActivity tag.
 */
package com.dorvano.client.layout.activities;

import app.callbacks.AppLog;
import app.chat.ExpertFragments;
import app.chat.FragmentRegistry;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Optional;
import com.syvonia.jfkit.utilities.ParameterizedLazy;

public final class FragmentFactory implements Optional.Builder, ParameterizedLazy.Builder, Blocks.FailureBlock {

    // ============================= Fields ============================== //

    public final int kind;

    // ============================== Methods ================================ //

    @Override
    public Object build() {
        return new ExpertChatRoomFragment();
    }

    @Override
    public void i(Throwable t2) {
        // Kind 4 logs the channel image message and every other kind logs the room image message;
        // the throwable itself is not written to the log.
        switch (kind) {
            case 4:
                AppLog.error("ImageEditorActivity", "Failed to download chat channel image.");
                break;
            default:
                AppLog.error("ImageEditorActivity", "Failed to download chat room image.");
                break;
        }
    }

    @Override
    public Object j(Object obj) {
        switch (kind) {
            case 1:
                {
                    ExpertActivity activity = (ExpertActivity) obj;
                    int i2 = ExpertActivity.UNSET_STATE;
                    // The registry gets the activity as its listener before it is returned, so
                    // kind 1 needs an ExpertActivity argument.
                    FragmentRegistry fragmentRegistry = new ExpertFragments();
                    fragmentRegistry.setListener(activity);
                    return fragmentRegistry;
                }
            case 2:
                return new ExpertManagerObserver((ExpertActivity) obj);
            // Kind 2 needs an ExpertActivity; every other value apart from 1, including 4, needs
            // an ExpertSignInActivity and builds a SessionStateObserver.
            default:
                return new SessionStateObserver((ExpertSignInActivity) obj);
        }
    }

    public FragmentFactory(final int kind) {
        this.kind = kind;
    }
}
