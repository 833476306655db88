/*
 * Stand-in for the Branch SDK's logger (see Branch.java): writes to the Android log.
 */
package io.branch.referral;

import android.util.Log;

public final class BranchLogger {

    public static void e(String message) {
        Log.e("BranchSDK", String.valueOf(message));
    }
}
