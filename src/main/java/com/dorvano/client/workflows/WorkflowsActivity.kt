/*
 * Hosts a React Native screen inside a BaseActivity. The first layout request in the process loads
 * the native libraries and the new architecture, and the first host built is kept in the companion
 * object and reused by every later instance. Each layout request starts a fresh surface for the
 * Executor component, with launch options taken from the JSON parameters extra, and returns its
 * view. Resume, destroy, configuration changes and back presses are forwarded to the host, while
 * pause and activity results pass the host with a callback object to Utilities.ifLet. onDestroy
 * clears only this activity's references, so the shared host outlives it.
 */
package com.dorvano.client.workflows

import app.dispatch.CallbackDispatcher
import app.dispatch.ExceptionCallback
import app.packages.AppReactPackage
import tracing.PerformanceTrace
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.callbacks.AppLog
import com.dorvano.roots.BackPressCallback
import com.dorvano.roots.BaseActivity
import com.dorvano.roots.ViewAddItem
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.defaults.DefaultComponentsRegistry
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.interfaces.fabric.ReactSurface
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactSurfaceImpl
import com.facebook.react.runtime.ReactSurfaceView
import com.facebook.react.runtime.hermes.HermesInstance
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.syvonia.jfkit.utilities.Utilities
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.worklets.WorkletsPackage
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import org.json.JSONException
import org.json.JSONObject

open class WorkflowsActivity : BaseActivity() {

    final override fun getLogName(): String = "WorkflowsActivity"

    /**
     * Process-wide setup runs at most once, guarded by reactInitialized, while every call creates
     * and starts a new surface; null is returned when the started surface has no view.
     */
    final override fun getLayoutHelper(): ViewAddItem? {
        if (!reactInitialized) {
            AppLog.infoTagged(this, "Initializing React Native layer.")
            val applicationContext: Context = this.applicationContext
            try {
                val soMapping = OpenSourceMergedSoMapping.INSTANCE
                // The merged library mapping must be in place before SoLoader.init.
                SoLoader.init(applicationContext, soMapping)
            } catch (e: IOException) {
                // A native library loading failure is rethrown unchecked, so the activity fails
                // instead of running without React Native.
                throw RuntimeException(e)
            }
            // Applies the feature flag overrides of the release level, then loads the new architecture.
            DefaultNewArchitectureEntryPoint.load()
            // Set only after both steps succeed, so a failed initialization is attempted again on
            // the next call.
            reactInitialized = true
        }

        AppLog.infoTagged(this, "Setting up React Native layer.")

        val application: Application = application

        // The returned value is discarded here.
        WorkflowsApplication.getInstance(this.application)

        val hermesInstance = HermesInstance(false)

        // These twenty packages come first, and WorkflowsPackage is appended after them below.
        val packages: List<ReactPackage> =
            Arrays.asList(
                *arrayOf<ReactPackage>(
                    app.screens.CorePackage(),
                    AppReactPackage(3),
                    hl.ModulesPackage(),
                    app.ui.ViewsPackage(0),
                    AppReactPackage(4),
                    app.ui.ViewsPackage(1),
                    camera.ComponentsPackage(1),
                    AppReactPackage(2),
                    AppReactPackage(0),
                    camera.ComponentsPackage(2),
                    ml.ExtraPackage(),
                    AppReactPackage(1),
                    camera.ComponentsPackage(5),
                    camera.ComponentsPackage(3),
                    AppReactPackage(5),
                    ReanimatedPackage(),
                    app.ui.ViewsPackage(2),
                    camera.ComponentsPackage(4),
                    camera.ComponentsPackage(0),
                    WorkletsPackage()
                )
            )

        // Arrays.asList returns a fixed-size list whose add would throw
        // UnsupportedOperationException, so it is copied into an ArrayList first.
        val mutablePackages = ArrayList(packages)
        mutablePackages.add(WorkflowsPackage())

        val delegateBuilder = DefaultTurboModuleManagerDelegate.Builder()
        // The host is built once and shared through sharedHost; later activities reuse it,
        // and the packages and Hermes instance created above are then left unused.
        if (sharedHost == null) {
            // The bundle is read from the APK assets, and the true argument makes the load
            // synchronous.
            val bundleLoader = JSBundleLoader.createAssetLoader(
                application,
                "assets://" + "index.android.bundle",
                true
            )
            val exceptionCallback = ExceptionCallback(2)
            // The first argument is the JS main module path that matches the bundle loaded above.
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
                    // The default Fabric components are registered on the factory before the host
                    // receives it.
                    DefaultComponentsRegistry.register(this)
                }
            )

            sharedHost = reactHostInstnace
        }

        // This cannot be null here, because the branch above fills sharedHost whenever it is
        // empty.
        val host = sharedHost as ReactHost
        reactHost = host

        // A missing extra or malformed JSON both yield null parameters instead of an exception.
        val parameters = intent?.getStringExtra(EXTRA_PARAMETERS)?.let { jsonString ->
            try {
                WorkflowsParameters.fromJson(JSONObject(jsonString))
            } catch (e: JSONException) {
                null
            }
        }

        val launchOptions = Utilities.j(parameters, WorkflowBundleBuilder()) as Bundle?

        val surface = ReactSurfaceImpl(this, "Executor", launchOptions)
        val reactSurfaceView = ReactSurfaceView(this, surface).apply {
            setShouldLogContentAppeared(true)
        }

        // Attaches the view to the surface, the surface to the host, and starts it.
        surface.attachView(reactSurfaceView)
        surface.attach(host)
        // Kept so that onDestroy can stop this surface.
        reactSurface = surface
        surface.start()

        val attachedView = surface.view
        return if (attachedView != null) ViewAddItem(attachedView) else null
    }

    final override fun getBackHandler(): WorkflowsActivityHelper =
        Utilities.b(
            WorkflowsActivityHelper::class.java,
            super.getBackHandler()
        )

    final override fun createBackHandler(): BackPressCallback {
        return WorkflowsActivityHelper(this)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PerformanceTrace.start()
    }

    final override fun onPause() {
        Utilities.ifLet(reactHost, CallbackDispatcher(29, this), null)
        super.onPause()
    }

    final override fun onResume() {
        super.onResume()
        val reactHost = this.reactHost
        if (reactHost != null) {
            // The handler passed here is the fallback the host calls when the JS side does not
            // consume a back press.
            reactHost.onHostResume(this, getBackHandler())
        }
    }

    final override fun onDestroy() {
        AppLog.infoTagged(this, "Tearing down React Native layer.")
        val reactSurface = this.reactSurface
        if (reactSurface != null) {
            // The surface is stopped before the host hears of the destruction, and each field is
            // nulled so later callbacks skip it.
            reactSurface.stop()
            this.reactSurface = null
        }
        val reactHost = this.reactHost
        if (reactHost != null) {
            reactHost.onHostDestroy(this)
            // Only this activity's reference is cleared, and sharedHost keeps the host for the
            // next instance.
            this.reactHost = null
        }
        super.onDestroy()
    }

    // Passes the back press on to the React host so that the JS side can handle it.
    final override fun isVoipCallActivity(): Boolean {
        // Returns true only when the back press was emitted to DeviceEventManagerModule, and false
        // when no host, instance or module is available.
        // Throws when called off the UI thread.
        return this.reactHost?.onBackPressed() ?: false
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utilities.ifLet(reactHost, ActivityResultBlock(this, requestCode, resultCode, data), null)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The host refreshes its display metrics and tells the appearance module.
        this.reactHost?.onConfigurationChanged(this)
    }

    companion object {
        /**
         * Static for the process, so the native setup is not repeated when the activity is
         * recreated.
         */
        private var reactInitialized = false

        /** The React host shared by every WorkflowsActivity of the process. */
        private var sharedHost: ReactHostImpl? = null
        /**
         * Intent extra key whose string value is parsed as WorkflowsParameters JSON.
         */
        const val EXTRA_PARAMETERS = "parameters"
    }

    private var reactHost: ReactHost? = null
    private var reactSurface: ReactSurface? = null
    private var insetsListener2: WorkflowsObserver? = null
}
