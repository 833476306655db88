/*
 * Shows WebContent in a WebView that is built in code and wrapped in a FrameLayout. newInstance
 * stores the content, a JavaScript flag and a background color in the arguments. onCreate reads
 * the content back, onCreateView builds the views, and onViewCreated applies the JavaScript
 * setting, installs an ErrorWebViewClient, loads the content and sets the background. Pause,
 * resume and destroy are forwarded to the WebView, and the three inset handlers enlarge the
 * container's padding.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import androidx.core.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.utilities.Utilities;

public class WebViewFragment extends IndicatorFragment
{
    /**
     * These keys are shared by newInstance and every reader of the arguments; renaming one on only
     * one side makes the value read back as missing.
     */
    private static final String BACKGROUND_COLOR_KEY = "background_color";
    private static final String CONTENT_KEY = "content";
    private static final String JAVASCRIPT_ENABLED_KEY = "javascript_enabled";

    @SuppressWarnings("FieldCanBeLocal")
    private ViewGroup container;
    @SuppressWarnings("FieldCanBeLocal")
    private WebContent content;
    @SuppressWarnings("FieldCanBeLocal")
    private WebView webView;

    /**
     * The content is stored with putParcelable, so it must survive parceling when the fragment is
     * recreated.
     */
    public static WebViewFragment newInstance(WebContent content, boolean javascriptEnabled, @ColorInt int backgroundColor)
    {
        Bundle arguments = new Bundle();
        arguments.putInt(BACKGROUND_COLOR_KEY, backgroundColor);
        arguments.putParcelable(CONTENT_KEY, content);
        arguments.putBoolean(JAVASCRIPT_ENABLED_KEY, javascriptEnabled);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final boolean handleDismissAction(@NonNull Insets insets)
    {
        // The padding only grows: bottom 8 with a 24 inset becomes 24, and a later 0 inset leaves
        // it at 24. Top padding is never changed. Every handler returns true.
        View view = container;
        if (view != null)
        {
            int bottom = Math.max(view.getPaddingBottom(), insets.bottom);
            int left = Math.max(view.getPaddingLeft(), insets.left);
            int right = Math.max(view.getPaddingRight(), insets.right);
            view.setPadding(left, view.getPaddingTop(), right, bottom);
        }
        return true;
    }

    @Override
    public final boolean handleLongPressAction(@NonNull Insets insets)
    {
        // Same padding rule as handleDismissAction.
        View view = container;
        if (view != null)
        {
            int bottom = Math.max(view.getPaddingBottom(), insets.bottom);
            int left = Math.max(view.getPaddingLeft(), insets.left);
            int right = Math.max(view.getPaddingRight(), insets.right);
            view.setPadding(left, view.getPaddingTop(), right, bottom);
        }
        return true;
    }

    @Override
    public final boolean handleSwipeAction(@NonNull Insets insets)
    {
        // Same padding rule as handleDismissAction.
        View view = container;
        if (view != null)
        {
            int bottom = Math.max(view.getPaddingBottom(), insets.bottom);
            int left = Math.max(view.getPaddingLeft(), insets.left);
            int right = Math.max(view.getPaddingRight(), insets.right);
            view.setPadding(left, view.getPaddingTop(), right, bottom);
        }
        return true;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null)
        {
            // API 33 and later use the typed getParcelable; older versions use the untyped call
            // plus safeCast. Without arguments the content stays null and nothing is loaded.
            this.content = (WebContent) ((Build.VERSION.SDK_INT >= 33)
                    ? arguments.getParcelable(CONTENT_KEY, WebContent.class)
                    : Utilities.safeCast(WebContent.class, arguments.getParcelable(CONTENT_KEY)));
        }
    }

    @NonNull
    @Override
    public final String getLogTagPrefix()
    {
        return "WebViewFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        Context context = inflater.getContext();
        WebView webView = new WebView(context);
        // One params object serves both views, so the WebView fills the FrameLayout and the
        // FrameLayout fills its parent.
        ViewGroup.LayoutParams layoutParameters = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParameters);

        ViewGroup container = new FrameLayout(context);
        container.setLayoutParams(layoutParameters);
        container.addView(webView);

        // Both are kept in fields so the lifecycle methods can reach them; webView is cleared
        // again in onDestroyView.
        this.webView = webView;
        this.container = container;
        return container;
    }

    @Nullable
    @Override
    public final Integer getMenuResId()
    {
        Integer backgroundColorArgument;
        {
            Bundle arguments = this.getArguments();
            // With arguments present, getInt returns 0 for a missing key, so null comes only from
            // missing arguments.
            backgroundColorArgument = (arguments != null) ? arguments.getInt(BACKGROUND_COLOR_KEY) : null;
        }

        return (backgroundColorArgument != null) ? backgroundColorArgument : null;
    }

    @Override
    public final void onDestroyView()
    {
        WebView webView = this.webView;
        if (webView != null)
        {
            // Destroyed before super.onDestroyView, and the field is cleared so later onPause or
            // onResume calls skip the WebView.
            webView.destroy();
            this.webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = this.webView;
        if (webView != null)
        {
            WebSettings settings = webView.getSettings();
            // JavaScript stays off when there are no arguments, because webViewJavaScriptEnabled
            // falls back to false.
            settings.setJavaScriptEnabled(this.webViewJavaScriptEnabled());

            webView.setWebViewClient(new ErrorWebViewClient(this));

            WebContent content = this.content;
            if (content != null)
            {
                // Loaded after the settings and client are applied, so both take effect for this
                // first load.
                content.loadInto(webView);
            }
        }

        // Uses the stored background color, which may be null when the fragment has no arguments.
        ViewUtils.setBackgroundColor(this.container, this.getMenuResId());
    }

    @Override
    public final void onPause()
    {
        WebView webView = this.webView;
        if (webView != null)
        {
            // The WebView is paused before super.onPause and resumed after super.onResume, so the
            // two calls happen in mirror order.
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        WebView webView = this.webView;
        if (webView != null)
        {
            webView.onResume();
        }
    }

    @NonNull
    private Boolean webViewJavaScriptEnabled()
    {
        Bundle arguments = this.getArguments();
        // getBoolean also returns false for a missing key.
        return (arguments != null) ? arguments.getBoolean(JAVASCRIPT_ENABLED_KEY) : false;
    }

    @Override
    public final void onReady()
    {
        // The container is handed to Utilities.ifLet with a ViewActionBlock of kind 10.
        Utilities.ifLet(this.container, new ViewActionBlock(10), null);
    }

    // The requested visibility is ignored: navigation is shown unless expert mode is active.
    @Override
    public final void setNavigationVisible(boolean visible)
    {
        super.setNavigationVisible(!PersistenceHelper.isExpertModeActive());
    }
}
