/*
 * Wraps a Context to look up package and application info and to tell whether the app calling in
 * over Binder is an instant app. The second constructor reads the touch slop and builds a
 * GestureDetector with a GestureHandler that holds this object, but keeps neither.
 */
package app.callback2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import app.hud.AssistanceViewFactory;
import checks.ParameterChecks;
import gestures.GestureHandler;
import instantapps.InstantAppDetector;
import platform.ApiLevel;

public final class PackageInspector {
    public final Context context;

    public PackageInspector(final Context context) {
        this.context = context;
    }

    /**
     * Flags come before the package name, the reverse of PackageManager's order; an unknown
     * package throws NameNotFoundException.
     */
    public final PackageInfo getPackageInfo2(final int flags, final String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public final ApplicationInfo getApplicationInfo2(final int flags, final String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * A caller with this process's uid is checked through InstantAppDetector. Other callers are
     * looked up by uid name on API O and later. Older releases, or a uid with no name, give false.
     */
    public final boolean isCallerInstantApp() {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppDetector.isInstantApp(this.context);
        } else if (ApiLevel.isAtLeastO()) {
            String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    public PackageInspector(final Context context, final AssistanceViewFactory viewFactory) {
        super();
        ParameterChecks.checkNotNull(context, "context");
        // The slop value is discarded and the detector below is not stored; only the null check
        // and context assignment affect this object.
        final ViewConfiguration value = ViewConfiguration.get(context);
        value.getScaledTouchSlop();
        this.context = context;
        new GestureDetector(context, new GestureHandler(0, this));
    }
}
