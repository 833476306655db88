/*
 * Bundles four unrelated callbacks in one class, and each one reads owner and extra as a different
 * pair of types. The interface method that is called therefore decides what the constructor must
 * have received. a_4 finishes channel creation, with owner as the create fragment and extra as a
 * map of selected members. g loads a chat image, with owner as a Context and extra as the image
 * key. f hides the keyboard and closes the weakly held fragment when a timer finishes. i forwards
 * a chat rooms failure to a ChatMessagesRunnable on the UI thread. Calling a method with the wrong
 * pair throws ClassCastException.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.roots.BaseFragment2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.persistence.ImageStore;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ExpertCallbacks implements Blocks.SuccessBlock, Image.ImageLoader, Blocks.FailureBlock, Timers.OnFinishBlock
{
    public final Object owner;
    public final Object extra;

    public ExpertCallbacks(Object owner, Object extra)
    {
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void a_4(Object result)
    {
        ExpertChatChannelCreateFragment createChatChannelFragment = (ExpertChatChannelCreateFragment) owner;
        // The result comes on the manager's executor: the stack changes run on the UI thread, where the fragment
        // manager runs them, or the first pop's replace could detach the fragment before the lookups below.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            createChatChannelFragment.runOnUiThread(() -> a_4(result));
            return;
        }

        // Entries whose keys appear in the error map are removed from this same map, so the
        // caller's map changes too. Only members added without error become the channel's members.
        // Example: selected keys a, b and c with an error keyed by b leave the values of a and c.
        HashMap selectedMembers = (HashMap) extra;
        ChatChannelCreatedData data = (ChatChannelCreatedData) result;
        ExpertActivity activity;
        ChatChannel createdChannel = data.getChannel();
        Map errors = data.getErrors();
        if (errors == null)
        {
            // A null error map is treated as empty, which keeps every selected member.
            errors = new HashMap<>();
        }
        Set<String> failedChannels = errors.keySet();
        for (String key : failedChannels)
        {
            selectedMembers.remove(key);
        }
        // The set is built from the map values, so two keys that map to equal values give one
        // member.
        HashSet channelMembers = new HashSet<>(selectedMembers.values());
        createdChannel.setMembers(channelMembers);

        // The activity and its back stack are fetched again before each of the three stack
        // changes. A null at either step skips only that change.
        activity = (ExpertActivity) Utilities.b(ExpertActivity.class, createChatChannelFragment.getActivity());
        FragmentStackController fragmentStackController = null;
        if (activity != null)
        {
            fragmentStackController = activity.backStack;
        }
        if (fragmentStackController != null)
        {
            // Two pops followed by one push replace the top two fragments with the new channel
            // screen.
            fragmentStackController.popTop();
        }

        activity = (ExpertActivity) Utilities.b(ExpertActivity.class, createChatChannelFragment.getActivity());
        fragmentStackController = null;
        if (activity != null)
        {
            fragmentStackController = activity.backStack;
        }
        if (fragmentStackController != null)
        {
            fragmentStackController.popTop();
        }
        // The channel passed on already carries the filtered member set built above.
        ExpertChatChannelFragment channelInfoFragment = ExpertChatChannelFragment.newInstance(createdChannel);

        activity = (ExpertActivity) Utilities.b(ExpertActivity.class, createChatChannelFragment.getActivity());
        fragmentStackController = null;
        if (activity != null)
        {
            fragmentStackController = activity.backStack;
        }

        if (fragmentStackController != null)
        {
            fragmentStackController.push(channelInfoFragment);
        }
    }

    @Override
    public Bitmap g()
    {
        // Here owner must be a Context and extra the image key string.
        Context context = (Context) owner;
        return ImageStore.loadImage(context, (String) extra, "chatO2O");
    }

    @Override
    public void f(CountDownTimer task)
    {
        WeakReference<androidx.fragment.app.Fragment> weakReference = (WeakReference) owner;
        EditText editText = (EditText) extra;
        androidx.fragment.app.Fragment host = weakReference.get();
        // If the fragment has been collected, nothing runs, not even the close.
        if (host == null)
        {
            return;
        }

        // Without an activity the keyboard is left alone, but the fragment is still closed. The
        // host must be a BaseFragment2 for that cast to succeed.
        Context context = host.getActivity();
        if (context != null)
        {
            InputMethodManager imm = (InputMethodManager) Utilities.b(InputMethodManager.class, context.getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null)
            {
                IBinder windowToken = editText.getRootView().getWindowToken();
                // HIDE_NOT_ALWAYS hides the keyboard unless it was originally shown with
                // SHOW_FORCED.
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        ((BaseFragment2) host).closeHost();
    }

    @Override
    public void i(Throwable e)
    {
        // Here owner is the chat rooms fragment and extra the activity; posting through
        // runOnUiThread makes the runnable run on the UI thread.
        ChatRoomsFragment chatRoomsFragment = (ChatRoomsFragment) owner;
        ExpertActivity activity = (ExpertActivity) extra;
        Runnable callBackRunnable = new ChatMessagesRunnable(chatRoomsFragment, e, activity);
        chatRoomsFragment.runOnUiThread(callBackRunnable);
    }
}
