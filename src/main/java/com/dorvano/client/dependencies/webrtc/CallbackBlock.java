/*
 * Routes one callback argument to one of several handlers, chosen by kind, and passes along the
 * stored value and flag. Each kind expects its own pair of types. Kind 0 takes a session handler
 * and a host, kind 1 an activity block and a company, kind 2 a connection manager and an observer,
 * kind 3 a completion and an HTTP body, and kind 5 a board view. Every other kind takes a simple
 * completion and a network manager. The casts in a_4 depend on the creator pairing kind with
 * matching objects, and a mismatch throws ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.auth.NetworkManager;
import app.callback2.FlagCallback;
import errors.ErrorCode;
import errors.ErrorFactory;

import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.CustomerActivityBlock;
import com.dorvano.core.managers.ManagerObserver;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.Company;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import java.util.Objects;

import okhttp3.ResponseBody;



/**
 * One block type serves several unrelated callbacks. kind selects the behaviour in a_4, and
 * enabled is the flag passed through.
 */
public final class CallbackBlock implements Observers.NotificationBlock, Blocks.SuccessBlock, Blocks.BlockWithObject, Executor.ExecutorBlock {

    /**
     * Its type depends on kind, and kind 5 never reads it.
     */
    public final Object value;
    public final int kind;
    public final boolean enabled;

    /**
     * Arguments come in the order value, flag, kind. The two-argument constructor below fixes kind
     * itself.
     */
    public CallbackBlock(Object value, boolean z, int i) {
        this.kind = i;
        this.value = value;
        this.enabled = z;
    }

    @Override
    public void a_4(Object obj) {
        // Kind 4 has no case of its own, so like 6 and any other unlisted number it reaches the
        // default branch.
        switch(this.kind) {
            case 0:
                notifySessionObserver((AssistanceProtocolHandler) this.value, this.enabled, (ActivityHost2) obj);
                return;
            case 1:
                handleCompany((CustomerActivityBlock) this.value, this.enabled, (Company) obj);
                return;
            case 2:
                notifyManagerObserver((ServerConnectionManager) this.value, this.enabled, (ManagerObserver) obj);
                return;
            case 3:
                handleDownloadedImage((Blocks.Completion) this.value, this.enabled, (ResponseBody) obj);
                return;
            case 5:
                updateBoardView(this.enabled, (BoardView) obj);
                return;
            default:
                stopAssistance((Blocks.SimpleCompletion) this.value, this.enabled, (NetworkManager) obj);
        }
    }

    // The torch and flash-mode futures and the proxy-retention write were CameraX and Firebase code
    // that the shrinker had merged into this class; those libraries run it themselves.

    public CallbackBlock(boolean z, Blocks.SimpleCompletion completion) {
        // Kind 6 has no case in a_4, so objects built here always take the default path and stop
        // assistance with this completion.
        this.kind = 6;
        this.enabled = z;
        this.value = completion;
    }

    private void notifySessionObserver(AssistanceProtocolHandler sessionHandler, boolean z, ActivityHost2 assistanceView) {
        assistanceView.onSessionFlagChanged(sessionHandler, z);
    }

    private void handleCompany(CustomerActivityBlock customerActivityBlock, boolean z, Company company) {
        int i = CustomerActivity.UNSET_CODE;
        String str = company.id;
        // A null or empty id ends the call without touching storage, though b() still runs, as it
        // does on every path.
        if (TextUtils.isEmpty(str)) {
            customerActivityBlock.b();
            return;
        }
        int state = PersistenceHelper.DEFAULT_STATE;
        StorageManager.execute(new FlagCallback(true, 14));
        Company storedCompany = PersistenceHelper.getDefaultCompany();

        // With no stored company, or with the flag set, the incoming company replaces the stored
        // one as a whole.
        if (storedCompany == null || z) {
            PersistenceHelper.saveDefaultCompany(company);
            customerActivityBlock.b();
            return;
        }
        // Otherwise only a matching id is updated. For a stored id "a", an incoming "a" copies
        // name and info and saves, while an incoming "b" writes nothing.
        if (Objects.equals(str, storedCompany.id)) {
            storedCompany.name = company.name;
            // This version's company keeps its details as the info text; it has no options object.
            storedCompany.info = company.info;

            PersistenceHelper.saveDefaultCompany(storedCompany);
        }
        customerActivityBlock.b();
    }

    private void notifyManagerObserver(ServerConnectionManager serverConnectionManager, boolean z, ManagerObserver managerObserver) {
        managerObserver.onOnlineChanged(serverConnectionManager, z);
    }

    private void handleDownloadedImage(Blocks.Completion completion, boolean z, ResponseBody httpResponse) {
        // decodeStream returns null when the bytes are not a decodable image, and that case fails
        // the completion with REQUEST_FAILED.
        Bitmap bitmap = BitmapFactory.decodeStream(httpResponse.byteStream());
        if (bitmap == null) {
            completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Downloaded image is corrupted.", null), false);
        } else {
            NotificationDispatcher notificationDispatcher = new NotificationDispatcher(4, bitmap);
            // The flag selects which of the image's two slots receives the bitmap.
            completion.c(new Image(z ? null : notificationDispatcher, z ? notificationDispatcher : null));
        }
    }

    private void updateBoardView(boolean z, BoardView boardView) {
        boardView.dispatchToDelegate(z);
    }

    private void stopAssistance(Blocks.SimpleCompletion completion, boolean z, NetworkManager networkManager) {
        // A socket handler is created for each call, and the flag travels with the ASSISTANCE_STOP
        // request inside a FlagCallback of kind 12.
        SocketEmitter socket = networkManager.createSocketHandler();
        socket.sendRequestSimple(SocketCommand.ASSISTANCE_STOP, new FlagCallback(z, 12), completion);
    }
}
