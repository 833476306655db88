/*
 * Asks the Play Store install referrer service, through InstallReferrerClient, for the referrer
 * string recorded at install time, decodes it from Base64 into JSON text, and reports that JSON's
 * "company" value to the caller's completion. fetchCompanyCode builds the client, starts an
 * asynchronous connection and handles the outcome in the setup listener, where the private helpers
 * fetch, decode and parse the referrer in turn. A Hook holds the client so one shared disconnect
 * block can end the connection and clear it. Both the success and failure paths run that block
 * before calling the completion.
 */
package com.dorvano.client.application;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import androidx.annotation.Nullable;

import errors.ErrorCode;
import errors.ErrorFactory;
import com.dorvano.logs.Logger;
import com.dorvano.roots.BaseLoggable;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Strings;

import java.util.Locale;

import org.json.JSONObject;

import app.device.JsonUtils;

public abstract class AppInstallReferrer extends BaseLoggable
{
    // Public class methods.
    //----------------------------------------------------------------------------------------------

    public static void fetchCompanyCode(Context context, Blocks.Completion<String> completion)
    {
        // A new client is built for each call and is reachable only through this method's lambdas
        // and listener.
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        // The Hook is the slot shared by the listener and the disconnect block; setting it to null
        // marks the client as released, so later reads see no client.
        Hook<InstallReferrerClient> hook = new Hook<>(client);
        String logTag = Logger.tagForClass(AppInstallReferrer.class);
        // Ends the connection only when the client is still present and ready, then always clears
        // the hook, so a second run finds null and does nothing.
        Blocks.Block disconnect = () ->
        {
            InstallReferrerClient theClient = hook.get();

            if (theClient != null && theClient.isReady())
            {
                Logger.logInfo(logTag, "Disconnecting from the Play Store app.");
                theClient.endConnection();
                Logger.logInfo(logTag, "Disconnected from the Play Store app.");
            }

            hook.set(null);
        };
        // Disconnect runs before the completion, so the caller never receives an outcome while the
        // service connection is still open.
        Blocks.FailureBlock failureBlock = error ->
        {
            disconnect.execute();
            completion.executeWithError(error);
        };
        Blocks.SuccessBlock<String> successBlock = result ->
        {
            disconnect.execute();
            completion.executeWithResult(result);
        };

        Logger.logInfo(logTag, "Connecting to the Play Store app.");
        // This method returns at once; the outcome arrives later in
        // onInstallReferrerSetupFinished, and every branch there calls the completion exactly
        // once.
        client.startConnection(
        new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                switch (responseCode)
                {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                    {
                        Logger.logInfo(logTag, "Connected to the Play Store app.");

                        // The client is read back from the hook rather than from the local
                        // variable; null here means disconnect already ran, which is reported as
                        // an unexpected error.
                        InstallReferrerClient theClient = hook.get();

                        if (theClient == null)
                        {
                            failureBlock.execute(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR,
                                "Client not found."));
                            break;
                        }

                        JSONObject jsonObject = extractInstallReferrerData(theClient);

                        if (jsonObject == null)
                        {
                            failureBlock.execute(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                                "Data not found."));
                            break;
                        }

                        // A missing key yields null, and an empty value counts as missing too, so
                        // JSON such as {"company":""} takes the failure path with MISSING_DATA.
                        String companyIdentifier = JsonUtils.getStringOrDefault(jsonObject, "company", null);

                        if (Strings.isNullOrEmptyString(companyIdentifier))
                            failureBlock.execute(ErrorFactory.newError(ErrorCode.MISSING_DATA,
                                "Company code not found."));
                        else
                            successBlock.execute(companyIdentifier);
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    {
                        Logger.logCritical(logTag, "Failed to connect to the current Play Store " +
                            "app.");
                        failureBlock.execute(ErrorFactory.newError(ErrorCode.SERVICE_UNAVAILABLE,
                            "Service unavailable."));
                        break;
                    }
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    {
                        Logger.logCritical(logTag, "Install referrer feature not supported by the " +
                            "current Play Store app.");
                        failureBlock.execute(ErrorFactory.newError(ErrorCode.FEATURE_UNSUPPORTED,
                            "Feature not supported."));
                        break;
                    }
                    // Any response code not handled above ends here, with the raw code written to
                    // the log.
                    default:
                    {
                        Logger.logCritical(logTag, String.format(Locale.US, "Failed to connect " +
                            "to the Play Store app. [responseCode = %d]", responseCode));
                        failureBlock.execute(ErrorFactory.newError(ErrorCode.UNEXPECTED_ERROR,
                            "Unexpected response code."));
                        break;
                    }
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                // Only logs; a disconnect after setup never calls the completion, which is reached
                // through the setup callback alone.
                Logger.logInfo(logTag, "Disconnected from the Play Store app.");
            }
        });
    }

    // Private class methods.
    //----------------------------------------------------------------------------------------------

    private static String decodeInstallReferrerDataString(String referrerString)
    {
        try
        {
            // A null referrer from a failed remote call passes straight through as null; a
            // non-null string is decoded from Base64 into bytes and then into text with the
            // platform default charset.
            byte[] referrerData = referrerString == null ? null :
                Base64.decode(referrerString, 0);

            return referrerData == null ? null : new String(referrerData);
        }
        catch (IllegalArgumentException x)
        {
            // Base64.decode throws IllegalArgumentException on malformed input; the bad string is
            // logged and null is returned, so the caller reports missing data instead of crashing.
            Logger.logError(AppInstallReferrer.class,
                String.format(Locale.US, "Failed to decode referrer data. [referrer = '%s']",
                    referrerString), x);
            return null;
        }
    }

    private static @Nullable JSONObject extractInstallReferrerData(InstallReferrerClient client)
    {
        String referrerDataString = extractInstallReferrerDataString(client);

        // The result is nullable, and fetchCompanyCode turns a null here into the "Data not
        // found." failure.
        return JsonUtils.parseObject(referrerDataString);
    }

    private static @Nullable String extractInstallReferrerDataString(
    InstallReferrerClient theClient)
    {
        String referrer;

        try
        {
            // getInstallReferrer is a remote call into the Play Store service and may throw
            // RemoteException; that case is logged and treated as an absent referrer.
            ReferrerDetails referrerDetails = theClient.getInstallReferrer();
            referrer = referrerDetails.getInstallReferrer();
        }
        catch (RemoteException x)
        {
            Logger.logError(AppInstallReferrer.class,
                "Failed to extract install referrer URL.", x);
            referrer = null;
        }

        return decodeInstallReferrerDataString(referrer);
    }
}
