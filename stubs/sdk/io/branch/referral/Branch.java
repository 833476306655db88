/*
 * Stand-in for the Branch deep-linking SDK (a link-attribution service that can't be reached
 * here): only the members the app calls. A session reads the activity's own VIEW link; with no
 * Branch service to resolve it, the link is its own canonical URL.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

    private static boolean logging;
    private static Branch instance;

    /**
     * The shared instance, created on the first call. The app's own key would name the Branch
     * service here; the stand-in has none to reach.
     */
    public static synchronized Branch getAutoInstance(android.content.Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public static void enableLogging() {
        logging = true;
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchUniversalReferralInitListener callback;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchUniversalReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public void init() {
            Uri link = (activity == null || activity.getIntent() == null) ? null : activity.getIntent().getData();
            BranchUniversalObject object = (link == null) ? null : new BranchUniversalObject(link.toString());
            if (logging) {
                Log.d("BranchSDK", "Session initialised. [link = '" + link + "']");
            }
            if (callback != null) {
                callback.onInitFinished(object, object == null ? null : new LinkProperties(), null);
            }
        }
    }
}
