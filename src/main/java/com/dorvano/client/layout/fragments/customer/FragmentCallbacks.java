/*
 * One class serves many single-method callback interfaces. Each instance holds a weak reference
 * and an int kind, and the method invoked together with the kind decides what type the referent is
 * cast to. b, a_4 and f switch on kind; the other methods ignore it. Most methods first check
 * whether the referent still exists and skip their work if it has been collected. Because the cast
 * depends on the kind, an instance built with the wrong referent type throws ClassCastException
 * when it fires.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.dorvano.client.dependencies.webrtc.fragments.MultiTaskBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.adapters.AdapterCallback;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.ItemActionHandler;
import com.dorvano.client.layout.fragments.expert.adapters.ItemOwnerHandler;
import com.dorvano.client.layout.fragments.expert.adapters.ListCallback;
import com.dorvano.core.managers.ActionBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.voip.VoipCall;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContactEntry;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.TimeoutOperation;
import com.dorvano.network.utilities.NetworkReachabilityMonitor;
import com.dorvano.persistence.ImageStore;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseApplication;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import app.dispatch2.SwitchAdapter;
import com.syvonia.jfkit.core.operations.Operation;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.device.MainThreadHandlers;
import app.dispatch3.LocationProvider;
import app.dispatch3.DispatchTask;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FragmentCallbacks implements
        Timers.TaskBlock,
        Blocks.SuccessBlock,
        Blocks.CompletionBlock,
        ActivityResultCallback,
        ItemOwnerHandler,
        ListCallback,
        ItemActionHandler,
        AdapterCallback,
        Timers.OnFinishBlock,
        Observers.NotificationBlock,
        Image.ImageLoader,
        OnApplyWindowInsetsListener,
        Timers.OnTickBlock {

    /**
     * Selects a branch only in b, a_4 and f; every other method ignores it.
     */
    public final int kind;
    /**
     * Raw weak reference whose referent type is fixed by the kind and by which interface method is
     * used.
     */
    public final WeakReference ref;

    public FragmentCallbacks(WeakReference ref, int kind) {
        this.kind = kind;
        this.ref = ref;
    }

    // Always creates a kind 11 callback; the flag is not read.
    public FragmentCallbacks(WeakReference ref, boolean flag) {
        this.kind = 11;
        this.ref = ref;
    }

    /**
     * Kind 0 refetches queue lists on a CustomerQueueSelectionFragment. Any other kind treats the
     * referent as a LocationProvider and posts DispatchTask selector 5 to the main thread.
     */
    @Override
    public void b() {

        int kind = this.kind;
        WeakReference reference = this.ref;

        switch (kind) {

            case 0: {
                CustomerQueueSelectionFragment fragment = (CustomerQueueSelectionFragment) reference.get();
                if (fragment != null) {
                    CustomerQueueSelectionFragment.fetchQueueLists(fragment);
                }

                return;
            }

            default: {

                Object provider = Utilities.unwrap(reference);
                if (provider != null) {
                    LocationProvider locationProvider = (LocationProvider) provider;
                    MainThreadHandlers.runOnMainThread(new DispatchTask(locationProvider, 5));
                }

                return;
            }
        }
    }

    /**
     * Kind 1 is the success callback that c creates for requestWorkflowsCount, so value must be an
     * Integer. It then dispatches ActionDispatcher selector 11 to the CustomerHomeFragment if that
     * fragment still exists.
     */
    @Override
    public void a_4(Object value) {

        switch (this.kind) {

            case 1: {

                Integer count = (Integer) value;

                CustomerHomeFragment fragment = (CustomerHomeFragment) this.ref.get();
                Utilities.ifNotNull(fragment, new ActionDispatcher(11), null);

                return;
            }

            default: {

                if (value != null) {
                    throw new ClassCastException();
                }

                if ((NetworkReachabilityMonitor) this.ref.get() != null) {
                    throw null;
                }

                return;
            }
        }
    }

    /**
     * result must be a String or null for the cast. A new kind 1 callback sharing this weak
     * reference is built, so the workflow count comes back in a_4's first branch.
     */
    @Override
    public void c(boolean succeeded, Object result, Throwable error) {

        String text = (String) result;
        CustomerCoreManager core = CustomerCoreManager.getInstance();
        Blocks.Completion completion = new Blocks.Completion<>((Blocks.SuccessBlock) new FragmentCallbacks(this.ref, 1), null);
        core.requestWorkflowsCount(completion);
    }

    /**
     * The referent must be a CustomerWebHomeFragment; the result is dropped once that fragment has
     * been collected.
     */
    @Override
    public void onActivityResult(Object value) {

        ActivityResult result = (ActivityResult) value;
        CustomerWebHomeFragment fragment = (CustomerWebHomeFragment) this.ref.get();
        if (fragment != null) {
            CustomerWebHomeFragment.deliverFileChooserResult(result, fragment);
        }
    }

    /**
     * Returns without a dialog when the fragment is gone or has no channel argument or context.
     * Otherwise Cancel has no action and OK runs MultiTaskBlock selector 3 with the fragment,
     * channel, contact and pending action.
     */
    @Override
    public void performAction(Object item, DeferredActionBlock action) {

        ContactEntry contact = (ContactEntry) item;

        ChannelInfoFragment fragment = (ChannelInfoFragment) this.ref.get();
        if (fragment != null) {

            ChatChannel channel = fragment.getChannelArg();
            if (channel == null) {
                return;
            }

            Context context = fragment.getContext();
            if (context == null) {
                return;
            }

            LabeledBlock neg = new LabeledBlock(context.getString(R.string.general_cancel), null);

            LabeledBlock pos = new LabeledBlock(context.getString(R.string.general_ok),
                    new MultiTaskBlock(fragment, channel, contact, action, 3));

            String dlgTitle = context.getString(R.string.channel_kick_confirmation);
            DialogManager.showDialog(dlgTitle, null, pos, neg, null, 0);
        }
    }

    /**
     * Timer-finished handler. Kind 8 runs ActionBlock 15 on a live VoipCall. Kind 9 fails a socket
     * controller's pending operation with SOCKET_OPEN_FAILED, and kind 10 fails a TimeoutOperation
     * with SOCKET_EMITTER_OPERATION_TIMED_OUT. Any other kind applies SwitchAdapter 17 to whatever
     * is still referenced.
     */
    @Override
    public void f(CountDownTimer timer) {

        switch (this.kind) {
            case 8: {
                VoipCall call = (VoipCall) this.ref.get();
                Utilities.ifNotNull(call, new ActionBlock(15), null);
                return;
            }
            case 9: {
                AbstractSocketController controller = (AbstractSocketController) this.ref.get();
                if (controller != null) {
                    controller.completePending(2, false,
                            ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "Operation timed out.", null));
                }
                return;
            }
            case 10: {

                TimeoutOperation op = (TimeoutOperation) this.ref.get();
                if (op != null) {
                    op.fail(ErrorFactory.create(ErrorCode.SOCKET_EMITTER_OPERATION_TIMED_OUT, "Operation timed out.", null));
                }

                return;
            }
            default: {

                SwitchAdapter action = new SwitchAdapter((Operation) null, 17);
                Utilities.ifReferenced(this.ref, action);
                return;
            }
        }
    }

    /**
     * Uses the application context, so the load does not depend on any activity; it returns null
     * once the message has been collected.
     */
    @Override
    public Bitmap g() {

        ChatMessage message = (ChatMessage) this.ref.get();
        if (message != null) {
            Context appContext = BaseApplication.getAppContext();
            return ImageStore.loadImage(appContext, message.getImageName(), "chatO2O");
        }

        return null;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {

        BaseActivity activity = (BaseActivity) this.ref.get();
        if (activity != null) {
            BaseActivity.applyInsets(insets, activity);
        }

        // CONSUMED is returned even when the activity is gone, so these insets are never passed on
        // to child views.
        return WindowInsetsCompat.CONSUMED;
    }
}
