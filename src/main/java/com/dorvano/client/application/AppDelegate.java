/*
 * Acts as the process-wide Application. The constructor publishes the instance through a weak
 * reference that getInstance2 and its two aliases read, and the component getters hand the base
 * class fixed containers built at construction. onCreate sets up logging, crash reporting, a
 * logcat monitor, storage, the linking SDK, chat syncing, network monitoring, the security
 * provider and notification channels, then registers this object for activity lifecycle callbacks.
 * Those callbacks keep the tracked activities current, and openPushUrl and showNotificationDialog
 * show their dialogs over the active activity, falling back to connectActivity.
 */
package com.dorvano.client.application;

import app.callbacks.AppLog;
import app.callbacks.LogcatMonitor;
import app.device.DeviceInfo;
import app.dispatch.ActionRunnable;
import app.dispatch.StringUtils;

import overlay.OverlayProvider;
import routing.RouterProvider;
import services.DataServices;
import services.PlatformServices;
import telephony.TelephonyError;
import tracing.PerformanceTrace;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.managers.ActionBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.network.utilities.NetworkReachabilityMonitor;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.ChatRoomsService;
import com.dorvano.persistence.ChatRoomsSyncer;
import com.dorvano.persistence.PersistenceFactory;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.PersistenceMarker;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.AnalyticsComponents;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.ComponentMarker;
import com.dorvano.roots.DataComponents;
import com.dorvano.roots.NetworkComponents;
import com.dorvano.roots.PlatformComponents;
import com.dorvano.roots.StorageComponents;
import com.dorvano.video.InputManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Utilities;

import io.branch.referral.Branch;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class AppDelegate extends BaseApplication implements Application.ActivityLifecycleCallbacks, ChatRoomsService, PersistenceMarker {
  public static final boolean DEBUG_MODE = false;

  /**
   * Weak, so the static field does not pin the application; replaced on each construction.
   */
  private static WeakReference<AppDelegate> sharedInstance;
  public static boolean debugFlag;
  /** Tells ExpertActivity, through ExpertSignInActivity, that it was opened from an expert push. */
  public static boolean pushOperator = false;
  /**
   * Component containers created once per instance and returned unchanged by the getters below.
   */
  private final ComponentMarker overlayProvider = new OverlayProvider(5);
  private final SkinFlags sessionFlags = new SkinFlags();
  private final PlatformComponents serviceRegistry = new PlatformServices(5);
  private final DataComponents dataStore = new DataServices(5);
  // ProviderAdapter and FeatureFlags hold only library code folded in by the shrinker; the two
  // component types declare no members, so a plain instance of each stands in for them.
  private final NetworkComponents uiStore = new NetworkComponents() {};
  private final StorageComponents routerStore = new RouterProvider(5);
  private final AnalyticsComponents sessionStore = new AnalyticsComponents() {};

  /**
   * activeActivity follows the started, resumed and stopped callbacks, visibleActivity follows
   * resumed and paused, and connectActivity tracks only CustomerActivity creation and destruction.
   */
  private Activity activeActivity = null;
  private CustomerActivity connectActivity = null;
  private Activity visibleActivity = null;

  public AppDelegate() {
    super();
    sharedInstance = new WeakReference<>(this);
  }

  /**
   * Synchronized on the class, as getInstance is. It throws rather than return null when no
   * instance has been constructed or the reference was cleared.
   */
  public synchronized static AppDelegate getInstance2() {
    final AppDelegate result = (AppDelegate) Utilities.p(sharedInstance);
    if (result == null) {
      throw new RuntimeException("Missing the shared application instance.");
    }
    return result;
  }

  public static AppDelegate getSharedInstance() {
    return getInstance2();
  }

  public static synchronized AppDelegate getInstance() {
    return getInstance2();
  }

  @Override
  public void setUp() {
    sessionFlags.enabled = true;
  }

  @Override
  public void tearDown() {
    sessionFlags.visible = true;
  }

  @Override
  public PlatformComponents getPlatformComponents() {
    return serviceRegistry;
  }

  @Override
  public DataComponents getDataComponents() {
    return dataStore;
  }

  @Override
  public NetworkComponents getNetworkComponents() {
    return uiStore;
  }

  @Override
  public StorageComponents getStorageComponents() {
    return routerStore;
  }

  @Override
  public AnalyticsComponents getAnalyticsComponents() {
    return sessionStore;
  }

  @Override
  public boolean isDebugBuild() {
    // True only when the arcore_enabled setting, read with a default of true, is on and
    // InputManager reports ARCore support for this context; the support check is skipped when the
    // setting is off.
    return StorageManager.getBoolean("arcore_enabled", true) && InputManager.isARCoreSupported(this);
  }

  /**
   * action is passed through unchanged, so the caller picks the intent type; the number goes in as
   * the opaque part of a tel: URI.
   */
  public final void dialPhoneNumber(final String action, final String phoneNumber, final Blocks.SimpleCompletion completion) {
    try {
      final Intent intent = new Intent(action, Uri.fromParts("tel", phoneNumber, null));
      // NEW_TASK is required because startActivity is called on the Application context, not on an
      // activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      AppLog.infoTagged(this, String.format(Locale.US, "Phone number called. [phoneNumber = '%s']", phoneNumber));
      // Only ActivityNotFoundException is caught; any other exception from startActivity reaches
      // the caller without invoking the completion.
      completion.a(OperationQueue.j());
    } catch (ActivityNotFoundException anfe) {
      AppLog.errorTagged(this, "Failed to call phone number. [phoneNumber = '" + phoneNumber + "']");

      // The error carries localized message and reason strings plus the original exception under
      // fixed keys, for whoever displays it.
      final HashMap<String, Object> userData = new HashMap<>();
      userData.put("localizedMessage", getString(R.string.general_error));
      userData.put("localizedFailureReason", getString(R.string.av_queue_call_not_available_error_dialog_text));
      userData.put("underlyingError", anfe);

      completion.c(new Error("Telephony", TelephonyError.TELEPHONY_CALLS_NOT_AVAILABLE.getCode(), null, userData), OperationQueue.j());
    }
  }

  public Activity getActiveActivity() {
    return activeActivity;
  }

  public CustomerActivity getConnectActivity() {
    return connectActivity;
  }

  /**
   * Used to open URLs within custom push notifications. Will prompt the user if the URL cannot be opened by
   * the OS.
   */
  public void openPushUrl(final String url) {
    String errorDescription = null;
    Uri uri = null;
    String resolvedUrl = url;

    // A null URL skips every later step and goes straight to the dialog with the missing-URL
    // reason.
    if (url == null) {
      errorDescription = getString(R.string.error_push_notification_url_failure_reason_missing);
    }

    if (errorDescription == null) {
      // Resolve the session ID placeholder in the URL with the current user's webToken
      final String webToken;
      // The token comes from the current expert in expert mode and otherwise from the customer;
      // without a token the placeholder stays in the URL.
      if (PersistenceHelper.isExpertModeActive()) {
        final Expert expert = ExpertCoreManager.getInstance().getCurrentExpert();
        webToken = expert != null ? expert.webToken : null;
      } else {
        final Customer2 customer = CustomerCoreManager.getInstance().getCustomerData();
        webToken = customer != null ? customer.webToken : null;
      }

      if (webToken != null) {
        // replace swaps every occurrence, so a URL that holds the placeholder twice gets the token
        // twice.
        resolvedUrl = resolvedUrl.replace("ACTY_SESSIONID", webToken);
      }

      uri = Uri.parse(resolvedUrl);
      if (uri == null) {
        errorDescription = getString(R.string.error_push_notification_url_failure_reason_malformed);
      }
    }

    if (errorDescription == null) {
      Uri urlParsed = uri;
      if (TextUtils.isEmpty(urlParsed.getScheme())) {
        // The URL is without a valid scheme; We will default it to HTTP
        urlParsed = Uri.parse("http://" + resolvedUrl);
      }

      try {
        final Intent intent = new Intent(Intent.ACTION_VIEW, urlParsed);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } catch (ActivityNotFoundException exception) {
        // There is no application which is capable of opening the URL.
        // The resolved URL carries the webToken, so only the original URL is logged.
        AppLog.errorTagged(AppDelegate.this, "Failed to start activity for URL '" + url + "'.");
        errorDescription = String.format(getString(R.string.error_push_notification_url_failure_reason), resolvedUrl);
      }
    }

    // Shown over the active activity, else over connectActivity; when neither is set, no dialog
    // appears.
    if (errorDescription != null) {
      final Activity currentActivity = activeActivity != null ? activeActivity : connectActivity;
      if (currentActivity != null) {
        // Task 0 is the alert-dialog branch of UiTaskRunnable; runOnUiThread puts the dialog on
        // that activity's UI thread.
        final Runnable displayAction = new UiTaskRunnable(currentActivity, errorDescription, 0);
        currentActivity.runOnUiThread(displayAction);
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle activityState) {
    // Only CustomerActivity instances are tracked here, from creation to destruction.
    if (activity instanceof CustomerActivity) {
      setConnectActivity((CustomerActivity) activity);
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    if (activity instanceof CustomerActivity) {
      setConnectActivity(null);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Identity checks stop a late pause or stop of an old activity from clearing a newer one. When
    // A opens B, B starts and resumes before A stops, so without the check A's onActivityStopped
    // would set activeActivity to null while B is in front.
    if (visibleActivity == activity) {
      setVisibleActivity(null);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Resume sets both fields, so an activity returning from a pause is tracked again.
    setActiveActivity(activity);
    setVisibleActivity(activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    setActiveActivity(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (activeActivity == activity) {
      setActiveActivity(null);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    final Context applicationContext = getApplicationContext();
    // Runs before any other logging call in this method.
    AppLog.initialize(applicationContext);

    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

    // The sink is set before the first info log, so the start line reaches it.
    AppLog.setSink(new ActionBlock(10));

    AppLog.infoTagged(this, StringUtils.concat("Application started. [appVersion = '9.6.1 (477)'; device = '", DeviceInfo.deviceName, "'; osVersion = '", Build.VERSION.RELEASE, "']"));

    // Start monitoring the log output, unless it is already running.
    final LogcatMonitor logcatMonitor = LogcatMonitor.getInstance();
    // The monitor is a shared singleton, so the check and the start run under its lock. running is
    // set before the process is built and reset when building yields null, which lets a later call
    // retry.
    synchronized (logcatMonitor) {
      if (!logcatMonitor.isRunning()) {
        logcatMonitor.setRunning(true);
        final Process process = logcatMonitor.buildLogcatProcess();
        if (process != null) {
          LogcatMonitor.startWriter(logcatMonitor, applicationContext, process);
        } else {
          logcatMonitor.setRunning(false);
        }
      }
    }

    StorageManager.checkCondition(new PersistenceFactory(12));

    // Configure the logging of the integrated SDK and create its shared instance.
    Branch.enableLogging();
    Branch.getAutoInstance(this);

    // The two sync attachments are bracketed by the trace start and flush.
    PerformanceTrace.start();
    ChatRoomsSyncer.attach(this);
    ChatChannelsSyncer.bindDelegate(this);
    PerformanceTrace.flush();

    // Listen for network changes.
    final NetworkReachabilityMonitor networkReachabilityMonitor = NetworkReachabilityMonitor.getInstance();
    networkReachabilityMonitor.register(AppDelegate.this);

    // Update the network status immediately
    networkReachabilityMonitor.onNetworkChanged(AppDelegate.this);

    // Failing to update the security provider is only logged; startup continues.
    try {
      ProviderInstaller.installIfNeeded(getApplicationContext());
    } catch (final GooglePlayServicesNotAvailableException notAvailableException) {
      AppLog.warnTagged(this, "Failed to update the security provider.");
    } catch (final GooglePlayServicesRepairableException repairableException) {
      AppLog.warnTagged(this, "Failed to update the security provider.");
    }

    final int sdkVersion = Build.VERSION.SDK_INT;
    // The dispatcher setup and the phone account registration run only from API 26, while the
    // ringing channels are created on any level once the manager is found.
    if (sdkVersion >= 26) {
      Utilities.i((NotificationManager) getSystemService(NotificationManager.class), new NotificationDispatcher(0, this), null);
    }

    final NotificationManager notificationManager = getSystemService(NotificationManager.class);
    if (notificationManager != null) {
      RingingNotifications.createChannels(notificationManager);
    }

    if (sdkVersion >= 26) {
      VoIPService.registerPhoneAccount();
    }

    // Clear the older notifications which might be unnecessary in the current context
    final NotificationManager legacyNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Removes every notification this app posted before the launch.
    if (legacyNotificationManager != null) {
      legacyNotificationManager.cancelAll();
    }

    // Listen to all activity changes to synchronize the active application activity
    this.registerActivityLifecycleCallbacks(AppDelegate.this);

    BackgroundStateMonitor.getInstance().startMonitoring();

    // The handler is added as a listener and then given the current connection state, so it is
    // correct before the first status change.
    final CustomerIncomingChatMessageHandler unreadMessageHandler = CustomerIncomingChatMessageHandler.getInstance();
    UserStatus.addListener(unreadMessageHandler);
    unreadMessageHandler.setActive(UserStatus.isCustomerConnected());
  }

  @Override
  public void onLowMemory() {
    AppLog.debugTagged(AppDelegate.this, "onLowMemory");
    super.onLowMemory();
  }

  @Override
  public void onTerminate() {
    AppLog.debugTagged(AppDelegate.this, "onTerminate");

    // Undoes the listener, lifecycle and monitor registrations from onCreate before calling the
    // superclass.
    PerformanceTrace.flush();

    UserStatus.removeListener(CustomerIncomingChatMessageHandler.getInstance());
    final NetworkReachabilityMonitor networkReachabilityMonitor = NetworkReachabilityMonitor.getInstance();
    networkReachabilityMonitor.unregister(AppDelegate.this);

    this.unregisterActivityLifecycleCallbacks(AppDelegate.this);

    BackgroundStateMonitor.getInstance().stopMonitoring();
    LogcatMonitor.getInstance().stop();

    super.onTerminate();
  }

  @Override
  public void onTrimMemory(int level) {
    AppLog.debugTagged(this, String.format(Locale.US, "onTrimMemory [level = '%d']", level));
    super.onTrimMemory(level);
  }

  public void logNotificationReceived(final String title, final String message, final String contentUri) {
    AppLog.debugTagged(this, String.format(Locale.US, "Notification received. [title = '%s'; message = '%s'; url = '%s']", title, message, contentUri));
  }

  /**
   * A push message received while the app runs: logged, then shown over the current activity with
   * its link, if any.
   */
  public void handlePushNotification(final String title, final String message, final String url) {
    // url is parsed only when present, so a message without a link gets a null Uri.
    logNotificationReceived(title, message, url);
    showNotificationDialog(title, message, url != null ? Uri.parse(url) : null);
  }

  public void showNotificationDialog(final String title, final String message, final Uri uri) {
    // Uses the same fallback as openPushUrl; with no tracked activity nothing is shown.
    final Activity currentActivity = activeActivity != null ? activeActivity : connectActivity;
    if (currentActivity != null) {
      final Runnable displayAction = new ActionRunnable(this, currentActivity, title, message, uri, 1);
      currentActivity.runOnUiThread(displayAction);
    }
  }

  /**
   * Logs on every call, unlike the two setters below, which log and assign only on a change.
   */
  public void setActiveActivity(final Activity activity) {
    AppLog.debugTagged(AppDelegate.this, "setActiveActivity: " + (activity != null ? AppLog.tagOf(activity) : "null"));
    activeActivity = activity;
  }

  public void setConnectActivity(final CustomerActivity activity) {
    if (activity != connectActivity) {
      AppLog.debugTagged(AppDelegate.this, "setConnectActivity: " + (activity != null ? AppLog.tagOf(activity) : "null"));
      connectActivity = activity;
    }
  }

  public void setVisibleActivity(final Activity activity) {
    if (visibleActivity != activity) {
      AppLog.debugTagged(AppDelegate.this, "setVisibleActivity: " + (activity != null ? AppLog.tagOf(activity) : "null"));
      visibleActivity = activity;
    }
  }
}
