package com.dorvano.core.deeplinks;

import android.net.Uri;
import android.os.RemoteException;
import android.util.Base64;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import errors.ErrorCode;
import errors.Errors;
import app.device.JsonUtils;
import app.callbacks.AppLog;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles the result of connecting to the install referrer service. Each path calls exactly one of
 * failureBlock or successBlock, unless something throws.
 */
public final class InstallReferrerHandler implements InstallReferrerStateListener {

  final Blocks.FailureBlock failureBlock;
  final Hook clientHook;
  final Blocks.SuccessBlock successBlock;

  //region Initializers
  /**
   * Creates handler with specified attributes.
   * @param failureBlock Block to be executed when operation fails.
   * @param clientHook Hook holding the install referrer client used
   *                   to retrieve the current referrer data.
   * @param successBlock Block to be executed when operation completes successfully.
   */
  public InstallReferrerHandler(CustomerInvitationCallback failureBlock, Hook clientHook, CustomerInvitationCallback successBlock) {
    this.failureBlock = failureBlock;
    this.clientHook = clientHook;
    this.successBlock = successBlock;
  }
  //endregion

  //region Responders
  @Override
  public final void onInstallReferrerSetupFinished(int p0) {
    String deepLinkData = null;

    // Check if connection was setup successfully
    switch (p0) {
      case 0: {
        //region --> Connection succeeded <--
        AppLog.info("AppLinks", "Connected to the Play Store app.");

        // Retrieve referrer client
        InstallReferrerClient client = (InstallReferrerClient)clientHook.a();
        if (client == null) {
          //region --> Client not found <--
          failureBlock.i(Errors.create(ErrorCode.SERVICE_UNAVAILABLE, "Client not found.", null));
          return;
          //endregion
        }

        try {
          //region --> Fetch raw deep link data <--
          String referrer = client.getInstallReferrer().getInstallReferrer();
          // » Referrer data is a Base64 encoded string
          byte[] decodedBytes = null;
          // A missing referrer or invalid Base64 leaves deepLinkData null, which is handed to the
          // parsing step below.
          try {
            if (referrer != null) {
              decodedBytes = Base64.decode(referrer, Base64.DEFAULT);
            }
          }
          catch (IllegalArgumentException e) {
            AppLog.error("AppLinks", "Failed to decode referrer data. [referrer = '" + referrer + "']");
            decodedBytes = null;
          }
          // new String uses the platform default charset, UTF-8 on Android.
          deepLinkData = (decodedBytes != null ? new String(decodedBytes) : null);
          //endregion
        }
        catch (RemoteException e) {
          //region --> Failed to extract install referrer <--
          AppLog.error("AppLinks", "Failed to extract install referrer URL.");
          // This does not fail here; the lack of data is handled by the parsing step.
          deepLinkData = null; // » Assume no deep link is set when attempts fail
          //endregion
        }
        //endregion
      } break;
      case 2: {
        //region --> Feature not supported by the Play Store app <--
        AppLog.critical("AppLinks", "Install referrer feature not supported by the current Play Store app.");
        failureBlock.i(Errors.create(ErrorCode.FEATURE_UNSUPPORTED, "Feature not supported.", null));
        return;
        //endregion
      }
      case 1: {
        //region --> Unable to connect to the Play Store client app <--
        AppLog.critical("AppLinks", "Failed to connect to the current Play Store app.");
        failureBlock.i(Errors.create(ErrorCode.SERVICE_UNAVAILABLE, "Service unavailable.", null));
        return;
        //endregion
      }
      default: {
        //region --> Other unlikely error cases <--
        AppLog.critical("AppLinks", String.format(Locale.US, "Unexpected Play Store app start connection response. [code = '%d']", p0));
        failureBlock.i(Errors.create(ErrorCode.OPERATION_CANCELED, null, null));
        return;
        //endregion
      }
    }

    // Transform string data into usable deep link
    JSONObject data = JsonUtils.parseObject(deepLinkData);
    if (data == null) {
      failureBlock.i(Errors.create(ErrorCode.MISSING_DATA, "Data not found.", null));
      return;
    }

    Uri.Builder builder = new Uri.Builder();
    BaseApplication.getInstance();
    builder.scheme("com.dorvano.client.glasses");
    Iterator<String> iterator = data.keys();
    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      Object value = data.opt(key);
      // Both Java null and JSONObject.NULL are skipped, so a JSON null never appears as the text
      // "null".
      boolean shouldAppendParam = (value != null) && !JSONObject.NULL.equals(value);
      if (shouldAppendParam) {
        builder
          .appendQueryParameter(key, String.valueOf(value));
      }
    }

    Uri uri = builder.build();
    CustomerInvitationDeepLink deepLink = new CustomerInvitationDeepLink(uri, "Install Referrer");
    // Requires at least one non-empty company, identity or "p" parameter; see isValid.
    if (!deepLink.isValid()) {
      //region --> Deep link is not valid <--
      AppLog.warning("AppLinks", String.format(Locale.US, "Fetched deep link from Install Referrer is not valid. [deepLink = '%s']", deepLink));
      failureBlock.i(Errors.create(ErrorCode.INVALID_DATA, "Deep link data is not valid.", null));
      return;
      //endregion
    }

    successBlock.a_4(deepLink);
  }

  @Override
  public final void onInstallReferrerServiceDisconnected() {
    // Disconnection only logs; neither block is called.
    AppLog.info("AppLinks", "Disconnected from the Play Store app.");
  }
  //endregion
}
