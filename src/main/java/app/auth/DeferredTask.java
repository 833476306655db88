package app.auth;

import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

import app.callback2.CallbackTask;
import app.callbacks.LogTagSupplier;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatMessage;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * One class serves two unrelated jobs. The constructor used decides which method works: a_4 needs
 * the second constructor, and apply needs the first. Calling the other method ends in a
 * ClassCastException.
 */
public final class DeferredTask implements Executor.ExecutorBlock, m0.a_2 {
    public final Object primary;
    public final int mode;
    public final Object tag;
    public final Object value;
    public final Object callback;

    public DeferredTask(r0.j_2 viewportState, r0.i_2 surfaceRequest, int mode, f0.g_2 firstCallback, f0.g_2 secondCallback) {
        this.primary = viewportState;
        this.value = surfaceRequest;
        this.mode = mode;
        this.tag = firstCallback;
        this.callback = secondCallback;
    }

    public DeferredTask(LogTagSupplier logTag, String primary, String value, Blocks.Completion completion, int mode) {
        this.primary = primary;
        this.mode = mode;
        this.tag = logTag;
        this.value = value;
        this.callback = completion;
    }

    @Override  // com.syvonia.jfkit.utilities.Executor$ExecutorBlock
    public final void a_4(Object owner) {
        String primary = (String)this.primary;
        LogTagSupplier logTag = (LogTagSupplier)this.tag;
        String value = (String)this.value;
        Blocks.Completion completion = (Blocks.Completion)this.callback;
        // The owner must be an ExpertNetworkManager. The messages are fetched over the socket and
        // delivered through ChatChannelBlock2 success and fallback blocks.
        ExpertNetworkManager networkManager = (ExpertNetworkManager)owner;
        ChatChannelBlock2 block = new ChatChannelBlock2(logTag, value, completion, 14);
        ChatChannelBlock2 falbackHandler = new ChatChannelBlock2(logTag, value, completion, 20);
        Blocks.Completion fetchCompletion = new Blocks.Completion<>(block, falbackHandler);
        SocketEmitter socketHandler = networkManager.createSocketHandler();
        CallbackTask doneHandler = new CallbackTask(primary, this.mode, 5);
        socketHandler.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES, doneHandler, ChatMessage[].class, null, fetchCompletion);
    }

    @Override  // m0.a_2
    public wh.p_2 apply(Object input) {
        return this.apply(((Surface)input));
    }

    public wh.p_2 apply(Surface surface) {
        r0.j_2 viewportState = (r0.j_2)this.primary;
        r0.i_2 surfaceRequest = (r0.i_2)this.value;
        f0.g_2 firstCallback = (f0.g_2)this.tag;
        f0.g_2 secondCallback = (f0.g_2)this.callback;
        try {
            surfaceRequest.d();
        }
        catch(DeferrableSurface.SurfaceClosedException closedException) {
            return new m0.m_2(1, closedException);
        }
        Size size = viewportState.g.a;
        r0.k surfaceProvider = new r0.k(surface, this.mode, size, firstCallback, secondCallback);
        r0.g_2 surfaceRequestCallback = new r0.g_2(surfaceRequest, 1);
        l0.b executor = yf.qe_2.a();
        surfaceProvider.j.b.a(surfaceRequestCallback, executor);
        // surfaceRequest.r must still be null. A second apply on the same request fails this check
        // instead of replacing the linked provider.
        yf.ef_2.f("Consumer can only be linked once.", surfaceRequest.r == null);
        surfaceRequest.r = surfaceProvider;
        return m0.k.e(surfaceProvider);
    }
}
