package app.dispatch3;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Surface;

import app.callbacks.AppLog;

import app.calls.IncomingCustomerCallData;
import app.calls.IncomingExpertCallData;

import app.callback2.ChatController;

import c0.f_2;

import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.core.voip.VoIPService;
import com.google.firebase.messaging.r_2;
import com.google.firebase.messaging.t_2;

import h0.k2_2;
import h0.m2_2;
import h0.o_2;
import h0.v2_2;
import h0.x0_2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import q1.e_2;
import q1.i_2;

import x4.k;

import y.j1_2;
import y.j_2;
import y.l0_2;
import y.n1_2;
import y.v_2;

import yf.xc_2;

import app.cache.l_2;

import zf.u5;

/**
 * Runs one of several unrelated callbacks chosen by the action code. first and second are cast per
 * case, so passing the wrong types throws ClassCastException.
 */
public final class MultiTask implements Runnable {

    public final int action;
    public final Object first;
    public final Object second;

    public MultiTask(Object first, int action, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0: {
                LocationProvider provider = (LocationProvider) this.first;
                boolean[] result = (boolean[]) this.second;
                LocationProvider.readGpsEnabled(provider, result);

                break;
            }

            case 1: {
                k preview = (k) this.first;
                SurfaceTexture texture = (SurfaceTexture) this.second;
                SurfaceTexture previousTexture = preview.g;
                Surface previousSurface = preview.h;
                // The new Surface is installed and handed to every callback before the old texture
                // and surface are released.
                Surface surface = new Surface(texture);
                preview.g = texture;
                preview.h = surface;

                // Iterates a snapshot of the list, so callbacks added or removed meanwhile do not
                // break the loop.
                for (ChatController callback :
                        (CopyOnWriteArrayList<ChatController>) preview.a) {
                    callback.a.u0(surface);
                }

                if (previousTexture != null) {
                    previousTexture.release();
                }
                if (previousSurface != null) {
                    previousSurface.release();
                }

                break;
            }

            case 2:
                FirebaseMessagingService service = (FirebaseMessagingService) this.first;
                t_2 message = (t_2) this.second;
                Bundle data = message.a;

                // Built at most once per message: it only runs while message.c is null, and the
                // result is stored in message.c.
                if (message.c == null && r_2.k(data)) {
                    r_2 notificationParams = new r_2(0, data);
                    l_2 notification = new l_2(6);

                    notificationParams.i("gcm.n.title");
                    notificationParams.f("gcm.n.title");
                    Object[] titleArgs = notificationParams.e("gcm.n.title");
                    if (titleArgs != null) {
                        String[] titleStrings = new String[titleArgs.length];
                        for (int i = 0; i < titleArgs.length; i++) {
                            titleStrings[i] = String.valueOf(titleArgs[i]);
                        }
                    }

                    notificationParams.i("gcm.n.body");
                    notificationParams.f("gcm.n.body");
                    Object[] bodyArgs = notificationParams.e("gcm.n.body");
                    if (bodyArgs != null) {
                        String[] bodyStrings = new String[bodyArgs.length];
                        for (int i = 0; i < bodyArgs.length; i++) {
                            bodyStrings[i] = String.valueOf(bodyArgs[i]);
                        }
                    }

                    notificationParams.i("gcm.n.icon");
                    // "gcm.n.sound" is read only when "gcm.n.sound2" is empty.
                    if (TextUtils.isEmpty(notificationParams.i("gcm.n.sound2"))) {
                        notificationParams.i("gcm.n.sound");
                    }
                    notificationParams.i("gcm.n.tag");
                    notificationParams.i("gcm.n.color");
                    notificationParams.i("gcm.n.click_action");
                    notificationParams.i("gcm.n.android_channel_id");

                    // "gcm.n.link_android" takes priority, and "gcm.n.link" is the fallback when
                    // it is empty.
                    String link = notificationParams.i("gcm.n.link_android");
                    if (TextUtils.isEmpty(link)) {
                        link = notificationParams.i("gcm.n.link");
                    }
                    if (!TextUtils.isEmpty(link)) {
                        Uri.parse(link);
                    }

                    notificationParams.i("gcm.n.image");
                    notificationParams.i("gcm.n.ticker");
                    notificationParams.b("gcm.n.notification_priority");
                    notificationParams.b("gcm.n.visibility");
                    notificationParams.b("gcm.n.notification_count");
                    notificationParams.a("gcm.n.sticky");
                    notificationParams.a("gcm.n.local_only");
                    notificationParams.a("gcm.n.default_sound");
                    notificationParams.a("gcm.n.default_vibrate_timings");
                    notificationParams.a("gcm.n.default_light_settings");
                    notificationParams.g();
                    notificationParams.d();
                    notificationParams.j();

                    message.c = notification;
                }

                l_2 params = message.c;

                if (params != null) {
                    AppLog.debugTagged(service, AppLog.format(
                            "New message notification received. [notification = '%s']", params
                    ));
                }

                // The data map is built once and cached in message.b. It keeps only String values
                // and drops the "google." and "gcm." prefixes, "from", "message_type" and
                // "collapse_key".
                if (message.b == null) {
                    e_2 map = new e_2(0);
                    Iterator keys = data.keySet().iterator();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        Object value = data.get(key);

                        if (value instanceof String
                                && !key.startsWith("google.")
                                && !key.startsWith("gcm.")
                                && !key.equals("from")
                                && !key.equals("message_type")
                                && !key.equals("collapse_key"))
                            map.put(key, (String) value);
                    }

                    message.b = map;
                }

                i_2 dataMap = message.b;

                // A message with no custom data fields shows nothing.
                if (dataMap.isEmpty()) break;

                final String isExpert = "true";

                // Only the exact string "true" selects the customer-call branch. A missing or
                // different value builds an expert call.
                if (isExpert.equals(dataMap.get("expert"))) {
                    final String CUSTOMER_CODE_KEY = "customercode";
                    final String EMPTY_CODE_ERROR_FORMAT =
                            "Failed to read push data: missing customer code.";
                    final String CUSTOMER_EMAIL_KEY = "customeremail";
                    final String CUSTOMER_FIRST_NAME_KEY = "customerfirstname";
                    final String CUSTOMER_LAST_NAME_KEY = "customerlastname";
                    final IncomingCustomerCallData customerCall;

                    String tag = "IncomingCustomerCallData";
                    String customerCode = (String) dataMap.get(CUSTOMER_CODE_KEY);

                    // The customer code is the only required field. Email and names may be null.
                    if (TextUtils.isEmpty(customerCode)) {
                        AppLog.error(tag, EMPTY_CODE_ERROR_FORMAT);
                        customerCall = null;
                    } else {
                        String customerEmail = (String) dataMap.get(CUSTOMER_EMAIL_KEY);
                        String customerFirstName = (String) dataMap.get(CUSTOMER_FIRST_NAME_KEY);
                        String customerLastName = (String) dataMap.get(CUSTOMER_LAST_NAME_KEY);

                        customerCall = new IncomingCustomerCallData(
                                customerCode, customerEmail, customerFirstName, customerLastName
                        );
                    }

                    if (customerCall != null) {
                        RingingNotifications.showIncomingCustomerCall(customerCall, service);
                    }
                } else {
                    final IncomingExpertCallData expertCall;

                    String tag = "IncomingExpertCallData";
                    String companyCode = (String) dataMap.get("companycode");
                    String companyName = (String) dataMap.get("companyname");

                    // An expert call needs all five fields non-empty. Any gap is logged and
                    // nothing is shown.
                    if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(companyName)) {
                        final String EMPTY_COMPANY_DATA_ERROR_FORMAT =
                                "Failed to read push data: missing company data. [code = '%s'; name = '%s']";
                        AppLog.error(tag, AppLog.format(
                                EMPTY_COMPANY_DATA_ERROR_FORMAT, companyCode, companyName));

                        expertCall = null;
                    } else {
                        String email = (String) dataMap.get("expertemail");
                        String firstName = (String) dataMap.get("expertfirstname");
                        String lastName = (String) dataMap.get("expertlastname");

                        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
                            final String EMPTY_EXPERT_DATA_ERROR_FORMAT =
                                    "Failed to read push data: missing expert data. [email = '%s'; firstName = '%s'; lastName = '%s']";
                            AppLog.error(tag, AppLog.format(
                                    EMPTY_EXPERT_DATA_ERROR_FORMAT, email, firstName, lastName));

                            expertCall = null;
                        } else {
                            expertCall = new IncomingExpertCallData(companyCode, companyName, email, firstName, lastName);
                        }
                    }

                    if (expertCall != null) {
                        boolean showIncomingExpertCall = true;
                        // On API 26 and later, the ringing notification is skipped whenever
                        // VoIPService.e returns true. Below 26, e is not called.
                        if (Build.VERSION.SDK_INT >= 26 && VoIPService.e(expertCall)) {
                            showIncomingExpertCall = false;
                        }
                        if (showIncomingExpertCall)
                            RingingNotifications.showIncomingExpertCall(
                                    expertCall, service);
                    }
                }
                break;

            case 3:
                y.k camera = (y.k) this.first;
                androidx.concurrent.futures.b promise = (androidx.concurrent.futures.b) this.second;
                long shutterTimestamp = camera.B();

                m0.k.g(u5.a(new d4.l_2(camera, shutterTimestamp)), promise);

                break;

            case 4:
                final y.k camera2 = (y.k) this.first;
                o_2 listener = (o_2) this.second;
                // Removes the listener from both of the delegate's collections, so neither keeps a
                // reference to it.
                k1.b delegate = camera2.y_3;

                ((HashSet) delegate.b).remove(listener);
                ((ArrayMap) delegate.c).remove(listener);

                break;

            case 5:
                f_2 callback = (f_2) this.first;
                TotalCaptureResult result = (TotalCaptureResult) this.second;
                HashSet matchedRules = new HashSet();

                // Matching rules are collected first and removed afterwards, because removing from
                // the HashSet during iteration would throw ConcurrentModificationException.
                for (Iterator iter = ((HashSet) callback.b).iterator();
                     iter.hasNext(); ) {
                    j_2 rule = (j_2) iter.next();
                    if (rule.a(result)) {
                        matchedRules.add(rule);
                    }
                }
                if (!matchedRules.isEmpty()) {
                    ((HashSet) callback.b).removeAll(matchedRules);
                }

                break;

            case 6:
                Surface surface = (Surface) this.first;
                SurfaceTexture texture = (SurfaceTexture) this.second;

                // The Surface is released before the texture it was created from.
                surface.release();
                texture.release();

                break;

            case 7:
                v_2 controller = (v_2) this.first;
                String intentOfUseCase = (String) this.second;

                controller.t("Use case " + intentOfUseCase + " INACTIVE", null);
                LinkedHashMap candidateUseCaseConfigs = (LinkedHashMap) controller.a.c;

                // Clears f on the entry. The entry is removed only when e is also false.
                if (candidateUseCaseConfigs.containsKey(intentOfUseCase)) {
                    v2_2 updatedUseCaseInfo =
                            (v2_2) candidateUseCaseConfigs.get(intentOfUseCase);
                    updatedUseCaseInfo.f = false;
                    if (!updatedUseCaseInfo.e) {
                        candidateUseCaseConfigs.remove(intentOfUseCase);
                    }
                }

                // Runs whether or not the use case was present.
                controller.K();

                break;

            case 8:
                k2_2 session = (k2_2) this.first;
                m2_2 sessionConfig = (m2_2) this.second;

                session.a(sessionConfig);

                break;

            case 9:
                y.k cameraX = (y.k) this.first;
                l0_2 sessionConfig2 = (l0_2) this.second;

                cameraX.y(sessionConfig2);

                break;

            case 10:
                j1_2 closingState = (j1_2) this.first;
                androidx.concurrent.futures.b deferredToken =
                        (androidx.concurrent.futures.b) this.second;

                closingState.f(deferredToken);

                break;

            default:
                n1_2 surfaceList = (n1_2) this.first;
                x0_2 callback2 = (x0_2) this.second;

                xc_2.a(surfaceList.f);

                // callback2 may be null. xc_2.a has already run either way.
                if (callback2 == null) break;
                callback2.b();

                break;
        }
    }
}
