package com.dorvano.core.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interface class abstracting the Android runtime permissions system.
 */
public abstract class PermissionsHelper extends BaseLoggable {

    private static final String TAG = "Permissions";

    /**
     * The request code of the permission requests handled here.
     */
    private static final int REQUEST_CODE = 1000;

    public static final int NONE = 0;

    /**
     * A list of pending permission request operations.
     */
    @NonNull
    private static final List<PermissionRequestOperation> pendingRequests = new LinkedList<>();

    /**
     * Without a current request, the initial results go to the callback unchanged.
     */
    public static void completeRequest(@NonNull final Hook<PermissionRequestOperation> hook, @NonNull final HashMap<String, Boolean> initialResults, @NonNull final Blocks.BlockWithObject<HashMap<String, Boolean>> callback) {
        @Nullable final PermissionRequestOperation request = hook.a();
        if (request == null) {
            AppLog.critical(TAG, String.format(Locale.US, "Completed permissions request but no current operation?! [result = '%s']", formatResults(initialResults)));
            callback.a_4(initialResults);
            return;
        }
        synchronized (pendingRequests) {
            // Removed first, so the pending list only holds requests still waiting for a result.
            pendingRequests.remove(request);
        }
        hook.b(null);
        final Map<String, Boolean> finalResults = request.getResults();
        AppLog.info(TAG, String.format(Locale.US, "Completed permissions request. [result = '%s']", formatResults(finalResults)));
        // Final results overwrite the initial defaults; for example {CAMERA=true,
        // RECORD_AUDIO=false} plus final {RECORD_AUDIO=true} gives both true.
        initialResults.putAll(finalResults);
        callback.a_4(initialResults);
    }

    /**
     * Delivers the results of a permissions request to the pending permission request operation.
     *
     * @param requestCode the value passed into `Activity.requestPermissions(String[], int)`
     * @param permissions the names of the permissions which were requested
     * @param grantResults an array containing either `PERMISSION_GRANTED` or `PERMISSION_DENIED`
     *                     for each string in `permissions`
     */
    public static void onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results with any other request code are not handled here and are dropped.
        if (requestCode != REQUEST_CODE) { return; }
        AppLog.info(TAG, String.format(Locale.US, "Received permissions request result. [permissions = '%s']", Strings.d(", ", Arrays.asList(permissions))));
        @Nullable final PermissionRequestOperation request;
        synchronized (pendingRequests) {
            request = Utilities.e(pendingRequests);
        }
        if (request == null) {
            AppLog.warning(TAG, String.format(Locale.US, "Ignoring received permissions request result: request not found. [permissions = '%s']", Strings.d(", ", Arrays.asList(permissions))));
            return;
        }
        final HashMap<String, Boolean> results = new HashMap<>();
        int i = 0;
        // Names are paired with grants only up to the shorter array, so extra entries are dropped;
        // an empty result still reaches applyResults with nothing to update.
        for (final int length = Math.min(permissions.length, grantResults.length); i < length; ++i) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        request.applyResults(results);
    }

    /**
     * Sorted so the output does not depend on map order, and a null value prints as DENIED; for
     * example {b=true, a=false} gives "a=DENIED, b=GRANTED".
     */
    public static String formatResults(final Map<String, Boolean> results) {
        final List<String> componentStrings = new ArrayList<>(results.size());
        for (final String permission : results.keySet()) {
            final Boolean granted = results.get(permission);
            componentStrings.add(String.format(Locale.US, "%s=%s", permission, (granted != null ? granted : false) ? "GRANTED" : "DENIED"));
        }
        Collections.sort(componentStrings);
        return String.format(Locale.US, "%s",
            Strings.d(", ", componentStrings)
        );
    }

    /* Public Static Methods */

    /**
     * Requests the permissions needed for assistance that are not granted yet.
     */
    public static void requestAssistancePermissions(final BaseDrawerActivity activity, final Blocks.BlockWithBoolean callback) {
        AppLog.info(TAG, "Checking and requesting assistance permissions as needed.");
        List<String> permissions = Arrays.asList(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        // BLUETOOTH_CONNECT is a runtime permission only from API 31; Arrays.asList is fixed-size,
        // so the list is copied before adding to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new ArrayList<>(permissions);
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        requestPermissions(activity, permissions,
            new CompositeBlock(permissions, 3, callback)
        );
    }

    /**
     * Requests that the specified permission be granted.
     *
     * @param activity the activity to request the permissions on behalf of
     * @param permission the name of the permission to request
     * @param callback the block to execute once the result is known
     */
    public static void requestPermission(@NonNull final Activity activity, @NonNull final String permission, @NonNull final Blocks.BlockWithBoolean callback) {
        requestPermissions(activity, Collections.singleton(permission),
            new CompositeBlock(callback, 2, permission)
        );
    }

    /**
     * Requests that the specified list of permissions be granted.
     *
     * @param permissions the names of the permissions to request
     * @param callback the block to execute once all results are known
     */
    public static void requestPermissions(@NonNull final Activity activity, @NonNull final Collection<String> permissions, @NonNull final Blocks.BlockWithObject<HashMap<String, Boolean>> callback) {
        final HashMap<String, Boolean> results = Utilities.k(permissions, true);
        // An empty list still reaches the callback, through the same queue as the all-granted exit
        // below.
        if (permissions.isEmpty()) {
            AppLog.warning(TAG, "Skipping permissions request: list is empty.");
            OperationQueue.h().e(new HashMapBlock(callback, results, 0));
            return;
        }

        /* Prepare the list of permissions to request. */
        final HashSet<String> allowedPermissions = new HashSet<>(permissions.size());
        final Context context = BaseApplication.getAppContext();
        final Map<String, Boolean> systemResults = new HashMap<>(permissions.size());
        // The current grant state is checked per permission; only the ones not held are requested
        // again.
        for (final String permission : permissions) {
            systemResults.put(permission, context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        for (final String permission : systemResults.keySet()) {
            final Boolean granted = systemResults.get(permission);
            if (!(granted != null ? granted : false)) {
                allowedPermissions.add(permission);
            }
        }
        // Nothing is left to ask, so the callback gets the results without a system dialog.
        if (allowedPermissions.isEmpty()) {
            AppLog.info(TAG, String.format(Locale.US, "Skipping permissions request: all granted by previous requests. [permissions = '%s']", Strings.d(", ", permissions)));
            OperationQueue.h().e(new HashMapBlock(callback, results, 1));
            return;
        }
        final String systemQuery = Strings.d(", ", allowedPermissions);
        AppLog.info(TAG, String.format(Locale.US, "Preparing permissions request. [permissions = '%s']", systemQuery));
        // Permissions about to be requested default to denied, so one left unanswered reads as
        // denied.
        for (final String permission : allowedPermissions) {
            results.put(permission, false);
        }

        /* Set up and enqueue the operations. */
        final List<Operation> operations = new LinkedList<>();

        /* Always set up and enqueue the operation to deliver results. */
        final PermissionRequestOperation operation = new PermissionRequestOperation(allowedPermissions,
            new SwitchedBlock(18, activity, systemQuery, allowedPermissions));
        // The hook lets the completion block reach the operation it belongs to.
        final Hook<PermissionRequestOperation> hook =  new Hook<>(operation);
        operation.r(new SwitchedBlock(19, hook, results, callback));
        operations.add(operation);

        /* Chain the new request to the last pending one just before adding it to the list of
         * pending requests. */
        synchronized (pendingRequests) {
            // Reading the tail and appending under the same lock keeps two concurrent calls from
            // chaining to the same predecessor.
            final PermissionRequestOperation previous = Utilities.f(pendingRequests);
            if (previous != null) {
                operations.get(0).b(previous);
            }
            pendingRequests.add(operation);
        }

        /* Chain all operations together in case there is more than one. */
        for (int j = 1; j < operations.size(); ++j) {
            operations.get(j).b(operations.get(j - 1));
        }
        OperationQueue.h().f(operations, false);
    }
}
