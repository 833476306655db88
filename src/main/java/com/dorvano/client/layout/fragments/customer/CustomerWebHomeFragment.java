/*
 * Hosts the customer home page in a WebView and bridges it to native code. prepareLayout enables
 * JavaScript, DOM storage and databases, turns off caching, registers this fragment as the script
 * interface, installs the chrome, page and download clients, and queues a UI-thread DeferredEvent.
 * Page scripts call the @JavascriptInterface methods, which parse JSON and hand it, with the
 * weakly held host, to CompanyConfigBlock or ActivityActionBlock. File uploads use
 * fileChooserLauncher, while fileCallback holds the page's pending callback until the result
 * arrives. Between onStart and onStop the fragment observes ChatRoomsStore, and its save and reset
 * callbacks both call refreshHome.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvano.client.application.BaseConstants;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.ErrorHandlingPolicy;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.CustomerObserver;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.StorageLifecycle;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.chat.IndicatorFragment;
import app.dispatch.CallbackDispatcher;
import app.dispatch.DeferredEvent;
import app.dispatch.DispatchTask;
import app.device.JsonUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;

public class CustomerWebHomeFragment extends IndicatorFragment implements StorageLifecycle {

    private static final String JS_INTERFACE_NAME = "acty";

    /**
     * When this is unset or its referent has been collected, the bridge methods that need a host
     * do nothing, not even logging.
     */
    private WeakReference<WebHomeHost> hostRef;

    /**
     * Set in prepareLayout and cleared in onDestroyView; the static helpers check it for null
     * before use.
     */
    private WebView webView;

    /**
     * Both accessors are synchronized, so the flag can be written and read on different threads.
     */
    private boolean homeUrlAvailable;

    /**
     * The page's pending chooser callback; completeFileChooser clears it before delivering the
     * result.
     */
    private ValueCallback<Uri[]> fileCallback;

    private final ActivityResultLauncher fileChooserLauncher;

    @Override
    public final String getLogTagPrefix() {
        return "CustomerWebHomeFragment";
    }

    public final boolean goBackInWebView() {

        WebView webView = this.webView;
        if (webView != null) {

            boolean canGoBack = webView.canGoBack();
            if (canGoBack) {
                webView.goBack();
                return true;
            }
        }

        return false;
    }

    public final void setHost(WebHomeHost host) {
        this.hostRef = Utilities.weakWrap(host);
    }

    public CustomerWebHomeFragment() {

        final WeakReference<CustomerWebHomeFragment> target = new WeakReference<>(this);
        // Registered in the constructor because AndroidX requires result launchers to be
        // registered before the fragment is created. FragmentCallbacks.onActivityResult ignores
        // its kind and forwards any result to deliverFileChooserResult while the fragment is
        // alive.
        ActivityResultLauncher launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FragmentCallbacks(target, 3));
        this.fileChooserLauncher = launcher;
    }

    public final synchronized void setHomeUrlAvailable(boolean available) {
        this.homeUrlAvailable = available;
    }
    public final synchronized boolean isHomeUrlAvailable() {
        return this.homeUrlAvailable;
    }

    /**
     * Reached from both save and reset. When the ErrorHandlingPolicy check holds, it loads chat
     * rooms with a CallbackDispatcher using selector 21 that targets this fragment.
     */
    public final void refreshHome() {

        BaseConstants constants = ConstantsHolder.getConstants();

        if (ErrorHandlingPolicy.HANDLE == ErrorHandlingPolicy.COLLECT) {
            CallbackDispatcher observer = new CallbackDispatcher(21, this);
            ChatRoomsStore.loadChatRooms(observer);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_web, container, false);
        return view;
    }

    /**
     * Returns null when the fragment has no context or the resolver has no colour.
     */
    public final Integer getStatusBarColor() {

        Integer result = null;

        Context context = this.getContext();
        if (context != null) {
            result = LayoutColorResolver.getBackgroundColor(context);
        }

        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * Resolves the same background colour as getStatusBarColor, so both system bars match.
     */
    public final Integer getNavigationBarColor() {

        Integer result = null;

        Context context = this.getContext();
        if (context != null) {
            result = LayoutColorResolver.getBackgroundColor(context);
        }

        if (result == null) {
            return null;
        }

        return result;
    }

    @Override
    public final void onDestroyView() {

        WebView webView = this.webView;
        if (webView != null) {
            // Removing the interface means the page can no longer call into this fragment after
            // its views are gone.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            this.webView = null;
        }

        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);

        // The cast and the calls that follow assume the layout contains R.id.webView as a WebView;
        // a missing view throws here.
        WebView webView = (WebView) view.findViewById(R.id.webView);
        this.webView = webView;
        webView.setVisibility(View.VISIBLE);

        WebSettings settings = webView.getSettings();

        // Remote WebView debugging is switched on only for builds marked FLAG_DEBUGGABLE.
        if ((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        BaseConstants constants = ConstantsHolder.getConstants();
        // Clearing the cache and choosing LOAD_NO_CACHE make loads go to the network instead of
        // reusing stored responses.
        webView.clearCache(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setJavaScriptEnabled(true);

        // Every @JavascriptInterface method of this class becomes callable from page script, which
        // works because JavaScript was enabled just above.
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        LogTagSupplier source = this.getLogTag();
        final WeakReference<CustomerWebHomeFragment> target = new WeakReference<>(this);

        FileChooserWebChromeClient webClient = new FileChooserWebChromeClient(source, this, target);
        webView.setWebChromeClient(webClient);

        PageWebViewClient client = new PageWebViewClient(source, this, target);
        webView.setWebViewClient(client);

        DownloadListener listener = new DownloadIntentListener(this);
        webView.setDownloadListener(listener);

        // onJSRetry queues the same DeferredEvent with selector 20.
        this.runOnUiThread(new DeferredEvent(20, this));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Added here and removed in onStop, so store notifications reach this fragment only while
        // it is started.
        ChatRoomsStore.addObserver(this);
    }

    @Override
    public final void onStop() {
        ChatRoomsStore.removeObserver(this);

        super.onStop();
    }

    /**
     * Hides the indicator first in every case. It loads the bundled retry.html only when a home
     * URL is available, and otherwise logs an error. The load is skipped if the WebView has been
     * destroyed.
     */
    public static void retryLoad(CustomerWebHomeFragment fragment) {

        fragment.setIndicatorVisible(false);

        if (fragment.isHomeUrlAvailable()) {

            String url = "file:///android_asset/retry.html";

            WebView webView = fragment.webView;
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

        else {
            BaseConstants constants = ConstantsHolder.getConstants();
            AppLog.errorTagged(fragment, "No Home URL for Home Web View.");
        }
    }

    @Override
    public final void save() {
        this.refreshHome();
    }

    @Override
    public final void reset() {
        this.refreshHome();
    }

    /**
     * WebView invokes bridge methods on its own background thread, not the UI thread. Parsed JSON
     * goes to CompanyConfigBlock with selector 2; onJSChat uses 0 and onJSSaveSettings uses 1.
     * Nothing runs when the JSON parses to null.
     */
    @JavascriptInterface
    public void onJSCall(String jsonString) {

        WebHomeHost host = (WebHomeHost) Utilities.unwrap(this.hostRef);
        if (host != null) {

            String logMsg = String.format(Locale.US, "onJSCall [jsonString = '%s']", jsonString);
            AppLog.infoTagged(this, logMsg);

            Object json = JsonUtils.parseObject(jsonString);
            Utilities.ifNotNull(json, new CompanyConfigBlock(this, host, 2), null);
        }
    }

    @JavascriptInterface
    public void onJSChat(String jsonString) {

        WebHomeHost host = (WebHomeHost) Utilities.unwrap(this.hostRef);
        if (host != null) {

            String logMsg = String.format(Locale.US, "onJSChat [jsonString = '%s']", jsonString);
            AppLog.infoTagged(this, logMsg);

            Object json = JsonUtils.parseObject(jsonString);
            Utilities.ifNotNull(json, new CompanyConfigBlock(this, host, 0), null);
        }
    }

    /**
     * Unlike the other bridge methods, this one needs no host and always queues the DeferredEvent.
     */
    @JavascriptInterface
    public void onJSRetry() {
        AppLog.infoTagged(this, "onJSRetry");

        this.runOnUiThread(new DeferredEvent(20, this));
    }

    @JavascriptInterface
    public void onJSSaveSettings(String jsonData) {

        WebHomeHost host = (WebHomeHost) Utilities.unwrap(this.hostRef);
        if (host != null) {

            String logMsg = String.format(Locale.US, "onJSSaveSettings [jsonString = '%s']", jsonData);
            AppLog.infoTagged(this, logMsg);

            Object json = JsonUtils.parseObject(jsonData);
            Utilities.ifNotNull(json, new CompanyConfigBlock(this, host, 1), null);
        }
    }

    /**
     * The host is cast to CustomerObserver, so it must implement both types or this throws
     * ClassCastException. This method uses selector 16, and onJSFetchGPS uses 17.
     */
    @JavascriptInterface
    public void onJSOpenWorkInstructions() {

        WebHomeHost host = (WebHomeHost) Utilities.unwrap(this.hostRef);
        if (host != null) {
            AppLog.infoTagged(this, "onJSOpenWorkInstructions");

            CustomerObserver observer = (CustomerObserver) host;
            ActivityActionBlock action = new ActivityActionBlock(16);
            observer.v(action, null);
        }
    }

    @JavascriptInterface
    public void onJSFetchGPS() {

        WebHomeHost host = (WebHomeHost) Utilities.unwrap(this.hostRef);
        if (host != null) {
            AppLog.infoTagged(this, "onJSFetchGPS");

            CustomerObserver observer = (CustomerObserver) host;
            ActivityActionBlock action = new ActivityActionBlock(17);
            observer.v(action, null);
        }
    }

    /**
     * fileCallback is cleared before the result goes to the callback passed in, so the page can
     * start a new chooser request afterward.
     */
    public static void completeFileChooser(CustomerWebHomeFragment fragment, ActivityResult result, ValueCallback callback) {

        fragment.fileCallback = null;

        Uri[] uris = WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData());
        callback.onReceiveValue(uris);
    }

    /**
     * Posts to the UI thread because WebView methods must be called there; DispatchTask selector
     * 20 carries the script.
     */
    public final void evaluateScriptWhenReady(String script) {
        this.runOnUiThread(new DispatchTask(this, 20, script));
    }

    public static ValueCallback getFileCallback(CustomerWebHomeFragment fragment) {
        return fragment.fileCallback;
    }

    public static ActivityResultLauncher getFileChooserLauncher(CustomerWebHomeFragment fragment) {
        return fragment.fileChooserLauncher;
    }

    public static void setFileCallback(CustomerWebHomeFragment fragment, ValueCallback value) {
        fragment.fileCallback = value;
    }

    /**
     * Passes a null result callback, so any value the script returns is discarded; does nothing if
     * the WebView is gone.
     */
    public static void evaluateScript(CustomerWebHomeFragment fragment, String script) {

        WebView webView = fragment.webView;
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Dispatches BlockDispatcher selector 15 only when a chooser callback is pending.
     */
    public static void deliverFileChooserResult(ActivityResult result, CustomerWebHomeFragment fragment) {
        Utilities.ifNotNull(fragment.fileCallback, new BlockDispatcher(fragment, 15, result), null);
    }
}
