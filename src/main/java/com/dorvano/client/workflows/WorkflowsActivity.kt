package com.dorvano.client.workflows

import app.dispatch.CallbackDispatcher
import app.dispatch.ExceptionCallback
import app.packages.CommunityPackage
import a8.PerformanceTrace
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.callbacks.AppLog
import com.dorvano.roots.BackPressCallback
import com.dorvano.roots.BaseActivity
import com.dorvano.roots.ViewAddItem
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.defaults.DefaultComponentsRegistry
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.modules.appearance.AppearanceModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.runtime.hermes.HermesInstance
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.syvonia.jfkit.utilities.Utilities
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.worklets.WorkletsPackage
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.Executor
import app.tasks.ActionCallable
import kotlin.NoWhenBranchMatchedException
import lc.InstanceTaskContinuation
import lc.ReactSurfaceController
import lc.ReactSurfaceRootView
import lc.SurfaceOperation
import lc.TaskCompletion
import org.json.JSONException
import org.json.JSONObject
import ta.PackageProvider
import ta.ReactHostProvider
import xf.TaskFactory
import yf.DisplayMetricsHelper

open class WorkflowsActivity : BaseActivity() {

    final override val logName: String
        get() = "WorkflowsActivity"

    final override fun getLayoutHelper(): ViewAddItem? {
        // The guard flag lives in the companion object, so this native and flag setup runs once
        // per process, not once per activity.
        if (!reactInitialized) {
            AppLog.infoTagged(this, "Initializing React Native layer.")
            val applicationContext: Context = this.applicationContext
            try {
                val soMapping = OpenSourceMergedSoMapping
                // The merged library mapping must be in place before SoLoader.init, and it is
                // assigned under the SoLoader class lock.
                synchronized(SoLoader::class.java) {
                    SoLoader.o = soMapping
                }
                SoLoader.init(applicationContext, 0)
            } catch (e: IOException) {
                // The IOException is rethrown unchecked, so a failed native load aborts layout
                // creation and leaves reactInitialized false.
                throw RuntimeException(e)
            }
            // Overrides are picked by enum ordinal, so reordering ReleaseConfig levels changes
            // which set applies; any fourth level throws.
            when (ab.ReleaseConfig.level.ordinal) {
                0 -> ReactNativeFeatureFlagsCxxInterop.override(gb.StableFlagOverrides())
                1 -> ReactNativeFeatureFlagsCxxInterop.override(gb.CanaryFlagOverrides())
                2 -> ReactNativeFeatureFlagsCxxInterop.override(gb.ExperimentalFlagOverrides())
                else -> throw NoWhenBranchMatchedException()
            }
            ab.EntryPoint.load()
            // The flag is set only after every step succeeds, so an exception above makes the next
            // call retry the whole setup.
            reactInitialized = true
        }

        AppLog.infoTagged(this, "Setting up React Native layer.")

        val application: Application = application

        WorkflowsApplication.getInstance(this.application)

        val hermesInstance = HermesInstance(HermesInstance.initHybrid(false))

        val packages: List<PackageProvider> =
            Arrays.asList(
                *arrayOf<PackageProvider>(
                    app.screens.CorePackage(),
                    CommunityPackage(3),
                    hl.ModulesPackage(),
                    app.ui.ViewsPackage(0),
                    CommunityPackage(4),
                    app.ui.ViewsPackage(1),
                    camera.ComponentsPackage(1),
                    CommunityPackage(2),
                    CommunityPackage(0),
                    camera.ComponentsPackage(2),
                    ml.ExtraPackage(),
                    CommunityPackage(1),
                    camera.ComponentsPackage(5),
                    camera.ComponentsPackage(3),
                    CommunityPackage(5),
                    ReanimatedPackage(),
                    app.ui.ViewsPackage(2),
                    camera.ComponentsPackage(4),
                    camera.ComponentsPackage(0),
                    WorkletsPackage()
                )
            )

        // Arrays.asList returns a fixed-size list, so it is copied before WorkflowsPackage is
        // appended.
        val mutablePackages = ArrayList(packages)
        mutablePackages.add(WorkflowsPackage())

        val delegateBuilder = ab.DelegateBuilder(0)
        // The host is built once and shared through ReactHostHolder; later activities reuse it,
        // and the packages and Hermes instance created above are then left unused.
        if (ab.ReactHostHolder.host == null) {
            val bundleLoader = JSBundleLoader.createAssetLoader(
                application,
                "assets://" + "index.android.bundle",
                true
            )
            val exceptionCallback = ExceptionCallback(2)
            val reactHostDelegate = DefaultReactHostDelegate(
                "index.android",
                bundleLoader,
                mutablePackages,
                hermesInstance,
                delegateBuilder,
                exceptionCallback
            )

            val reactHostInstnace = ReactHostImpl(
                application,
                reactHostDelegate,
                ComponentFactory().apply {
                    DefaultComponentsRegistry.register(this)
                }
            )

            ab.ReactHostHolder.host = reactHostInstnace
        }

        val host = ab.ReactHostHolder.host as ReactHostProvider
        reactHost = host

        // A missing extra or malformed JSON yields null parameters instead of failing the
        // activity.
        val parameters = intent?.getStringExtra(EXTRA_PARAMETERS)?.let { jsonString ->
            try {
                WorkflowsParameters.fromJson(JSONObject(jsonString))
            } catch (e: JSONException) {
                null
            }
        }

        val launchOptions = Utilities.map(parameters, WorkflowBundleBuilder())

        val surface = ReactSurfaceController(this, "Executor", launchOptions)
        val reactSurfaceView = ReactSurfaceRootView(this, surface).apply {
            setShouldLogContentAppeared(true)
        }

        // Attaches the view to the surface.
        if (!surface.viewReference.compareAndSet(null, reactSurfaceView)) {
            throw IllegalStateException("Trying to call ReactSurface.attachView(), but the view is already attached.")
        }
        surface.context = reactSurfaceView.context

        // Attaches the surface to the host.
        if (host !is ReactHostImpl) {
            throw IllegalArgumentException("ReactSurfaceImpl.attach can only attach to ReactHostImpl.")
        }
        if (!surface.hostReference.compareAndSet(null, host)) {
            throw IllegalStateException("This surface is already attached to a host!")
        }
        reactSurface = surface

        // Starts the surface.
        if (surface.viewReference.get() == null) {
            TaskFactory.forError(IllegalStateException("Trying to call ReactSurface.start(), but view is not created."))
        } else {
            val impl = surface.getReactHost()
            if (impl == null) {
                TaskFactory.forError(IllegalStateException("Trying to call ReactSurface.start(), but no ReactHost is attached."))
            } else {
                val action = "startSurface(surfaceId = " + surface.surfaceHandler.surfaceId + ")"
                impl.g(action, "Schedule")
                impl.f("attachSurface(surfaceId = " + surface.surfaceHandler.surfaceId + ")")
                // The surface list is changed under its own monitor here and in onDestroy.
                synchronized(impl.h) {
                    impl.h.add(surface)
                }
                val executor: Executor = impl.d
                val startOperation = SurfaceOperation(impl, action, surface, 0)
                TaskFactory.call(ActionCallable(1, impl), executor)
                    .continueWithTask(InstanceTaskContinuation(impl, action, startOperation, 0), executor)
            }
        }

        val attachedView = surface.viewReference.get() as ReactSurfaceRootView?
        return if (attachedView != null) ViewAddItem(attachedView) else null
    }

    final override val backHandler: WorkflowsActivityHelper
        get() = Utilities.cast(
            WorkflowsActivityHelper::class.java,
            super.backHandler
        )

    final override fun createBackHandler(): BackPressCallback {
        return WorkflowsActivityHelper(this)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PerformanceTrace.start()
    }

    final override fun onPause() {
        // The host is notified before super.onPause().
        Utilities.ifLet(reactHost, CallbackDispatcher(29, this), null)
        super.onPause()
    }

    final override fun onResume() {
        super.onResume()
        val reactHost = this.reactHost
        if (reactHost != null) {
            val backHandler = backHandler
            val impl = reactHost as ReactHostImpl
            // The host is shared, so each resumed activity registers its own back handler and
            // becomes the host's current activity.
            impl.q = backHandler
            impl.f("onHostResume(activity)")
            impl.i(this)
            impl.o.onHostResume(impl.b(), this)
        }
    }

    final override fun onDestroy() {
        AppLog.infoTagged(this, "Tearing down React Native layer.")
        val reactSurface = this.reactSurface
        if (reactSurface != null) {
            val surface = reactSurface as ReactSurfaceController
            val impl = surface.getReactHost()
            if (impl == null) {
                TaskFactory.forError(IllegalStateException("Trying to call ReactSurface.stop(), but no ReactHost is attached."))
            } else {
                val action = "stopSurface(surfaceId = " + surface.surfaceHandler.surfaceId + ")"
                impl.g(action, "Schedule")
                impl.f("detachSurface(surfaceId = " + surface.surfaceHandler.surfaceId + ")")
                synchronized(impl.h) {
                    impl.h.remove(surface)
                }
                val executor: Executor = impl.d
                val stopOperation = SurfaceOperation(impl, action, surface, 1)
                // Stopping waits on the host's current task before the stop runs on the host
                // executor, and the final step uses the direct executor.
                impl.i.getTask()
                    .continueWithTask(InstanceTaskContinuation(impl, action, stopOperation, 1), executor)
                    .continueWith(TaskCompletion(1), mc.TaskExecutors.direct)
            }
            // References are cleared so that callbacks arriving after destroy skip the host.
            this.reactSurface = null
        }
        val reactHost = this.reactHost
        if (reactHost != null) {
            val impl = reactHost as ReactHostImpl
            impl.f("onHostDestroy(activity)")
            // Only the activity the host currently holds tears down its lifecycle, so a newer
            // activity that has already resumed keeps its context.
            if (impl.l.get() === this) {
                val context = impl.b()
                impl.o.onHostDestroy(context)
                impl.i(null)
            }
            this.reactHost = null
        }
        super.onDestroy()
    }

    // Passes the back press on to the React host so that the JS side can handle it.
    final override fun isVoipCallActivity(): Boolean {
        // Returns true only when the back press was emitted to DeviceEventManagerModule, and false
        // when no host, instance or module is available.
        val reactHost = this.reactHost
        if (reactHost != null) {
            val impl = reactHost as ReactHostImpl
            // Throws when called off the UI thread.
            UiThreadUtil.assertOnUiThread()
            val instance: ReactInstance? = impl.j
            if (instance != null) {
                // The module is looked up by the name in its annotation, so without the annotation
                // no lookup happens.
                val annotation = DeviceEventManagerModule::class.java.getAnnotation(jb.ModuleDescriptor::class.java)
                val module = (if (annotation != null) instance.e(annotation.name) else null) as DeviceEventManagerModule?
                if (module != null) {
                    module.emitHardwareBackPressed()
                    return true
                }
            }
        }
        return false
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utilities.ifLet(reactHost, ActivityResultBlock(this, requestCode, resultCode, data), null)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val reactHost = this.reactHost
        if (reactHost != null) {
            with(reactHost as ReactHostImpl) {
                val currentReactContext: ReactContext? = b()
                if (currentReactContext != null) {
                    // Display metrics are refreshed only under this flag, while the appearance
                    // module is notified regardless.
                    if ((gb.FeatureFlags.accessor as gb.FeatureFlagsAccessor).enableFontScaleChangesUpdatingLayout()) {
                        DisplayMetricsHelper.refresh(currentReactContext)
                    }
                    currentReactContext
                        .getNativeModule(AppearanceModule::class.java)
                        ?.onConfigurationChanged(this@WorkflowsActivity)
                }
            }
        }
    }

    companion object {
        /**
         * Being static, the flag survives activity recreation for the life of the process.
         */
        private var reactInitialized = false
        const val EXTRA_PARAMETERS = "parameters"
    }

    private var reactHost: ReactHostProvider? = null
    private var reactSurface: eb.SurfaceHandle? = null
    private var insetsListener2: WorkflowsObserver? = null
}
