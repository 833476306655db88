package app.screens;

import androidx.fragment.app.q_2;

import app.chat.ImageViewerFragment;
import app.device.ResourceCache;

import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.HtmlContent;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.UrlContent;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.roots.AppRoots;
import com.facebook.react.views.drawer.ReactDrawerLayoutManager;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.modal.ReactModalHostManager;
import com.facebook.react.views.safeareaview.ReactSafeAreaViewManager;
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager;
import com.facebook.react.views.scroll.ReactScrollViewManager;
import com.facebook.react.views.swiperefresh.SwipeRefreshLayoutManager;
import com.facebook.react.views.switchview.ReactSwitchManager;
import com.facebook.react.views.text.PreparedLayoutTextViewManager;
import com.facebook.react.views.text.ReactRawTextManager;
import com.facebook.react.views.text.ReactTextViewManager;
import com.facebook.react.views.text.ReactVirtualTextViewManager;
import com.facebook.react.views.text.frescosupport.FrescoBasedReactTextInlineImageViewManager;
import com.facebook.react.views.textinput.ReactTextInputManager;
import com.facebook.react.views.unimplementedview.ReactUnimplementedViewManager;
import com.facebook.react.views.view.ReactViewManager;
import com.syvonia.jfkit.utilities.Optional;

import featureflags.FeatureFlags;

import java.util.Locale;
import java.util.Objects;

import javax.inject.Provider;

import reacttag.ReactTagHolder;

import events.EventListener;

import viewtags.ViewTagResolver;

import text.StringFormatter;

/**
 * One class serves several roles, chosen by id. build() knows ids 22 to 28 and get() knows 0 to
 * 13. Any other id, including one meant for the other method, falls through to the default object
 * and never throws.
 */
public final class ScreenFactory implements Provider, EventListener, Optional.Builder {
    // Selects which object build() and get() create.
    public final int id;

    public ScreenFactory(int i) {
        // The id is final, so each instance always builds the same kind of object.
        this.id = i;
    }

    @Override // com.syvonia.jfkit.utilities.Optional.Builder
    public Object build() {
        q_2 fragment;
        switch (this.id) {
            case 22:
                // The result is discarded. Calling getClass throws NullPointerException if
                // getConstants returns null, so the URL is never built without constants.
                ConstantsHolder.getConstants().getClass();
                // The default locale is read on every call, so a locale change applies to the next
                // fragment built.
                String builtUrl = ApiEndpoints.buildUrl(ApiEndpoints.CLIENT_URL, new String[] {"fecli", StringFormatter.concat("about/", Locale.getDefault().getLanguage(), "/", Locale.getDefault().getCountry())}).toString();
                return WebViewFragment.newInstance(new UrlContent(builtUrl), true, 0);
            case 23:
                return new CompanyAgreementFragment();
            case 24:
                ConstantsHolder.getConstants().getClass();
                String builtUrl2 = ApiEndpoints.buildUrl(ApiEndpoints.CLIENT_URL, new String[] {"fecli", StringFormatter.concat("help/", Locale.getDefault().getLanguage(), "/", Locale.getDefault().getCountry())}).toString();
                return WebViewFragment.newInstance(new UrlContent(builtUrl2), true, -1);
            case 25:
                fragment = new ImageViewerFragment();
                fragment.a1(false);
                return fragment;
            case 26:
                String readRawText = ResourceCache.readRawText(AppRoots.getAppContext(), R.raw.license);
                // Fails here with NullPointerException if the raw license text could not be read,
                // rather than passing null into HtmlContent.
                Objects.requireNonNull(readRawText);
                return WebViewFragment.newInstance(new HtmlContent(readRawText), false, -1);
            case 27:
                String readRawText2 = ResourceCache.readRawText(AppRoots.getAppContext(), R.raw.privacy);
                Objects.requireNonNull(readRawText2);
                return WebViewFragment.newInstance(new HtmlContent(readRawText2), false, -1);
            case 28:
                return new AgreementFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public Object apply(Object obj) {
        // Throws ClassCastException if obj is not a ReactTagHolder.
        return ViewTagResolver.resolve(((ReactTagHolder) obj).tag);
    }

    @Override // javax.inject.Provider
    public Object get() {
        switch (this.id) {
            case 0:
                return new ReactSafeAreaViewManager();
            case 1:
                return new ReactScrollViewManager(null, 1, null);
            case 2:
                return new ReactSwitchManager();
            case 3:
                return new SwipeRefreshLayoutManager();
            case 4:
                return new FrescoBasedReactTextInlineImageViewManager(null, null, 3, null);
            case 5:
                return new ReactImageManager(null, null, null, 7, null);
            case 6:
                return new ReactDrawerLayoutManager();
            case 7:
                return new ReactModalHostManager();
            case 8:
                return new ReactRawTextManager();
            case 9:
                return new ReactTextInputManager();
            case 10:
                // The flag is checked on each get() call, so every new manager follows the current
                // flag value.
                if (FeatureFlags.usePreparedLayoutText()) {
                    return new PreparedLayoutTextViewManager(null, 1, null);
                }
                return new ReactTextViewManager(null, 1, null);
            case 11:
                return new ReactViewManager();
            case 12:
                return new ReactVirtualTextViewManager();
            case 13:
                return new ReactUnimplementedViewManager();
            // Covers id 14 and every id outside 0 to 13.
            default:
                return new ReactHorizontalScrollViewManager(null, 1, null);
        }
    }
}
