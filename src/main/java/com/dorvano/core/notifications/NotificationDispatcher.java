/*
 * Packs many small callbacks into one class: each instance holds a kind number and a target
 * object, and the interface methods cast the target, and often their argument, to the types that
 * kind expects. Call sites must pair each id with a matching target, because a mismatch only
 * surfaces as a ClassCastException when the callback fires. The notification callback a_4 covers
 * most kinds. It sets up the call channels, posts a VoIP call, tracks online state, edits the
 * drawing board and passes assistance events to the customer manager. The other methods each serve
 * one interface, some branching again on classId.
 */
package com.dorvano.core.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import annotations.Annotation;

import app.selsano.Point3DHandler;
import app.selsano.SelsaNoTool;
import app.selsano.Shape3DCreatorV1;

import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;

import app.auth.ChatRoomState;
import app.auth.ExpertNetworkListener;
import app.auth.CustomerNetworkManager;
import app.auth.LogBlock;

import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import shapes.ShapeManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ObservableOnlineState;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.utilities.AppState;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.voip.VoIPCallNotifications;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.core.voip.VoipCall;
import com.dorvano.data.AssistanceKickedData;
import com.dorvano.data.Company;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.data.Session;
import com.dorvano.network.socket.ResponseSource;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.network.utilities.ConnectionState;
import com.dorvano.network.utilities.NetworkObserver;
import com.dorvano.network.utilities.ServiceConnectionManager;
import com.dorvano.network.utilities.StateHolder;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.Storage;
import cache.CacheStore;
import com.dorvano.persistence.StorageCondition;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;

import app.device.JsonUtils;
import app.device.ResourceCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.packages.PlatformCompat;

import app.rtc.RtcClient;

import app.resources2.AppResourceIdsC;


public final class NotificationDispatcher implements Utilities.IfLetBlock, Observers.NotificationBlock, Image.ImageLoader,
        Blocks.CompletionBlock, ResponseSource, Executor.ExecutorBlock, StorageCondition,
        Blocks.FailureBlock, Blocks.BlockWithObject, Point3DHandler {
  /**
   * Selects the branch each callback runs; the same number can mean different things in different
   * methods, and an id a method has no case for goes to that method's default branch.
   */
  public final int classId;

  /**
   * Object the chosen branch works on; its required type depends on classId and the method, e.g. a
   * VoipCall for 2 in a_4 or a LivePointerShape for 21 in handlePoint3D.
   */
  public final Object target;

  public NotificationDispatcher(int classId, Object target) {
    this.classId = classId;
    this.target = target;
  }

  /**
   * Kind 1, for which a_4 returns at once; the monitor is kept as target.
   */
  public NotificationDispatcher(BackgroundStateMonitor monitor, AppState state, AppState otherState) {
    this.classId = 1;
    this.target = monitor;
  }

  /**
   * Kind 18, for which a_4 only asks the BoardView it receives to redraw.
   */
  public NotificationDispatcher(ShapeManager layer, Geometry.Rect rect) {
    this.classId = 18;
    this.target = layer;
  }

  /**
   * The caller picks the kind and the annotation becomes target, so the id must be one whose
   * branch accepts that object, e.g. 26 in a_4, which adds it to the board.
   */
  public NotificationDispatcher(SelsaNoTool factory, Annotation annotation, int classId) {
    this.classId = classId;
    this.target = annotation;
  }

  /**
   * paramObject is the object being notified, and its type depends on the kind: a
   * NotificationManager for 0, a VoIPService for 2, a BoardView for the board kinds, a
   * CustomerNetworkManager for 28 and the default.
   */
  @Override
  public void a_4(Object paramObject) {
    // Every classId without its own case falls into default and is treated as an assistance stop,
    // so a new id must get its own case.
    switch (this.classId) {
      case 0: {
        AppDelegate appDelegate = (AppDelegate) this.target;
        NotificationManager notificationManager = (NotificationManager) paramObject;

        // Runs before the channels are created, since Android keeps the settings of a channel that
        // already exists and ignores later changes to its sound.
        PlatformCompat.deleteRingingChannel(notificationManager);

        // Content type 4 and usage 6 are AudioAttributes.CONTENT_TYPE_SONIFICATION and
        // USAGE_NOTIFICATION_RINGTONE, so the channel sound plays as a ringtone.
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setContentType(4);
        builder.setUsage(6);

        BaseApplication.getInstance().getPlatformComponents();
        String str1 = appDelegate.getString(R.string.ringing_notification_incoming_call_channel_description);
        String str2 = appDelegate.getString(R.string.ringing_notification_incoming_call_channel_name);
        NotificationChannel notificationChannel = PlatformCompat.createIncomingCallChannel(str2);
        notificationChannel.setDescription(str1);
        Uri uri = ResourceCache.getResourceUri(appDelegate, R.raw.ringtone);
        // Without the ringtone resource the channel keeps the system default sound.
        if (uri != null) {
          notificationChannel.setSound(uri, builder.build());
        }
        notificationManager.createNotificationChannel(notificationChannel);

        BaseApplication.getInstance().getPlatformComponents();
        String str3 = appDelegate.getString(R.string.ringing_notification_missed_call_channel_description);
        String str4 = appDelegate.getString(R.string.ringing_notification_missed_call_channel_name);
        // The missed-call channel gets no custom sound.
        NotificationChannel notificationChannel1 = PlatformCompat.createMissedCallChannel(str4);
        notificationChannel1.setDescription(str3);
        notificationManager.createNotificationChannel(notificationChannel1);
        return;
      }
      case 1:
        return;
      case 2: {
        VoipCall voipCall = (VoipCall) this.target;
        VoIPService voIPService = (VoIPService) paramObject;

        // Below API 29 a full-screen call screen is taken as allowed; from 29 to 33 it follows the
        // USE_FULL_SCREEN_INTENT permission (0 means granted); from 34 the NotificationManager is
        // asked directly.
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean bool = true;
        if (sdkVersion >= 29) {
          if (sdkVersion < 34) {
            if (voIPService.checkSelfPermission("android.permission.USE_FULL_SCREEN_INTENT") != 0) {
              bool = false;
            }
          } else {
            bool = voIPService.getSystemService(NotificationManager.class).canUseFullScreenIntent();
          }
        }
        // The answer only decides whether to log a warning; the call notification is posted either
        // way.
        if (!bool) {
          AppLog.warning("VoIPCallNotifications", "Full-screen intent not allowed: the call will be shown as a heads-up notification.");
        }

        if (!VoIPCallNotifications.show(voIPService, voipCall, false)) {
          AppLog.errorTagged(voIPService, "Failed to present VoIP call: call notification not posted (tier 2 not implemented yet).");
        }
        return;
      }
      case 7:
        ServiceConnectionManager.handleConnectionState((ConnectionState) this.target, (ServiceConnectionManager) paramObject);
        return;
      case 8: {
        StateHolder networkEvent = (StateHolder) this.target;
        NetworkObserver networkListener = (NetworkObserver) paramObject;
        int type = networkEvent.kind;
        switch (type) {
          case 0: {
            ObservableOnlineState onlineState = (ObservableOnlineState) networkListener;
            // Observers are told only on an offline-to-online change, so repeated online events
            // notify nobody. The state's flag is the offline one (connection problems): set while
            // the service reconnects (2), cleared once it is connected (0).
            boolean wasOffline = onlineState.getOnline();
            // The flag is cleared before observers are notified, so any observer that reads it
            // already sees false.
            onlineState.setOnline(false);
            if (wasOffline) {
              // Trace: events 2, 0, 0 leave the flag true, then false with observers told once,
              // then false with no notice.
              onlineState.v(new MultiActionBlock(22), null);
            }
            break;
          }
          case 2:
            ((ObservableOnlineState) networkListener).setOnline(true);
            break;
          default:
            break;
        }
        return;
      }
      case 18:
        ((BoardView) paramObject).postInvalidate();
        return;
      case 20:
        ((BoardView) paramObject).onShapeRemoved((LivePointerShape) this.target);
        return;
      case 26:
        ((BoardView) paramObject).addShapeAndNotify((Annotation) this.target);
        return;
      // Four kinds share this branch, so each of their targets must be a BaseShape.
      case 23:
      case 24:
      case 25:
      case 27:
        ((BoardView) paramObject).removeTemporaryShape((BaseShape) this.target);
        return;
      case 28: {
        AssistanceKickedData assistanceKickedData = (AssistanceKickedData) this.target;
        ExpertNetworkListener customerNetworkListener = ((CustomerNetworkManager) paramObject).getOwner();
        // With no owner the kick data is dropped.
        if (customerNetworkListener != null) {
          // The owner must be a CustomerCoreManager, otherwise this cast throws.
          ServerConnectionManager serverConnectionManager = (CustomerCoreManager) (ChatRoomState) customerNetworkListener;
          // The kick is not handled here; it is queued on the manager's executor as a
          // BlockDispatcher of kind 22 that carries the data.
          serverConnectionManager.getExecutor().b(new BlockDispatcher(serverConnectionManager, 22, assistanceKickedData), null);
        }
        return;
      }
      default: {
        Session assistanceUpdate = (Session) this.target;
        ExpertNetworkListener customerNetworkListener = ((CustomerNetworkManager) paramObject).getOwner();
        // A missing owner or a missing delegate skips the update without any log.
        if (customerNetworkListener != null) {
          RtcClient assistanceController = ((CustomerCoreManager) (ChatRoomState) customerNetworkListener).getDelegate();
          if (assistanceController != null) {
            // lostPeer passes straight through, e.g. true enables the controller.
            boolean enabled = assistanceUpdate.lostPeer;
            assistanceController.setEnabled(enabled);
          }
        }
        return;
      }
    }
  }

  /**
   * Builds the JSON body for one request. With a writer, its fields go under "SE-" plus the
   * number, e.g. 7 gives "SE-7"; with a null writer the object stays empty. Locale.US keeps the
   * digits ASCII whatever the device locale is. A JSONException is rethrown as a
   * JSON_CONVERSION_ERROR error that carries the exception.
   */
  @Override
  public Object fetch(int paramInt) throws com.syvonia.jfkit.data.Error {
    SocketMessageWriter socketMessageWriter = (SocketMessageWriter) this.target;
    try {
      JSONObject jSONObject = new JSONObject();
      if (socketMessageWriter != null) {
        String str = String.format(Locale.US, "SE-%d", new Object[] { Integer.valueOf(paramInt) });
        socketMessageWriter.writeFields(str, jSONObject);
      }
      return jSONObject;
    } catch (JSONException jSONException) {
      throw ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, null, (Throwable) jSONException);
    }
  }

  /**
   * Ignores the result, value and error and just runs the stored LogBlock.
   */
  @Override
  public void c(boolean paramBoolean, Object paramObject, Throwable paramThrowable) {
    LogBlock logBlock = (LogBlock) this.target;
    logBlock.execute();
  }

  /**
   * Writes one stored setting and returns PersistenceHelper's boolean: favourites for 9, the
   * default company for 10, and the server environment for any other id.
   */
  @Override
  public boolean matches(Storage paramStorage) {
    switch (this.classId) {
      case 9:
        return PersistenceHelper.setFavoritedCompanies((HashMap) this.target, paramStorage);
      case 10: {
        Company company = (Company) this.target;
        // Kind 10 needs the storage to be a CacheStore. It overwrites the default company only
        // when this company's code equals the code in the cached default_company JSON; otherwise
        // nothing is written and false is returned. Objects.equals treats two null codes as equal.
        return Objects.equals(company.code, JsonUtils.getStringOrDefault(((CacheStore) paramStorage).getJson("default_company"), "code", null))
            ? PersistenceHelper.setDefaultCompany(paramStorage, company.toJson()) : false;
      }
      default:
        return PersistenceHelper.setWebExpertFlavor((ServerEnvironment) this.target, paramStorage);
    }
  }

  /**
   * Sets the 3D position before handing the shape to the creator, so the shape is added already
   * placed; 21 expects a LivePointerShape and every other id a MarkShape.
   */
  @Override
  public void handlePoint3D(Shape3DCreatorV1 paramShape3DCreatorV1, Geometry.Point3D paramPoint3D) {
    switch (this.classId) {
      case 21: {
        BaseShape shape = (LivePointerShape) this.target;
        shape.setPosition3D(paramPoint3D);
        paramShape3DCreatorV1.addShape(shape);
        return;
      }
      default: {
        BaseShape shape = (MarkShape) this.target;
        shape.setPosition3D(paramPoint3D);
        paramShape3DCreatorV1.addShape(shape);
        return;
      }
    }
  }

  /**
   * Kind 3 decodes the stored stream, and BitmapFactory returns null when the data cannot be
   * decoded; every other id returns the stored bitmap as it is.
   */
  @Override
  public Bitmap g() {
    switch (this.classId) {
      case 3:
        return BitmapFactory.decodeStream((InputStream) this.target);
      default:
        return (Bitmap) this.target;
    }
  }

  /**
   * Finishes the stored completion block with the failure and false.
   */
  @Override
  public void i(Throwable paramThrowable) {
    Blocks.SimpleCompletionBlock simpleCompletionBlock = (Blocks.SimpleCompletionBlock) this.target;
    simpleCompletionBlock.finish(paramThrowable, false);
  }
}
