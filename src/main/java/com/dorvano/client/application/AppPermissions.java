package com.dorvano.client.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class provides methods concerning permissions. Feel free to add functionality as needed.
 */
public abstract class AppPermissions extends AppObject {
    /**
     * A single request code is shared by every request, and results that carry any other code are
     * ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Pending system requests, oldest first, guarded by their own monitor. Each new request waits
     * for the previous one, so only the head can be waiting for the system callback.
     */
    private static final List<RequestOperation> REQUEST_OPERATIONS = new LinkedList<>();

    /**
     * Returns a boolean indicating whether or not all specified permissions have been granted.
     * @param androidPermissions the permissions to check
     * @return boolean indicating whether or not all specified permissions have been granted
     */
    public static boolean areAllPermissionsGranted(Collection<String> androidPermissions) {
        Context context = AppRoot.getSharedContext();
        for (String permission : androidPermissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a map of the given permission strings as keys and booleans as values, where the
     * booleans indicate whether or not permission has been granted.
     * @param androidPermissions the permissions to check
     * @return a map of the given permission strings to booleans indicating whether or not
     * permission has been granted
     */
    public static Map<String, Boolean> arePermissionsGranted(Collection<String>
                                                                     androidPermissions) {
        Context context = AppRoot.getSharedContext();
        Map<String, Boolean> results = new HashMap<>(androidPermissions.size());
        for (String permission : androidPermissions) {
            Boolean isPermissionGranted = isPermissionGranted(context, permission);
            results.put(permission, isPermissionGranted);
        }

        return results;
    }

    /**
     * Returns a boolean that indicates whether the given permission has been granted or not.
     * @param androidPermission the permission to check
     * @return boolean indicating whether the given permission has been granted or not
     */
    public static boolean isPermissionGranted(String androidPermission) {
        return isPermissionGranted(AppRoot.getSharedContext(), androidPermission);
    }

    // Runtime permissions only exist from API 23, so earlier versions always return true
    private static boolean isPermissionGranted(Context context, String androidPermission) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Used to handle the system permission request callback. Call this method on the callback
     * method of `Activity.onRequestPermissionsResult` pretty much as is.
     * @param requestCode request code received by `Activity.onRequestPermissionsResult`
     * @param androidPermissions permissions received by `Activity.onRequestPermissionsResult`
     * @param grantResults grant results received by `Activity.onRequestPermissionsResult`
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] androidPermissions,
                                                  int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // The system result goes to the oldest queued request. This holds only because requests
        // are chained to run one at a time in queue order.
        RequestOperation requestOperation = getFirstQueuedRequestOperation();
        if (requestOperation == null) {
            return;
        }

        Map<String, Boolean> result = new HashMap<>();
        // The arrays are paired by index, so extra entries in the longer one are dropped. Empty
        // arrays, as from an interrupted request, still finish the operation, and every requested
        // permission stays false.
        int length = Math.min(androidPermissions.length, grantResults.length);
        for (int i = 0; i < length; i++) {
            result.put(androidPermissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        requestOperation.finishWithResult(result);
    }

    /**
     * Asks for a single permission if not granted yet and calls the given block. This will present
     * system security dialog and optional in app rationale dialog presented through the
     * corresponding presenter.
     * @param activity the activity from which to present the permission system dialog from
     * @param rationaleDialogPresenter an object used to present the permission rationale dialog
     * @param permission the permission to server
     * @param completion block that may be called after presenting the system permission dialog
     *                   and on an arbitrary thread
     */
    public static void requestPermissionIfNotGrantedYet(Activity activity,
                                                        RequestPermissionRationaleDialogPresenter
                                                                rationaleDialogPresenter,
                                                        String permission,
                                                        Blocks.BlockWithBoolean completion) {
        requestPermissionsIfNotGrantedYet(activity,
                rationaleDialogPresenter,
                Collections.singleton(permission),
                results -> completion.execute(Utilities.replaceIfNull(results.get(permission),
                        false)));
    }

    /**
     * Asks for the specified permissions if not granted yet and calls the given completion. This
     * will present system security dialog and optional in app rationale dialog presented through
     * the corresponding presenter.
     * @param activity the activity from which to present the permission system dialog from
     * @param rationaleDialogPresenter an object used to present the permission rationale dialog
     * @param permissions the permission to server
     * @param completion block that is called after presenting the system permission dialog and on
     *                   an arbitrary thread
     */
    public static void requestPermissionsIfNotGrantedYet(Activity activity,
                                                         RequestPermissionRationaleDialogPresenter
                                                                 rationaleDialogPresenter,
                                                         Collection<String> permissions,
                                                         Blocks.BlockWithObject<Map<String,
                                                                 Boolean>> completion) {
        // Every permission starts as true, so permissions that are already granted, or all
        // permissions below API 23, are reported as granted.
        Map<String, Boolean> result = Utilities.newMapWithDefaultValues(permissions, true);
        // Immediately call completion on lower versions since not necessary
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The completion is posted to the background queue instead of called inline, so it
            // always runs asynchronously, even when no dialog is shown.
            OperationQueue.getBackgroundQueue().addOperation(() -> completion.execute(result));
            return;
        }

        // Filter out permissions already granted
        permissions = filterByNotGrantedPermissions(permissions);

        // Immediately call completion on if no permissions need to be asked
        if (permissions.size() == 0) {
            OperationQueue.getBackgroundQueue().addOperation(() -> completion.execute(result));
            return;
        }

        // Set all to false until we have result
        for (String key : permissions) {
            result.put(key, false);
        }

        // Prepare operations
        List<Operation> operations = preparePermissionRationaleDialogOperations(activity,
                rationaleDialogPresenter,
                permissions);
        // An effectively final copy is needed for the lambdas, because the permissions parameter
        // was reassigned above.
        final Collection<String> requestedPermissions = permissions;
        RequestOperation requestOperation = new RequestOperation(requestedPermissions,
                () -> activity.runOnUiThread(() -> {
                    String[] requestedPermissionsArray = requestedPermissions.toArray(new String[0]);
                    activity.requestPermissions(requestedPermissionsArray, REQUEST_CODE);
                }));

        // The hook lets the completion reach its own operation. It is cleared after the first run,
        // so a later run skips removal and reports the current result.
        Hook<RequestOperation> requestOperationHook = new Hook<>(requestOperation);
        requestOperation.setCompletion(() -> {
            RequestOperation callbackRequestOperation = requestOperationHook.get();
            if (callbackRequestOperation == null) {
                completion.execute(result);
                return;
            }

            // The request is removed before the caller's completion runs, so the next queued
            // request becomes the head that receives the next system callback.
            synchronized (REQUEST_OPERATIONS) {
                REQUEST_OPERATIONS.remove(callbackRequestOperation);
            }

            requestOperationHook.set(null);
            result.putAll(callbackRequestOperation.getResult());

            completion.execute(result);
        });

        operations.add(requestOperation);

        // Handle dependencies
        synchronized (REQUEST_OPERATIONS) {
            // The first operation, a rationale dialog or else the request itself, waits for the
            // previous request, so system dialogs never overlap.
            RequestOperation prevRequestOperation = Utilities.getLastListItem(REQUEST_OPERATIONS);
            if (prevRequestOperation != null) {
                operations.get(0).addDependency(prevRequestOperation);
            }

            REQUEST_OPERATIONS.add(requestOperation);
        }

        // Rationale dialogs run one after another, and the system request always runs last.
        for (int i = 1; i < operations.size(); i++) {
            operations.get(i).addDependency(operations.get(i - 1));
        }

        OperationQueue.getBackgroundQueue().addOperations(operations);
    }

    private static Collection<String> filterByNotGrantedPermissions(Collection<String>
                                                                            androidPermissions) {
        Collection<String> result = new HashSet<>(androidPermissions.size());
        Map<String, Boolean> permissionGrantedMap = arePermissionsGranted(androidPermissions);
        for (String androidPermission : permissionGrantedMap.keySet()) {
            // A missing value is treated as not granted.
            boolean isPermissionGranted = Utilities.replaceIfNull(permissionGrantedMap.get(androidPermission),
                    false);
            if (!isPermissionGranted) {
                result.add(androidPermission);
            }
        }

        return result;
    }

    private static RequestOperation getFirstQueuedRequestOperation() {
        synchronized (REQUEST_OPERATIONS) {
            return Utilities.getFirstListItem(REQUEST_OPERATIONS);
        }
    }

    /**
     * This operation issues the system request and stays unfinished until finishWithResult is
     * called. Its result starts with every requested permission false.
     */
    private static class RequestOperation extends AsynchronousBlockOperation {
        private final Map<String, Boolean> _result;

        public synchronized Map<String, Boolean> getResult() {
            return _result;
        }

        public RequestOperation(Collection<String> androidPermissions) {
            super();
            _result = Utilities.newMapWithDefaultValues(androidPermissions, false);
        }

        public RequestOperation(Collection<String> androidPermissions, Blocks.Block block) {
            super(block);
            _result = Utilities.newMapWithDefaultValues(androidPermissions, false);
        }

        public RequestOperation(Collection<String> androidPermissions, List<Blocks.Block> blocks) {
            super(blocks);
            _result = Utilities.newMapWithDefaultValues(androidPermissions, false);
        }

        /**
         * This is synchronized and ignores calls after finishing, so a late or repeated callback
         * cannot change the result.
         */
        public synchronized void finishWithResult(Map<String, Boolean> result) {
            if (this.isFinished()) {
                return;
            }

            updateResult(result);

            this.finish();
        }

        /**
         * Only requested keys are updated. Extra keys in the system result are ignored, and
         * missing keys keep their previous value.
         */
        private void updateResult(Map<String, Boolean> result) {
            for (String key : _result.keySet()) {
                Boolean value = result.get(key);
                if (value != null) {
                    _result.put(key, value);
                }
            }
        }
    }

    /**
     * Interface for presenting permission rationale dialogs. Used as parameter for methods that
     * may present permission rationale dialogs.
     */
    public interface RequestPermissionRationaleDialogPresenter {
        void presentPermissionRationaleDialog(String androidPermission,
                                              Blocks.Block completion);
    }

    private static List<Operation> preparePermissionRationaleDialogOperations(Activity activity,
                                                                              RequestPermissionRationaleDialogPresenter
                                                                                      presenter,
                                                                              Collection<String>
                                                                                      permissions) {
        List<Operation> operations = new LinkedList<>();

        // Without a presenter no rationale dialogs are shown, and only the system request runs.
        if (presenter == null) {
            return operations;
        }

        for (String permission : permissions) {
            // If rationale is false, skip this block and ask for permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                continue;
            }

            // The hook lets the presenter's callback finish the operation. It is cleared on
            // completion, so later callback invocations do nothing.
            Hook<AsynchronousBlockOperation> hook = new Hook<>();

            // The operation finishes only when the presenter calls its completion. Until then,
            // this request and every request queued after it stay blocked.
            AsynchronousBlockOperation showRationalDialogOp = new AsynchronousBlockOperation(() -> activity.runOnUiThread(() -> presenter.presentPermissionRationaleDialog(permission,
                    () -> {
                        AsynchronousBlockOperation op = hook.get();
                        if (op == null) {
                            return;
                        }

                        op.finish();
                    })));
            showRationalDialogOp.setCompletion(() -> hook.set(null));

            hook.set(showRationalDialogOp);
            operations.add(showRationalDialogOp);
        }

        return operations;
    }
}
